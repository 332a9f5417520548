/*
 * Shows the signed-in user's buddha list in a pull-to-refresh list backed by a cursor adapter.
 * onCreate starts an authenticated request whose results are persisted to the Buddha content URI
 * with the number 2, the same id later used to look up and destroy the loader, and feeds them into
 * the adapter, which is attached only after an OK response. Pull-to-refresh reuses loader 2 if it
 * still exists and otherwise rebuilds the full persisted query; reaching the list end appends
 * another page. An action bar Edit/Done button flips a static edit flag shared with
 * BuddhaListFragment's item view holder, and its enabled state follows whether the list has rows.
 * Logging out destroys loader 2.
 */
package org.fenvezo.talribex.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.LoadMoreCursorAdapter;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.talribex.accounts.AccountChangedReceiver;
import org.talribex.database.Buddha;
import org.talribex.database.BuddhaDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.fenvezo.talribex.R;

public class MyBuddhaListFragment extends PullToRefreshListFragment {

    public static final String KEY_BOOLEAN_SHOW_EDIT = "showEdit";
    @Inject FragmentActivity mActivity;
    @Inject MyActionBarUtil myActionBarUtil;
    /**
     * Declared as ListAdapter but always built as a LoadMoreCursorAdapter, and cast to
     * VolleyCursorClient whenever a request writes into it.
     */
    ListAdapter buddhaAdapter;
    /**
     * Assigned in setActionBar during onCreateView, so it is still null if a request from onCreate
     * finishes before the view exists.
     */
    Button rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No reference is kept; its onLogout destroys loader 2, which sends the next onRefresh
        // into the branch that rebuilds the persisted query.
        new MyBuddhaListAccountChangedReceiver(mActivity);

        // The cursor starts as null and rows arrive only through the Volley requests below; each
        // row is drawn by BuddhaListFragment.ItemViewHolder, so its static sShowEdit flag decides
        // how every row looks.
        buddhaAdapter = new LoadMoreCursorAdapter(
                mActivity, null, R.layout.list_buddha_item_layout, BuddhaListFragment.ItemViewHolder.class);
        // Registers the observer inherited from the base fragment, so it sees changes to the
        // adapter's data.
        buddhaAdapter.registerDataSetObserver(mDataSetObserver);

        // The persist, Id filter with the list {0} and Id sort steps are repeated in the fallback
        // branch of onRefresh, so both chains must change together or a refresh after logout would
        // build a different query.
        Volley.with(mActivity).load(UrlUtils.getApiUrl("/online_buddha/get_my_buddha_list"))
                .setAuthTokenProvider(new MustAuthTokenHeadersProvider(mActivity))
                .persist(BuddhaDao.CONTENT_URI, 2)
                .addInList(BuddhaDao.Properties.Id.columnName, new Integer[]{0})
                .addCustomSortOrder(BuddhaDao.Properties.Id.columnName)
                .into((VolleyCursorClient) buddhaAdapter
                , new TypeToken<MyResponse<List<Buddha>>>() {}.getType()
                , new RequestListenerAdapter<IResponse<List>>() {

                    @Override
                    public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
                        // A non-OK response leaves paging state and the list adapter untouched;
                        // only network errors reach onErrorResponse.
                        if (response.isOk()){
                            List buddhaList = response.getData(); // 首先看下确实有没有拿到数据
                            boolean hasMore = buddhaList.size() > 0; // 后续看支持最大数量，如果是 20 个，而这里是 5 个是否代表没有后续了没有了。
                            // The instanceof check is needed because the field's declared type
                            // does not expose setHasNext.
                            if (buddhaAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
                                ((LoadMoreListView.LoadMoreAdapter) buddhaAdapter).setHasNext(hasMore);
                            }
                            // The adapter is attached only here, so until an OK response arrives
                            // getListAdapter() stays null and the list counts as empty.
                            setListAdapter(buddhaAdapter);
                        }
                    }

                    @Override
                    public void onErrorResponse(Request<IResponse<List>> request, VolleyError volleyError) {
                        setError(true);
                    }

                    @Override
                    public void onRequestFinished(Request<IResponse<List>> request, String requestTag) {
                        super.onRequestFinished(request, requestTag);
                        // Runs after the request ends; a null adapter, meaning no OK response
                        // attached one, is treated as empty, so a failed first load leaves the
                        // Edit button disabled.
                        boolean isEmpty = getListAdapter() == null || getListAdapter().getCount() == 0;
                        // Null check covers a request that finishes before onCreateView has
                        // created the button.
                        if (rightButton != null) { rightButton.setEnabled(!isEmpty); }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up each time the view is created, which pairs with performDestroy
        // in onDestroyView.
        setActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void setActionBar() {
        myActionBarUtil.setLeftMenuDrawerImageButton();
        rightButton = myActionBarUtil.setRightButton(
                getString(R.string.edit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is static, so flipping it switches edit mode for every row at
                        // once and outlives this fragment instance.
                        BuddhaListFragment.ItemViewHolder.sShowEdit =
                                ! BuddhaListFragment.ItemViewHolder.sShowEdit;
                        if (!BuddhaListFragment.ItemViewHolder.sShowEdit) {
                            ((TextView)v).setText(R.string.edit); // 从已完成 <-- 编辑
                        } else {
                            ((TextView)v).setText(R.string.done); // 从编辑 <-- 已完成
                        }
                        notifyDataSetChanged(); // 这里是为了，重新调用 custom view adapter 来重绘单条 item view，而并不是数据
                    }
                });
        // 第一次该方法在 volley 完成, 且有数据之前执行, 此时 true
        boolean isEmpty = getListAdapter() == null || getListAdapter().getCount() == 0;
        // On the first pass the adapter is not attached yet, so the button starts disabled until
        // rows load.
        rightButton.setEnabled(!isEmpty);
    }

    @Override
    public void onRefresh(PullToRefreshListView refreshView) {
        // A non-null loader means the persisted query from an earlier load is still registered, so
        // the refresh only re-requests into the adapter without the persist, filter and sort
        // steps.
        Loader<?> loader = getActivity().getSupportLoaderManager().getLoader(2);
        if (loader != null) {
            Volley.with(mActivity).load().setAuthTokenProvider(new MustAuthTokenHeadersProvider(mActivity))
                    .into((VolleyCursorClient)buddhaAdapter, new RequestListenerAdapter<IResponse<List>>() {
                        @Override
                        public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
                            if (response.isOk()){
                                List buddhaList = response.getData(); // 首先看下确实有没有拿到数据
                                boolean hasNext = buddhaList.size() > 0; // 后续看支持最大数量，如果是 20 个，而这里是 5 个是否代表没有后续了没有了。
                                if (buddhaAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
                                    ((LoadMoreListView.LoadMoreAdapter) buddhaAdapter).setHasNext(hasNext);
                                }
                                // Attaches the adapter only if no earlier OK response did, for
                                // example when the first load failed.
                                if (getListAdapter() == null) {
                                    setListAdapter(buddhaAdapter);
                                }
                            }
                        }

                        @Override
                        public void onRequestFinished(Request<IResponse<List>> request, String requestTag) {
                            // Stops the pull-to-refresh indicator when the request finishes.
                            onRefreshComplete();
                        }
                    });
        }else {
            // Loader 2 is gone, for example after a logout, so the same persisted query as in
            // onCreate is rebuilt.
            Volley.with(mActivity).load().setAuthTokenProvider(new MustAuthTokenHeadersProvider(mActivity))
                    .persist(BuddhaDao.CONTENT_URI, 2)
                    .addInList(BuddhaDao.Properties.Id.columnName, new Integer[]{0})
                    .addCustomSortOrder(BuddhaDao.Properties.Id.columnName)
                    .into((VolleyCursorClient)buddhaAdapter, new RequestListenerAdapter<IResponse<List>>() {
                        @Override
                        public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
                            if (response.isOk()){
                                List buddhaList = response.getData(); // 首先看下确实有没有拿到数据
                                boolean hasNext = buddhaList.size() > 0; // 后续看支持最大数量，如果是 20 个，而这里是 5 个是否代表没有后续了没有了。
                                if (buddhaAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
                                    ((LoadMoreListView.LoadMoreAdapter) buddhaAdapter).setHasNext(hasNext);
                                }
                                if (getListAdapter() == null) {
                                    setListAdapter(buddhaAdapter);
                                }
                            }
                        }

                        @Override
                        public void onRequestFinished(Request<IResponse<List>> request, String requestTag) {
                            onRefreshComplete();
                        }
                    });

        }
    }

    @Override
    public void onLoadMore() {
        // appendInto adds the next page to the existing adapter contents, and the listener comes
        // from the base fragment.
        Volley.with(mActivity).load().setAuthTokenProvider(new MustAuthTokenHeadersProvider(mActivity))
                .appendInto((VolleyCursorClient) buddhaAdapter, mLoadMoreRequestListenerAdapter);
    }

    @Override
    public void onDestroyView() {
        // Undoes the action bar setup done in setActionBar.
        myActionBarUtil.performDestroy();
        // Resets the static flag so the next time the list is shown it starts outside edit mode.
        BuddhaListFragment.ItemViewHolder.sShowEdit = false;
        super.onDestroyView();
    }

    @Override
    protected void onListDataChanged(boolean isEmpty) {
        // Changes that arrive while the fragment is not resumed leave the button as it was.
        if (isResumed()) {
            rightButton.setEnabled(!isEmpty);
            // An empty list leaves edit mode and restores the Edit label, so the button is never
            // disabled while it reads Done.
            if (isEmpty) {
                BuddhaListFragment.ItemViewHolder.sShowEdit = false;
                rightButton.setText(R.string.edit);
            }
        }
    }

    /** 登出时销毁列表的 loader */
    private class MyBuddhaListAccountChangedReceiver extends AccountChangedReceiver {
        public MyBuddhaListAccountChangedReceiver(Context context) { super(context); }

        @Override
        public void onLogout() {
            execAction(new Runnable() {

                @Override
                public void run() {
                    mActivity.getSupportLoaderManager().destroyLoader(2);
                }
            });
        }

        @Override
        public void onLogin() { }
    }
}
