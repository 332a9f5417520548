/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): what happened to a book. */
package org.geometerplus.fbreader.book;

public enum BookEvent {
    Added, Updated, Removed
}
