/*
 * Shows a pull-to-refresh, load-more list of buddha entries, binding each row from a cursor over a
 * local content-provider table that mirrors a server list. onCreate builds a cursor adapter and
 * starts a Volley request that persists the fetched list under BuddhaDao.CONTENT_URI and feeds
 * that cursor to the adapter. The adapter is attached to the list only when that request finishes.
 * Refresh and load-more reissue requests into the same adapter. Favour, unfavour and delete calls
 * hit the server and, on success, write the change into the local table by id. Row expand state
 * and edit mode are static in ItemViewHolder, so every row shares them.
 */
package org.fenvezo.talribex.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

import java.util.List;

import org.talribex.accounts.AccountChangedReceiver;
import org.talribex.database.Buddha;
import org.talribex.database.BuddhaDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.GsonUtils;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.AuthTokenHeadersProvider;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.widget.OnItemViewCheckedChangeListener;
import org.talribex.widget.OnItemViewClickListener;
import org.fenvezo.talribex.R;

public class BuddhaListFragment extends PullToRefreshListFragment {

    /**
     * Must be injected before onCreate runs, because the first request and the account receiver
     * are both built from it.
     */
    @Inject Activity mActivity;

    /**
     * Created in onCreate as a LoadMoreCursorAdapter. Every request casts it to
     * VolleyCursorClient, so any replacement must implement that too. The has-next flag is set
     * only when it is also a LoadMoreListView.LoadMoreAdapter.
     */
    ListAdapter buddhaAdapter;

    /**
     * Configured in onCreateView through setActionBar and released in onDestroyView through
     * performDestroy, so each view lifecycle sets it up once and tears it down once.
     */
    @Inject MyActionBarUtil myActionBarUtil;

    /**
     * Puts the list into the refreshing state on both login and logout, so either account change
     * is handled the same way.
     */
    private class BuddhaListAccountChangedReceiver extends AccountChangedReceiver {

        public BuddhaListAccountChangedReceiver(Context context) {
            super(context);
        }
        
        @Override
        public void onLogout() {
            setRefreshing(true);
        }

        @Override
        public void onLogin() {
            setRefreshing(true);
        }
    }

    /**
     * Request code for the create screen. The activity is started from the parent fragment, so the
     * result is delivered to that parent rather than to this fragment.
     */
    public static final int REQUEST_BUDDHA_CREATE = 8;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with a null cursor. Rows are inflated from the item layout and bound by
        // ItemViewHolder once a request delivers a cursor.
        buddhaAdapter = new LoadMoreCursorAdapter(getActivity(), null,
                R.layout.list_buddha_item_layout, ItemViewHolder.class);

        // The first request stores the server list in BuddhaDao's table and passes its cursor to
        // the adapter. The id column is used for the in-list and sort settings.
        Volley.with(mActivity)
                .load(UrlUtils.getApiUrl("/online_buddha/get_buddha_list"))
                /**
                 * should attach a AuthTokenProvider if you directly invoke
                 * #into Operation
                 */
                .setAuthTokenProvider(new AuthTokenHeadersProvider(mActivity))
                .persist(BuddhaDao.CONTENT_URI, 3)
                .addInList(BuddhaDao.Properties.Id.columnName, 0)
                .addCustomSortOrder(BuddhaDao.Properties.Id.columnName)
                .into((VolleyCursorClient) buddhaAdapter,
                        new TypeToken<MyResponse<List<Buddha>>>() {
                        }.getType(),
                        new RequestListenerAdapter<IResponse<List>>() {

                            @Override
                            public void onResponse(
                                    Request<IResponse<List>> request,
                                    IResponse<List> response) {
                                // The has-next flag changes only on an OK response. A non-OK
                                // response leaves it as it was.
                                if (response.isOk()) {
                                    List buddhaList = response.getData();
                                    // A non-empty page means more may follow; an empty one ends
                                    // load-more. For example, a page of 10 gives true, and a page
                                    // of 0 gives false.
                                    boolean hasNext = buddhaList.size() > 0;
                                    if (buddhaAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
                                        ((LoadMoreListView.LoadMoreAdapter) buddhaAdapter)
                                                .setHasNext(hasNext);
                                    }
                                }
                            };

                            @Override
                            public void onRequestFinished(
                                    Request<IResponse<List>> request,
                                    String tag) {
                                // The list gets its adapter only here. Until the first request
                                // ends, the list shows no rows and no load-more footer.
                                setListAdapter(buddhaAdapter);
                            };

                        });

        // No reference to the receiver is kept here.
        new BuddhaListAccountChangedReceiver(mActivity);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs on every view creation, before the parent builds the view. onDestroyView undoes it.
        setActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets the left drawer button, and an edit icon on the right that opens the create screen.
     */
    void setActionBar() {
        myActionBarUtil.setLeftMenuDrawerImageButton();
        myActionBarUtil.setRightImageButton(getResources().getDrawable(
                R.drawable.ic_puja_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createIntent = new Intent(getActivity(),
                        PujaNewActivity.class);
                // Needs this fragment to be nested in a parent fragment. The result comes back to
                // that parent with REQUEST_BUDDHA_CREATE.
                getParentFragment().startActivityForResult(createIntent, REQUEST_BUDDHA_CREATE);
            }
        });
    };

    @Override
    public void onRefresh(PullToRefreshListView refreshView) {
        // Uses into, so the response replaces the adapter's content, while onLoadMore uses
        // appendInto to add a page. Both use the non-mandatory AuthTokenHeadersProvider.
        Volley.with(mActivity).load()
                .setAuthTokenProvider(new AuthTokenHeadersProvider(mActivity))
                .into((VolleyCursorClient) buddhaAdapter,
                        mRefreshRequestListenerAdapter);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to the adapter's current content. Whether another load-more
        // follows depends on the has-next flag set in the first request's listener.
        Volley.with(mActivity).load()
                .setAuthTokenProvider(new AuthTokenHeadersProvider(mActivity))
                .appendInto((VolleyCursorClient) buddhaAdapter,
                        mLoadMoreRequestListenerAdapter);
    }

    /**
     * Sends {"buddha_id": id} to the cancel endpoint with a mandatory auth token. The local row
     * changes only after the OK runnable fires and the tip animation on sender completes.
     * favorCount is the value bound when the row was populated, not a fresh read.
     */
    public static void unFavour(final Activity activity, final View sender,
            final long buddhaId, final int favorCount) {
        String json = GsonUtils.toJson(
                App.Json.generateJsonObject(null, "buddha_id", buddhaId),
                true);
        Volley.with(activity)
                .load(UrlUtils.getApiUrl("/online_buddha/cancle_buddha_favour"))
                .requestBody(json)
                .setAuthTokenProvider(
                        new MustAuthTokenHeadersProvider(activity))
                .execute(new TypeToken<MyResponse<Object>>() {
                        }.getType(),
                        new RequestListenerWithProgress(activity,
                                null, new RequestListenerWithProgress.MyOkRunnable() {
                                    @Override
                                    public void run(IResponse response) {
                                        App.Animation.animateToTip(activity, sender,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Marks the row not favoured and lowers the stored
                                                        // count by one. For example, favorCount 5 is written
                                                        // as 4.
                                                        ContentValues values = new ContentValues(
                                                                1);
                                                        values.put(
                                                                BuddhaDao.Properties.Is_favoured.columnName,
                                                                false);
                                                        values.put(
                                                                BuddhaDao.Properties.Favoured_count.columnName,
                                                                favorCount - 1);
                                                        // Updates only the row whose URI ends in buddhaId,
                                                        // with no extra selection.
                                                        activity.getContentResolver()
                                                                .update(ContentUris
                                                                                .withAppendedId(
                                                                                        BuddhaDao.CONTENT_URI,
                                                                                        buddhaId),
                                                                        values,
                                                                        null,
                                                                        null);

                                                    }
                                                });

                                    }}));
    }

    /**
     * Mirror of unFavour against the favour endpoint. Success sets the flag true and raises the
     * count.
     */
    public static void favour(final Activity activity, final View sender,
            final long buddhaId, final int favorCount) {
        String json = GsonUtils.toJson(
                App.Json.generateJsonObject(null, "buddha_id", buddhaId),
                true);
        Volley.with(activity)
                .load(UrlUtils.getApiUrl("/online_buddha/do_buddha_favour"))
                .requestBody(json)
                .setAuthTokenProvider(
                        new MustAuthTokenHeadersProvider(activity))
                .execute(new TypeToken<MyResponse<Object>>() {
                        }.getType(),
                        new RequestListenerWithProgress(activity
                                , null, new RequestListenerWithProgress.MyOkRunnable() {
                                    @Override
                                    public void run(IResponse response) {
                                        App.Animation.animateToTip(activity, sender,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // For example, favorCount 5 is written as 6. The
                                                        // update targets the single row URI built from
                                                        // buddhaId.
                                                        ContentValues values = new ContentValues(
                                                                2);
                                                        values.put(
                                                                BuddhaDao.Properties.Is_favoured.columnName,
                                                                true);
                                                        values.put(
                                                                BuddhaDao.Properties.Favoured_count.columnName,
                                                                favorCount + 1);
                                                        activity.getContentResolver()
                                                                .update(ContentUris
                                                                                .withAppendedId(
                                                                                        BuddhaDao.CONTENT_URI,
                                                                                        buddhaId),
                                                                        values,
                                                                        null,
                                                                        null);

                                                    }
                                                });

                                    }}));
    }

    /**
     * One holder per row view. The constructor finds the views and attaches the listeners once.
     * populateViews rebinds them to each cursor row through setPositionAndId, whose position, id
     * and two tag objects come back as the listener's arguments.
     */
    public static final class ItemViewHolder extends
            ViewHolder<Cursor> {

        private final TextView mIdText;
        private final TextView mNameText;
        private final TextView mArticleTypeText;
        private final TextView mArticleText;
        private final TextView mConfessText;
        private final BuddhaLayout mBuddhaLayout;
        private final CheckBox mArticleCheckBox;
        private final TextView mFavorText;
        private final View mArticleContentContainer;
        private final LinearLayout mArticleContent;
        private final ImageView mDeleteItemImage;
        private final View mMaskView;

        /**
         * Static and keyed by item id, so a row's expanded state survives view recycling and is
         * shared by all holders. An id with no entry counts as collapsed. Nothing here ever clears
         * it.
         */
        static LongSparseArray<Boolean> showStatesById = new LongSparseArray<Boolean>();

        /**
         * Bound to both the buddha layout and the article content. It only flips the check box
         * passed as the second tag. The check-change listener then does the showing, hiding and
         * recording.
         */
        private final OnItemViewClickListener mOnArticleShowClickListener = new OnItemViewClickListener() {

            @Override
            public void onItemViewClick(View v, int position, long itemId,
                    Object contentContainer, Object checkBoxTag) {
                CheckBox checkBox = (CheckBox) checkBoxTag;
                checkBox.setChecked(!checkBox.isChecked());
            }
        };

        private final OnItemViewClickListener mOnFavorTextClickListener = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(final View sender, int position,
                    final long id, Object favouredTag,
                    Object favorCountTag) {
                // Tags are the favoured flag and count captured at bind time. Not favoured calls
                // favour; favoured calls unFavour. The holder's context must be an Activity for
                // the cast.
                boolean favoured = ((Boolean) favouredTag).booleanValue();
                final int favorCount = ((Integer) favorCountTag)
                        .intValue();
                if (!favoured) {
                    favour((Activity) context, sender, id, favorCount);
                } else {
                    unFavour((Activity) context, sender, id, favorCount);
                }
            }
        };

        private final OnItemViewCheckedChangeListener mOnArticleViewShowListener = new OnItemViewCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v,
                    boolean isChecked, int position, long itemId,
                    Object articleLayoutTag, Object container) {
                View articleLayout = (View) articleLayoutTag;
                // INVISIBLE rather than GONE keeps the article's space, so the row height does not
                // change on toggle.
                if (isChecked) {
                    articleLayout.setVisibility(View.VISIBLE);
                } else {
                    articleLayout.setVisibility(View.INVISIBLE);
                }
                // Recorded by item id so populateViews can restore it after recycling.
                showStatesById.put(itemId, isChecked);
            }
        };

        private final OnItemViewClickListener mOnDeleteItemClickListener = new OnItemViewClickListener() {

            @Override
            public void onItemViewClick(View v, int position,
                    final long buddhaId, Object tag1, Object tag2) {
                // Appends the id to the delete path, so id 42 becomes ".../delete_buddha/42". The
                // request is sent as HTTP DELETE with a mandatory auth token.
                Volley.with(context)
                        .load(UrlUtils.getApiUrl("/online_buddha/delete_buddha/")
                                + buddhaId)
                        .setAuthTokenProvider(
                                new MustAuthTokenHeadersProvider(context))
                                .method(Request.Method.DELETE)
                        .execute(new TypeToken<MyResponse<Object>>() {
                                }.getType(),
                                new RequestListenerWithProgress(context, null, new RequestListenerWithProgress.MyOkRunnable() {
                                    @Override
                                    public void run(IResponse response) {
                                        // Removes the local row only after the OK runnable fires.
                                        context.getContentResolver().delete(
                                                ContentUris.withAppendedId(
                                                        BuddhaDao.CONTENT_URI,
                                                        buddhaId), null, null);
                                    }
                                }));
            }
        };

        // Keeps the list view from intercepting touches on the article content
        private final View.OnTouchListener mOnInterceptListViewTouchEventListener = new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Assumes the list view is the touched view's grandparent. DOWN stops it from
                // intercepting, so the content scrolls on its own. UP hands interception back. UP
                // falls through into default, which does nothing more.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final ViewParent listViewParent = v.getParent().getParent();
                    listViewParent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().getParent()
                            .requestDisallowInterceptTouchEvent(false);
                default:
                    break;
                }
                // Forwards every event to the view's own handler so its click listener still fires
                // on release. Returning true keeps the whole gesture on this view.
                v.onTouchEvent(event);
                return true;
            }
        };

        /**
         * Consumes every touch, so while the mask is visible in edit mode the row beneath it gets
         * no clicks.
         */
        private View.OnTouchListener onInterceptTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        
        /**
         * Used to run the delete request, reach the content resolver and, cast to Activity, call
         * favour and unFavour.
         */
        Context context;
        /**
         * Wires each listener to its view once. Per-row data reaches them only later through
         * setPositionAndId in populateViews.
         */
        public ItemViewHolder(Context context, View itemView) {
            super(context, itemView);
            this.context = context;
            mIdText = (TextView) itemView.findViewById(R.id.tv_id);
            mNameText = (TextView) itemView.findViewById(R.id.tv_email);
            mArticleTypeText = (TextView) itemView
                    .findViewById(R.id.tv_article_type);

            mArticleText = (TextView) itemView.findViewById(R.id.tv_article);
            mConfessText = (TextView) itemView.findViewById(R.id.tv_confess);
            mBuddhaLayout = (BuddhaLayout) itemView
                    .findViewById(R.id.buddhaLayout);

            mArticleCheckBox = (CheckBox) itemView.findViewById(R.id.cb_expand);
            mArticleCheckBox.setOnCheckedChangeListener(mOnArticleViewShowListener);

            mFavorText = (TextView) itemView.findViewById(R.id.tv_favor);
            mFavorText.setOnClickListener(mOnFavorTextClickListener);

            mArticleContentContainer = itemView
                    .findViewById(R.id.article_layout);

            mDeleteItemImage = (ImageView) itemView.findViewById(R.id.iv_delete_item);
            mMaskView = itemView.findViewById(R.id.view_mask);
            
            mDeleteItemImage.setOnClickListener(mOnDeleteItemClickListener);

            mBuddhaLayout.setOnClickListener(mOnArticleShowClickListener);
            
            mArticleContent = (LinearLayout) itemView.findViewById(R.id.container_article);
            mArticleContent.setOnTouchListener(mOnInterceptListViewTouchEventListener);

            mArticleContent.setOnClickListener(mOnArticleShowClickListener);
            
            mMaskView.setOnTouchListener(onInterceptTouchListener);
        }

        @Override
        public void populateViews(Cursor c) {
            // The id is read first because it drives the label, every listener binding and the
            // expand-state lookup.
            long itemId = c.getLong(c
                    .getColumnIndexOrThrow(BuddhaDao.Properties.Id.columnName));
            // The id is formatted through the sequence string resource.
            mIdText.setText(context.getString(R.string.sequence, itemId));

            mNameText.setText(c.getString(c
                    .getColumnIndexOrThrow(BuddhaDao.Properties.Name.columnName)));

            int isFavoured = c
                    .getInt(c
                            .getColumnIndexOrThrow(BuddhaDao.Properties.Is_favoured.columnName));

            // Any nonzero stored value counts as favoured.
            boolean favoured = (isFavoured != 0);

            int favourCount = c
                    .getInt(c
                            .getColumnIndexOrThrow(BuddhaDao.Properties.Favoured_count.columnName));
            // Captures this row's favour state and count for the click. They stay fixed until the
            // row is populated again.
            mOnFavorTextClickListener.setPositionAndId(mFavorText, c.getPosition(), itemId, Boolean.valueOf(favoured), Integer.valueOf(favourCount));

            mFavorText.setText(String.valueOf(favourCount));
            // Selected state lets the favour view's appearance reflect the stored flag.
            mFavorText.setSelected(favoured);

            int isWishArticle = c
                    .getInt(c
                            .getColumnIndexOrThrow(BuddhaDao.Properties.Is_wish_article.columnName));
            // 0 shows the confess label; any other value shows the wish label.
            if (isWishArticle == 0) {
                mArticleTypeText.setText(R.string.confess);
            } else {
                mArticleTypeText.setText(R.string.wish);
            }

            mArticleText
                    .setText(c.getString(c
                            .getColumnIndexOrThrow(BuddhaDao.Properties.Article.columnName)));

            mConfessText.setText(c.getString(c
                    .getColumnIndexOrThrow(BuddhaDao.Properties.Circle_article.columnName)));

            // Restores the recorded expand state; no entry means hidden.
            Boolean show = showStatesById.get(itemId);
            if (show != null && show.booleanValue()) {
                mArticleContentContainer.setVisibility(View.VISIBLE);
            } else {
                mArticleContentContainer.setVisibility(View.INVISIBLE);
            }

            mBuddhaLayout.setBuddhaId(itemId);
            
            // setChecked below fires this listener, which writes the same value back into
            // showStatesById and sets the container's visibility again.
            mOnArticleViewShowListener.setPositionAndId(mArticleCheckBox, c.getPosition(), itemId, mArticleContentContainer);
            // A recycled check box takes this item's state, after it is bound to this item.
            mArticleCheckBox.setChecked(show != null && show.booleanValue());
            // Both the buddha layout and the article content toggle the same check box for this
            // row.
            mOnArticleShowClickListener.setPositionAndId(mBuddhaLayout, c.getPosition(), itemId, mArticleContentContainer, mArticleCheckBox);
            mOnArticleShowClickListener.setPositionAndId(mArticleContent, c.getPosition(), itemId, mArticleContentContainer, mArticleCheckBox);

            // Binds the delete click to this row's id, which is then used in the request path and
            // the local delete.
            mOnDeleteItemClickListener.setPositionAndId(mDeleteItemImage, c.getPosition(), itemId);
            
            // Read only while binding, so edit mode reaches a visible row only when it is
            // repopulated.
            if (sShowEdit) {
                mDeleteItemImage.setVisibility(View.VISIBLE);
                mMaskView.setVisibility(View.VISIBLE);
            } else {
                mDeleteItemImage.setVisibility(View.GONE);
                mMaskView.setVisibility(View.GONE);
            }
        }

        /**
         * Static, so one switch covers every row of every list using this holder.
         */
        public static boolean sShowEdit = false;
    };

    @Override
    public void onDestroyView() {
        // Releases the action bar setup before the parent destroys the view.
        myActionBarUtil.performDestroy();
        super.onDestroyView();
    }
}
