/*
 * Contract for a watcher that starts, stops, and adds or removes resource listeners.
 */
package net.fenlanix.directorywatcher;

public interface IResourceWatcher {

	void start();

	void addListener(IResourceListener listener);

	void removeListener(IResourceListener listener);

	void stop();

}
