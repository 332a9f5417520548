/*
 * Shows the user's bookmarks from the book collection service in a list with sections by book
 * title. Each row has a delete action, and tapping a row opens the book at that bookmark. onStart
 * binds the collection shadow, and the bind callback builds a BookmarksAdapter once, wraps it in a
 * SimpleSectionAdapter, registers the fragment as a collection listener and starts an Initializer
 * thread that pages bookmarks into the adapter. Every change to the adapter's list is posted to
 * the UI thread and followed by notifyDataSetChanged on the wrapping adapter. The list is kept in
 * ByBookTitleTimeComparator order, which the binary-search inserts rely on.
 */
package org.fenvezo.talribex.arts.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.listfragment.AnimationTextView;
import com.mobsandgeeks.adapters.Sectionizer;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.talribex.util.CharacterParser;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.android.util.ViewUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkEvent;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.IBookCollection;
import org.fenvezo.talribex.R;

public class BookmarksFragment extends ListFragment implements IBookCollection.Listener
{
    private static final String TAG = "BookmarksFragment";

    /**
     * These ids are looked up in the layout that ListFragment.onCreateView returns, so they have
     * to equal the ids that layout gives its empty view and progress container, or findViewById
     * returns null in onCreateView and setEmpty.
     */
    final static int INTERNAL_EMPTY_ID = 0x00ff0001;
    final static int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

    /**
     * Bound in onStart and unbound in onDestroy; every bookmark read, save and delete in this
     * class goes through it.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();

    /**
     * Written from the bind callback and read from listener callbacks and the Initializer thread,
     * hence volatile. It stays null until the first bind callback and is never reset afterwards,
     * so later binds only show the list again instead of reloading.
     */
    private volatile BookmarksAdapter myAllBooksAdapter;

    private final Comparator<Bookmark> myComparator = new ByBookTitleTimeComparator();

    /**
     * One shared instance, used only from getView when a row is bound.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");


    @Override
    public void onBookEvent(BookEvent event, Book book) {}

    @Override
    public void onBuildEvent(IBookCollection.Status status) {}

    /**
     * Events that arrive before the bind callback has created the adapter are dropped, and event
     * types other than Added and Removed are ignored.
     */
    public void onBookmarkEvent(BookmarkEvent event, Bookmark bookmark) {
        if (event == BookmarkEvent.Added) {
            if (myAllBooksAdapter != null) {
                myAllBooksAdapter.add(bookmark);
            }
        } else if (event == BookmarkEvent.Removed) {
            if (myAllBooksAdapter != null) {
                myAllBooksAdapter.remove(bookmark);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the standard layout holding the progress container, the list and
        // the empty view, and this method edits that layout in place.
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup progressContainer = (ViewGroup) layout.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        // The container's default content is replaced by an AnimationTextView with a loading image
        // drawn above it and a loading-text image below it; the left and right drawables are null.
        progressContainer.removeAllViews();

        final AnimationTextView loadingView = new AnimationTextView(getActivity());
        loadingView.setCompoundDrawablesWithIntrinsicBounds(null, 
                getResources().getDrawable(R.drawable.list_fragment_loading), null, 
                getResources().getDrawable(R.drawable.list_fragment_loading_text));
        progressContainer.addView(loadingView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Swap the default list view for the expandable one, keeping its position and layout params
        View createListView = onCreateListView(inflater, savedInstanceState);
        // The new view gets android.R.id.list because ListFragment finds its list by that id. It
        // is inserted at the old list's index with the old layout params, so sibling order and
        // sizing stay the same.
        if (createListView instanceof ListView) {
            createListView.setId(android.R.id.list);
            ListView lv = (ListView) layout.findViewById(android.R.id.list);
            ViewGroup parent = (ViewGroup)lv.getParent();
            int lvIndex = parent.indexOfChild(lv);

            parent.removeViewAt(lvIndex);
            parent.addView(createListView, lvIndex, lv.getLayoutParams());
        }

        return layout;
    }

    /**
     * Clears the text of the standard empty view and shows an empty image above it and an
     * empty-text image below it, centred in the frame. It runs from onViewCreated, once the layout
     * exists.
     */
    void setEmpty(View layout) {
        setEmptyText("");
        final TextView emptyView = (TextView) layout.findViewById(INTERNAL_EMPTY_ID);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_fragment_empty, 0, R.drawable.list_fragment_empty_text);
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmpty(view);
    }

    private View onCreateListView(LayoutInflater inflater, Bundle savedInstanceState) {
        ActionSlideExpandableListView actionSlideExpandableListView = new ActionSlideExpandableListView(this
                .getActivity());
        // The listener is bound to the R.id.buttonA view inside an expanded row, and the position
        // is resolved through the section wrapper, not BookmarksAdapter. The handler never touches
        // the adapter itself; the row leaves the list through the Removed event in
        // onBookmarkEvent.
        actionSlideExpandableListView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {
                Bookmark bookmark = (Bookmark)getListAdapter().getItem(position);
                myCollection.deleteBookmark(bookmark);
                ((ActionSlideExpandableListView) getListView()).collapse();
            }
        }, R.id.buttonA);
        return actionSlideExpandableListView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading is skipped when the adapter already holds bookmarks. An adapter that exists but
        // is empty still causes a bind, and the callback then only shows the list.
        if (myAllBooksAdapter == null || myAllBooksAdapter.getCount() == 0) {
            myCollection.bindToService(getActivity(), new Runnable() {
                public void run() {
                    if (myAllBooksAdapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (isVisible())
                                    setListShown(true);
                            }
                        });
                    } else {
                        // Built with false, so getItem applies no offset and getCount equals the
                        // number of bookmarks.
                        myAllBooksAdapter = new BookmarksAdapter(false);
                        final SimpleSectionAdapter<Bookmark> simpleSectionAdapter = new SimpleSectionAdapter<Bookmark>(
                            BookmarksFragment.this.getActivity(), myAllBooksAdapter,
                                R.layout.section_header, R.id.title, new BookSectionizer());

                        setListAdapter(simpleSectionAdapter);
                        // The listener is added before the Initializer starts, so Added events
                        // during paging also reach the adapter. A bookmark that arrives both ways
                        // is kept once, because the insert skips an entry that compares equal.
                        myCollection.addListener(BookmarksFragment.this);

                        new Thread(new Initializer()).start();
                    }
                }
            });
        }
    }
    
    private void gotoBookmark(Bookmark bookmark) {
        // The access mark is saved through the collection before the reader opens. If the
        // bookmark's book id no longer resolves to a book, an error keyed "cannotOpenBook" is
        // shown instead.
        bookmark.markAsAccessed();
        myCollection.saveBookmark(bookmark);

        Book book = myCollection.getBookById(bookmark.getBookId());
        if (book != null) {
            FBReader.openBookActivity(getActivity(), book, bookmark);
        } else {
            UIUtil.showErrorMessage(getActivity(), "cannotOpenBook");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked list's adapter is the section wrapper, so the position is resolved there. A
        // null item is ignored.
        Bookmark item = (Bookmark) l.getAdapter().getItem(position);
        if (item != null) {
            gotoBookmark(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbind and the listener removal happen only here, not in onStop, so events keep
        // updating the adapter while the fragment is stopped.
        myCollection.unbind();
        myCollection.removeListener(this);
    }

    /**
     * Headers use the raw book title, while the sort order uses the CharacterParser spelling of
     * that title.
     */
    class BookSectionizer implements Sectionizer<Bookmark> {
        public String getSectionTitleForItem(Bookmark bookmark) {
            return bookmark.getBookTitle();
        }
    }

    private final class BookmarksAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * add and addAll also hold this list's lock across the binary search and the insert, so
         * the computed position cannot go stale between the two steps.
         */
        private final List<Bookmark> myBookmarks = Collections.synchronizedList(new LinkedList<Bookmark>());
        /**
         * When true, position 0 is an extra row with no bookmark behind it (see getItem and
         * getCount).
         */
        private final boolean myShowAddBookmarkItem;
        // Taken on the UI thread: pages added from the loading thread still reach it after the
        // fragment is detached.
        private final Activity myActivity = getActivity();

        BookmarksAdapter(boolean showAddBookmarkItem) {
            myShowAddBookmarkItem = showAddBookmarkItem;
        }

        /**
         * Returns a read-only view of the live list rather than a copy, so it reflects later
         * changes.
         */
        public List<Bookmark> bookmarks() {
            return Collections.unmodifiableList(myBookmarks);
        }

        public void add(final Bookmark bookmark) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (myBookmarks) {
                        // For a missing element binarySearch returns -(insertion point) - 1, so
                        // -position - 1 is the sorted slot; for example, -3 means insert at index
                        // 2. A result of 0 or more means an entry with the same title spelling and
                        // the same Latest date already exists, and the new bookmark is skipped.
                        final int position = Collections.binarySearch(myBookmarks, bookmark, myComparator);
                        if (position < 0) {
                            myBookmarks.add(-position - 1, bookmark);
                        }
                    }
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

                }
            });
        }

        /**
         * Applies the same insert rule as add to a whole page inside one UI-thread runnable, with
         * a single notify at the end. It posts through the captured activity rather than
         * getActivity().
         */
        public void addAll(final List<Bookmark> bookmarks) {
            myActivity.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (myBookmarks) {
                        for (Bookmark b : bookmarks) {
                            final int position = Collections.binarySearch(myBookmarks, b, myComparator);
                            if (position < 0) {
                                myBookmarks.add(-position - 1, b);
                            }
                        }
                    }
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

                }
            });
        }

        /**
         * List.remove uses Bookmark equality rather than the comparator, so the sort position
         * plays no part here.
         */
        public void remove(final Bookmark b) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    myBookmarks.remove(b);
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
            });
        }

        public void clear() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    myBookmarks.clear();
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
            });
        }

        /**
         * Reuses convertView when one is given; otherwise it inflates my_bookmark_item without
         * attaching it to the parent. A row shows the trimmed bookmark text and its Latest date.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bookmark_item, parent, false);
            }

            TextView textView = ViewUtil.findTextView(view, R.id.bookmark_item_text);
            TextView dateTextView = ViewUtil.findTextView(view, R.id.bookmark_item_date);
            Bookmark bookmark = getItem(position);

            if (bookmark != null) {
                textView.setText(bookmark.getText().trim());
                dateTextView.setText(sDateFormat.format(bookmark.getDate(Bookmark.DateType.Latest)));
            }

            return view;
        }

        public final boolean areAllItemsEnabled() {
            return true;
        }

        public final boolean isEnabled(int position) {
            return true;
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * With the extra row enabled, positions shift down by one. For example, with 3 bookmarks
         * getCount is 4, position 0 gives null and positions 1 to 3 give list indexes 0 to 2. With
         * the extra row disabled, positions map directly.
         */
        public final Bookmark getItem(int position) {
            if (myShowAddBookmarkItem) {
                --position;
            }
            return position >= 0 ? myBookmarks.get(position) : null;
        }

        public final int getCount() {
            return myShowAddBookmarkItem ? myBookmarks.size() + 1 : myBookmarks.size();
        }

        /**
         * The null from the extra row is ignored, so only real bookmarks are opened.
         */
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Bookmark bookmark = getItem(position);
            if (bookmark != null) {
                gotoBookmark(bookmark);
            }
        }
    }

    public static class ByBookTitleTimeComparator implements Comparator<Bookmark> {
        private CharacterParser characterParser = CharacterParser.getInstance();

        /**
         * Titles compare by their CharacterParser spelling, and a null spelling sorts before any
         * non-null one. On a title tie the Latest dates decide, and a null date also sorts first.
         * Otherwise date1.compareTo(date0) reverses the order: if bm0 is older than bm1, the
         * result is positive and bm1 comes first.
         */
        public int compare(Bookmark bm0, Bookmark bm1) {
            final String bookTitle0 = characterParser.getSpelling(bm0.getBookTitle());
            final String bookTitle1 = characterParser.getSpelling(bm1.getBookTitle());

            int result;
            if (bookTitle0 == null) {
                if (bookTitle1 == null) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (bookTitle1 == null) {
                result = 1;
            } else {
                result = bookTitle0.compareTo(bookTitle1);
            }

            // Same book: newest bookmark first
            if (result == 0) {
                final Date date0 = bm0.getDate(Bookmark.DateType.Latest);
                final Date date1 = bm1.getDate(Bookmark.DateType.Latest);
                if (date0 == null) {
                    if (date1 == null) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (date1 == null) {
                    result = 1;
                } else {
                    result = date1.compareTo(date0);
                }
            }

            return result;
        }
    }

    private class Initializer implements Runnable {
        private final Activity myActivity = getActivity();

        public void run() {
            // Requests pages of 20 bookmarks, each next() query continuing after the previous
            // page, and stops at the first empty page. Each page goes to addAll, which inserts it
            // on the UI thread.
            BookmarkQuery query = new BookmarkQuery(20);
            while (true) {
                final List<Bookmark> allBookmarks = myCollection.bookmarks(query);
                if (allBookmarks.isEmpty()) {
                    break;
                }
                myAllBooksAdapter.addAll(allBookmarks);
                query = query.next();
            }

            // The UI thread runs posted runnables in order, so this one runs after every addAll
            // runnable posted above. The list is shown only if the fragment is still visible.
            myActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isVisible())
                        setListShown(true);
                }
            });

        }
    }


}
