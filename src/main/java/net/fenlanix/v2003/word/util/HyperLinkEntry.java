package net.fenlanix.v2003.word.util;

/**
 * One hyperlink of a Word document, as the PackageReader lists them.
 */
public class HyperLinkEntry {
}
