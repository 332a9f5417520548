/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): the reader screen. It opens the
 * book file it is given (action android.fbreader.action.fenvezo.talribex.VIEW with a file Uri,
 * or openBookActivity), shows its title and text, and marks a bookmark at the text on request. */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public class FBReader extends Activity {

    public static final String ACTION_VIEW = "android.fbreader.action.fenvezo.talribex.VIEW";
    public static final String EXTRA_BOOKMARK_TEXT = "fbreader.bookmark.text";

    private final BookCollectionShadow mCollection = new BookCollectionShadow();
    private Book mBook;
    private TextView mTitle;
    private TextView mText;

    public static void openBookActivity(Context context, Book book, Bookmark bookmark) {
        Intent intent = new Intent(ACTION_VIEW, Uri.fromFile(new File(book.path)));
        intent.setClass(context, FBReader.class);
        if (bookmark != null) {
            intent.putExtra(EXTRA_BOOKMARK_TEXT, bookmark.getText());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollection.bindToService(this, null);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setTextSize(20);
        mText = new TextView(this);
        Button mark = new Button(this);
        mark.setText("Bookmark");
        mark.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                addBookmark();
            }
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mText);
        page.addView(mTitle);
        page.addView(mark);
        page.addView(scroll);
        setContentView(page);
        open(getIntent());
    }

    private void open(Intent intent) {
        File file = new File(intent.getData().getPath());
        String text;
        try {
            // Reads the whole file as UTF-8 text, while FBReader parses book formats such as ePub
            // and FB2 and lays out pages.
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            text = "";
        }
        String title = text.isEmpty() ? file.getName() : text.split("\\n", 2)[0];
        mBook = mCollection.getBookByFile(file.getAbsolutePath(), title);
        mTitle.setText(mBook.getTitle());
        String at = intent.getStringExtra(EXTRA_BOOKMARK_TEXT);
        // Jumps to a bookmark by cutting the text at the first match of its text, while FBReader
        // opens the book at the bookmark's stored position.
        mText.setText(at != null && text.contains(at) ? text.substring(text.indexOf(at)) : text);
    }

    /** The bookmark marks the first line shown. */
    private void addBookmark() {
        String shown = mText.getText().toString().trim();
        Bookmark bookmark = new Bookmark(mBook.getId(), mBook.getTitle(), shown.split("\\n", 2)[0], new Date());
        mCollection.saveBookmark(bookmark);
    }
}
