/*
 * Callbacks for a watcher starting and stopping and for resources being added, changed or deleted,
 * each receiving an untyped Object.
 */
package net.fenlanix.directorywatcher;

public interface IResourceListener {

	public abstract void onStart(Object file);

	public abstract void onStop(Object file);

	public abstract void onAdd(Object file);

	public abstract void onChange(Object file);

	public abstract void onDelete(Object file);

}
