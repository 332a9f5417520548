/*
 * Shows a sectioned, pull-to-refresh list of books fetched from the book-list API, persisted into
 * the book content provider and grouped by the favourite flag. The activity's monk id extra picks
 * the mode: a nonzero id limits both the request and the local query to that monk and adds a
 * header with the monk's introduction and photo, while zero shows every book under a search view.
 * Submitting a search reloads with a query parameter and sets mFiltered, and closing the search
 * reloads the unfiltered list. Tapping a row opens the book in a reader, first downloading it into
 * fenvezo/book when getLocalBook finds no file. The slide-out action button toggles the favourite
 * flag through mark.
 */
package org.fenvezo.talribex.arts.book;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallemex.providers.DownloadManager;
import com.squareup.picasso.Picasso;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talribex.database.Book;
import org.talribex.database.BookDao;
import org.talribex.database.MonkDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.disk.MyEnvironment;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.widget.MyToastUtils;
import org.talribex.widget.SectionCursorAdapter;
import org.talribex.widget.ViewHolder;
import org.fenvezo.talribex.R;

import roboguice.RoboGuice;

public class BookListFragment
        extends PullToRefreshListFragment
        implements ActionSlideExpandableListView.OnActionClickListener {

    @Inject
    private Activity mActivity;

    /**
     * Monk id from the activity intent, 0 when the extra is absent. Zero selects the all-books
     * mode with search; any other value selects the single-monk mode with a header and a back
     * button. It is read in both onCreate and onCreateView.
     */
    private long monkId;

    private SectionCursorAdapter mBookSectionCursorAdapter;

    /**
     * This field and introduce below are read from intent extras only when monkId is nonzero, and
     * they fill the header built in onViewCreated; otherwise they stay null.
     */
    private String photoUrl;

    private String introduce;

    @Inject
    protected DownloadManager mDownloadManager;

    @Inject
    MyActionBarUtil myActionBarUtil;

    /**
     * Assigned in onViewCreated. The search listeners and onClick use it, so they depend on the
     * view having been created first.
     */
    private ActionSlideExpandableListView mList;

    /**
     * Created only in the all-books mode, so it stays null in monk mode; onDestroyView checks for
     * that.
     */
    private SearchView mBookSearchView;

    /**
     * True after a non-empty search is submitted. onClose reloads the full list only while this is
     * true, then resets it.
     */
    private boolean mFiltered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts with no cursor. The Volley chains below fill it, and it is attached
        // to the list only once the first request finishes.
        mBookSectionCursorAdapter = new MonkSectionCursorAdapter(mActivity, null);

        Intent intent = mActivity.getIntent();
        monkId = intent.getLongExtra(MonkDao.Properties.Id.columnName, 0);
        if(monkId!=0){
            // Monk mode sends monk_id to the server and also restricts the locally persisted query
            // to that monk's rows, with favourites sorted first.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/book/get_book_list")).addParam("monk_id", monkId)
                    .persist(BookDao.CONTENT_URI, 7).startSubCriteria()
                    .addEq(BookDao.Properties.Monk_id.columnName, monkId)
                    .startOr()
                    .addInList(MonkDao.Properties.Id.columnName, new Integer[]{0})
                    .addEq(BookDao.Properties.Is_favoured.columnName, true)
                    .endOr().endSubCriteria()
                    .desc(BookDao.Properties.Is_favoured.columnName)
                    .addCustomSortOrder(MonkDao.Properties.Id.columnName)
                    .into(mBookSectionCursorAdapter, new TypeToken<MyResponse<List<Book>>>(){}.getType(),
                            new RequestListenerAdapter<IResponse<List>>() {
                                @Override
                                public void onRequestFinished(Request<IResponse<List>> request, String tag) {
                                    // The adapter is set here rather than directly in onCreate, so
                                    // the list stays in its loading state until the first response
                                    // arrives.
                                    setListAdapter(mBookSectionCursorAdapter);
                                }
                            });

            introduce = intent.getStringExtra(MonkDao.Properties.Introduce.columnName);
            photoUrl = intent.getStringExtra(MonkDao.Properties.Photo_url.columnName);
        }else{
            // All-books mode runs the same request and local query, minus the monk parameter and
            // the monk filter.
            Volley.with(mActivity).load(UrlUtils.getApiUrl("/book/get_book_list"))
                .persist(BookDao.CONTENT_URI, 7).startSubCriteria()
                .startOr()
                .addInList(MonkDao.Properties.Id.columnName, new Integer[]{0})
                .addEq(BookDao.Properties.Is_favoured.columnName, true)
                .endOr().endSubCriteria()
                .desc(BookDao.Properties.Is_favoured.columnName)
                .addCustomSortOrder(MonkDao.Properties.Id.columnName)
                .into(mBookSectionCursorAdapter, new TypeToken<MyResponse<List<Book>>>(){}.getType(),
                        new RequestListenerAdapter<IResponse<List>>() {
                            @Override
                            public void onRequestFinished(Request<IResponse<List>> request, String tag) {
                                setListAdapter(mBookSectionCursorAdapter);
                            }
                        });
        }
    }

    @Override
    public void onRefresh(PullToRefreshListView refreshView) {
        // Refresh replaces the adapter's rows through the superclass refresh listener, while
        // onLoadMore below adds rows with appendInto instead of replacing them.
        Volley.with(mActivity).load().into(mBookSectionCursorAdapter, mRefreshRequestListenerAdapter);
    }

    @Override
    public void onLoadMore() {
        Volley.with(getActivity()).load()
                .appendInto(mBookSectionCursorAdapter, mLoadMoreRequestListenerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        monkId = intent.getLongExtra(MonkDao.Properties.Id.columnName, 0);

        View ret = super.onCreateView(inflater, container, savedInstanceState);
        if(monkId!=0){
            // Monk mode has no search view; the action bar gets a back button instead.
            myActionBarUtil.setLeftBackImageButton();
        }else{
            mBookSearchView = newBookSearchView(mActivity);

            // Place the list below the search view
            int measureSpecW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int measureSpecH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs gives the search view its natural height. That
            // height becomes the list's top margin, so the search view, added afterwards at the
            // top of the FrameLayout, does not cover the first rows.
            mBookSearchView.measure(measureSpecW, measureSpecH);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getPullToRefreshListView().getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin=mBookSearchView.getMeasuredHeight();
            ((ViewGroup) ret).addView(mBookSearchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return ret;
    }

    private final SearchView.OnCloseListener mBookOnCloseListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            // There is nothing to undo unless a search was submitted, so closing an idle search
            // leaves the list as it is.
            if (mFiltered) {
                Volley.with(getActivity()).load(UrlUtils.getApiUrl("/book/get_book_list"))
                        .persist(BookDao.CONTENT_URI, 7).startOr()
                        .addEq(BookDao.Properties.Is_favoured.columnName, true)
                        .addInList(BookDao.Properties.Id.columnName, new Integer[]{0})
                        .endOr().desc(BookDao.Properties.Is_favoured.columnName)
                        .addCustomSortOrder(BookDao.Properties.Id.columnName)
                        .into(mBookSectionCursorAdapter, new TypeToken<MyResponse<List<Book>>>(){}.getType(),
                                new RequestListenerAdapter<IResponse<List>>() {
                                    @Override
                                    public void onStartRequest(Request<IResponse<List>> request) {
                                        // The list is hidden while the unfiltered reload runs. It
                                        // is shown again once the text filter set in
                                        // onQueryTextSubmit has been cleared.
                                        setListShown(false);
                                    }

                                    @Override
                                    public void onRequestFinished(Request<IResponse<List>> request, String tag) {
                                        mList.clearTextFilter();
                                        setListShown(true);
                                    }
                                }, false);
                mFiltered = false;

            }
            // Returning false lets the SearchView carry out its own close handling after this
            // reload has been started.
            return false;
        }
    };

    /**
     * Builds the search view for the all-books mode and wires its close and query listeners. It
     * also stores the view in mBookSearchView as well as returning it. The hint is the platform's
     * search_go string, looked up by identifier.
     */
    public SearchView newBookSearchView(Context context){
        mBookSearchView = new SearchView(context);
        mBookSearchView.initAutoComplete("Book");
        mBookSearchView.setQueryHint(getString(Resources.getSystem().getIdentifier("search_go", "string", "android")));
        mBookSearchView.setOnCloseListener(mBookOnCloseListener);
        mBookSearchView.setId(R.id.search);
        mBookSearchView.setOnQueryTextListener(mOnBookQueryChangeListener);
        return mBookSearchView;
    }

    private final SearchView.OnQueryTextListener mOnBookQueryChangeListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            boolean ret = false;
            // Empty queries are ignored and return false, so the SearchView keeps its default
            // handling. A non-empty query reloads with parameter q, becomes the list's text filter
            // and returns true.
            if (!TextUtils.isEmpty(query)) {
                Volley.with(getActivity()).load(UrlUtils.getApiUrl("/book/get_book_list"))
                        .addParam("q", query)
                        .persist(BookDao.CONTENT_URI, 7)
                        .addInList(BookDao.Properties.Id.columnName, new Integer[]{0})
                        .desc(BookDao.Properties.Is_favoured.columnName)
                        .addCustomSortOrder(BookDao.Properties.Id.columnName)
                        .into(mBookSectionCursorAdapter, new TypeToken<MyResponse<List<Book>>>(){}.getType(),
                                new RequestListenerAdapter<IResponse<List>>() {
                                    @Override
                                    public void onStartRequest(Request<IResponse<List>> request) {
                                        // The list is hidden while the search request runs and
                                        // shown again when it finishes.
                                        setListShown(false);
                                    }

                                    @Override
                                    public void onRequestFinished(Request<IResponse<List>> request, String tag) {
                                        setListShown(true);
                                    }
                                }, false);

                mList.setFilterText(query);
                // Marks the list as filtered so that a later close restores the unfiltered list.
                mFiltered = true;

                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The cast requires the view with id android.R.id.list to be an
        // ActionSlideExpandableListView.
        mList = (ActionSlideExpandableListView) view.findViewById(android.R.id.list);
        if (monkId != 0){
            // The header is added before the superclass call, because older ListView versions
            // reject headers added after an adapter is set. It shows the introduction as
            // scrollable text and loads the photo with Picasso.
            View headerView = getLayoutInflater(null).inflate(R.layout.list_monk_header, mList, false);
            mList.addHeaderView(headerView);

            TextView contentView = ((TextView)headerView.findViewById(R.id.tv_introduce));
            contentView.setText(introduce);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            new App.View.OnScrollableViewTouchListener(contentView, mList);

            Picasso.with(mActivity)
                    .load(UrlUtils.getResourceUrl(photoUrl))
                    .into(((ImageView)headerView.findViewById(R.id.iv_photo)));
        }
        super.onViewCreated(view, savedInstanceState);

        // Taps on the buttonA view inside an expanded row are routed to onClick.
        mList.setItemActionListener(this, R.id.buttonA);
    }

    @Override
    public void onClick(View itemView, View clickedView, int position) {
        // Toggles the favourite flag of the tapped row, then collapses the expanded action area.
        Cursor cursor = (Cursor) mBookSectionCursorAdapter.getItem(position);
        mark(mActivity, cursor);
        mList.collapse();
    }

    /**
     * Flips the row's Is_favoured value through the content resolver at CONTENT_URI/id, shows a
     * toast and logs an analytics event. The cursor must already be on the row. Example: a row
     * with id 42 and Is_favoured 1 gives isMarked true, so it writes false to .../42, shows the
     * unmark message and logs book-unmark with bookId 42 and the book's name.
     */
    public static void mark(Context context , Cursor cursor){
        long id = cursor.getLong(BookDao.IdColumnIndex);
        ContentValues contentValues = new ContentValues(1);
        boolean isMarked = cursor.getInt(BookDao.Is_favouredColumnIndex)==1;
        contentValues.put(BookDao.Properties.Is_favoured.columnName, !isMarked);
        context.getContentResolver().update(Uri.withAppendedPath(BookDao.CONTENT_URI, String.valueOf(id)), contentValues, null, null);

        MyToastUtils myToastUtils = RoboGuice.getInjector(context).getInstance(MyToastUtils.class);
        if(isMarked){
            myToastUtils.show(R.string.unmark_is_successful);
        }else {
            myToastUtils.show(R.string.favourite_is_successful);
        }
        Map<String,String> map_ekv = new HashMap<>();
        map_ekv.put("bookId",String.valueOf(id));
        map_ekv.put("name",cursor.getString(BookDao.NameColumnIndex));
        if(!isMarked){
            MobclickAgent.onEvent(context, "book-mark",map_ekv);
        }else {
            MobclickAgent.onEvent(context, "book-unmark",map_ekv);
        }
    }


    /**
     * Opens the tapped book; taps on header rows give a negative adjusted position and are
     * ignored.
     */
    @Override
    public void onListItemClick(final ListView l, View v, int position, long id) {
        // -1因为维ListView添加了HeaderView
        final int myPosition = position - l.getHeaderViewsCount();
        if (myPosition >= 0) {
            final Cursor cursor = (Cursor) mBookSectionCursorAdapter.getItem(myPosition);
            String bookUrl = cursor.getString(BookDao.Book_urlColumnIndex);
            final String name = cursor.getString(BookDao.NameColumnIndex);
            File file = getLocalBook(bookUrl);
            // No local copy exists, so the book is fetched through the download manager and opened
            // only if the download succeeds. A failed download does nothing further.
            if (!file.exists()){
                Uri uri = Uri.parse(bookUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The download lands in the same "fenvezo/book" directory under the URL's last path
                // segment. getLocalBook must derive the same name, or the exists check never finds
                // the file and every tap downloads again.
                request.setDestinationInExternalPublicDir("fenvezo/book", uri.getLastPathSegment());

                mDownloadManager.enqueue(request, new DownloadManager.DownloadManagerRunnable() {
                    @Override
                    public void run(long downloadId, DownloadManager.Request request, boolean isSuccessful) {
                        if (isSuccessful){
                            // Refreshes the rows so the downloaded indicator from setHasDownload
                            // appears, then opens the download's destination URI in the reader.
                            notifyDataSetChanged();
                            Map<String,String> map_ekv = new HashMap<>();
                            map_ekv.put("bookId",String.valueOf(id));
                            map_ekv.put("name",name);
                            MobclickAgent.onEvent(getActivity(), "book-open",map_ekv);
                            mActivity.startActivity(new Intent("android.fbreader.action.fenvezo.talribex.VIEW", request.getDestinationUri()));
                        }
                    }
                });

            }else {
                // A local copy already exists, so the reader is started directly on the file.
                Map<String,String> map_ekv = new HashMap<>();
                map_ekv.put("id",String.valueOf(id));
                map_ekv.put("name",cursor.getString(BookDao.NameColumnIndex));
                MobclickAgent.onEvent(getActivity(), "book-open",map_ekv);
                Intent intent = new Intent("android.fbreader.action.fenvezo.talribex.VIEW", Uri.fromFile(file));
                mActivity.startActivity(intent);

            }
        }
    }

    public File getLocalBook(String bookUrl){
        // The file name is the URL's decoded last path segment, as the download is saved under,
        // e.g. ".../files/a%20b.epub?v=2" gives fenvezo/book/a b.epub.
        return MyEnvironment.getDestinationInExternalPublicDir("fenvezo/book", Uri.parse(bookUrl).getLastPathSegment());
    }

    @Override
    public void onDestroyView() {
        // The search view exists only in all-books mode. It is detached from its current parent
        // before the superclass tears down the view.
        if (mBookSearchView != null) {
            ViewGroup oldParent = (ViewGroup) mBookSearchView.getParent();
            if (oldParent != null) {
                oldParent.removeViewInLayout(mBookSearchView);
            }
        }
        super.onDestroyView();
    }

    /**
     * Shows book rows under group headers. Rows are grouped on the favourite column, and
     * getCustomGroup maps that column's value to a header label.
     */
    public class MonkSectionCursorAdapter extends SectionCursorAdapter {

        public MonkSectionCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public int getHeaderRes() {
            return R.layout.monk_group_item;
        }

        @Override
        public String getGroupColumn() {
            return MonkDao.Properties.Is_favoured.columnName;
        }

        @Override
        public ViewHolder getChildrenViewHolder(View view) {
            return new ChildViewHolder(view);
        }

        @Override
        public int getChildrenRes() {
            return R.layout.book_list_item;
        }

        @Override
        public ViewHolder getGroupViewHolder(View view) {
            return new GroupViewHolder(view);
        }

        /**
         * Turns the group value into a header label. "1" becomes the favourite string; "0" becomes
         * the disclosure string in monk mode or the book string otherwise; any other value is
         * shown unchanged. Example: with monkId 7, the value "0" gives the disclosure label.
         */
        @Override
        public String getCustomGroup(String s) {
            if (s.equals("1")) {
                s = getString(R.string.favourite);
            } else if (s.equals("0") && monkId != 0) {
                s = getString(R.string.disclosure);
            } else if (s.equals("0") && monkId == 0) {
                s = getString(R.string.book);
            }
            return s;
        }

        class ChildViewHolder extends ViewHolder {
            private TextView mTextViewTitle;
            private TextView mTextViewDescription;
            private TextView mTextViewFileSize;
            private ImageView mImageViewMarkIndicator;
            private ImageView mDownloadIndicator;
            private Button mMarkButton;

            public ChildViewHolder(View view) {
                super(view);

                mTextViewTitle = (TextView) view.findViewById(R.id.tv_title);
                mTextViewDescription = (TextView) view.findViewById(R.id.tv_name);
                mTextViewFileSize = (TextView) view.findViewById(R.id.tv_fileSize);
                mImageViewMarkIndicator = (ImageView) view.findViewById(R.id.iv_mark_indicator);
                mDownloadIndicator = (ImageView) view.findViewById(R.id.IV_download_indicator);
                mMarkButton = (Button) view.findViewById(R.id.buttonA);
            }

            @Override
            public void populateView(Cursor cursor) {
            }

            @Override
            public void populateView(int i, Cursor cursor) {
                // Each bind refreshes the row's favourite state, its title, size and author, and
                // its downloaded indicator from the cursor's current row.
                setMark(cursor);
                setBase(cursor);
                setHasDownload(cursor);
            }


            /**
             * Hides the author line when the author is null or empty. Visibility is set in both
             * branches because a recycled view may carry the other state.
             */
            private void setBase(Cursor cursor) {
                mTextViewTitle.setText(cursor.getString(BookDao.NameColumnIndex));
                mTextViewFileSize.setText(cursor.getString(BookDao.File_sizeColumnIndex));
                String author = cursor.getString(BookDao.AuthorColumnIndex);
                if (TextUtils.isEmpty(author)){
                    mTextViewDescription.setVisibility(View.GONE);
                }else {
                    mTextViewDescription.setVisibility(View.VISIBLE);
                    mTextViewDescription.setText(author);
                }
            }

            /**
             * A value of 1 in Is_favoured counts as marked and anything else as unmarked. The
             * action button then offers the opposite action, unmark or favourite.
             */
            private boolean setMark(Cursor cursor) {
                boolean isMarked = cursor.getInt(BookDao.Is_favouredColumnIndex)==1 ;
                if (isMarked) {
                    mImageViewMarkIndicator.setVisibility(View.VISIBLE);
                    mMarkButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unmark_btn, 0, 0);
                    mMarkButton.setText(R.string.unmark);
                } else {
                    mImageViewMarkIndicator.setVisibility(View.GONE);
                    mMarkButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mark_btn, 0, 0);
                    mMarkButton.setText(R.string.favourite);
                }
                return isMarked;
            }

        /**
         * The downloaded indicator relies on getLocalBook, the same check onListItemClick uses to
         * decide whether a download is needed.
         */
        private void setHasDownload(Cursor cursor) {
            String bookUrl = cursor.getString(BookDao.Book_urlColumnIndex);
            File file = getLocalBook(bookUrl);
            mDownloadIndicator.setVisibility(
                    file.exists() ? View.VISIBLE : View.GONE
            );
        }
        }

        class GroupViewHolder extends ViewHolder {
            private TextView mTitleText;

            public GroupViewHolder(View view) {
                super(view);
                mTitleText = (TextView) view.findViewById(R.id.tv_title);
            }

            @Override
            public void populateView(Cursor cursor) {
            }

            @Override
            public void populateView(int i, Cursor cursor) {
                cursor.moveToFirst();
                mTitleText.setText(cursor.getString(0));

            }

        }

    }

}
