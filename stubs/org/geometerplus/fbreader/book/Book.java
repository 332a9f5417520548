/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): a book: its id, title and file. */
package org.geometerplus.fbreader.book;

public class Book {

    public final long id;
    public final String title;
    public final String path;

    public Book(long id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
