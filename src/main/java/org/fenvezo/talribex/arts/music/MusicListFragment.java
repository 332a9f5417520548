/*
 * Shows a sectioned, pull-to-refresh list of music tracks that are fetched from a remote list API,
 * persisted into the music content provider and grouped by the favourite column. Each row is bound
 * from the provider cursor and from the shared playback service in MusicUtils.sService. Row action
 * buttons toggle the favourite flag or download or delete the local file, and they write the
 * results back to the provider, which the list then reads. A search view above the list reloads it
 * with a query, and closing the search reloads the full list. The play-state and storage receivers
 * live from onStart to onStop, while the download-progress receiver runs on its own HandlerThread
 * from onCreate to onDestroy.
 */
package org.fenvezo.talribex.arts.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talribex.database.BookDao;
import org.talribex.database.Music;
import org.talribex.database.MusicDao;
import org.talribex.ui.AnimationImageButton;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.app.MyNetworkTypeFilter;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.widget.MyToastUtils;
import org.talribex.widget.OnItemViewClickListener;
import org.talribex.widget.SectionCursorAdapter;
import org.talribex.widget.ViewHolder;
import org.musicmod.android.Constants;
import org.musicmod.android.util.MusicUtils;
import org.fenvezo.talribex.R;

import roboguice.RoboGuice;

public class MusicListFragment extends PullToRefreshListFragment implements
		Constants, ActionSlideExpandableListView.OnActionClickListener {

	@Inject
	MyActionBarUtil myActionBarUtil;

	/**
	 * Host activity used as the context for requests, receiver registration and starting the
	 * playback screen.
	 */
	@Inject
	private Activity mActivity;

	@Inject
	private ContentResolver mContentResolver;

	@Inject
	protected MyToastUtils mMyToastUtils;

	private static final String TAG = MusicListFragment.class.getSimpleName();

	private AnimationImageButton mPlayStatusButton;

	private SearchView mMusicSearchView;

	/**
	 * Set in configListView and cleared in onDestroyView; the search listeners use it to set and
	 * clear the list's text filter.
	 */
	ListView mList;

	private SectionCursorAdapter mMusicSectionCursorAdapter;

	/**
	 * Set after a non-empty search is submitted; closing the search view reloads the full list
	 * only while this is true, then resets it.
	 */
	private boolean mFiltered;

	/**
	 * Non-null exactly while the download-progress receiver is registered, so startListenDownload
	 * and stopListenDownload register and unregister that receiver only once each.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Binds one track row from the music cursor, keeping the row id so play-state checks can match
	 * it against the service's current and preparing audio ids.
	 */
	static final class ChildViewHolder extends ViewHolder {

		private TextView mTextViewTitle;
		private TextView mTextViewDescription;
		private TextView mTextViewFileSize;

		private ImageView mImageViewMusic;
		private ImageView mImageViewMarkIndicator;

		private Button mMarkButton;
		private Button mDownloadButton;
		private ProgressBar mDownloadProgressBar;
		private ProgressBar mPreparing;

		/**
		 * Row id of the bound track, set by setBase and compared with the service's audio and
		 * preparing ids.
		 */
		private long id;
		private View mIndicatorCurrent;
		private ImageButton mExpandableToggleButton;

		public ChildViewHolder(View view) {
			super(view);
			mTextViewTitle = (TextView) view.findViewById(R.id.tv_title);
			mTextViewDescription = (TextView) view
					.findViewById(R.id.tv_description);
			mTextViewFileSize = (TextView) view.findViewById(R.id.tv_fileSize);

			mImageViewMusic = (ImageView) view.findViewById(R.id.iv_music);
			mImageViewMarkIndicator = (ImageView) view
					.findViewById(R.id.iv_mark_indicator);

			mMarkButton = (Button) view.findViewById(R.id.buttonA);
			mDownloadButton = (Button) view.findViewById(R.id.buttonB);
			mDownloadProgressBar = (ProgressBar) view
					.findViewById(R.id.pb_download_progress);
			mPreparing = (ProgressBar) view.findViewById(R.id.preparing);
			mIndicatorCurrent = view.findViewById(R.id.indicator_current);
			mExpandableToggleButton = (ImageButton) view
					.findViewById(R.id.expandable_toggle_button);
		}

		@Override
		public void populateView(Cursor cursor) {
		}

		/**
		 * setBase must run first because setPlay and setPreparing compare against the id it
		 * stores.
		 */
		@Override
		public void populateView(int position, Cursor cursor) {

			setBase(cursor);
			setMark(cursor);
			setDownload(cursor);
			setPlay();

		}

		/**
		 * The description line falls back from artist to album and is hidden when both are empty;
		 * for example, an empty artist with album "X" shows "X".
		 */
		private void setBase(Cursor cursor) {
			id = cursor.getLong(MusicDao.IdColumnIndex);
			mTextViewFileSize.setText(cursor
					.getString(MusicDao.File_sizeColumnIndex));
			mTextViewTitle.setText((cursor.getString(MusicDao.NameColumnIndex)));

			String artist = cursor.getString(MusicDao.ArtistColumnIndex);
			if (!TextUtils.isEmpty(artist)) {
				mTextViewDescription.setVisibility(View.VISIBLE);
				mTextViewDescription.setText(artist);
			} else {
				String description = cursor
						.getString(MusicDao.AlbumColumnIndex);
				if (!TextUtils.isEmpty(description)) {
					mTextViewDescription.setVisibility(View.VISIBLE);
					mTextViewDescription.setText(description);
				} else {
					mTextViewDescription.setVisibility(View.GONE);
				}
			}
		}

		private void setMark(Cursor cursor) {
			// Any nonzero value in the favourite column counts as marked.
			boolean mark = (cursor.getInt(MusicDao.Is_favouredColumnIndex) != 0);
			if (mark) {
				mImageViewMarkIndicator.setVisibility(View.VISIBLE);
				mMarkButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_unmark_btn, 0, 0);
				mMarkButton.setText(R.string.unmark);
			} else {
				mImageViewMarkIndicator.setVisibility(View.GONE);
				mMarkButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_mark_btn, 0, 0);
				mMarkButton.setText(R.string.favourite);
			}
		}

		/**
		 * A track counts as downloaded only when its local file exists and its status is
		 * successful; a file that exists while the status is still running shows the Download
		 * button.
		 */
		private void setDownload(Cursor cursor) {
			String musicUrl = cursor
					.getString(MusicDao.Music_urlColumnIndex);

			int status = cursor.getInt(MusicDao.Download_statusColumnIndex);
			boolean hasDownloaded;

			try {
				File localMusicFile = App.Music.getLocalMusicFile(musicUrl);
				if (!localMusicFile.exists()
						|| (DownloadManager.STATUS_SUCCESSFUL != status)) {
					hasDownloaded = false;
				} else {
					hasDownloaded = true;
				}
				// The Boolean tag is read back in onClick to choose between deleting and
				// downloading.
				mDownloadButton.setTag(Boolean.valueOf(hasDownloaded));

				if (hasDownloaded) {
					mDownloadButton.setText(R.string.delete);
					mDownloadButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_delete, 0, 0);
					mImageViewMusic
							.setImageResource(R.drawable.ic_buddhaghosa_music_downloaded);
				} else {
					mDownloadButton.setText(R.string.download);
					mDownloadButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_download, 0, 0);
					mImageViewMusic
							.setImageResource(R.drawable.ic_buddhaghosa_music);
				}
				// Re-enabled on every bind because a recycled row may have been disabled by the
				// catch branch below.
				mDownloadButton.setEnabled(true);

				int downloadProgress = cursor
						.getInt(MusicDao.Download_progressColumnIndex);
				// While a download is running or pending, the progress bar takes the icon's place
				// and shows the stored percentage.
				if ((DownloadManager.STATUS_RUNNING == status) || (DownloadManager.STATUS_PENDING == status)) {
					mDownloadProgressBar.setVisibility(View.VISIBLE);
					mDownloadProgressBar.setProgress(downloadProgress);

					mImageViewMusic.setVisibility(View.GONE);
				} else {
					mDownloadProgressBar.setVisibility(View.GONE);
					mImageViewMusic.setVisibility(View.VISIBLE);
				}
			} catch (IllegalStateException e) {
				// TODO 判断是否有存储设备
				mDownloadButton.setText(R.string.unable_to_download_file);
				// If anything in this block throws IllegalStateException, the button is left
				// disabled with the unable-to-download label.
				mDownloadButton.setEnabled(false);
			}

		}

		/**
		 * Does nothing when the service is not bound. The current track shows its indicator, and
		 * its toggle shows the now-playing icon only while it plays. On RemoteException the row's
		 * play views keep whatever they showed before.
		 */
		private void setPlay() {
			if (MusicUtils.sService != null) {
				try {

					if (id == MusicUtils.sService.getAudioId()) {
						mIndicatorCurrent.setVisibility(View.VISIBLE);

						if (MusicUtils.sService.isPlaying()) {
							mExpandableToggleButton
									.setImageResource(R.drawable.ic_now_play);
						} else {
							mExpandableToggleButton
									.setImageResource(R.drawable.ic_more);
						}
					} else {
						mIndicatorCurrent.setVisibility(View.GONE);
						mExpandableToggleButton
								.setImageResource(R.drawable.ic_more);
					}

					setPreparing();

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Shows the spinner only on the row whose id equals the service's preparing id.
		 */
		public final void setPreparing() {
			if (MusicUtils.sService != null) {
				try {
					mPreparing.setVisibility((MusicUtils.sService
							.getPreparingId() == id) ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sections rows by the favourite column, with music_group_item headers that carry a play-all
	 * checkbox and music_list_item rows. hasDownloaded only changes the label of the non-favourite
	 * section.
	 */
	public static class MusicSectionCursorAdapter extends SectionCursorAdapter {
		boolean hasDownloaded;

		public MusicSectionCursorAdapter(Context context, Cursor c,
				boolean hasDownloaded) {
			super(context, c);
			this.hasDownloaded = hasDownloaded;
		}

		
		@Override
		public int getHeaderRes() {
			return R.layout.music_group_item;
		}

		@Override
		public String getGroupColumn() {
			return MusicDao.Properties.Is_favoured.columnName;
		}

		@Override 
		public ViewHolder getChildrenViewHolder(View convertView) {
			return new ChildViewHolder(  convertView);
		}
		
		
		@Override
		public int getChildrenRes() {
			return R.layout.music_list_item;

		}

		
		@Override
		public ViewHolder getGroupViewHolder(View view) {
			return new GroupViewHolder (view);
		}
		
		@Override
		public String getCustomGroup(String s) {
			// "1" maps to the favourite label, and "0" maps to the downloaded label only when
			// hasDownloaded is set; anything else gets the general label. For example, with
			// hasDownloaded false, "0" is shown under the general heading.
			return s.equals("1") ? mContext.getString(R.string.favourite)
					: (s.equals("0") && hasDownloaded) ? mContext
							.getString(R.string.downloaded) : mContext
							.getString(R.string.buddhaghosa);
		};

		/**
		 * A single listener is shared by every header. isChecked reads the state after the click
		 * has toggled it, and setPlay leaves a box unchecked while its section plays. So a click
		 * that checks the box pauses. Otherwise it resumes if the current track is in this
		 * section, or else starts the section from the row after the header.
		 */
		private final OnItemViewClickListener mOnPlayAllClickListener = new OnItemViewClickListener() {

			@Override
			public void onItemViewClick(View view, int position, long id,
					Object section, Object extra) {
				if (MusicUtils.sService != null) {
					try {
						if (((CompoundButton) view).isChecked()) {
							MusicUtils.sService.pause();
						} else {
							String sectionForId = getSectionForId(MusicUtils.sService
									.getAudioId());
							if (section.equals(sectionForId)) {
								MusicUtils.sService.play();
							} else {
								MusicListFragment.play(mContext, MusicSectionCursorAdapter.this, position+1 );
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

		class GroupViewHolder extends ViewHolder {

			private TextView mTitleText;
			private CheckBox mPlayAllButton;

			public GroupViewHolder(View view) {
				super(view);
				mTitleText = (TextView) view.findViewById(R.id.tv_title);
				mPlayAllButton = (CheckBox) view.findViewById(R.id.CB_play);
				mPlayAllButton
						.setOnClickListener(mOnPlayAllClickListener);
			}

			@Override
			public void populateView(Cursor cursor) {
			}

			@Override
			public void populateView(int position, Cursor cursor) {
				String section = setTitle(cursor);
				setPlay(section, position);
			}

			/**
			 * Reads the section value from column 0 of the cursor's first row and uses it both as
			 * the title and as the key compared with getSectionForId. Returns null when the cursor
			 * is empty.
			 */
			String setTitle(Cursor cursor) {
				String section=null;
				if (cursor.moveToFirst()) {
					section = cursor.getString(0);
					mTitleText.setText(section);
				}
				return section;
				
			}

			void setPlay(String section, int position) {

				// Stores this header's position and section on the shared listener, so a later
				// click knows which section it belongs to.
				mOnPlayAllClickListener.setPositionAndId(
						mPlayAllButton, position, -1L, section);

				// The box is left unchecked only when the service's current track belongs to this
				// section and is playing. In every other case it is checked.
				if (MusicUtils.sService != null) {
					try {
						if (section
								.equals(getSectionForId(MusicUtils.sService
										.getAudioId()))
								&& (MusicUtils.sService.isPlaying())) {
							mPlayAllButton.setChecked(false);
						} else {
							mPlayAllButton.setChecked(true);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}

		}


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 
		// The adapter starts with no cursor and is attached to the list only when the first
		// request finishes.
		mMusicSectionCursorAdapter = new MusicSectionCursorAdapter(mActivity,
				null, false);
 
		// Fetches the list and persists it into the music provider. The cursor query keeps rows
		// whose id is in the list or that are favoured, puts favourites first and then uses the
		// custom id order. The same query is repeated when the search view closes.
		Volley.with(mActivity)
		.load(UrlUtils
				.getApiUrl("/buddhaghosa/get_buddhaghosa_list"))
		.persist(MusicDao.CONTENT_URI, 4)
		.startOr()
		.addInList(MusicDao.Properties.Id.columnName, new Integer[] { 0 })
		.addEq(MusicDao.Properties.Is_favoured.columnName, true)
		.endOr()
		.noCache()
		.desc(MusicDao.Properties.Is_favoured.columnName)
		.addCustomSortOrder(MusicDao.Properties.Id.columnName)
		.into(mMusicSectionCursorAdapter,
				new TypeToken<MyResponse<List<Music>>>() {
				}.getType(), new RequestListenerAdapter<IResponse<List>>() {

					@Override
					public void onRequestFinished(Request<IResponse<List>> request, String tag) {
						setListAdapter(mMusicSectionCursorAdapter);
					}
				});

		// Started here and stopped in onDestroy, so download progress keeps reaching the provider
		// while the view is destroyed and recreated.
		startListenDownload();
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		// Reruns the adapter's current load and replaces its contents, while onLoadMore appends to
		// them instead.
		Volley.with(mActivity).load().into(
				mMusicSectionCursorAdapter, mRefreshRequestListenerAdapter);
	}

	@Override
	public void onLoadMore() {
		Volley.with(mActivity).load().appendInto(
				mMusicSectionCursorAdapter, mLoadMoreRequestListenerAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// setActionBar must come first because setPlayStatusButton uses the button it creates.
		setActionBar();
		setPlayStatusButton();

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// 搜索
		mMusicSearchView = (SearchView) newSearchView(mActivity);

		// Unspecified specs measure the search view at its natural height. That height becomes the
		// list's top margin, so the search view added over the root frame does not cover the first
		// rows.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		mMusicSearchView.measure(widthMeasureSpec, heightMeasureSpec);

		FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) getPullToRefreshListView()
				.getLayoutParams();
		listParams.gravity = Gravity.TOP;
		listParams.topMargin = mMusicSearchView.getMeasuredHeight();

		// Assumes the root view is a ViewGroup and the list's layout params are FrameLayout
		// params, as the casts require.
		ViewGroup group = (ViewGroup) (view);

		group.addView(mMusicSearchView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return view;
	}

	/**
	 * Puts an animated wave button on the action bar's right side that opens the playback screen.
	 */
	private void setActionBar() {
		mPlayStatusButton = new AnimationImageButton(mActivity);
		mPlayStatusButton.setAnimDrawable(R.drawable.music_wave);
		mPlayStatusButton.setStopDrawable(R.drawable.music_wave_normal);
		mPlayStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						BuddhaghosaPlaybackActivity.class);
				startActivity(intent);
			}
		});
		myActionBarUtil.setRightView(mPlayStatusButton);
	}

	/**
	 * Animates only when the service is bound and playing; otherwise, including when there is no
	 * service, the button shows the static drawable.
	 */
	private void setPlayStatusButton() {
		try {
			if ((MusicUtils.sService != null)
					&& (MusicUtils.sService.isPlaying())) {
				mPlayStatusButton.start();
			} else{
				mPlayStatusButton.stop();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * On a play-state or track change, refreshes the action bar button and redraws the rows so
	 * their indicators follow the service.
	 */
	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setPlayStatusButton();
			notifyDataSetChanged();
		}
	};

	private final SearchView.OnCloseListener mOnCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			// Only a filtered list needs reloading. The list is hidden while the request runs, and
			// the text filter is cleared when it finishes.
			if (mFiltered) {
				
				
				Volley.with(mActivity)
				.load(UrlUtils
						.getApiUrl("/buddhaghosa/get_buddhaghosa_list"))
				.persist(MusicDao.CONTENT_URI, 4)
				.startOr()
				.addInList(MusicDao.Properties.Id.columnName, new Integer[] { 0 })
				.addEq(MusicDao.Properties.Is_favoured.columnName, true)
				.endOr()
				.noCache()
				.desc(MusicDao.Properties.Is_favoured.columnName)
				.addCustomSortOrder(MusicDao.Properties.Id.columnName)
				.into(mMusicSectionCursorAdapter,
						new TypeToken<MyResponse<List<Music>>>() {
						}.getType(), new RequestListenerAdapter<IResponse<List>>() {

							@Override
							public void onStartRequest(Request<IResponse<List>> request) {
								setListShown(false);
							}
							
							@Override
							public void onRequestFinished(Request<IResponse<List>> request, String tag) {
								mList.clearTextFilter();
								setListShown(true);
							}
						}, false);
				// 标记
				mFiltered = false;
			}
			// Returning false lets the SearchView carry out its default close behaviour.
			return false;
		}
	};

	private final SearchView.OnQueryTextListener mOnQueryChangeListener = new SearchView.OnQueryTextListener() {
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			// The query is trimmed, and a blank query returns false so the SearchView handles it
			// as usual without a request.
			String queryTrim = query.trim();
			if ((!TextUtils.isEmpty(queryTrim))) {
				Volley.with(mActivity)
				.load(UrlUtils
						.getApiUrl("/buddhaghosa/get_buddhaghosa_list"))
				.eventId("/buddhaghosa/search_buddhaghosa")
				.addParam("q", queryTrim)
				.persist(MusicDao.CONTENT_URI, 4)
				.addInList(BookDao.Properties.Id.columnName, new Integer[] { 0 })
				.desc(MusicDao.Properties.Is_favoured.columnName)
				.noCache()
				.addCustomSortOrder(BookDao.Properties.Id.columnName)
				.into(mMusicSectionCursorAdapter,
						new TypeToken<MyResponse<List<Music>>>() {
						}.getType(), new RequestListenerAdapter<IResponse<List>>() {

							@Override
							public void onStartRequest(Request<IResponse<List>> request) {
								setListShown(false);
							}
							
							@Override
							public void onRequestFinished(Request<IResponse<List>> request, String tag) {
								setListShown(true);
							}
						}, false);
				// The list's text filter is set at once, before the request finishes, and
				// mFiltered marks the list so closing the search restores it.
				mList.setFilterText(queryTrim);
				mFiltered = true;

				return true;
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Typing triggers nothing; only a submitted query searches.
			return false;
		}
	};

	public View newSearchView(Context context) {
		mMusicSearchView = new SearchView(context);
		// The hint uses the platform's "search_go" string, looked up by name at runtime.
		mMusicSearchView.setQueryHint(getString(Resources.getSystem()
				.getIdentifier("search_go", "string", "android")));
		mMusicSearchView.setOnCloseListener(mOnCloseListener);
		mMusicSearchView.setOnQueryTextListener(mOnQueryChangeListener);
		mMusicSearchView.setId(R.id.search);

		mMusicSearchView.initAutoComplete("Music");
		return mMusicSearchView;
	}

	/**
	 * Routes taps on the row action buttons A and B to onClick and keeps the list in mList. The
	 * cast requires the list to be an ActionSlideExpandableListView.
	 */
	@Override
	protected void configListView(ListView list) {
		super.configListView(list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		((ActionSlideExpandableListView) list).setItemActionListener(this,
				R.id.buttonA, R.id.buttonB);
		mList = list;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the two unregister calls in onStop, so each receiver is registered once per
		// start.
		registerPlayStatusListener();
		registerSDCardListener();

	}

	private void registerPlayStatusListener() {
		IntentFilter f = new IntentFilter();
		f.addAction("org.musicmod.android.playstatechanged");
		f.addAction("org.musicmod.android.metachanged");
		// Wraps the filter in a copy that holds the same two actions.
		mActivity.registerReceiver(mStatusListener, new IntentFilter(f));
	}

	/**
	 * Any storage change redraws the rows, so setDownload re-checks whether each local file
	 * exists.
	 */
	private final BroadcastReceiver mSdcardListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
		}
	};

	private void registerSDCardListener() {
		IntentFilter iFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file URIs, so without the "file" scheme this filter would match
		// none of them.
		iFilter.addDataScheme("file");
		mActivity.registerReceiver(mSdcardListener, iFilter);
	}

	@Override
	public void onStop() {
		mActivity.unregisterReceiver(mStatusListener);
		mActivity.unregisterReceiver(mSdcardListener);
		super.onStop();
	}

	/**
	 * 监听下载器的下载进度
	 */
	private void startListenDownload() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("download-update");
			mHandlerThread.start();
			mActivity.registerReceiver(
					mDownloadReportProgressBroadcastReceiver, new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_REPORT_PROGRESS),
					null, new Handler(mHandlerThread.getLooper()));
		}
	}

	/**
	 * Runs on the handler thread and writes the reported progress and translated status into every
	 * row that has the reported download id. Missing extras default to 0.
	 */
	private final BroadcastReceiver mDownloadReportProgressBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ContentValues values = new ContentValues(2);
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			int status = intent.getIntExtra(
					DownloadManager.EXTRA_DOWNLOAD_STATUS, 0);
			int progress = intent.getIntExtra(
					DownloadManager.EXTRA_DOWNLOAD_PROGRESS, 0);
			values.put(MusicDao.Properties.Download_progress.columnName,
					progress);
			values.put(MusicDao.Properties.Download_status.columnName,
					DownloadManager.translateStatus(status));
			mContentResolver.update(MusicDao.CONTENT_URI, values,
					MusicDao.Properties.Download_id.columnName + "="
							+ downloadId, null);
		}

	};

	/**
	 * Tapping the track that is current and playing pauses it. Any other tap starts the row's
	 * section at that row. When the file is not downloaded, the start goes through the
	 * network-type filter first. Nothing happens when the service is not bound, and a
	 * RemoteException aborts the tap.
	 */
	@Override
	public void onListItemClick(ListView l, View v, final int position, final long id) {
		if (MusicUtils.sService != null) {
			try {
				if ((MusicUtils.sService.getAudioId() == id)
						&& (MusicUtils.sService.isPlaying())) {
					MusicUtils.sService.pause();
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			Cursor cursor = (Cursor) l.getAdapter().getItem(position);
			// Header rows are subtracted because the adapter's positions do not include them.
			final int adjPosition = position - l.getHeaderViewsCount();
			if (App.Music
					.isMusicDownloaded(cursor
							.getString(MusicDao.Music_urlColumnIndex))) {
				play(mActivity,mMusicSectionCursorAdapter, adjPosition);
				
				notifyDataSetChanged();
			} else {
				MyNetworkTypeFilter.filter(mActivity, new Runnable() {

					@Override
					public void run() {
						play(mActivity,mMusicSectionCursorAdapter, adjPosition);
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Builds the id list of the whole section that contains the position and plays it from that
	 * row. For example, a section count of 4 with positionInSection 2 passes four ids and starts
	 * at the third. A positionInSection of -1 starts at the first id.
	 */
	public static void play(Context context, SectionCursorAdapter musicAdapter,  int position ) {
		int adjSection = musicAdapter.getSectionForPosition(position );
		int positionInSection = musicAdapter.getPositionInSectionForPosition(position);
		int countForSection = musicAdapter
				.getCountForSection(adjSection);
		// Moves the cursor to the first item after the section header. The loop then reads the
		// section's count of ids in order, so the section's rows must be next to each other in the
		// cursor.
		Cursor sectionCursor = (Cursor) musicAdapter
				.getItem(musicAdapter.getItemPositionForPosition(
						musicAdapter.getPositionForSection(adjSection)+1));
		sectionCursor.moveToPosition(musicAdapter.getItemPositionForPosition(
				musicAdapter.getPositionForSection(adjSection) + 1));
		long[] list = new long[countForSection];
		for (int i = 0; i < countForSection; ++i) {
			list[i] = sectionCursor
					.getLong(sectionCursor
							.getColumnIndex(MusicDao.Properties.Id.columnName));
			sectionCursor.moveToNext();
		}
		MusicUtils.playAll(context, list, positionInSection != -1 ? positionInSection : 0);
	}

	@Override
	public void onClick(View itemView, View clickedView, int position) {
		final Cursor item = (Cursor) getListAdapter().getItem(position);
		if (clickedView.getId() == R.id.buttonA) {
			mark(mActivity, item);
		} else {
			// Reads the tag that setDownload stored: true deletes the local file and false starts
			// a download.
			boolean hasDownloaded = (Boolean) clickedView.getTag();
			if (hasDownloaded) {
				deleteMusicFile(mActivity,item);
			} else {
				downloadMusic(mActivity,item);
			}
		}
		((ActionSlideExpandableListView) getListView()).collapse();

	}

	/**
	 * Flips the favourite flag of the row through its id URI and shows a matching toast. When the
	 * service is bound, it also logs a mark or unmark analytics event carrying the service's
	 * current track id and name.
	 */
	public static void mark(Context context,Cursor item) {

		final long id = item.getLong(item.getColumnIndex(MusicDao.Properties.Id.columnName));
		boolean mark = (item.getInt(item
				.getColumnIndex(MusicDao.Properties.Is_favoured.columnName)) != 0);
		ContentValues values = new ContentValues(1);
		values.put(MusicDao.Properties.Is_favoured.columnName, !mark);
		context.getContentResolver().update(
				Uri.withAppendedPath(MusicDao.CONTENT_URI, String.valueOf(id)),
				values, null, null);

		MyToastUtils myToastUtils = RoboGuice.getInjector(
				context).getInstance(MyToastUtils.class);
		if (mark) {
			myToastUtils.show(R.string.unmark_is_successful);
		} else {
			myToastUtils
					.show(R.string.favourite_is_successful);
		}
		if(MusicUtils.sService!=null){
			Map<String, String> map_ekv = new HashMap<String, String>();
			try {
				map_ekv.put("musicId", String.valueOf(MusicUtils.sService.getAudioId()));
				map_ekv.put("name", MusicUtils.sService.getTrackName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (!mark) {
				MobclickAgent.onEvent(context, "buddhaghosa-mark", map_ekv);
			} else {
				MobclickAgent.onEvent(context, "buddhaghosa-unmark", map_ekv);
			}
		}
	}

	/**
	 * Downloads through the network-type filter into the public "fenvezo/music" directory, named
	 * after the URL's last path segment. It then stores the returned download id on the row, so
	 * the progress receiver and the completion callback can find it.
	 */
	static void downloadMusic(final Context context,
			final Cursor item) {
		final long id = item.getLong(
				item.getColumnIndex(MusicDao.Properties.Id.columnName));
		final String musicUrl = item
				.getString(item
						.getColumnIndex(MusicDao.Properties.Music_url.columnName));
		MyNetworkTypeFilter.filter(context, new Runnable() {

			@Override
			public void run() {
				Uri srcUri = Uri.parse(UrlUtils
						.getMusicUrl(musicUrl));
				DownloadManager.Request request = new DownloadManager.Request(srcUri);
				request.setDestinationInExternalPublicDir(
						"fenvezo/music",
						srcUri.getLastPathSegment());
				long downloadId = RoboGuice.getInjector(
						context).getInstance(DownloadManager.class)
						.enqueue(request,
								new DownloadManager.DownloadManagerRunnable() {

									@Override
									public void run(long completedId,
											DownloadManager.Request completedRequest, boolean success) {
										// Failed downloads leave the row untouched; a success sets
										// progress to 100 and status to successful for rows with
										// the completed id.
										if (!success) {
											return;
										}
										ContentValues values = new ContentValues(
												2);
										values.put(
												MusicDao.Properties.Download_progress.columnName,
												100);
										values.put(
												MusicDao.Properties.Download_status.columnName,
												DownloadManager.STATUS_SUCCESSFUL);
										context.getContentResolver().update(
												MusicDao.CONTENT_URI, values,
												MusicDao.Properties.Download_id.columnName + "=?",
												new String[] { String.valueOf(completedId) });

									}

								});
				ContentValues values = new ContentValues(1);
				values.put(MusicDao.Properties.Download_id.columnName,
						downloadId);
				context.getContentResolver().update(
						Uri.withAppendedPath(MusicDao.CONTENT_URI,
								String.valueOf(id)), values, null, null);
				if(MusicUtils.sService!=null){
					Map<String, String> map_ekv = new HashMap<String, String>();
					try {
						map_ekv.put("musicId", String.valueOf(MusicUtils.sService.getAudioId()));
						map_ekv.put("name", MusicUtils.sService.getTrackName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(context, "buddhaghosa-download", map_ekv);
				}
			}
		});
	}

	/**
	 * Returns true only when an existing file was deleted. A missing file still resets the row but
	 * returns false, and a failed delete changes nothing and returns false.
	 */
	static boolean deleteMusicFile(final Context context, final Cursor item) {
		boolean result = false;
		String musicUrl = item.getString(item
				.getColumnIndex(MusicDao.Properties.Music_url.columnName));
		File localMusicFile = App.Music.getLocalMusicFile(musicUrl);
		if (!localMusicFile.exists()) {
			markRowDeleted(context,item);
		} else {
			if (localMusicFile.delete()) {
				markRowDeleted(context,item);
				if(MusicUtils.sService!=null){
					Map<String, String> map_ekv = new HashMap<String, String>();
					try {
						map_ekv.put("id", String.valueOf(MusicUtils.sService.getAudioId()));
						map_ekv.put("name", MusicUtils.sService.getTrackName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(context, "buddhaghosa-delete", map_ekv);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Resets the row's download status to 0, progress to -1 and id to 0, then reports the download
	 * id read from the passed cursor to the download manager and shows a toast.
	 */
	static void markRowDeleted(final Context context, Cursor item) {
		ContentValues values = new ContentValues(3);
		values.put(MusicDao.Properties.Download_status.columnName,
				0);
		values.put(MusicDao.Properties.Download_progress.columnName, -1);
		values.put(MusicDao.Properties.Download_id.columnName, 0);
		context.getContentResolver().update(

				Uri.withAppendedPath(MusicDao.CONTENT_URI,
						String.valueOf(item
								.getLong(MusicDao.IdColumnIndex))), values,
				null, null);

		DownloadManager downloadManager = RoboGuice.getInjector(
				context).getInstance(DownloadManager.class);
		downloadManager.markRowDeleted(item
				.getLong(MusicDao.Download_idColumnIndex));

		MyToastUtils myToastUtils = RoboGuice.getInjector(
				context).getInstance(MyToastUtils.class);
		myToastUtils.showDeleteSuccess();
	}

	/**
	 * Clears the view references and action bar button and detaches the search view, so a
	 * recreated view starts fresh. The download receiver outlives this.
	 */
	@Override
	public void onDestroyView() {
		mList = null;
		mPlayStatusButton = null;
		myActionBarUtil.setRightView(null);
		removeSearchView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopListenDownload();
		super.onDestroy();
	}

	/**
	 * Detaching the search view first keeps the old view from staying in the layout when
	 * onCreateView builds a new one.
	 */
	void removeSearchView() {
		ViewGroup parent = (ViewGroup) mMusicSearchView.getParent();
		if (parent != null) {
			parent.removeView(mMusicSearchView);
		}
		mMusicSearchView = null;
	}

	/**
	 * Unregisters the receiver before quitting its looper. Resetting the field lets
	 * startListenDownload set everything up again later.
	 */
	private void stopListenDownload() {
		if (mHandlerThread != null) {
			mActivity.unregisterReceiver(mDownloadReportProgressBroadcastReceiver);
			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}

}
