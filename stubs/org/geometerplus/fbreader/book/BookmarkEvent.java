/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): what happened to a bookmark. */
package org.geometerplus.fbreader.book;

public enum BookmarkEvent {
    Added, Removed
}
