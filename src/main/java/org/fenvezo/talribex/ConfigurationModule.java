/*
 * Supplies one shared DisplayMetrics, filled once from the default display when first injected;
 * AppModule uses it to size and place its Toast.
 */
package org.fenvezo.talribex;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

public class ConfigurationModule extends AbstractModule {

	@Override
	protected void configure() {
	}

	@Provides @Singleton
	DisplayMetrics provideDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
