/*
 * Main screen whose navigation drawer lists five fragment sections, filled through the
 * addMenuItems hook of MenuDrawerFragmentListActivity. It keeps the action bar's shown or hidden
 * state across recreation. On the first launch it lays a one-time introduction pager over the
 * whole window. It forwards resume and pause to JPushInterface and MobclickAgent.
 */
package org.fenvezo.talribex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.ActionBar;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talribex.ui.menudrawer.FragmentItem;
import org.talribex.ui.menudrawer.MenuDrawerFragmentListActivity;
import org.fenvezo.talribex.arts.ArtHomeFragment;
import org.fenvezo.talribex.arts.fosss.FosssFragment;
import org.fenvezo.talribex.counter.CounterFragment;
import org.fenvezo.talribex.syllabus.NotificationTopTabFragment;

public class MainActivity extends MenuDrawerFragmentListActivity {
	
	/**
	 * Bundle key holding whether the action bar was showing when the state was saved.
	 */
	private static final String SAVED_STATE_ACTIONBAR_SHOW = "actionbarShow";
	/**
	 * Key in the preferences file named after the package; it reads as true until the introduction
	 * has been set up once.
	 */
	private static final String FIRST_START = "first_start";
	private ViewPager mPager;
	private PagerAdapter mAdapter;
	
	/**
	 * Comes from TalribexModule.provideActionBar, which takes it from the hosting
	 * SherlockFragmentActivity, one per context.
	 */
	@Inject
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate (Bundle inState) {
		super.onCreate(inState);
		// Visibility changes only when there is restored state; a fresh start leaves the action
		// bar untouched.
		if (inState != null) {
			if (inState.getBoolean(SAVED_STATE_ACTIONBAR_SHOW)) {
				mActionBar.show();
			} else {
				mActionBar.hide();
			}
		}
		firstStart();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STATE_ACTIONBAR_SHOW, getSupportActionBar().isShowing());
    }
	
	// On first launch, overlays an introduction pager that hides itself after the last page
	private void firstStart() {
		 // The flag is cleared and committed before the pager is built, so the introduction
		 // appears only once, even if the user leaves partway through.
		 SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		 if (preferences.getBoolean(FIRST_START, true)) {
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putBoolean(FIRST_START, false);
			 editor.commit();
			 // The pager is added straight to the window's decor view, so it covers the action bar
			 // and drawer as well as the content.
			 mPager = new ViewPager(this);
			 mAdapter = new ImagePagerAdapter(this, R.array.app_introduction_images);
			 ((ViewGroup)getWindow().getDecorView()).addView(mPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			 mPager.setAdapter(mAdapter);
			 mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				 
				@Override
				public void onPageSelected(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// Fires when the last page has settled with no offset. With three images, that
					// is position 2 at offset 0, and the pager is then hidden. Scrolling over the
					// earlier pages leaves it shown.
					if (position == mAdapter.getCount() - 1 && positionOffset == 0) {
					       	mPager.setVisibility(View.GONE);
					       }
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				});
		 }
	}
	
	/**
	 * Creates a full-size ImageView for each page as the pager asks for it, and removes it when
	 * the page is discarded. The drawables are loaded once, up front.
	 */
	private static class ImagePagerAdapter extends PagerAdapter {  
	    private ArrayList<Drawable> drawables;  
	    private final Context mContext;
	    
	    public ImagePagerAdapter(Context context, int resourceId) {
	    	mContext = context;
	    	drawables = loadDrawableArray(context, resourceId);
	    }  

		private static ArrayList<Drawable> loadDrawableArray(Context context, int resourceId) {
			Resources res = context.getResources();
			TypedArray array = res.obtainTypedArray(resourceId);
			int count = array.length();
			ArrayList<Drawable> drawables = new ArrayList<Drawable>(count);
			for (int i = 0; i < count; i++) {
				TypedValue value = array.peekValue(i);
				int resourceID = value != null ? value.resourceId : 0;
				Drawable drawable = res.getDrawable(resourceID);
				drawables.add(drawable);
			}
			// The TypedArray is recycled only after the loop has read every drawable.
			array.recycle();
			return drawables;
		}  
	  
	  @Override
	  public void destroyItem(ViewGroup container, int position, Object object) {  
		  ImageView icon = (ImageView) object;
		  // The Drawable stays in the list and is reused if the page is created again, so it is
		  // detached from the discarded view first.
		  icon.setImageDrawable(null);
	      container.removeView(icon);
	  }  
	  
	  @Override
	  public int getCount() {  
	     return drawables.size();  
	  }  

	  @Override
	  public boolean isViewFromObject(View view, Object object) {  
	     // Each page's key object is its own ImageView.
	     return view == object;  
	  }

	  @Override
	  public Object instantiateItem(ViewGroup container, int position)
	  {
		  ImageView iv = new ImageView(mContext);  
		  iv.setScaleType(ImageView.ScaleType.FIT_XY);
		  iv.setImageDrawable(drawables.get(position));
		  container.addView(iv);
		  // The layout params exist only after addView, so the size is set afterwards.
		  ViewGroup.LayoutParams lp = iv.getLayoutParams();
		  lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		  lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		  return iv;
	  }
	}
	
	@Override
	protected void addMenuItems(List<Object> navigationDrawerItems) {
		// The order of these calls is the order of the drawer items, top to bottom.
		navigationDrawerItems.add(new FragmentItem(getString(R.string.puja), R.drawable.ic_menu_puja, PujaHomeFragment.class));
		navigationDrawerItems.add(new FragmentItem(getString(R.string.fosss), R.drawable.ic_fosss, FosssFragment.class));
		navigationDrawerItems.add(new FragmentItem(getString(R.string.art), R.drawable.ic_menu_art, ArtHomeFragment.class));
		navigationDrawerItems.add(new FragmentItem(getString(R.string.counter), R.drawable.ic_menu_counter, CounterFragment.class));
		navigationDrawerItems.add(new FragmentItem(getString(R.string.lessons), R.drawable.ic_billboard, NotificationTopTabFragment.class));
	}
	
	@Override
	public void onResume() {
		super.onResume();		// 每次调用onResume的时候 调用这个onResume
	    JPushInterface.onResume(this);	//JPUSH SDK
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	       JPushInterface.onPause(this);	//JPUSH SDK
		   MobclickAgent.onPause(this);
	       // Each pause also reports a "music" event with fixed attribute values to MobclickAgent.
	       Map<String,String> map_ekv = new HashMap<String,String>();
	       map_ekv.put("type", "popular");
	       map_ekv.put("artist", "JJLin");
	       MobclickAgent.onEvent(this, "music", map_ekv);
	       super.onPause();
	}
}
