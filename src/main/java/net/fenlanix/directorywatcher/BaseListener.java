/*
 * Empty abstract base type that gives subclasses no members.
 */
package net.fenlanix.directorywatcher;

public abstract class BaseListener {
}
