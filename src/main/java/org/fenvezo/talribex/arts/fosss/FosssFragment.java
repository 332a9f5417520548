/*
 * Shows a pull-to-refresh list of Fosss rows and lets the user favour or unfavour each one.
 * onCreate requests the list endpoint with an auth token, has the response persisted under
 * FosssDao.CONTENT_URI, and feeds it into a cursor adapter that becomes the list adapter only when
 * that request finishes. A pull on the list runs another request into whatever adapter is
 * attached. Each row's holder binds date, author, content and favour state from the cursor.
 * Tapping the favour count posts a favour or unfavour call; after success and an animation it
 * writes the new flag and count into that row of the content provider.
 */
package org.fenvezo.talribex.arts.fosss;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.LoadMoreCursorAdapter;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.ViewHolder;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.talribex.database.Fosss;
import org.talribex.database.FosssDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.IMyConstants;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.AuthTokenHeadersProvider;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.widget.OnItemViewClickListener;
import org.fenvezo.talribex.R;

public class FosssFragment extends PullToRefreshListFragment {

	/**
	 * Built in onCreate with a null cursor; the request chain fills it, and it is handed to the
	 * list only from onRequestFinished.
	 */
	LoadMoreCursorAdapter fosssAdapter;

	@Inject
	MyActionBarUtil myActionBarUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fosssAdapter = new LoadMoreCursorAdapter(getActivity(), null, R.layout.list_item_fosss, ItemViewHolder.class);
		Volley.with(getActivity()).load(UrlUtils.getApiUrl("/talribex_say/list"))
				.setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity())).persist(FosssDao.CONTENT_URI)
				.addInList(FosssDao.Properties.Id.columnName, new Integer[] { 0 })
				.addCustomSortOrder(FosssDao.Properties.Id.columnName)
				.into(fosssAdapter, new TypeToken<MyResponse<List<Fosss>>>() {
				}.getType(), new RequestListenerAdapter<IResponse<List>>() {

					@Override
					public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
						if (response.isOk()) {
							List list = response.getData();
							// Any non-empty page keeps loading more enabled; a page of size 0 sets
							// hasNext to false.
							boolean hasNext = list.size() > 0;
							if (fosssAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
								fosssAdapter.setHasNext(hasNext);
							}
						}
					}

					@Override
					public void onRequestFinished(Request<IResponse<List>> request, String tag) {
						// Setting the adapter here, not in onCreate, ties it to the first request
						// finishing; onRefresh casts getListAdapter() and so depends on this
						// having happened.
						setListAdapter(fosssAdapter);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the view is built; the matching teardown is performDestroy in onDestroyView.
		setActionBar();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	void setActionBar() {
		myActionBarUtil.setLeftMenuDrawerImageButton();
		myActionBarUtil.setTitle(R.string.fosss);
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		// Unlike onCreate, load() gets no URL here; the request goes into the adapter currently on
		// the list, reported through the inherited mRefreshRequestListenerAdapter.
		Volley.with(getActivity()).load().setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity()))
				.into((VolleyCursorClient) getListAdapter(), mRefreshRequestListenerAdapter);

	}

	@Override
	protected void configListView(ListView listView) {
		super.configListView(listView);
		// A colour value of 0 is fully transparent, so touched rows get no visible selector
		// highlight.
		listView.setSelector(new ColorDrawable(0));
	}

	@Override
	public void onDestroyView() {
		myActionBarUtil.performDestroy();
		super.onDestroyView();
	}

	/**
	 * Holds one row's views; populateViews binds them to the cursor's current row each time the
	 * row is shown or reused.
	 */
	public static final class ItemViewHolder extends ViewHolder<Cursor> {

		final TextView mDateText;
		final TextView mFavorText;
		final TextView mNameText;
		final TextView mContentText;
		final Context context;

		public ItemViewHolder(Context context, View view) {
			super(context, view);
			this.context = context;

			mDateText = (TextView) view.findViewById(R.id.tv_date);
			mContentText = (TextView) view.findViewById(R.id.tv_content);
			mFavorText = (TextView) view.findViewById(R.id.btn_favor);
			// The listener field is already initialised here, since Java runs field initialisers
			// before the rest of the constructor body.
			mFavorText.setOnClickListener(mOnFavorTextClickListener);

			mNameText = (TextView) view.findViewById(R.id.tv_name);

		}

		final OnItemViewClickListener mOnFavorTextClickListener = new OnItemViewClickListener() {
			@Override
			public void onItemViewClick(View view, int position, long id, Object favoredTag, Object countTag) {
				// The tags are the Boolean and Integer set by favor() through setPositionAndId;
				// the Activity cast needs the holder to be built with an Activity context.
				boolean favored = (Boolean) favoredTag;
				if (!favored) {
					favour((Activity) context, view, id, (Integer) countTag);

				} else {
					unFavour((Activity) context, view, id, (Integer) countTag);
				}
			}
		};

		/**
		 * Posts the unfavour call with the id both in the path and as a parameter. On an ok
		 * response it animates the view, then clears the favoured flag and lowers the count, e.g.
		 * a bound count of 5 is stored as 4. The count is the value captured when the row was
		 * bound, not a fresh read.
		 */
		public static void unFavour(final Activity activity, final View view, final long id, final int favouredCount) {
			Volley.with(activity).load(UrlUtils.getApiUrl("/talribex_say/unfavour/") + id).post().addParam("id", id)
					.setAuthTokenProvider(new MustAuthTokenHeadersProvider(activity))
					.execute(new TypeToken<MyResponse<Object>>() {
					}.getType(),
							new RequestListenerWithProgress(activity, null,
									new RequestListenerWithProgress.MyOkRunnable() {
										@Override
										public void run(IResponse response) {
											App.Animation.animateToTip(activity, view, new Runnable() {
												@Override
												public void run() {
													ContentValues values = new ContentValues(1);
													values.put(FosssDao.Properties.Is_favoured.columnName, false);
													values.put(FosssDao.Properties.Favour_count.columnName, favouredCount - 1);
													activity.getContentResolver().update(
															ContentUris.withAppendedId(FosssDao.CONTENT_URI, id), values, null, null);
												}
											});
										}
									}));

		}

		/**
		 * Mirrors unFavour but sends the id as bookId and, on success, sets the flag and raises
		 * the count, e.g. 5 becomes 6.
		 */
		public static void favour(final Activity activity, final View view, final long id, final int favouredCount) {
			Volley.with(activity).load(UrlUtils.getApiUrl("/talribex_say/favour/") + id).post().addParam("bookId", id)
					.setAuthTokenProvider(new MustAuthTokenHeadersProvider(activity))
					.execute(new TypeToken<MyResponse<Object>>() {
					}.getType(),
							new RequestListenerWithProgress(activity, null,
									new RequestListenerWithProgress.MyOkRunnable() {
										@Override
										public void run(IResponse response) {
											App.Animation.animateToTip(activity, view, new Runnable() {
												@Override
												public void run() {
													ContentValues values = new ContentValues(2);
													values.put(FosssDao.Properties.Is_favoured.columnName, true);
													values.put(FosssDao.Properties.Favour_count.columnName, favouredCount + 1);
													activity.getContentResolver().update(
															ContentUris.withAppendedId(FosssDao.CONTENT_URI, id), values, null, null);
												}
											});
										}
									}));

		}

		@Override
		public void populateViews(Cursor cursor) {

			date(cursor);
			mNameText.setText(cursor.getString(FosssDao.AuthorColumnIndex));
			mContentText.setText(cursor.getString(FosssDao.ContentColumnIndex));

			favor(cursor);

		}

		void date(Cursor cursor) {
			// Created_at is read as epoch milliseconds for java.util.Date.
			Date date = new Date(cursor.getLong(FosssDao.Created_atColumnIndex));

			mDateText.setText(IMyConstants.DATE_FORMAT.format(date));

		}

		void favor(Cursor cursor) {
			// Columns here are looked up by name, unlike the fixed indexes used in populateViews
			// and date.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(FosssDao.Properties.Id.columnName));
			boolean favored;
			// The flag is stored as an integer, and any non-zero value counts as favoured.
			int favouredFlag = cursor.getInt(cursor.getColumnIndexOrThrow(FosssDao.Properties.Is_favoured.columnName));
			if (favouredFlag != 0) {
				favored = true;
			} else {
				favored = false;
			}
			int favouredCount = cursor.getInt(cursor.getColumnIndexOrThrow(FosssDao.Properties.Favour_count.columnName));

			// Stores the position, id, state and count on the button for the click listener, so a
			// recycled row always acts on the row it currently shows.
			mOnFavorTextClickListener.setPositionAndId(mFavorText, cursor.getPosition(), id, Boolean.valueOf(favored),
					Integer.valueOf(favouredCount));

			Date date = new Date(cursor.getLong(FosssDao.Created_atColumnIndex));
			int day = App.Date.getIntervalDays(date);
			// An interval of 0 days gets the text_title colour; any other value gets text_primary.
			if (day == 0) {
				mDateText.setTextColor(getContext().getResources().getColor(R.color.text_title));

			} else {
				mDateText.setTextColor(getContext().getResources().getColor(R.color.text_primary));
			}

			mFavorText.setText(String.valueOf(favouredCount));

			// The selected state is what marks the button as favoured, alongside the count text.
			mFavorText.setSelected(favored);

		}
	}

}
