/*
 * Marker subtype of IResourceListener that adds no callbacks.
 */
package net.fenlanix.directorywatcher;

public interface IFileListener extends IResourceListener {

}
