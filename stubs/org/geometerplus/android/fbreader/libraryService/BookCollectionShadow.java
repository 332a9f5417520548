/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): the book collection, which keeps the books opened and their bookmarks in the app's files
 * (fbreader-library.json) and tells its listeners of added and removed bookmarks. */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkEvent;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.IBookCollection;

public class BookCollectionShadow implements IBookCollection {

    /** What the file holds. */
    private static class Library {
        List<Book> books = new ArrayList<Book>();
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        long nextId = 1;
    }

    private static final List<Listener> sListeners = new CopyOnWriteArrayList<Listener>();
    private static Library sLibrary;
    private static File sFile;

    /**
     * Loads the JSON file and runs onBindAction at once, while FBReader's collection binds to its
     * library service and runs the action only once that service connects.
     */
    public synchronized boolean bindToService(Context context, Runnable onBindAction) {
        load(context);
        if (onBindAction != null) {
            onBindAction.run();
        }
        return true;
    }

    private static synchronized void load(Context context) {
        File file = new File(context.getFilesDir(), "fbreader-library.json");
        if (sLibrary == null || !file.equals(sFile)) {
            sFile = file;
            try {
                sLibrary = file.exists() ? new Gson().fromJson(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8), Library.class) : new Library();
            } catch (IOException e) {
                sLibrary = new Library();
            }
        }
    }

    private static void save() {
        try {
            Files.write(sFile.toPath(), new Gson().toJson(sLibrary).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing, while FBReader's collection unbinds from its library service here.
     */
    public void unbind() {
    }

    public void addListener(Listener listener) {
        sListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        sListeners.remove(listener);
    }

    /** The book of the file, added to the library when first opened. */
    public synchronized Book getBookByFile(String path, String title) {
        for (Book book : sLibrary.books) {
            if (book.path.equals(path)) {
                return book;
            }
        }
        Book book = new Book(sLibrary.nextId++, title, path);
        sLibrary.books.add(book);
        save();
        return book;
    }

    public synchronized Book getBookById(long id) {
        for (Book book : sLibrary.books) {
            if (book.id == id) {
                return book;
            }
        }
        return null;
    }

    public synchronized List<Bookmark> bookmarks(BookmarkQuery query) {
        List<Bookmark> all = sLibrary.bookmarks;
        int from = Math.min(all.size(), query.page * query.limit);
        return new ArrayList<Bookmark>(all.subList(from, Math.min(all.size(), from + query.limit)));
    }

    public void saveBookmark(Bookmark bookmark) {
        boolean added;
        synchronized (this) {
            added = !sLibrary.bookmarks.contains(bookmark);
            if (added) {
                bookmark.setId(sLibrary.nextId++);
                sLibrary.bookmarks.add(bookmark);
            }
            save();
        }
        if (added) {
            for (Listener listener : sListeners) {
                listener.onBookmarkEvent(BookmarkEvent.Added, bookmark);
            }
        }
    }

    public void deleteBookmark(Bookmark bookmark) {
        synchronized (this) {
            sLibrary.bookmarks.remove(bookmark);
            save();
        }
        for (Listener listener : sListeners) {
            listener.onBookmarkEvent(BookmarkEvent.Removed, bookmark);
        }
    }
}
