/*
 * Shows the offerings of one Buddha record as image views, one per good type. setBuddhaId clears
 * the old content when the id changes and queues a background load on a thread shared by every
 * instance. The load reads the Buddha through the DAO and, if its offerings look incomplete, first
 * blocks on a network fetch that is persisted locally. For the current id, the result goes to
 * setOfferingList, which fills the two maps and hands each offering to loadOffering, which creates
 * or reuses the category's view and loads its image with Picasso.
 */
package org.fenvezo.talribex.shop;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.talribex.database.Buddha;
import org.talribex.database.BuddhaDao;
import org.talribex.database.Offering;
import org.talribex.database.OfferingDao;
import org.talribex.database.buddhaOffering;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.GsonUtils;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.renderable.renderable.OriginBasedAbsoluteLayout;
import org.fenvezo.talribex.renderable.renderable.PositionImageView;

import roboguice.RoboGuice;
import roboguice.util.RoboAsyncTask;

public class BuddhaLayout extends OriginBasedAbsoluteLayout {
    private static final String TAG = "BuddhaListFragment";
    /**
     * Loads from every instance run one at a time in the order they were queued, so a slow load
     * delays every load queued after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    @Inject
    private BuddhaDao mBuddhaDao;
    final LongSparseArray<Offering> mOfferings = new LongSparseArray<>();
    // good type id -> offering
    final LongSparseArray<Offering> mOfferingCategoryToOfferings = new LongSparseArray<>();
    /**
     * Keyed by good type id, so each category has at most one view.
     */
    private final LongSparseArray<ImageView> mOfferingViews = new LongSparseArray<>();
    @Inject
    private Picasso mPicasso;
    private Context context;
    private Buddha buddha;
    /**
     * Starts at 0, so a first call with id 0 skips the clearing branch.
     */
    private long id;

    public BuddhaLayout(Context context) {
        super(context);
        init(context);
    }

    public BuddhaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuddhaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        // Fills mBuddhaDao and mPicasso, which stay null until this runs; this is why every
        // constructor calls init.
        RoboGuice.injectMembers(context, this);
    }

    public void setBuddhaId(long id) {
        // A recycled row first drops the offerings of the puja it showed before.
        if (this.id != id) {
            mOfferings.clear();
            mOfferingCategoryToOfferings.clear();
            mOfferingViews.clear();
            removeAllViews();
        }
        this.id = id;
        // Each call queues its own load; only the load of the puja shown last adds its results.
        sExecutor.execute(new LoadOfferingTasks(context, id).future());
    }

    /**
     * If two offerings share a category, both stay in mOfferings, but the later one wins the
     * category map and the single view. For example, ids 10 and 11 of type 3 leave the view
     * showing offering 11.
     */
    public void setOfferingList(List<Offering> offeringList) {
        // insert offerings into this layout
        int offeringCount = offeringList.size();
        for (int i = 0; i < offeringCount; i++) {
            Offering offering = offeringList.get(i);
            mOfferings.put(offering.getId(), offering);
            mOfferingCategoryToOfferings.put(offering.getGood_type_id(), offering);
            loadOffering(offering);
        }
    }

    public LongSparseArray<Offering> getOfferingList() {
        return mOfferings;
    }

    /**
     * If the category has no offering yet, only the category map gains this offering; mOfferings
     * and the views stay unchanged.
     */
    public void replaceOffering(Offering offering) {
        long offeringCategory = offering.getGood_type_id();
        Offering toBeReplacedOffering = mOfferingCategoryToOfferings.get(offeringCategory);
        mOfferingCategoryToOfferings.put(offeringCategory, offering);

        // replaced offering
        if (toBeReplacedOffering != null) {
            mOfferings.remove(toBeReplacedOffering.getId());
            mOfferings.put(offering.getId(), offering);

            loadOffering(offering);
        }
    }

    /**
     * Views are found by category, not by offering id. A different offering of a shown category
     * reloads into the existing view, and an equal tag skips the reload.
     */
    public void loadOffering(Offering offering) {
        long categoryId = offering.getGood_type_id();
        ImageView view = mOfferingViews.get(categoryId);
        if (view == null) {
            view = new PositionImageView(context);
            view.setTag(offering);

            // Category 7 fills the whole layout with a center crop; other categories are added
            // with default layout params.
            if (offering.getGood_type_id() == 7) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                addView(view);
            }

            // The path is built from the type id and the name. For example, type 3 and name "Lamp"
            // give "/assets/good/3_Lamp (2).png", which UrlUtils.getResourceUrl turns into a full
            // URL.
            mPicasso.load(UrlUtils.getResourceUrl(String.format("/assets/good/%d_%s (2).png", offering.getGood_type_id(), offering.getName())), offering).into(view);
            mOfferingViews.put(categoryId, view);
        } else {
            if (!view.getTag().equals(offering)) {
                mPicasso.load(UrlUtils.getResourceUrl(String.format("/assets/good/%d_%s (2).png", offering.getGood_type_id(), offering.getName())), offering).into(view);
                view.setTag(offering);
            }
        }
    }

    public LongSparseArray<Offering> getOfferingCategoryToOfferings() {
        return mOfferingCategoryToOfferings;
    }

    private class LoadOfferingTasks extends RoboAsyncTask<List<Offering>> {

        private long buddhaId;

        public LoadOfferingTasks(Context context, long buddhaId) {
            super(context);
            this.buddhaId = buddhaId;
        }

        @Override
        public List<Offering> call() throws Exception {
            // Runs on the executor thread and writes the outer buddha field.
            buddha = mBuddhaDao.load(buddhaId);
            List<Offering> offerings = buddha.getOfferingList();
            List<buddhaOffering> buddhaOfferings = buddha.getBuddhaOfferingList();
            // A missing list, or a count that differs from the Buddha-offering links, triggers the
            // blocking fetch. The list is then read again from the record.
            if (offerings == null || offerings.size() != buddhaOfferings.size()) {
                Volley.with(getContext(), GsonUtils.getGson()).blockingLoad(UrlUtils.getApiUrl("/online_buddha/get_all_good_list"))
                        .persist(OfferingDao.CONTENT_URI)
                        .execute(new TypeToken<MyResponse<List<Offering>>>() {
                        }.getType(), null);
                offerings = buddha.getOfferingList();
            }
            return offerings;
        }

        @Override
        protected void onSuccess(List<Offering> t) throws Exception {
            // id is read when the load finishes, so results for a row that has since moved to
            // another Buddha are dropped.
            if (buddhaId == id) {
                setOfferingList(t);
            }
        }
    }

}
