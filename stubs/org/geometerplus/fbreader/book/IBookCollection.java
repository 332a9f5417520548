/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): the library of books and bookmarks, and its listeners. */
package org.geometerplus.fbreader.book;

public interface IBookCollection {

    enum Status {
        NotStarted, Started, Succeeded, Failed
    }

    interface Listener {
        void onBookEvent(BookEvent event, Book book);

        void onBuildEvent(Status status);

        void onBookmarkEvent(BookmarkEvent event, Bookmark bookmark);
    }
}
