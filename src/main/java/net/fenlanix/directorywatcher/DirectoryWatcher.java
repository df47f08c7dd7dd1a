/*
 * A background thread snapshots the directory's files with their last-modified times, sleeps for
 * the interval, rescans, and compares the two snapshots to fire listener callbacks. The thread
 * field is shared with stop: clearing it ends the loop, and onStart and onStop bracket the polling
 * on that thread.
 */
package net.fenlanix.directorywatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polls a directory on its own thread and tells its listeners of the files added to it, changed
 * in it or deleted from it since the last poll. Files there at start are not reported.
 */
public class DirectoryWatcher implements IResourceWatcher {
	private final File dir;

	private final long interval;

	private final List<IResourceListener> listeners = new ArrayList<IResourceListener>();

	private Map<File, Long> files = new HashMap<File, Long>();

	private volatile Thread thread;

	/**
	 * @param intervalSeconds time between two polls
	 */
	public DirectoryWatcher(String dir, int intervalSeconds) {
		this.dir = new File(dir);
		// Multiplying by a long literal keeps large second counts from overflowing int.
		this.interval = intervalSeconds * 1000L;
	}

	@Override
	public void start() {
		files = list();
		thread = new Thread("DirectoryWatcher " + dir) {
			@Override
			public void run() {
				for (IResourceListener listener : listeners()) {
					listener.onStart(dir);
				}
				// The loop also ends after a second start, since this older thread is then no
				// longer the current one.
				while (thread == this) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						break;
					}
					poll();
				}
				for (IResourceListener listener : listeners()) {
					listener.onStop(dir);
				}
			}
		};
		thread.start();
	}

	@Override
	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public synchronized void addListener(IResourceListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(IResourceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The copy is taken under the lock, so listeners can be added or removed while callbacks run.
	 */
	private synchronized List<IResourceListener> listeners() {
		return new ArrayList<IResourceListener>(listeners);
	}

	private Map<File, Long> list() {
		Map<File, Long> found = new HashMap<File, Long>();
		File[] children = dir.listFiles();
		// A missing or unreadable directory yields an empty map, so every known file is then
		// reported deleted.
		if (children != null) {
			for (File child : children) {
				found.put(child, child.lastModified());
			}
		}
		return found;
	}

	private void poll() {
		Map<File, Long> found = list();
		List<IResourceListener> snapshot = listeners();
		for (Map.Entry<File, Long> entry : found.entrySet()) {
			Long before = files.get(entry.getKey());
			for (IResourceListener listener : snapshot) {
				if (before == null) {
					listener.onAdd(entry.getKey());
				} else if (!before.equals(entry.getValue())) {
					listener.onChange(entry.getKey());
				}
			}
		}
		for (File gone : files.keySet()) {
			if (!found.containsKey(gone)) {
				for (IResourceListener listener : snapshot) {
					listener.onDelete(gone);
				}
			}
		}
		files = found;
	}
}
