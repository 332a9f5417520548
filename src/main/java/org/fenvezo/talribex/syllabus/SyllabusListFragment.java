/*
 * Shows syllabus entries in a pull-to-refresh list, using the syllabus endpoint, content URI and
 * columns. onCreate sets up the first request, and its listener records whether a next page exists
 * and attaches the adapter to the list once the request finishes. Pull-to-refresh and load-more
 * each start another request on the same adapter with listeners taken from the base fragment.
 * Refresh goes through into, and load-more goes through appendInto.
 */
package org.fenvezo.talribex.syllabus;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.LoadMoreCursorAdapter;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.ViewHolder;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.talribex.database.Syllabus;
import org.talribex.database.SyllabusDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.GsonUtils;
import org.talribex.util.IMyConstants;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.R;

@SuppressWarnings("rawtypes")
public class SyllabusListFragment extends PullToRefreshListFragment {

	@Inject
	private Activity mActivity;

	private LoadMoreCursorAdapter syllabusAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts without a cursor and is filled only by the requests in this class. It
		// is not attached to the list until the first request finishes.
		syllabusAdapter = new LoadMoreCursorAdapter(getActivity(), null, R.layout.list_item_class, ItemViewHolder.class);

		Volley.with(mActivity, GsonUtils.getGson()).load(UrlUtils.getApiUrl("/fenvezo_feed/get_syllabus_list"))
				.persist(SyllabusDao.CONTENT_URI)
				.addInList(SyllabusDao.Properties.Id.columnName, new Integer[] { 0 })
				.addCustomSortOrder(SyllabusDao.Properties.Id.columnName)
				.into(syllabusAdapter, new TypeToken<MyResponse<List<Syllabus>>>() {}.getType(),
						new RequestListenerAdapter<IResponse<List>>() {

				@Override
				public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
					if (response.isOk()) {
						List list = response.getData();
						// A non-empty page keeps load-more enabled, for example 5 entries gives
						// true, and an empty page gives false. A response that is not ok leaves
						// the flag unchanged.
						boolean hasNext = list.size() > 0;
						// 比较蛋疼，这里获知是否有下一页的方式不统一。。。
						if (syllabusAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
							syllabusAdapter.setHasNext(hasNext);
						}
					}	
				}
				
				@Override
				public void onRequestFinished(Request<IResponse<List>> request, String tag) {
					// 这个方法的run不能太多，要在onResponse执行完后再运行，所以统一放这里
					setListAdapter(syllabusAdapter);
				}
		});
	}
	
	
	@Override
	protected void configListView(ListView listView) {
		super.configListView(listView);
		// Colour 0 is fully transparent, so row presses draw no selector.
		listView.setSelector(new ColorDrawable(0));
	}
	
	
	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		// load() is given no URL here, and the base class's refresh listener is used. The onCreate
		// listener, which is the one that sets hasNext, plays no part in this request.
		Volley.with(mActivity, GsonUtils.getGson()).load().into(syllabusAdapter, mRefreshRequestListenerAdapter);
	}
	
	@Override
	public void onLoadMore() {
		// appendInto is used instead of into, together with the base class's load-more listener.
		Volley.with(mActivity, GsonUtils.getGson()).load().appendInto(syllabusAdapter, mLoadMoreRequestListenerAdapter);
	}

	public static final class ItemViewHolder extends ViewHolder<Cursor> {

			/**
			 * Java runs field initializers only after super(context, convertView) returns, so view
			 * is already available to findViewById here.
			 */
			private final TextView mDateText = (TextView) view.findViewById(R.id.tv_date);
			private final TextView mContentText =  (TextView)view.findViewById(R.id.tv_content);

			public ItemViewHolder(Context context, View convertView) {
					super(context, convertView);
			}

			@Override
			public void populateViews(Cursor cursor) {
					// Updated_at is read as epoch milliseconds. Unlike notice rows, the date
					// colour is left as the layout sets it.
					Date date = new Date(cursor.getLong(SyllabusDao.Updated_atColumnIndex));
					mDateText.setText(IMyConstants.DATE_FORMAT.format(date));
					mContentText.setText(cursor.getString(SyllabusDao.SyllabusColumnIndex));
			}



	}

}
