/*
 * Shows a pull-to-refresh list of image thumbnails with a full-screen image pager that slides up
 * over the list when a thumbnail is clicked. Volley requests fill the cursor adapter on first
 * load, on refresh and when more pages are loaded, and a data-set observer keeps the pager's page
 * count in step with that adapter. A click stores the cursor row and expands the panel; the panel
 * listener then swaps the list adapter for the pager adapter and hides the action bar and tab bar,
 * and collapsing reverses this. The download button fetches the shown original image into a public
 * external folder, and that folder is checked first whenever an image is loaded.
 */
package org.fenvezo.talribex.arts.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.media.MediaScannerConnection;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.talribex.app.TabFragment;
import org.talribex.database.Image;
import org.talribex.database.ImageDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.GsonUtils;
import org.talribex.util.MyRoboAsyncTask;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.disk.MyEnvironment;
import org.talribex.util.request.UrlUtils;
import org.talribex.widget.SimpleBucketCursorAdapter;
import org.talribex.widget.ViewHolder;
import org.fenvezo.talribex.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Lifecycle order: onCreate builds the adapter and the save task, onCreateView wraps the list in
 * the sliding panel, and onViewCreated wires the panel listener, the pager and the title bar
 * buttons.
 */
public class FrescoListFragment extends PullToRefreshListFragment {
    // 当前放大图片 List的Pulltorefresh效果，滑动多页的PhotoView，大图下载功能，大图载入Loading进度条

    private static final String TAG = "FrescoListFragment";
    /**
     * Holds the ListView's saved hierarchy state while the pager is open: it is filled just before
     * the list adapter is cleared on expand and read back after the adapter is set again on
     * collapse, so the list returns to its scroll place.
     */
    private final SparseArray<Parcelable> mListViewContainer = new SparseArray<Parcelable>();
    private FrescoBucketCursorAdapter mFrescoCursorAdapter;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private ViewPager mImagePager;
    /**
     * Cursor row of the last clicked thumbnail; the pager opens on this page when the panel
     * expands.
     */
    private int mCurrentPosition;
    /**
     * Registered on the cursor adapter in onCreate, so a refresh or an appended page also changes
     * the pager's count; after onDestroyView nulls mImagePager, onChanged does nothing.
     */
    private final DataSetObserver mImagePagerDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mImagePager != null) {
                mImagePagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            if (mImagePagerAdapter != null) {
                mImagePagerAdapter.notifyDataSetChanged();
            }
        }
    };
    private ImageButton mDownloadButton;
    private ImageButton mBackButton;
    private MyRoboAsyncTask<Bitmap> mBitmapSaveTask;
    /**
     * Runs in mBitmapSaveTask. It finds the shown page through the position tag set in
     * instantiateItem, refuses while that page has no drawable yet, and then downloads the URL
     * kept under tag_url.
     */
    private final MyRoboAsyncTask.MyRunnable<Bitmap> mBitmapSaveRunnable = new MyRoboAsyncTask.MyRunnable<Bitmap>() {
        private static final String TAG = "BitmapSaveRunnable";

        @Override
        public Bitmap run() throws Exception {
            final int currentItemIndex = mImagePager.getCurrentItem();
            PhotoView imageView = (PhotoView) mImagePager.findViewWithTag(currentItemIndex);
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                // The exception carries the please-wait string, so a click before the image has
                // appeared ends the run without writing a file.
                throw new IllegalStateException(getString(R.string.loading_please_wait));
            }
            final String forUrl = (String) imageView.getTag(R.id.tag_url);

            // The original image is fetched again through Picasso's downloader, from its disk cache
            // or else the network, and written as the local copy.
            Downloader.Response resp = Picasso.with(getActivity()).getDownloader().load(Uri.parse(forUrl), false);
            File imageFile = getLocalImageFile(forUrl);
            // copyInputStreamToFile creates missing parent folders and overwrites any file already
            // at that path.
            FileUtils.copyInputStreamToFile(resp.getInputStream(), imageFile);
            String path = imageFile.getAbsolutePath();

            // Scanning the file adds it to the media store, which makes it visible to gallery apps;
            // the store no longer takes a row naming a file path from the app.
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
            // The success runnable receives this null and ignores it; reaching this line is what
            // marks the button done.
            return null;
        }
    };
    /**
     * Runs once the copy and scan finish without an exception, and switches the button to its
     * disabled done state.
     */
    private final MyRoboAsyncTask.MyResultRunnable<Bitmap> mBitmapSaveSuccessRunnable = new MyRoboAsyncTask.MyResultRunnable<Bitmap>() {
        @Override
        public void onSuccess(Bitmap result) {
            setDownloadButton(true);
        }
    };
    private ListView mList;
    /**
     * Each page is a FrameLayout holding the zoomable image, a description bar at the bottom and a
     * centred spinner; the root view itself is the page's key.
     */
    private final PagerAdapter mImagePagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Page N reads cursor row N, which matches the row positions the thumbnail holders
            // pass to onBucketItemClick.
            return mFrescoCursorAdapter.getRealCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();
            final FrameLayout root = new FrameLayout(context);
            final PhotoView photoView = new PhotoView(context);
            final TextView textView = textView(context);
            // Each tap on the image runs the app's visibility animation on this page's description
            // bar.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    App.Animation.animateToVisibility(getActivity(), textView);
                }
            });

            // The PhotoView must stay child 0, because destroyItem reads it with getChildAt(0).
            root.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams params;
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mResources.getDimensionPixelSize(R.dimen.image_description_height), Gravity.BOTTOM);
            root.addView(textView, params);

            // The spinner stays visible until Picasso reports either success or an error through
            // the callback below.
            final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            root.addView(progress, params);

            final Callback.EmptyCallback callback;
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The position tag lets the save runnable find this page with findViewWithTag on the
            // current item.
            photoView.setTag(position);
            final Cursor item = (Cursor) getListAdapter().getItem(position);
            // The description and the original URL come from the cursor row at this page's
            // position; the URL is also kept on the view for the save runnable.
            textView.setText(item.getString(ImageDao.IntroduceColumnIndex));
            final String forUrl = item.getString(item.getColumnIndexOrThrow(ImageDao.Properties.Original_url.columnName));
            photoView.setTag(R.id.tag_url, forUrl);
            callback = new Callback.EmptyCallback() {

                @Override
                public void onSuccess() {
                    // The spinner is hidden only while the page's root is still in the pager; a
                    // page that was already destroyed is left alone.
                    if (root != null && root.getParent() != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    if (root != null && root.getParent() != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            };
            // A saved copy whose name matches the URL's last segment is shown instead of the
            // network image, and the URL is loaded if building that path throws. skipMemoryCache
            // keeps these large images out of Picasso's memory cache.
            try {
                File offlineFile = MyEnvironment.getDestinationInExternalPublicDir("fenvezo/talribex-image", FilenameUtils.getName(forUrl));
                if (offlineFile.exists()) {
                    Picasso.with(getActivity()).load(offlineFile.getAbsoluteFile()).skipMemoryCache().fit().centerInside().into(photoView, callback);
                } else {
                    Picasso.with(getActivity()).load(forUrl).skipMemoryCache().fit().centerInside().into(photoView, callback);
                }
            } catch (Exception e) {
                Picasso.with(getActivity()).load(forUrl).skipMemoryCache().fit().centerInside().into(photoView, callback);

            }
            container.addView(root, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return root;
        }

        // Builds the description bar with the dialog background colour, white text and padding
        // taken from dimensions, and gives it its own vertical scrolling so long text stays inside
        // the fixed bar height.
        private TextView textView(Context context) {
            final TextView textView = new TextView(context);
            textView.setBackgroundColor(mResources.getColor(R.color.dialog__background));
            final int verticalPadding = mResources.getDimensionPixelSize(R.dimen.image_description_padding_vertical);
            final int horizontalPadding = mResources.getDimensionPixelSize(R.dimen.image_description_padding_horizontal);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setTextColor(Color.WHITE);
            textView.setVerticalScrollBarEnabled(true);
            textView.setMovementMethod(new ScrollingMovementMethod());
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the image and recycles Picasso's drawable before the page is removed from
            // the container.
            FrameLayout root = (FrameLayout) object;
            PhotoView iv = (PhotoView) root.getChildAt(0);
            Drawable drawable = iv.getDrawable();
            iv.setImageDrawable(null);
            if (drawable instanceof PicassoDrawable) {
                ((PicassoDrawable) drawable).recycle();
            }
            container.removeView(root);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the root view as the key, so an identity check is enough.
            return view == object;
        }

    };
    /**
     * Panel state across recreation: it is recorded in onSaveInstanceState and onDestroyView, and
     * when true, setImageViewPager attaches the pager adapter again.
     */
    private boolean mSlidingUpPanelLayoutExpanded;
    private TabFragment mTabBottomFragment;
    @Inject
    private ActionBar mActionBar;
    /**
     * Whether the action bar should show when the view is next built; onCreateView applies it and
     * onDestroyView records it.
     */
    private boolean mActionBarVisibility;
    private static final String ACTIONBAR_VISIBILITY_KEY = "ACTIONBAR_VISIBILITY_KEY";
    private static final String ACTIONBAR_SLIDING_UP_PANEL_LAYOUT_EXPANDED = "ACTIONBAR_SLIDING_UP_PANEL_LAYOUT_EXPANDED";
    @Inject
    MyActionBarUtil myActionBarUtil;
    /**
     * Bucket size handed to the list adapter; the thumbnail holder also writes it into the
     * thumbnail's width and height fields.
     */
    private static final int BUCKET_SIZE = 2;
    @Inject
    private ContentResolver mContentResolver;
    @Inject
    private Context mContext;

    @Inject
    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBarVisibility = true;
        // The adapter starts without a cursor; the first request below fills it, and only when
        // that request finishes is it set as the list adapter.
        mFrescoCursorAdapter = new FrescoBucketCursorAdapter(getActivity(), BUCKET_SIZE);
        mFrescoCursorAdapter.registerDataSetObserver(mImagePagerDataSetObserver);
        Volley.with(mContext).load(UrlUtils.getApiUrl("/image/get_image_list"))
                .persist(ImageDao.CONTENT_URI, 8).addInList(ImageDao.Properties.Id.columnName, new Integer[]{0})
                .addCustomSortOrder(ImageDao.Properties.Id.columnName).into(mFrescoCursorAdapter, new TypeToken<MyResponse<List<Image>>>() {
                }.getType(),
                new RequestListenerAdapter<IResponse<List>>() {
                    @Override
                    public void onRequestFinished(Request<IResponse<List>> request, String tag) {
                        setListAdapter(mFrescoCursorAdapter);
                    }
                }
        );
        // Wraps the save runnable with its saving, success and failure strings; every download
        // click calls execute on this one instance.
        mBitmapSaveTask = new MyRoboAsyncTask<Bitmap>(mContext,
                mBitmapSaveRunnable, mBitmapSaveSuccessRunnable, getString(R.string.save_sucess), getString(R.string.saving), getString(R.string.save_failed));
        // Bottom tab fragment found by the art string tag; the panel listener hides and shows its
        // tabs, so a null here would throw on the first expand.
        mTabBottomFragment = (TabFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.art));
        // Saved flags replace the defaults only on recreation; visibility otherwise starts true
        // and expanded starts false.
        if (savedInstanceState != null) {
            mActionBarVisibility = savedInstanceState.getBoolean(ACTIONBAR_VISIBILITY_KEY);
            mSlidingUpPanelLayoutExpanded = savedInstanceState.getBoolean(ACTIONBAR_SLIDING_UP_PANEL_LAYOUT_EXPANDED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshListView pullToRefreshListView) {
        // Loads the list into the adapter with into, while onLoadMore uses appendInto to add the
        // next page.
        Volley.with(getActivity(), GsonUtils.getGson()).load(UrlUtils.getApiUrl("/image/get_image_list"))
                .into(mFrescoCursorAdapter, mRefreshRequestListenerAdapter);
    }

    @Override
    public void onLoadMore() {
        Volley.with(getActivity(), GsonUtils.getGson()).load(UrlUtils.getApiUrl("/image/get_image_list"))
                .appendInto(mFrescoCursorAdapter, mLoadMoreRequestListenerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears Picasso before building a new view, as onDestroyView also does.
        Picasso.with(getActivity()).clear();
        // Applies the recorded visibility, because onDestroyView shows the bar no matter what.
        if (mActionBarVisibility) {
            mActionBar.show();
        } else {
            mActionBar.hide();
        }
        setActionBar();
        return setSlidingUpPanelLayout(inflater, container, savedInstanceState);
    }

    private void setActionBar() {
        myActionBarUtil.setLeftMenuDrawerImageButton();
        myActionBarUtil.setRightView(null);
    }


    /**
     * Wraps the parent fragment's list view in a sliding panel: the original children move into a
     * FrameLayout that becomes the panel's main content, and the pager layout inflated from
     * image_view_layout becomes the sliding part.
     */
    public ViewGroup setSlidingUpPanelLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup layout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mSlidingUpPanelLayout = new SlidingUpPanelLayout(mContext);
        // A panel with zero height and sliding turned off stays fully hidden and opens only
        // through expandPane and collapsePane.
        mSlidingUpPanelLayout.setPanelHeight(0);
        mSlidingUpPanelLayout.setSlidingEnabled(false);
        mSlidingUpPanelLayout.setId(R.id.sliding_up_panel_layout);
        final FrameLayout frameLayout = new FrameLayout(mContext);
        // childCount is read once, so the loop runs exactly as many times as there were children
        // at the start.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(0);//实际上动态变化，重排，每次都取第一个
            layout.removeView(child);
            frameLayout.addView(child);
        }
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSlidingUpPanelLayout.addView(frameLayout, layoutParams);
        layout.addView(mSlidingUpPanelLayout, layoutParams);
        // Inflating with attachToRoot true adds the pager layout after frameLayout, making it the
        // panel's second child.
        inflater.inflate(R.layout.image_view_layout, mSlidingUpPanelLayout, true);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mList must be set before the panel listener can use it; the pager and the buttons looked
        // up next live in the inflated image_view_layout.
        mList = getListView();
        setSlidingUpPanelLayout();
        setImageViewPager(view);
        setDetailTitleBar(view);
    }

    @Override
    protected void configListView(ListView listView) {
        super.configListView(listView);
        listView.setDivider(null);
    }

    protected void setSlidingUpPanelLayout() {
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                // The adapter must be attached before setCurrentItem, and the list's state must be
                // saved before its adapter is removed.
                mActionBar.hide();
                mTabBottomFragment.hideTab();
                mImagePager.setAdapter(mImagePagerAdapter);
                mImagePager.setCurrentItem(mCurrentPosition);
                setDownloadButton(mImagePager.getCurrentItem());
                mList.saveHierarchyState(mListViewContainer);
                // With no adapter, the hidden list holds no thumbnail views while the pager is
                // shown.
                mList.setAdapter(null);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mActionBar.show();
                mTabBottomFragment.showTab();
                mImagePager.setAdapter(null);
                // The adapter is set back before the saved state is restored, so the restored
                // scroll position applies to real rows.
                mList.setAdapter(mFrescoCursorAdapter);
                mList.restoreHierarchyState(mListViewContainer);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });
    }

    protected void setImageViewPager(View view) {
        mImagePager = (ViewPager) view.findViewById(R.id.pager_image);
        new ViewPagerBinder(mImagePager, view.findViewById(R.id.ib_image_prev), view.findViewById(R.id.ib_image_next));
        // Attaches the pager adapter again when the panel was open before recreation; otherwise
        // onPanelExpanded attaches it.
        if (mSlidingUpPanelLayoutExpanded) {
            mImagePager.setAdapter(mImagePagerAdapter);
        }
        mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDownloadButton(position);
                // Asks the list to load more when the user lands exactly on the fifth page from
                // the end. For example, with 20 pages this is page 15, and a jump past that index
                // does not trigger it.
                if (mImagePager.getCurrentItem() == mImagePager.getAdapter().getCount() - 5) {
                    ((LoadMoreListView) getListView()).onLoadMore();
                }
            }
        });
    }

    /**
     * Back collapses the panel, which runs onPanelCollapsed; download runs the shared save task.
     */
    private void setDetailTitleBar(View view) {
        mBackButton = (ImageButton) view.findViewById(R.id.ib_arrow_left_light);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanelLayout.collapsePane();
            }
        });
        mDownloadButton = (ImageButton) view.findViewById(R.id.ib_image_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBitmapSaveTask.execute();
            }
        });
    }

    /**
     * Checks whether the original image of the given cursor row is already saved; if finding or
     * checking the file throws, the button stays enabled.
     */
    protected void setDownloadButton(int currentItemIndex) {
        Cursor item = (Cursor) mFrescoCursorAdapter.getItem(currentItemIndex);
        String forUrl = item.getString(ImageDao.Original_urlColumnIndex);
        try {
            setDownloadButton(getLocalImageFile(forUrl).exists());
        } catch (Exception e) {
            setDownloadButton(false);
        }
    }

    /**
     * true disables the button and shows the done icon; false enables it with the download icon.
     */
    public void setDownloadButton(boolean exists) {
        if (exists) {
            mDownloadButton.setEnabled(false);
            mDownloadButton.setImageResource(R.drawable.ic_cab_done);
        } else {
            mDownloadButton.setEnabled(true);
            mDownloadButton.setImageResource(R.drawable.image_download);
        }

    }

    /**
     * The local copy is named only by the URL's last path segment inside one fixed public folder,
     * so two URLs ending in the same name share a file, and both show as saved once either one is.
     * The pager, the holder and the save runnable all use this folder and naming.
     */
    protected File getLocalImageFile(String forUrl) {
        return MyEnvironment.getDestinationInExternalPublicDir("fenvezo/talribex-image", FilenameUtils.getName(forUrl));
    }

    /**
     * Thumbnail clicks call this with the cursor row position, which becomes the page shown on
     * expand.
     */
    public void onBucketItemClick(ListView l, View v, int position, long id) {
        mCurrentPosition = position;
        mSlidingUpPanelLayout.expandPane();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view, onDestroyView has recorded the bar's state before showing it again.
        if (getView() != null) {
            mActionBarVisibility = mActionBar.isShowing();
        }
        outState.putBoolean(ACTIONBAR_VISIBILITY_KEY, mActionBarVisibility);
        // Before any view has been built the panel is null, and the expanded flag is then left out
        // of the bundle.
        if (mSlidingUpPanelLayout != null) {
            mSlidingUpPanelLayoutExpanded = mSlidingUpPanelLayout.isExpanded();
            outState.putBoolean(ACTIONBAR_SLIDING_UP_PANEL_LAYOUT_EXPANDED, mSlidingUpPanelLayoutExpanded);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the pager destroy its pages, so their drawables go through
        // destroyItem.
        mImagePager.setAdapter(null);
        // Both states are read before the bar is shown again, so a hidden bar and an open panel
        // carry over to the next view.
        mSlidingUpPanelLayoutExpanded = mSlidingUpPanelLayout.isExpanded();
        mActionBarVisibility = mActionBar.isShowing();
        mActionBar.show();
        Picasso.with(getActivity()).clear();
        // With the pager nulled, the data-set observer skips its updates until a new view exists.
        mImagePager = null;
        super.onDestroyView();
    }

    /**
     * Binds a cursor row to a layout with a PhotoView and a description text; the original image
     * comes from the saved copy when one exists, otherwise from the URL, with the same fallback as
     * the pager.
     */
    public static class ImageViewHolder extends com.android.volley.toolbox.ViewHolder<Cursor> {

        final PhotoView photoView;
        final TextView textView;
        private Context context;

        public ImageViewHolder(Context context, View view) {
            super(context, view);
            this.context = context;
            photoView = (PhotoView) view.findViewById(R.id.pv_image);
            textView = (TextView) view.findViewById(R.id.tv_description);
        }

        @Override
        public void populateViews(Cursor item) {

            String forUrl = item.getString(ImageDao.Original_urlColumnIndex);
            try {
                File offlineFile = MyEnvironment.getDestinationInExternalPublicDir("fenvezo/talribex-image", FilenameUtils.getName(forUrl));
                if (offlineFile.exists()) {
                    Picasso.with(context).load(offlineFile.getAbsoluteFile()).skipMemoryCache().fit().centerInside().into(photoView);
                } else {
                    Picasso.with(context).load(forUrl).skipMemoryCache().fit().centerInside().into(photoView);
                }
            } catch (Exception e) {
                Picasso.with(context).load(forUrl).skipMemoryCache().fit().centerInside().into(photoView);
            }
        }
    }

    /**
     * Bucketed cursor adapter for the thumbnail list; it starts without a cursor, and the Volley
     * requests fill it through VolleyCursorClient.
     */
    private class FrescoBucketCursorAdapter extends SimpleBucketCursorAdapter implements VolleyCursorClient {

        private Context context;

        public FrescoBucketCursorAdapter(Context context, Cursor c, Activity activity, Integer bucketSize) {
            super(context, c, activity, bucketSize);
            this.context = context;
        }

        public FrescoBucketCursorAdapter(Activity activity, Integer bucketSize) {
            this(activity, null, activity, bucketSize);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.fresco_thumbnail;
        }

        @Override
        protected ViewHolder getItemViewHolder(View v) {
            return new Holder(v);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
        }

        /**
         * Per-thumbnail holder that keeps the row position and id the click listener passes on.
         */
        class Holder extends ViewHolder {
            STGVImageView imageThumbnail;
            int position;
            long id;

            public Holder(View view) {
                super(view);
                imageThumbnail = (STGVImageView) view;
                imageThumbnail.setOnClickListener(mOnThumbnailItemViewClickListener);
            }

            @Override
            public void populateView(Cursor item) {
                imageThumbnail.mHeight = bucketSize;
                imageThumbnail.mWidth = bucketSize;
                String url = null;
                // If reading the thumbnail URL or starting the load throws, the thumbnail is
                // disabled and its stored position and id stay as they were.
                try {
                    url = item.getString(ImageDao.Thumb_urlColumnIndex);
                    Picasso.with(FrescoBucketCursorAdapter.this.context).load(url).into(imageThumbnail);
                    imageThumbnail.setEnabled(true);
                    set(item.getPosition(), item.getLong(ImageDao.IdColumnIndex));
                } catch (Exception e) {
                    imageThumbnail.setEnabled(false);
                }

            }

            public void set(int position, long id) {
                this.position = position;
                this.id = id;

            }
        }

        /**
         * Reads the Holder from the clicked view's tag and passes its stored cursor position and
         * id to onBucketItemClick.
         */
        private final View.OnClickListener mOnThumbnailItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Holder holder = (Holder) view.getTag();
                onBucketItemClick(getListView(), view, holder.position, holder.id);
            }
        };
    }
}
