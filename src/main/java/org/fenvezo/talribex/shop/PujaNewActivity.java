/*
 * Builds a screen for composing a puja, which has an article, a dedication, an anonymity flag and
 * a set of chosen offerings, and posts it to the server. onCreate runs four setup steps. setBuddha
 * loads the default offerings into BuddhaLayout. setOffering fills a horizontal category list, and
 * a category tap loads that category's offerings into a paged, draggable grid. Tapping a grid item
 * swaps that offering into BuddhaLayout. The grid's container slides open and shut through
 * animateToVisibility, using a height measured after layout. publish validates the form, collects
 * the Offering tags from BuddhaLayout's children and posts them as JSON, then finishes with
 * RESULT_OK on success.
 */
package org.fenvezo.talribex.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.android.volley.toolbox.AbstractCursorAdapter;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.ViewHolder;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.coco.draggablegridviewpager.DraggableGridViewPager;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.talribex.util.volley.RequestListenerWithProgress;
import org.talribex.database.Buddha;
import org.talribex.database.Offering;
import org.talribex.database.OfferingCategory;
import org.talribex.database.OfferingCategoryDao;
import org.talribex.database.OfferingDao;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.GsonUtils;
import org.talribex.util.app.MyAlertDialog;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.AuthTokenHeadersProvider;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.talribex.view.ViewUtil;
import org.talribex.widget.CheckedImageView;
import org.talribex.widget.CirclePageIndicator;
import org.fenvezo.talribex.R;

public class PujaNewActivity extends RoboSherlockFragmentActivity {
	private static final String TAG = "PujaNewActivity";

	private FormEditText mArticleText;
	private FormEditText mDedicationText;
	private RadioGroup mArticleTypeGroup;

	private DraggableGridViewPager mOfferingGridView;
	private CirclePageIndicator pageIndicator;
	private BuddhaLayout mBuddhaLayout;
	private CheckBox mAnonymousCheckBox;
	private ScrollView mRootScrollView;
	@Inject
	private OfferingDao mOfferingDao;

	private ViewGroup mOfferingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puja_new_layout);
		setActionBar();
		setBuddha();
		setArticle();
		setOffering();
	}

	private void setActionBar() {
		MyActionBarUtil myActionBarUtil = new MyActionBarUtil(this);
		myActionBarUtil.setLeftBackImageButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myActionBarUtil.setTitle(R.string.edit_puja);
		myActionBarUtil.setRightButton(R.string.publish,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both fields are checked before any dialog is built. If both are empty,
						// the article message wins because it is tested first. Publishing from the
						// dialog still works with empty fields, because getText substitutes each
						// field's hint.
						final boolean articleEmpty = TextUtils
								.isEmpty(mArticleText.getText());
						final boolean dedicationEmpty = TextUtils
								.isEmpty(mDedicationText.getText());
						if (!articleEmpty && !dedicationEmpty) {
							publish();
						} else {
							MyAlertDialog dialog = new MyAlertDialog(
									PujaNewActivity.this);
							if (articleEmpty) {
								dialog.setMessage(R.string.choose_default_article);
							} else if (dedicationEmpty) {
								dialog.setMessage(R.string.choose_default_dedication);
							}
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
									getString(R.string.publish),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											publish();
										}
									});
							dialog.setButton(DialogInterface.BUTTON_POSITIVE,
									getString(R.string.fill),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The flags were captured when the publish button was
											// tapped, so the scroll target matches the message
											// that was shown. Scrolling to getTop of the field
											// assumes the field sits directly inside the scroll
											// view's content.
											if (articleEmpty) {
												mRootScrollView.smoothScrollTo(
														mRootScrollView
																.getScrollX(),
														mArticleText.getTop());
												mArticleText.requestFocus();
											} else if (dedicationEmpty) {
												mRootScrollView.smoothScrollTo(
														mRootScrollView
																.getScrollX(),
														mDedicationText.getTop());
												mDedicationText.requestFocus();
											}
										}
									});
							dialog.show();
						}
					}
				});
	}

	private void publish() {
		if (validateInput()) {
			Buddha buddha = new Buddha();
			// 设置文章类型
			buddha.setIs_wish_article(mArticleTypeGroup
					.getCheckedRadioButtonId() == R.id.rb_wish);
			// 设置文章
			buddha.setArticle(getText(mArticleText).toString());
			// 设置回向文
			buddha.setCircle_article(getText(mDedicationText).toString());
			// 设置是否匿名
			buddha.setIs_anonymity(mAnonymousCheckBox.isChecked());

			// 设置Offerings
			int count = mBuddhaLayout.getChildCount();
			// Offerings are read back from the tag of each BuddhaLayout child. A child with no tag
			// is skipped, so the list may be shorter than count.
			ArrayList<Offering> offeringList = new ArrayList<Offering>(count);
			for (int i = 0; i < count; i++) {
				View offeringView = mBuddhaLayout.getChildAt(i);
				Offering offering = (Offering) offeringView.getTag();
				if (offering != null) {
					offeringList.add(offering);
				}
			}
			buddha.setOfferingList(offeringList);

			// The create call uses MustAuthTokenHeadersProvider, while the category offering
			// lookup uses the plain AuthTokenHeadersProvider. On success the result is set before
			// finish so the caller sees RESULT_OK.
			Volley.with(this, GsonUtils.getGson())
					.load(UrlUtils.getApiUrl("/online_buddha/create_buddha"))
					.requestBody(GsonUtils.toJson(buddha))
					.setAuthTokenProvider(new MustAuthTokenHeadersProvider(this))
					.execute(
							new TypeToken<MyResponse>() {
							}.getType(),
							new RequestListenerWithProgress(
									this, null,
									new RequestListenerWithProgress.MyOkRunnable() {

										@Override
										public void run(
												IResponse response) {
											setResult(RESULT_OK);
											finish();
										}
									}));
		} else {
			return;
		}
	}

	protected void setBuddha() {
		mBuddhaLayout = (BuddhaLayout) findViewById(R.id.buddhaLayout);
		// The response callback uses offeringCategoryAdapter, which setOffering assigns later in
		// onCreate. This call therefore depends on its response arriving after onCreate has
		// finished.
		Volley.with(this)
				.load(UrlUtils.getApiUrl("/online_buddha/get_default_good_list"))
				.execute(
						new TypeToken<MyResponse<List<Offering>>>() {
						}.getType(),

						new RequestListenerAdapter<MyResponse<List<Offering>>>() {
							@Override
							public void onResponse(
									Request<MyResponse<List<Offering>>> request,
									MyResponse<List<Offering>> response) {
								// After the default offerings are set, the category list is
								// redrawn so each category row can pick up its offering icon from
								// offeringCategoryToOfferings.
								if (response.isOk()) {
									List<Offering> data = response.getData();
									mBuddhaLayout.setOfferingList(data);
									offeringCategoryAdapter
											.notifyDataSetChanged();
								}
							}
						});

		mBuddhaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateOfferingViewVisibility();
			}
		});
		// The map is obtained from BuddhaLayout rather than copied. The category view holders read
		// it directly whenever the adapter is notified.
		offeringCategoryToOfferings = mBuddhaLayout.getOfferingCategoryToOfferings();
	}

	protected void setOffering() {
		mRootScrollView = (ScrollView) findViewById(R.id.root);
		HListView offeringCategoryHorizontalListView = (HListView) findViewById(R.id.hlist_offering_category);
		// The adapter starts with a null cursor. The Volley chain below persists the category list
		// under OfferingCategoryDao's content URI and feeds the rows into this adapter.
		offeringCategoryAdapter = new OfferingCategoryAdapter(this, null,
				R.layout.offering_category_horizontallistview_item);
		Volley.with(this)
				.load(UrlUtils.getApiUrl("/online_buddha/get_good_type_list"))
				.persist(OfferingCategoryDao.CONTENT_URI)
				.into((VolleyCursorClient) offeringCategoryAdapter,
						new TypeToken<MyResponse<List<OfferingCategory>>>() {
						}.getType());

		offeringCategoryHorizontalListView
				.setAdapter(offeringCategoryAdapter);
		mOfferingContainer = (ViewGroup) findViewById(R.id.container_offering);
		mOfferingGridView = (DraggableGridViewPager) findViewById(R.id.gridview_offering);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(mOfferingGridView);
		// Each grid page holds 2 rows × 5 columns, so 10 offerings. The 8dp row gap is converted
		// to pixels; at a density of 2 it becomes 16px.
		mOfferingGridView.setRowCount(2);
		mOfferingGridView.setColCount(5);
		mOfferingGridView.setRowGridGap((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics()));
		// This is posted so it runs after layout, when the indicator and grid padding values are
		// set. Until it runs, offeringGridViewMeasuredHeight stays 0, so an earlier expand would
		// animate to zero height.
		mOfferingGridView.post(new Runnable() {

			@Override
			public void run() {
				// The indicator needs its dot diameter plus its vertical padding and 1px. For
				// example, radius 4 with padding 6 and 6 gives 8+6+6+1 = 21.
				float tmp = 2 * pageIndicator.getRadius() + pageIndicator.getPaddingTop() + pageIndicator.getPaddingBottom() + 1;
				View view = getLayoutInflater().inflate(
						R.layout.offering_grid_item, null);
				view.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// The grid adds two item heights, its own padding and one row gap. For example, an
				// item of 80, padding 10 and 10, and a gap of 16 give 160+20+16 = 196, for a total
				// of 217px.
				tmp += view.getMeasuredHeight() * mOfferingGridView.getRowCount() + mOfferingGridView.getmPaddingTop() + mOfferingGridView.getmPaddingButtom() + mOfferingGridView.getRowGridGap() * (mOfferingGridView.getRowCount() - 1);
				offeringGridViewMeasuredHeight = (int) tmp;
			}
		});
		final OfferingCursorAdapter offeringCursorAdapter = new OfferingCursorAdapter(
				this);
		mOfferingGridView.setAdapter(offeringCursorAdapter);
		mOfferingGridView
				.setRequestParentDisallowInterceptTouchEventParent(mRootScrollView);

		offeringCategoryHorizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// prevId starts at 0. Tapping the category that is already loaded toggles the
					// container instead of reloading.
					long prevId;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (prevId == id) {
							updateOfferingViewVisibility();
						} else {
							// The server URL takes the category id as its last path segment. The
							// local cursor is restricted to offerings of that type with is_paid
							// true, newest updated_at first. Once the list arrives, the page
							// indicator listener refreshes the dots.
							Volley.with(PujaNewActivity.this, GsonUtils.getGson())
									.load(UrlUtils
											.getApiUrl("/online_buddha/get_good_list_by_type/")
											+ id)
									.persist(OfferingDao.CONTENT_URI, 1)
									.setAuthTokenProvider(new AuthTokenHeadersProvider(PujaNewActivity.this))
									.startSubCriteria()
									.addEq(OfferingDao.Properties.Good_type_id.columnName,
											id)
									.addEq(OfferingDao.Properties.Is_paid.columnName,
											true).endSubCriteria()
									.desc(OfferingDao.Properties.Updated_at.columnName)
									.into(offeringCursorAdapter,
											mPageIndicatorRefreshRequestListenerAdapter);
							animateToVisibility(mOfferingContainer, View.VISIBLE);
							prevId = id;
						}
					}

				});
		mOfferingGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			long prevId;

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// A second tap on the same offering hides the container. A new offering is loaded
				// from the DAO by id, swapped into BuddhaLayout, and the category list is redrawn
				// so its icon updates.
				if (prevId == id) {
					animateToVisibility(mOfferingContainer, View.INVISIBLE);
				} else {
					mBuddhaLayout.replaceOffering(mOfferingDao.load(id));
					offeringCategoryAdapter.notifyDataSetChanged();
					prevId = id;
				}
				
			}
		});

	}

	/**
	 * The page count changes when a new offering list arrives, so the indicator is refreshed only
	 * after a successful response.
	 */
	protected final RequestListenerAdapter<IResponse<List>> mPageIndicatorRefreshRequestListenerAdapter = 
			new RequestListenerAdapter<IResponse<List>>() {
				@Override
				public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
					if (response.isOk()) {
						pageIndicator.notifyDataSetChanged();
					}
				}
			};

	/**
	 * 更新供品框的可视性
	 */
	private void updateOfferingViewVisibility() {
		if (mOfferingContainer.getVisibility() == View.VISIBLE) {
			animateToVisibility(mOfferingContainer, View.INVISIBLE);
		} else {
			animateToVisibility(mOfferingContainer, View.VISIBLE);
		}
	}

	private BaseAdapter offeringCategoryAdapter;
	/**
	 * Holds the running expand or collapse animation. animateToVisibility checks it so a second
	 * toggle is ignored while one is in progress.
	 */
	private Animation anim;
	private int offeringGridViewMeasuredHeight;
	private int ANIMATION_DURATION = 330;

	/**
	 * Keyed by category id. The value is the offering shown as that category's icon in the
	 * horizontal list.
	 */
	private LongSparseArray<Offering> offeringCategoryToOfferings;

	/**
	 * Requests are dropped while an animation is running, and also when the view already has the
	 * requested visibility. Opening animates height from 0 to the measured grid height, and
	 * closing reverses it, each over 330 ms.
	 */
	public void animateToVisibility(View view, int visibility) {
		if (anim == null || anim.hasEnded()) {
			if (visibility != view.getVisibility()) {
				if (visibility == View.VISIBLE) {
					anim = new ExpandCollapseAnimation(view,
							0, offeringGridViewMeasuredHeight);
				} else {
					anim = new ExpandCollapseAnimation(view,
							offeringGridViewMeasuredHeight, 0);
				}
				anim.setDuration(ANIMATION_DURATION);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * The article hint follows the selected article type, and it is also set once now for the
	 * initial selection. publish is passed as the action at the end of the connected edit texts.
	 */
	protected void setArticle() {
		mArticleTypeGroup = (RadioGroup) findViewById(R.id.group_article_type);
		mAnonymousCheckBox = (CheckBox) findViewById(R.id.cb_anonymous);
		mDedicationText = (FormEditText) findViewById(R.id.et_dedication);
		mArticleText = (FormEditText) findViewById(R.id.et_article);

		mArticleTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						setHintArticle();
					}
				});
		setHintArticle();

		// 连接EditText，使操作更方便
		ViewUtil.connect(new Runnable() {
			@Override
			public void run() {
				publish();
			}
		}, mArticleText, mDedicationText);
	}

	/**
	 * If neither radio button is checked, the hint is left unchanged.
	 */
	private void setHintArticle() {
		int checkedId = mArticleTypeGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.rb_confess) {
			mArticleText.setHint(R.string.confess_default);
		} else if (checkedId == R.id.rb_wish) {
			mArticleText.setHint(R.string.wish_default);
		}
	}

	/**
	 * 验证表单的输入
	 * 
	 * @return true表示通过验证，否则为false
	 */
	private boolean validateInput() {
		// Both fields are tested so each one shows its own error. Focus goes to the article field
		// if it failed, and otherwise to the dedication field.
		boolean articleValid = mArticleText.testValidity();
		if (!articleValid) {
			mArticleText.requestFocus();
		}

		boolean dedicationValid = mDedicationText.testValidity();
		if (articleValid && !dedicationValid) {
			mDedicationText.requestFocus();
		}
		return articleValid && dedicationValid;
	}

	/**
	 * 获取FormEditText的CharSequence
	 * 
	 * @return 如果有文本，则返回文本；否则返回hint
	 */
	public CharSequence getText(FormEditText et) {
		// An empty field yields its hint. For example, an empty article under the wish option
		// yields the wish_default text, and that text is what gets published.
		CharSequence text = et.getText();
		if (TextUtils.isEmpty(text)) {
			text = et.getHint();
		}
		return text;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open offering container first. It leaves the screen only when the
		// container is not visible.
		if (mOfferingContainer.getVisibility() == View.VISIBLE) {
			animateToVisibility(mOfferingContainer, View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Binds category rows: the row's tag as the title, and the image of that category's chosen
	 * offering as the icon.
	 */
	private class OfferingCategoryAdapter extends AbstractCursorAdapter {
		public OfferingCategoryAdapter(Context context, Cursor c, int layout) {
			super(context, c, layout, null);
		}

		@Override
		protected ViewHolder<Cursor> newViewHolder(Context context, View view) {
			return new OfferingCategoryViewHolder(context, view);
		}

		private class OfferingCategoryViewHolder extends ViewHolder<Cursor> {
			TextView text;
			ImageView icon;

			public OfferingCategoryViewHolder(Context context, View view) {
				super(context, view);

				text = (TextView) view.findViewById(R.id.tv_title);
				icon = (ImageView) view.findViewById(R.id.iv_icon);
			}

			@Override
			public void populateViews(Cursor item) {
				text.setText(item.getString(item
						.getColumnIndexOrThrow(OfferingCategoryDao.Properties.Tag.columnName)));
				Offering offering = offeringCategoryToOfferings.get(item
						.getLong(item
								.getColumnIndexOrThrow(OfferingCategoryDao.Properties.Id.columnName)));
				if (offering != null) {
					Picasso.with(getContext()).load(UrlUtils.getResourceUrl(offering.getImg_url())).fit()
							.into(icon);
				} else {
					// Rows are reused, so a category with no chosen offering must clear the icon
					// left over from an earlier row.
					icon.setImageDrawable(null);
				}
			}
		}

	}

	/**
	 * Grid adapter over the offering cursor. getType supplies the Gson type used to parse the
	 * server's offering list.
	 */
	private final class OfferingCursorAdapter extends AbstractCursorAdapter {

		public OfferingCursorAdapter(Context context) {
			super(context, null, R.layout.offering_grid_item, null);
		}

		@Override
		protected ViewHolder<Cursor> newViewHolder(Context context, View view) {
			return new OfferingViewHolder(context, view);
		}

		@Override
		public Type getType() {
			return new TypeToken<MyResponse<List<Offering>>>() {
			}.getType();
		}
	}

	/**
	 * Marks a grid cell as checked when its offering id is a key in BuddhaLayout's offering list.
	 * This keeps the grid in step with the offerings already chosen.
	 */
	private final class OfferingViewHolder extends ViewHolder<Cursor> {
		Checkable root;
		TextView titleText;
		CheckedImageView icon;

		public OfferingViewHolder(Context context, View view) {
			super(context, view);
			root = (Checkable) view;
			titleText = (TextView) view.findViewById(R.id.tv_title);
			icon = (CheckedImageView) view.findViewById(R.id.iv_icon);
		}

		@Override
		public void populateViews(Cursor cursor) {
			titleText
					.setText(cursor.getString(cursor
							.getColumnIndexOrThrow(OfferingDao.Properties.Name.columnName)));
			Picasso.with(getContext())
					.load(UrlUtils.getResourceUrl(cursor.getString(cursor
							.getColumnIndexOrThrow(OfferingDao.Properties.Img_url.columnName))))
					.fit().into(icon);

			LongSparseArray<Offering> offeringList = mBuddhaLayout
					.getOfferingList();
			// indexOfKey returns a negative value when the id is absent, so >= 0 means the
			// offering is already in BuddhaLayout.
			if (offeringList
					.indexOfKey(cursor
							.getLong(cursor
									.getColumnIndexOrThrow(OfferingDao.Properties.Id.columnName))) >= 0) {
				mOfferingGridView.setItemChecked(cursor.getPosition(), true);
				root.setChecked(true);
			} else {
				root.setChecked(false);
			}
		}
	}

}
