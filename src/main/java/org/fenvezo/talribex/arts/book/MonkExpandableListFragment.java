/*
 * Lists monks in an expandable list, grouped by type label with monk names as children. onCreate
 * builds a cursor tree adapter and has Volley fetch the monk list for type "fenvezo". The data is
 * persisted under MonkDao.CONTENT_URI and fed to the adapter through a query that keeps rows
 * matching either of two OR-ed conditions, sorted with favourites first. The adapter is attached
 * and the first group expanded only once that request finishes. Tapping a monk starts MonkActivity
 * with its id and profile fields, and pull-to-refresh repeats the request into the same adapter.
 */
package org.fenvezo.talribex.arts.book;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

import org.talribex.database.Monk;
import org.talribex.database.MonkDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.GsonUtils;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.R;

public class MonkExpandableListFragment extends ExpandableListFragment {

	private MySimpleCursorTreeAdapter mAdapter;
	/**
	 * Ends the pull-to-refresh animation when a refresh request finishes; the response text is not
	 * used.
	 */
	protected final RequestListenerAdapter<IResponse<List>> mRefreshRequestListenerAdapter = new RequestListenerAdapter<IResponse<List>>() {
		@Override
		public void onRequestFinished(Request<IResponse<List>> request, String responseText) {
			onRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts with a null cursor. Group rows show Monk_type_label in text1 of the group layout,
		// and child rows show Name in text1 of the child layout.
		mAdapter = 
				new MySimpleCursorTreeAdapter(getActivity(), null,
						R.layout.monk_expandable_list_group_item,
						new String[] { MonkDao.Properties.Monk_type_label.columnName }, new int[] { android.R.id.text1 },
						R.layout.monk_list_item1, new String[] { MonkDao.Properties.Name.columnName },
						new int[] { android.R.id.text1 }, MonkDao.Properties.Monk_type_label.columnName);

		Volley
				.with(getActivity(), GsonUtils.getGson())
				.load(UrlUtils.getApiUrl("/monk/get_monk_list"))
				.addParam("type", "fenvezo")
				.persist(MonkDao.CONTENT_URI, 6)
				
				.startOr()
					.addEq(MonkDao.Properties.Is_favoured.columnName, true)
					.addInList(MonkDao.Properties.Id.columnName, new Integer[] {0})
				.endOr()
				.desc(MonkDao.Properties.Is_favoured.columnName)
				.addCustomSortOrder(MonkDao.Properties.Id.columnName)
				.into(mAdapter, new TypeToken<MyResponse<List<Monk>>>(){}.getType(),
					new RequestListenerAdapter<IResponse<List>>() {
						// The list has no adapter until this callback runs, so expandGroup(0) is
						// only attempted after the first load has finished.
						@Override
						public void onRequestFinished(Request<IResponse<List>> request, String tag) {
							setListAdapter(mAdapter);
							expandGroup(0);
						}
					});
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// getChild positions the child cursor on the tapped row, so the fixed column indexes read
		// that monk's id, introduction and image URLs. These are passed as extras keyed by the
		// same column names, and returning true marks the click as handled.
		Cursor cursor = mAdapter.getChild(groupPosition, childPosition);
		long monkId = cursor.getLong(MonkDao.IdColumnIndex);
		String introduce = cursor.getString(MonkDao.IntroduceColumnIndex);
		String avatarUrl = cursor.getString(MonkDao.Avatar_urlColumnIndex);
		String photoUrl = cursor.getString(MonkDao.Photo_urlColumnIndex);
		
		Intent intent = new Intent(getActivity(), MonkActivity.class);
		intent.putExtra(MonkDao.Properties.Id.columnName, monkId);
		intent.putExtra(MonkDao.Properties.Introduce.columnName, introduce);
		intent.putExtra(MonkDao.Properties.Avatar_url.columnName, avatarUrl);
		intent.putExtra(MonkDao.Properties.Photo_url.columnName, photoUrl);
		
		getActivity().startActivity(intent);
		return true;
	}
	
	@Override
	public void onRefresh(PullToRefreshExpandableListView refreshView) {
		// Unlike the first load, this request gives no Gson instance, persistence, filter or sort
		// order, only the URL and the type parameter.
		Volley
			.with(getActivity())
			.load(UrlUtils.getApiUrl("/monk/get_monk_list"))
			.addParam("type", "fenvezo")
			.into(mAdapter, mRefreshRequestListenerAdapter);
	}
	
}
