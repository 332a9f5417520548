/*
 * Implements a shop screen with two pull-to-refresh lists: a category list on the left and the
 * offerings of the selected category on the right. Both lists are filled by Volley requests whose
 * results are persisted through content URIs and shown through cursor adapters with view holders.
 * The action bar shows the coin balance in the title and has a button that opens a
 * daily-attendance popup. Tapping an offering opens a full-screen detail dialog, and the buy
 * button posts a purchase, marks the row paid and reloads the balance. Account login and logout
 * callbacks are queued with execAction and run only while the fragment is resumed.
 */
package org.fenvezo.talribex.shop;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.android.volley.Request;
import com.android.volley.toolbox.AbstractBaseAdapter;
import com.android.volley.toolbox.AbstractCursorAdapter;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.ViewHolder;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.accounts.AccountChangedReceiver;
import org.talribex.accounts.AccountUtils;
import org.talribex.database.Offering;
import org.talribex.database.OfferingCategory;
import org.talribex.database.OfferingCategoryDao;
import org.talribex.database.OfferingDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.App;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.AuthTokenHeadersProvider;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.talribex.widget.OnItemViewClickListener;
import org.fenvezo.talribex.R;

@SuppressWarnings("rawtypes")
public class ShoppingFragment extends RoboSherlockFragment
{

	/**
	 * Feeds the category list; onCreate builds it from a request that stores categories under the
	 * category content URI.
	 */
	private ListAdapter listOfferingCategoryAdapter;
	/**
	 * Starts with no cursor and is filled by requests filtered to one category; the refresh
	 * listener and the buy flow cast it to VolleyCursorClient.
	 */
	private ListAdapter listOfferingAdapter;

	/**
	 * The action bar title view, which also shows the coin balance; it is cleared in onDestroyView
	 * and set again by setActionBar.
	 */
	private TextView mTitleView;

	/**
	 * Built lazily by showOptions and reused until onDestroyView drops it.
	 */
	private IcsListPopupWindow mShareListPopupWindow;

    /**
     * Actions to be run on the UI thread.
     */
    ArrayList<Runnable> mPendingActions;
    /**
     * True only while execPendingActions runs a batch; it guards against re-entering that method
     * from inside an action.
     */
    boolean mExecutingActions;

    
	private PullToRefreshListView listOfferingCategory;
	private PullToRefreshListView listOffering;

	
	/**
	 * Holds a list position, not a category id; the initial value 1 matches the setItemChecked(1,
	 * true) call in onViewCreated and the category id used by the first offering request.
	 */
	private int lastSelectedOfferingCategoryListItemId = 1;
	
	/**
	 * Created on the first showDetails call and reused for every later offering.
	 */
	protected Dialog mOfferingDetailsDialog;

	@Inject
	private MyActionBarUtil myActionBarUtil;
	@Inject
	private Picasso mPicasso;
	@Inject
	private OfferingDao mOfferingDao;
	
    /**
     * Run the action now if the fragment is resumed, otherwise queue it until it is.
     */
    public void execAction(Runnable action) {
        // isResumed is false before onResume and after onPause, so account callbacks that arrive
        // while the fragment is hidden wait in the queue.
        if (isResumed()) {
            action.run();
        } else {
            enqueueAction(action);
        }
    }

    /**
     * Enqueue an action to be completed when the fragment is resumed.
     */
    public void enqueueAction(Runnable r) {
        // Locking on the fragment lets actions be queued from any thread while execPendingActions
        // swaps the list out under the same lock.
        synchronized (this) {
            if (mPendingActions == null) {
                mPendingActions = new ArrayList<Runnable>();
            }
            mPendingActions.add(r);
        }
    }

    /**
     * Drains the queue until it is empty and returns true if at least one batch ran; onResume
     * calls it, so anything queued while the fragment was paused runs on resume.
     */
    public boolean execPendingActions() {
        if (mExecutingActions) {
            throw new IllegalStateException("Recursive entry to executePendingTransactions");
        }

        boolean didSomething = false;

        // Loops because an action may enqueue further actions; these are picked up on the next
        // pass instead of being lost.
        while (true) {
            int numActions;
            
            synchronized (this) {
                if (mPendingActions == null || mPendingActions.size() == 0) {
                    break;
                }

                numActions = mPendingActions.size();
                // The scratch array is reused across calls and only grows, so it can be longer
                // than numActions; only the first numActions slots are run.
                if (mTmpActions == null || mTmpActions.length < numActions) {
                    mTmpActions = new Runnable[numActions];
                }
                mPendingActions.toArray(mTmpActions);
                // Clearing under the lock and running outside it means actions can call
                // enqueueAction without deadlocking or changing the batch being run.
                mPendingActions.clear();
            }

            mExecutingActions = true;
            for (int i = 0; i < numActions; i++) {
                mTmpActions[i].run();
                // Nulling each slot releases the Runnable so the reused array does not keep it
                // alive after it has run.
                mTmpActions[i] = null;
            }
            mExecutingActions = false;
            didSomething = true;
        }

        return didSomething;
    }
    /** Temporary for gathering operations to execute. */
    Runnable[] mTmpActions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The receiver is constructed for its side effects and no reference is kept; its callbacks
		// reach the fragment through execAction.
		new ShoppingAccountChangedReceiver(getActivity());
		
		listOfferingCategoryAdapter = Volley.with(getActivity())
				.load(UrlUtils.getApiUrl("/online_buddha/get_good_type_list"))
				.persist(OfferingCategoryDao.CONTENT_URI)
				.intoAdapter(R.layout.list_offering_category_item_layout, OfferingCategoryViewHolder.class,
						new TypeToken<MyResponse<List<OfferingCategory>>>()
						{
						}.getType());

		listOfferingAdapter = new ListOfferingCursorAdapter(getActivity(), null, R.layout.list_offering_item_layout,
				OfferingViewHolder.class);
		// The first offering load uses category 1: the response is persisted with Good_type_id = 1
		// and the cursor is sorted newest first by Updated_at.
		Volley.with(getActivity())
				.load(UrlUtils.getApiUrl("/online_buddha/get_good_list_by_type/")
						+ lastSelectedOfferingCategoryListItemId).setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity()))
				.persist(OfferingDao.CONTENT_URI, 1)
				.addEq(OfferingDao.Properties.Good_type_id.columnName, lastSelectedOfferingCategoryListItemId)
				.desc(OfferingDao.Properties.Updated_at.columnName)
				.into((VolleyCursorClient) listOfferingAdapter,
						new TypeToken<MyResponse<List<Offering>>>()
						{
						}.getType(), new RequestListenerAdapter<IResponse<List>>()
						{

							@Override
							public void onResponse(Request<IResponse<List>> request, IResponse<List> response)
							{
								// The adapter refresh can clear the list's checked state, so the
								// stored position is checked again once the data has arrived.
								super.onResponse(request, response);
								// 重新标记选中的分类
								if (listOfferingCategory != null)
									listOfferingCategory.getRefreshableView().setItemChecked(
											lastSelectedOfferingCategoryListItemId, true);
							}
						});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		execPendingActions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The action bar is set up before the layout is inflated, and that setup also starts the
		// balance request into the title view.
		setActionBar();

		return inflater.inflate(R.layout.fragment_shopping, null);
	}

	private void setActionBar()
	{
		myActionBarUtil.setLeftMenuDrawerImageButton();
		mTitleView = myActionBarUtil.setTitle();
		// A lotus drawable is placed on the right of the title text, next to the balance number
		// that BalanceViewHolder writes there.
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lotus, 0);
		
		getBalance();
		
		myActionBarUtil.setRightButton(getString(R.string.cart_pack_get_gifts), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showOptions(mTitleView);
			}
		});
	
	}

	public void getBalance()
	{
		// Without a logged-in account no request is sent and the title keeps its current text.
		if (!AccountUtils.isLogin(getActivity())) return;
		
		// The response map is bound to the title view through BalanceViewHolder, which writes the
		// puti_coin value as an integer.
		Volley.with(getActivity())
		.load(UrlUtils.getApiUrl("/users/get_coin_num.json"))
		.setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity()))
		.into(mTitleView, new TypeToken<MyResponse>()
				{
				}.getType(),
				BalanceViewHolder.class);
		
	}
	
	
	private void showOptions(final View title)
	{
		// The popup and its one attendance row are built only once; later calls just show the
		// cached window.
		if (mShareListPopupWindow == null)
		{
			// One progress listener is created with the popup and shared by every attendance
			// request sent from it.
			final RequestListenerWithProgress myRequestListenerWithProgress = new RequestListenerWithProgress(getActivity(), null, null);
			mShareListPopupWindow = new IcsListPopupWindow(getActivity());
			ArrayList<AttendanceItem> attendanceItems = new ArrayList<AttendanceItem>();
			attendanceItems.add(new AttendanceItem(R.drawable.ic_btn_lotus_light, R.string.daily_attendance, "100"));
			mShareListPopupWindow.setAdapter(new AbstractBaseAdapter(getActivity(), attendanceItems,
					R.layout.list_daily_attendance_item_layout, AttendanceViewHolder.class));
			mShareListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id)
				{
					switch (position)
					{
					// Position 0 is the only row; it posts the daily attendance and writes the
					// returned balance into the title through BalanceViewHolder.
					case 0:
						Volley.with(getActivity()).load(UrlUtils.getApiUrl("/users/attendance")).addParam("type", "每日签到")
								.setAuthTokenProvider(new MustAuthTokenHeadersProvider(getActivity())).method(Request.Method.POST)
								.into(title, new TypeToken<MyResponse>()
										{}.getType(),
										BalanceViewHolder.class, myRequestListenerWithProgress);
						break;

					default:
						break;
					}
					// The popup closes after any row tap, whether or not a request was sent.
					mShareListPopupWindow.dismiss();
				}
			});
			mShareListPopupWindow.setBackgroundDrawable(new ColorDrawable(0xd8212121));
			mShareListPopupWindow.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The popup is anchored to the action bar's custom view, so it opens under the whole
			// bar rather than under the button.
			mShareListPopupWindow.setAnchorView(getSherlockActivity().getSupportActionBar().getCustomView());
		}
		mShareListPopupWindow.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		listOfferingCategory = (PullToRefreshListView) view.findViewById(R.id.list_offering_category);
		listOfferingCategory.setOnRefreshListener(mOnRefreshListener);
		ListView offeringCategoryListView = listOfferingCategory.getRefreshableView();
		// Single choice mode keeps exactly one category highlighted; the checked position is set
		// here and again after each offering response.
		offeringCategoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		offeringCategoryListView.setVerticalScrollBarEnabled(false);
		offeringCategoryListView.setId(R.id.list1);
		
		listOfferingCategory.setAdapter(listOfferingCategoryAdapter);
		
		offeringCategoryListView.setItemChecked(1, true);
		ViewGroup.LayoutParams vlp = listOfferingCategory.getLayoutParams();
		// The category list is as wide as the intrinsic width of its item background drawable.
		vlp.width = getResources().getDrawable(R.drawable.list_offering_category_item).getIntrinsicWidth();

		listOffering = (PullToRefreshListView) view.findViewById(R.id.list_offering);
		// Both lists share one refresh listener, which tells them apart by comparing the view it
		// is passed.
		listOffering.setOnRefreshListener(mOnRefreshListener);
		listOffering.setAdapter(listOfferingAdapter);
		
		listOfferingCategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Tapping the category that is already selected only starts a pull-to-refresh of
				// the offering list; any other category sends a new request built from the row id.
				if (position == lastSelectedOfferingCategoryListItemId)
				{
					// already selected
					listOffering.setRefreshing(true);
				}
				else
				{
					// select others
					Volley.with(getActivity())
							.load(UrlUtils.getApiUrl("/online_buddha/get_good_list_by_type/") + id)
							.setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity()))
							.persist(OfferingDao.CONTENT_URI, 1)
							.addInList(OfferingCategoryDao.Properties.Id.columnName, new Integer[]
							{ 0 })
							.addCustomSortOrder(OfferingCategoryDao.Properties.Id.columnName)
							.into((VolleyCursorClient) listOfferingAdapter);

					// The position is stored after the request is queued; the offering response
					// listener from onCreate uses this value to re-check the row.
					lastSelectedOfferingCategoryListItemId = position;
				}


			}
		});
		
		listOffering.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The id passed here is the cursor row id of the offering, which showDetails uses
				// as the DAO key.
				showDetails(id);
			}

			
		});
	}

	
	
	
	
	private void showDetails(long id)
	{
		if (mOfferingDetailsDialog == null)
		{
			// Built once with a full-screen theme; tapping the LL_detail container closes it.
			mOfferingDetailsDialog = new Dialog(getActivity(), R.style.MyFullscreenDialogTheme);
			mOfferingDetailsDialog.setContentView(R.layout.dialog_offering_detail);
			mOfferingDetailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mOfferingDetailsDialog.findViewById(R.id.LL_detail).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mOfferingDetailsDialog.dismiss();
				}
			});
		}
		
		// Each call loads the offering again by id from the DAO, so the dialog shows the stored
		// data for that row.
		Offering offering = mOfferingDao.load(id);
		
		((TextView)mOfferingDetailsDialog.findViewById(R.id.TV_detail)).setText(offering.getIntroduce());
		((TextView)mOfferingDetailsDialog.findViewById(R.id.TV_name)).setText(offering.getName());
		// The image path is built from type id and name; type 3 and name Lotus give
		// /assets/good/3_Lotus (2).png.
		mPicasso.load(UrlUtils.getResourceUrl(String.format("/assets/good/%d_%s (2).png", offering.getGood_type_id(), offering.getName())), offering)
		.into((ImageView)mOfferingDetailsDialog.findViewById(R.id.IV_offering));
		
		mOfferingDetailsDialog.show();
	}

	private final PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener()
	{

		@Override
		public void onRefresh(final PullToRefreshBase refreshView)
		{

			// Each branch reloads the adapter for the list that was pulled and calls
			// onRefreshComplete when the request finishes, which stops that list's refresh
			// indicator.
			if (refreshView == listOfferingCategory)
			{
				// Create Request instance
					Volley.with(getActivity()).load()
							.into((VolleyCursorClient) listOfferingCategoryAdapter, new RequestListenerAdapter<IResponse<List>>()
							{
								@Override
								public void onRequestFinished(Request<IResponse<List>> request, String tag)
								{
									refreshView.onRefreshComplete();
								}
							});
			}
			else if (refreshView == listOffering)
			{
				// Create Request instance
					Volley.with(getActivity()).load()
							.setAuthTokenProvider(new AuthTokenHeadersProvider(getActivity()))
							.into((VolleyCursorClient) listOfferingAdapter, new RequestListenerAdapter<IResponse<List>>()
							{
								@Override
								public void onRequestFinished(Request<IResponse<List>> request, String tag)
								{
									refreshView.onRefreshComplete();
								}
							});
			}
		}
	};

	/**
	 * One row of the attendance popup: icon and label are resource ids, while donation is plain
	 * text shown as given.
	 */
	public static class AttendanceItem
	{
		int icon;
		int labelRes;
		String donation;

		public AttendanceItem(int icon, int labelRes, String donation)
		{
			this.icon = icon;
			this.labelRes = labelRes;
			this.donation = donation;
		}

	}

	public static class AttendanceViewHolder extends ViewHolder<AttendanceItem>
	{

		ImageView icon;
		TextView titleText;
		TextView donationText;

		public AttendanceViewHolder(Context context, View view)
		{
			super(context, view);
			icon = (ImageView) view.findViewById(android.R.id.icon1);
			titleText = (TextView) view.findViewById(android.R.id.text1);
			donationText = (TextView) view.findViewById(android.R.id.text2);
		}

		@Override
		public void populateViews(AttendanceItem attendanceItem)
		{
			titleText.setText(attendanceItem.labelRes);
			donationText.setText(attendanceItem.donation);
			icon.setImageResource(attendanceItem.icon);
		}

	}

	/**
	 * Wraps the title TextView itself rather than a row layout, so the response is written
	 * straight into the action bar title.
	 */
	public static class BalanceViewHolder extends ViewHolder<Map>
	{
		TextView donationText;
		
		public BalanceViewHolder(Context context, View view)
		{
			super(context, view);
			donationText = (TextView) view;
		}

		@Override
		public void populateViews(Map object)
		{
			try
			{
				// Gson reads JSON numbers in a raw Map as Double, so the value is truncated with
				// intValue; 12.0 shows as 12. A missing key or a different type throws, the stack
				// trace is printed and the text stays unchanged.
				String text = String.valueOf(((Double) object.get("puti_coin")).intValue());
				donationText.setText(text);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public static class OfferingCategoryViewHolder extends ViewHolder<Cursor>
	{
		TextView text;

		public OfferingCategoryViewHolder(Context context, View view)
		{
			super(context, view);
			text = (TextView) view.findViewById(R.id.tv_title);
		}

		public void populateViews(Cursor cursor)
		{
			// getColumnIndexOrThrow throws if the Tag column is missing from the cursor.
			text.setText(cursor.getString(cursor.getColumnIndexOrThrow(OfferingCategoryDao.Properties.Tag.columnName)));
		}

	}

	private class ListOfferingCursorAdapter extends AbstractCursorAdapter
	{

		public ListOfferingCursorAdapter(Context context, Cursor c, int resource,
				Class<? extends ViewHolder> viewHolderClass)
		{
			super(context, c, resource, viewHolderClass);
		}
		
		@Override
		protected ViewHolder<Cursor> newViewHolder(Context context, View convertView)
		{
			// OfferingViewHolder is a non-static inner class, so it is built here with the
			// enclosing fragment rather than from the class passed to the constructor.
			return new OfferingViewHolder(context, convertView);
		}
	
	}
	
	public class OfferingViewHolder extends ViewHolder<Cursor>
	{

		final ImageView icon;
		final TextView titleText;
		final Button buttonBuy;

		public OfferingViewHolder(Context context, final View view)
		{
			super(context, view);
			titleText = (TextView) view.findViewById(R.id.tv_title);
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			buttonBuy = (Button) view.findViewById(R.id.btn_buy);
			// Each holder owns one click listener; every bind updates the row data that listener
			// will send.
			buttonBuy.setOnClickListener(mOnButtonBuyClickListener);
		}

		public void populateViews(Cursor cursor)
		{
			titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(OfferingDao.Properties.Name.columnName)));
			Picasso.with(getContext())
			.load(UrlUtils.getResourceUrl( cursor.getString(cursor.getColumnIndexOrThrow(OfferingDao.Properties.Img_url
					.columnName)) )).fit().into(icon);
			
			// A stored nonzero Is_paid marks the offering as bought: the button shows the
			// purchased text, is disabled and has no icon.
			boolean isPaid = cursor.getInt(cursor.getColumnIndexOrThrow(OfferingDao.Properties.Is_paid.columnName))!=0;
			if (isPaid)
			{
				buttonBuy.setText(R.string.purchased);
				buttonBuy.setEnabled(false);
				buttonBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else
			{
				buttonBuy.setText(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(OfferingDao.Properties.Price.columnName))));
				buttonBuy.setEnabled(true);
				
				// Id, price and name are read by fixed column indices from OfferingDao rather than
				// by name, so they depend on the cursor having the DAO's column order.
				mOnButtonBuyClickListener.setPositionAndId(buttonBuy, cursor.getPosition(), cursor.getLong(OfferingDao.IdColumnIndex), cursor.getInt(OfferingDao.PriceColumnIndex), cursor.getString(OfferingDao.NameColumnIndex));
				buttonBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_btn_lotus, 0);
			}
		}
		
		private final OnItemViewClickListener mOnButtonBuyClickListener = new OnItemViewClickListener()
		{
			
			@Override
			public void onItemViewClick(View view, int position, final long id, Object price, Object name)
			{
				// Price and name go as request parameters and good_id in the JSON body; a
				// logged-in token is required for this call.
				Volley.with(getContext())
				.load(UrlUtils.getApiUrl("/online_buddha/buy_good"))
				.addParam("price", price)
				.addParam("name", name)
				.requestBody(App.Json.generateJsonObject(null, "good_id", id))
				.setAuthTokenProvider(new MustAuthTokenHeadersProvider(getContext()))
				.execute(new TypeToken<MyResponse>()
				{
				}.getType(), new RequestListenerWithProgress(getContext(), null, new RequestListenerWithProgress.MyOkRunnable()
				{

					@Override
					public void run(IResponse response)
					{
						// The database update and balance reload run only after the animation
						// toward the tip finishes.
						App.Animation.animateToTip(getContext(), buttonBuy, new Runnable()
						{
							
							@Override
							public void run()
							{
								ContentValues values = new ContentValues(1);
								values.put(OfferingDao.Properties.Is_paid.columnName, true);
								// Setting Is_paid on the row's content URI records the purchase
								// locally; the next bind of that row shows it as purchased.
								getContext().getContentResolver().update(ContentUris.withAppendedId(OfferingDao.CONTENT_URI, id), values, null, null);
								
								// update balance
								getBalance();
								
							}
						});
					}
				}));
			}
		};

	}

	@Override
	public void onDestroyView()
	{
		// Dropping these references makes the next onCreateView set up the title and popup again
		// for the new action bar views.
		mTitleView = null;
		mShareListPopupWindow = null;

		myActionBarUtil.performDestroy();
		
		super.onDestroyView();
	}

	private class ShoppingAccountChangedReceiver extends AccountChangedReceiver
	{

		public ShoppingAccountChangedReceiver(Context context)
		{
			super(context);
		}

		@Override
		public void onLogin()
		{
			// Login reloads the balance and starts a refresh of the offering list; execAction
			// defers this until the fragment is resumed.
			execAction(new Runnable() {
				
				@Override
				public void run()
				{
					getBalance();
					listOffering.setRefreshing(true);
				}
			});
		}

		@Override
		public void onLogout()
		{
			execAction(new Runnable() {
				
				@Override
				public void run()
				{
					// On logout the balance text is cleared and the offering list is refreshed.
					mTitleView.setText(null);
					listOffering.setRefreshing(true);
				}
			});
		}
	}

}
