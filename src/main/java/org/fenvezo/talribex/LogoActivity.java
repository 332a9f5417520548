/*
 * Splash screen that shows the logo stretched over the whole window for 500 ms, then opens
 * MainActivity and finishes itself, so it leaves the back stack.
 */
package org.fenvezo.talribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logoImageView = new ImageView(this);
		logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_page));
		logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(logoImageView);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(LogoActivity.this, MainActivity.class);
				// If a MainActivity is already in the task, CLEAR_TOP removes the activities above
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 500);
	}
}
