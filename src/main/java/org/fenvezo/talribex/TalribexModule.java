/*
 * Root Guice module: binds the activity supertypes per context and installs the Volley, AppModule
 * and ConfigurationModule bindings. It also provides per-activity UI pieces: the action bar, the
 * drawer toggle and back buttons, and the phone number. @ContextSingleton providers run once per
 * context, so each activity gets its own instance. The menu drawer button is unscoped and is built
 * anew at every injection.
 */
package org.fenvezo.talribex;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.VolleyModule;
import com.github.rtyley.android.sherlock.android.accounts.SherlockAccountAuthenticatorFragmentActivity;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;

import net.simonvt.menudrawer.MenuDrawer;

import org.talribex.util.disk.MyActionBarUtil;
import org.fenvezo.talribex.shop.MyVolleyModule;

import roboguice.inject.ContextSingleton;
import roboguice.inject.NullProvider;

public class TalribexModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(FragmentActivity.class).toProvider(Key.get(new TypeLiteral<NullProvider<FragmentActivity>>() {}))
				.in(ContextSingleton.class);
		bind(SherlockFragmentActivity.class).toProvider(Key.get(new TypeLiteral<NullProvider<SherlockFragmentActivity>>() {}))
				.in(ContextSingleton.class);
		bind(SherlockAccountAuthenticatorFragmentActivity.class).toProvider(Key.get(new TypeLiteral<NullProvider<SherlockAccountAuthenticatorFragmentActivity>>() {}))
				.in(ContextSingleton.class);
		// AppModule's Toast provider needs the DisplayMetrics that ConfigurationModule supplies,
		// so both are installed here.
		install(new VolleyModule());
		install(new MyVolleyModule());
		install(new AppModule());
		install(new ConfigurationModule());
	}

	@Provides @Named("phoneNumber") @ContextSingleton String providePhoneNumber(TelephonyManager telephonyManager) {
		// A null or empty number becomes "", so the named string is never null.
		String phoneNumber = telephonyManager.getLine1Number();
		if (TextUtils.isEmpty(phoneNumber))
			phoneNumber = "";
		return phoneNumber;
	}
	
	@Provides @ContextSingleton
	ActionBar provideActionBar(SherlockFragmentActivity sherlockFragmentActivity) {
		// The injected context must be a SherlockFragmentActivity; its action bar is fetched once
		// per context.
		return sherlockFragmentActivity.getSupportActionBar();
	}
	
	@Provides @Named("menuDrawerImageButton")
	ImageButton menuDrawerImageButton(final Activity activity) {
		// Unscoped, so each injection builds a new button tied to that activity.
		ImageButton menuDrawerImageButton = new ImageButton(activity);
		menuDrawerImageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		menuDrawerImageButton.setImageResource(R.drawable.ic_menu_toggle);
		menuDrawerImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawer is looked up at click time, so the activity's layout must contain
				// R.id.md__drawer.
				MenuDrawer menuDrawer = (MenuDrawer)activity.findViewById(R.id.md__drawer);
				menuDrawer.toggleMenu();
			}
		});
		return menuDrawerImageButton;
	}
	
	@Provides @Named("backImageButton") @ContextSingleton
	ImageButton backImageButton(final Activity activity) {
		ImageButton backImageButton = new ImageButton(activity);
		backImageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		backImageButton.setImageResource(R.drawable.arrow_left);
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the activity's own back handling, so the button acts like the
				// system back key.
				activity.onBackPressed();
			}
		});
		return backImageButton;
	}
	
	@Provides @ContextSingleton
	MyActionBarUtil myActionBarUtil(Activity activity) {
		return new MyActionBarUtil(activity);
	}
}
