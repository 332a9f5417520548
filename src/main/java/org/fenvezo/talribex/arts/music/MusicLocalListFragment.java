/*
 * Lists downloaded music tracks in a pull-to-refresh, sectioned list with a search box pinned
 * above it, and starts playback of a tapped track's section. Rows whose download status is
 * successful are queried through the Volley builder, ordered by the favoured flag then id, both
 * descending, and delivered into one section cursor adapter created in onCreate. The query runs
 * when the view is created, on pull-to-refresh, when a non-empty search is submitted (name or
 * artist match), and when a filtered search is closed. An action-bar button animates while the
 * playback service reports playing, and a receiver registered from onStart to onStop keeps it
 * current.
 */
package org.fenvezo.talribex.arts.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallemex.providers.DownloadManager;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.List;

import org.talribex.database.MusicDao;
import org.talribex.ui.AnimationImageButton;
import org.talribex.util.GsonUtils;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.widget.MyToastUtils;
import org.talribex.widget.SectionCursorAdapter;
import org.musicmod.android.Constants;
import org.musicmod.android.util.MusicUtils;
import org.fenvezo.talribex.R;

/**
 * Implements the slide-expandable action listener so the two revealed buttons in each row are
 * routed to onClick.
 */
public class MusicLocalListFragment extends PullToRefreshListFragment implements Constants,
        ActionSlideExpandableListView.OnActionClickListener {

    @Inject
    private Activity mActivity;

    @Inject
    private Context mContext;

    private SearchView mSearchView;

    @Inject
    protected MyToastUtils mMyToastUtils;

    private SectionCursorAdapter mMusicSectionCursorAdapter;

    private AnimationImageButton mPlayStatusButton;

    @Inject
    private MyActionBarUtil myActionBarUtil;

    /**
     * Set when a non-empty query is submitted; onClose reloads the unfiltered list only while this
     * is true, then clears it.
     */
    private boolean mFiltered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with no cursor and is filled by the queries below.
        mMusicSectionCursorAdapter = new MusicListFragment.MusicSectionCursorAdapter(getActivity(), null, true);
        setListAdapter(mMusicSectionCursorAdapter);
    }

    @Override
    public void onRefresh(PullToRefreshListView refreshView) {
        // Same query as loadLocal; once the request finishes the pull-to-refresh indicator is
        // ended.
        Volley.with(getActivity(), GsonUtils.getGson()).load(null)
                .persist(MusicDao.CONTENT_URI, 5)
                .addEq(MusicDao.Properties.Download_status.columnName, DownloadManager.STATUS_SUCCESSFUL)
                .desc(MusicDao.Properties.Is_favoured.columnName)
                .desc(MusicDao.Properties.Id.columnName)
                .into(mMusicSectionCursorAdapter, new RequestListenerAdapter<IResponse<List>>() {
                    @Override
                    public void onRequestFinished(Request<IResponse<List>> request, String fromCache) {
                        onRefreshComplete();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setActionBar must come first, because setPlayStatusButton calls start or stop on the
        // button it creates.
        setActionBar();
        setPlayStatusButton();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSearchView = (SearchView) newSearchView(mActivity);
        // The search view is measured with an unspecified height, and a raw 0 width (which is also
        // an unspecified spec), so its height is known before layout.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mSearchView.measure(0, heightSpec);
        // The cast requires the list's parent to be a FrameLayout; the top margin pushes the list
        // below the search view added to the same frame, so the first rows are not covered.
        FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) getPullToRefreshListView().getLayoutParams();
        listParams.topMargin = mSearchView.getMeasuredHeight();
        listParams.gravity = Gravity.TOP;
        ((ViewGroup) view).addView(mSearchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void setPlayStatusButton() {
        try {
            // A missing service counts as not playing, so the button shows the still drawable.
            if (MusicUtils.sService != null && MusicUtils.sService.isPlaying()) {
                mPlayStatusButton.start();
            } else {
                mPlayStatusButton.stop();
            }
        } catch (RemoteException ex) {
            // A failed remote call leaves the button in its previous state.
            ex.printStackTrace();
        }
    }

    private void setActionBar() {
        mPlayStatusButton = new AnimationImageButton(mContext);
        mPlayStatusButton.setAnimDrawable(R.drawable.music_wave);
        mPlayStatusButton.setStopDrawable(R.drawable.music_wave_normal);

        mPlayStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, BuddhaghosaPlaybackActivity.class));
            }
        });

        myActionBarUtil.setRightView(mPlayStatusButton);
    }

    public View newSearchView(Context context) {
        mSearchView = new SearchView(context);
        // The hint reuses the framework's "search_go" string, found by name in the system
        // resources.
        int searchGoId = Resources.getSystem().getIdentifier("search_go", "string", "android");
        mSearchView.setQueryHint(getString(searchGoId));
        mSearchView.setOnCloseListener(mOnCloseListener);
        mSearchView.setOnQueryTextListener(mOnQueryChangeListener);
        return mSearchView;
    }

    ListView mList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list must be both an ActionSlideExpandableListView and a LoadMoreListView, since it
        // is cast to each below.
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setTextFilterEnabled(true);
        ((ActionSlideExpandableListView) mList).setItemActionListener(this, R.id.buttonA, R.id.buttonB);
        super.onViewCreated(view, savedInstanceState);
        ((LoadMoreListView) mList).setOnLoadMoreListener(null);
        // First load of the local tracks for this view.
        loadLocal();
    }

    private void loadLocal() {
        Volley.with(getActivity(), GsonUtils.getGson())
                .load(null)
                .persist(MusicDao.CONTENT_URI, 5)
                .addEq(MusicDao.Properties.Download_status.columnName, DownloadManager.STATUS_SUCCESSFUL)
                .desc(MusicDao.Properties.Is_favoured.columnName)
                .desc(MusicDao.Properties.Id.columnName)
                .into(mMusicSectionCursorAdapter,
                        new RequestListenerAdapter<IResponse<List>>() {

                            @Override
                            public void onRequestFinished(Request<IResponse<List>> request, String fromCache) {
                                onRefreshComplete();
                            }
                        });
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("org.musicmod.android.playstatechanged");
        f.addAction("org.musicmod.android.metachanged");
        // Listens for play state and metadata broadcasts; it must be unregistered in onStop to
        // balance this call.
        mContext.registerReceiver(mStatusListener, new IntentFilter(f));
    }

    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPlayStatusButton();
            // Rows are asked to redraw after either broadcast, alongside the button state.
            notifyDataSetChanged();
        }
    };

    @Override
    public void onStop() {
        mContext.unregisterReceiver(mStatusListener);
        super.onStop();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping the track that is already playing only pauses it and skips building a new
        // playlist.
        try {
            if (MusicUtils.sService != null && MusicUtils.sService.getAudioId() == id
                    && MusicUtils.sService.isPlaying()) {
                MusicUtils.sService.pause();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Header rows are subtracted so positions match the adapter's own indexing.
        int adjPosition = position - l.getHeaderViewsCount();
        int section = mMusicSectionCursorAdapter.getSectionForPosition(adjPosition);
        int positionInSection = mMusicSectionCursorAdapter.getPositionInSectionForPosition(adjPosition);
        int sectionCount = mMusicSectionCursorAdapter.getCountForSection(section);
        int positionForSection = mMusicSectionCursorAdapter.getPositionForSection(section);
        // positionForSection + 1 is taken as the first row after the section header, then mapped
        // to its index in the cursor.
        int itemPositionForPosition = mMusicSectionCursorAdapter.getItemPositionForPosition(positionForSection + 1);
        Cursor item = (Cursor) mMusicSectionCursorAdapter.getItem(itemPositionForPosition);
        // The cursor is moved explicitly because the loop below reads from its current row onward.
        item.moveToPosition(itemPositionForPosition);
        long[] playlist = new long[sectionCount];
        // Collects the ids of consecutive rows in the section; with sectionCount 3 and the first
        // track at cursor row 7, rows 7, 8 and 9 are read.
        for (int i = 0; i < sectionCount; i++) {
            playlist[i] = item.getLong(item.getColumnIndex(MusicDao.Properties.Id.columnName));
            item.moveToNext();
        }

        // A -1 from the adapter is treated as the first track of the section.
        if (positionInSection == -1)
            positionInSection = 0;
        MusicUtils.playAll(getActivity(), playlist, positionInSection);
        // Rows without a holder tag get no preparing indicator; playback still starts.
        MusicListFragment.ChildViewHolder vh = (MusicListFragment.ChildViewHolder) v.getTag();
        if (vh != null) {
            vh.setPreparing();
        }
    }

    @Override
    public void onClick(View itemView, View clickedView, int position) {
        // The position is used directly as the adapter index.
        Cursor item = (Cursor) getListAdapter().getItem(position);
        // buttonA marks the track; any other clicked view deletes its file. The expanded row is
        // collapsed afterwards in both cases.
        if (clickedView.getId() == R.id.buttonA) {
            MusicListFragment.mark(mContext, item);
        } else {
            MusicListFragment.deleteMusicFile(mContext, item);
        }
        ((ActionSlideExpandableListView) getListView()).collapse();
    }

    // 搜索行为
    private final SearchView.OnCloseListener mOnCloseListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            // Closing without a prior filtered submit changes nothing; returning false leaves the
            // SearchView's default close handling in place.
            if (mFiltered) {
                Volley.with(getActivity(), GsonUtils.getGson()).load(null)
                        .persist(MusicDao.CONTENT_URI, 5)
                        .addEq(MusicDao.Properties.Download_status.columnName, DownloadManager.STATUS_SUCCESSFUL)
                        .desc(MusicDao.Properties.Is_favoured.columnName)
                        .desc(MusicDao.Properties.Id.columnName)
                        .into(mMusicSectionCursorAdapter, new RequestListenerAdapter<IResponse<List>>() {
                            @Override
                            public void onStartRequest(Request<IResponse<List>> request) {
                                // The list is hidden while the unfiltered query reloads.
                                setListShown(false);
                            }

                            @Override
                            public void onRequestFinished(Request<IResponse<List>> request,
                                    String fromCache) {
                                // The view may have been destroyed before the request finishes,
                                // leaving mList null.
                                if (mList != null) {
                                    mList.clearTextFilter();
                                }
                                setListShown(true);
                            }
                        });
                mFiltered = false;
            }
            return false;
        }
    };

    private final SearchView.OnQueryTextListener mOnQueryChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // An empty query is not handled here and returns false. Otherwise the filter is
            // download status successful AND (name LIKE or artist LIKE); "ab" becomes the pattern
            // "%ab%", so it matches any name or artist containing "ab".
            if (!TextUtils.isEmpty(query)) {
                Volley.with(getActivity(), GsonUtils.getGson()).load(null)
                        .persist(MusicDao.CONTENT_URI, 5)
                        .startSubCriteria()
                        .addEq(MusicDao.Properties.Download_status.columnName, DownloadManager.STATUS_SUCCESSFUL)
                        .startOr()
                        .addLike(MusicDao.Properties.Name.columnName, "%" + query + "%")
                        .addLike(MusicDao.Properties.Artist.columnName, "%" + query + "%")
                        .endOr()
                        .endSubCriteria()
                        .desc(MusicDao.Properties.Is_favoured.columnName)
                        .desc(MusicDao.Properties.Id.columnName)
                        .into(mMusicSectionCursorAdapter, new RequestListenerAdapter<IResponse<List>>() {
                            @Override
                            public void onStartRequest(Request<IResponse<List>> request) {
                                setListShown(false);
                            }

                            @Override
                            public void onRequestFinished(Request<IResponse<List>> request, String fromCache) {
                                setListShown(true);
                            }
                        });
                // The list's own text filter is set as well; onClose clears it again after
                // reloading.
                mList.setFilterText(query);
                mFiltered = true;
                // Returning true marks the submit as handled by this listener.
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone never queries; only a submit does.
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        // The search view is detached from its parent, because onCreateView builds a new one and
        // adds it to the next view.
        ViewGroup parent = (ViewGroup) mSearchView.getParent();
        if (parent != null) {
            parent.removeView(mSearchView);
        }
        mSearchView = null;
        mList = null;
        mPlayStatusButton = null;
        // The play button is removed from the action bar, since a new one is created with the next
        // view.
        myActionBarUtil.setRightView(null);
        super.onDestroyView();
    }
}
