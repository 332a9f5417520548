/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): a place marked in a book, with the text there. */
package org.geometerplus.fbreader.book;

import java.util.Date;

public class Bookmark {

    public enum DateType {
        Creation, Access, Latest
    }

    long id = -1;
    final long bookId;
    final String bookTitle;
    final String text;
    final Date created;
    Date accessed;

    public Bookmark(long bookId, String bookTitle, String text, Date created) {
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.text = text;
        this.created = created;
    }

    public long getId() {
        return id;
    }

    /** Given by the collection that keeps it. */
    public void setId(long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getText() {
        return text;
    }

    public void markAsAccessed() {
        accessed = new Date();
    }

    public Date getDate(DateType type) {
        switch (type) {
            case Creation:
                return created;
            case Access:
                return accessed;
            default:
                return accessed != null && accessed.after(created) ? accessed : created;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bookmark && ((Bookmark) o).id == id && id != -1;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }
}
