/*
 * Shows notices in a pull-to-refresh list whose cursor adapter starts with no cursor. onCreate
 * builds one request for the notice-list endpoint, ties it to the notice content URI, passes Id
 * with the single value 0 to addInList, sorts by Id and delivers the parsed result into the
 * adapter. The listener's onResponse records whether another page exists, and onRequestFinished
 * attaches the adapter to the list afterwards. ItemViewHolder fills each row from the cursor's
 * updated-at and notice columns.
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

import java.util.Date;
import java.util.List;

import org.talribex.database.Notice;
import org.talribex.database.NoticeDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.GsonUtils;
import org.talribex.util.IMyConstants;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.R;

@SuppressWarnings("rawtypes")
public class NotificationListFragment extends PullToRefreshListFragment {

	@Inject
	private Activity mActivity;
	
	private LoadMoreCursorAdapter noticeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cursor starts null, so rows reach the adapter only through the request built below.
		// ItemViewHolder builds each row view from list_item_class.
		noticeAdapter = new LoadMoreCursorAdapter(getActivity(), null, R.layout.list_item_class, ItemViewHolder.class);

		Volley.with(mActivity, GsonUtils.getGson()).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list"))
				.persist(NoticeDao.CONTENT_URI)
				.addInList(NoticeDao.Properties.Id.columnName, new Integer[] { 0 })
				.addCustomSortOrder(NoticeDao.Properties.Id.columnName)
				.into(noticeAdapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(),
						new RequestListenerAdapter<IResponse<List>>() {

				@Override
				public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
					if (response.isOk()) {
						List list = response.getData();
						// An empty page means no next page: a response with 3 notices gives true,
						// an empty list gives false. A response that is not ok leaves the flag as
						// it was.
						boolean hasNext = list.size() > 0;
						// 比较蛋疼，这里获知是否有下一页的方式不统一。。。
						if (noticeAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
							noticeAdapter.setHasNext(hasNext);
						}
					}	
				}
				
				@Override
				public void onRequestFinished(Request<IResponse<List>> request, String tag) {
					// 这个方法的run不能太多，要在onResponse执行完后再运行，所以统一放这里
					setListAdapter(noticeAdapter);
				}
		});
	}
		
	@Override
	protected void configListView(ListView listView) {
		super.configListView(listView);
		// Colour 0 is fully transparent, so pressed rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));
	}
	
	
	/**
	 * Holds the date and content views of one row and refills them from whichever cursor row the
	 * adapter passes in.
	 */
	public static final class ItemViewHolder extends ViewHolder<Cursor> {

			final TextView mDateText;
			final TextView mContentText;
			/**
			 * Stored, but populateViews reads colours through getContext() instead.
			 */
			private Context context;


			public ItemViewHolder(Context context, View convertView) {
					super(context, convertView);
					this.context = context;
					mDateText = (TextView) view.findViewById(R.id.tv_date);
					mContentText = (TextView) view.findViewById(R.id.tv_content);
			}

			@Override
			public void populateViews(Cursor cursor) {
					// Updated_at is read as milliseconds since the epoch, which is the unit
					// java.util.Date takes.
					Date date = new Date(cursor.getLong(NoticeDao.Updated_atColumnIndex));
					int day = App.Date.getIntervalDays(date);
					// Rows for which getIntervalDays returns 0 get the title colour, and any other
					// value gets the primary colour. Both branches set a colour, so a recycled
					// view never keeps the colour of its previous row.
					if (day == 0)
						mDateText.setTextColor(getContext().getResources().getColor(R.color.text_title));
					else mDateText.setTextColor(getContext().getResources().getColor(R.color.text_primary));
					mDateText.setText(IMyConstants.DATE_FORMAT.format(date));
					mContentText.setText(cursor.getString(NoticeDao.NoticeColumnIndex));

			}

	}


}
