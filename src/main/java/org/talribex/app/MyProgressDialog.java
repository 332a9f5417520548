/*
 * Restyles the platform progress dialog after it has built its views. It looks up the framework's
 * own panel ids by name, strips or replaces their backgrounds, stretches the panels and centres a
 * 162dp column that holds the spinner above white message text. Any failed lookup or cast is
 * caught and logged, and the dialog keeps whatever styling was applied before the failure.
 * Separate helpers close the dialog after a delay on the handler's thread and can then run a
 * follow-up task.
 */
package org.talribex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import org.talribex.R;

public class MyProgressDialog extends ProgressDialog {
	
	private static final String LOG_TAG = "MyProgressDialog";
	
	/**
	 * Used only by dismissDelayed(Runnable); the no-argument form waits 1000 ms instead.
	 */
	private static final int DEFAULT_DELAY_MILLIS = 500;
	
	private Context mContext;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	@Inject
	public MyProgressDialog(Context context) {
		this(context,R.style.AlertDialogTalribex);
	}

	/**
	 * Bound to the looper of the thread that constructs the dialog, so delayed dismissals run on
	 * that thread.
	 */
	private final Handler mHandler = new Handler();

    public void dismissDelayed() {
        dismissDelayed(1000);
    }

    public void dismissDelayed(long delayMillis) {
        dismissDelayed(null, delayMillis);
    }

    public void dismissDelayed(final Runnable r) {
        dismissDelayed(r, DEFAULT_DELAY_MILLIS);
    }

    /**
     * The follow-up runs after dismiss, in the same posted task; a null r only dismisses.
     */
    public void dismissDelayed(final Runnable r, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
                if (r != null)
                    r.run();
            }
        }, delayMillis);
    }
    
    private LinearLayout topPanel;
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 try {
			// The system resources resolve internal ids such as parentPanel by name. When a name
			// is missing, getIdentifier returns 0, the lookup finds no view, and the next call on
			// it throws into the catch below.
			Resources res = Resources.getSystem();
			topPanel = (LinearLayout)findViewById(res.getIdentifier("topPanel", "id", "android"));
			setCancelable(true);
			// The back key can cancel the dialog, but a touch outside it cannot.
			setCanceledOnTouchOutside(false);

			Window window = getWindow();

			final LinearLayout parentPanel = (LinearLayout) window
					.findViewById(res.getIdentifier("parentPanel", "id",
							"android"));
			parentPanel.setBackgroundResource(R.drawable.dialog_full_dark);

			final LinearLayout contentPanel = (LinearLayout) window
					.findViewById(res.getIdentifier("contentPanel", "id",
							"android"));

			// adjust dialog size
			ViewGroup.LayoutParams lp = parentPanel.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

			final FrameLayout custom = (FrameLayout) window
					.findViewById(res.getIdentifier("custom", "id", "android"));

			final FrameLayout customPanel = (FrameLayout) window
					.findViewById(res.getIdentifier("customPanel", "id", "android"));
			contentPanel.setBackgroundDrawable(null);
			customPanel.setBackgroundDrawable(null);
			
			lp =  custom.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			
			final LinearLayout body = (LinearLayout) window
			.findViewById(res.getIdentifier("body", "id", "android"));
			// The cast requires body to sit in a FrameLayout; centring it there places the column
			// in the middle of the stretched panel.
			FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) body.getLayoutParams();
			rlp.gravity = Gravity.CENTER;
			body.setGravity(Gravity.CENTER);
			ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) body.getLayoutParams();
			// Converted from dp with the display density: at density 2.0, 162dp is 324 px.
			vlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162, metrics);
			
			TextView messageView = (TextView) body.findViewById(android.R.id.message);
			messageView.setTextColor(Color.WHITE);
			ViewGroup.MarginLayoutParams messageLayoutParams = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
			messageLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
			messageView.setGravity(Gravity.CENTER);
			
			// A vertical orientation stacks the spinner above the message instead of beside it.
			body.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar = (ProgressBar) body.findViewById(android.R.id.progress);
			LinearLayout.LayoutParams progressLayoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
			progressLayoutParams.gravity = Gravity.CENTER;
			progressLayoutParams.setMargins(0, 0, 0, 0);
			// Margin end is a relative margin that exists only from API 17, so it is cleared
			// separately there.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				progressLayoutParams.setMarginEnd(0);
			}
			setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_medium_talribex));
			

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error customing ProgressDialog", e);
		}
	}
}
