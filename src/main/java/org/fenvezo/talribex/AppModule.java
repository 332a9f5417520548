/*
 * Guice module that supplies app-wide singletons: a Picasso whose image hunters are all
 * OfferingBitmapHunter, a DownloadManager that already listens for completed downloads, a Gson
 * with custom Date and Buddha handling, and a Toast anchored near the top. Each provider is
 * @Singleton, so the injector calls it once and every injection point gets the same instance.
 * Users of the Toast therefore share one view and set its text before each show.
 * OfferingBitmapHunter pairs each offering image with a JSON template for its good type, which
 * decides whether the image is mirrored and where it is placed.
 */
package org.fenvezo.talribex;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.jallemex.providers.DownloadManager;
import com.squareup.picasso.Action;
import com.squareup.picasso.BitmapHunter;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Dispatcher;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkBitmapHunter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.Stats;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.talribex.database.Buddha;
import org.talribex.database.Offering;
import org.talribex.util.DateFormatter;
import org.talribex.util.GsonUtils;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.renderable.renderable.MirroredBitmapDrawable;
import org.fenvezo.talribex.renderable.renderable.PositionBitmapConfiguration;
import org.fenvezo.talribex.renderable.renderable.PositionBitmapDrawable;

public class AppModule extends AbstractModule {

	@Override
	protected void configure() {
	}
	
	/**
	 * The provider always returns an OfferingBitmapHunter, so every image this Picasso loads goes
	 * through OfferingBitmapHunter.decode, and each request's tag must be an Offering.
	 */
	@Provides @Singleton
	Picasso providePicasso(Application application) {
		return new Picasso.Builder(application)
				.bitmapHunterProvider(new Picasso.BitmapHunterProvider() {

					@Override
					public BitmapHunter getBitmapHunter(Context context,
							Picasso picasso, Dispatcher dispatcher,
							Cache cache, Stats stats, Action action, Downloader downloader) {
						return new OfferingBitmapHunter(context, picasso, dispatcher, cache, stats, action, downloader);
					}})
				.build();
	}

	@Provides @Singleton
	DownloadManager provideDownloadManager(Context context) {
		// Listening starts here, and only once, because the singleton scope builds this manager
		// once per injector.
		DownloadManager downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
		downloadManager.startListeningActionDownloadComplete(context);
		return downloadManager;
	}

	@Provides
	@Singleton
	Gson provideGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateFormatter());
		builder.registerTypeAdapter(Buddha.class, new Buddha.BuddhaDeserializer());
		builder.registerTypeAdapter(Buddha.class, new Buddha.BuddhaSerializer());
		// Maps camelCase fields to snake_case JSON keys, so a field goodTypeId reads the key
		// good_type_id.
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		// Null fields are written as JSON null rather than left out.
		builder.serializeNulls();
		return builder.create();
	}
	
	@Provides @Singleton
	Toast provideToast(Application application, DisplayMetrics metrics) {
		Toast result = new Toast(application);
		// The layout must hold a TextView with id android.R.id.message, because Toast.setText
		// looks up that id; ConnectivityReceiver changes the message this way.
		View v = ((LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification, null);
		TextView tv = (TextView) v.findViewById(android.R.id.message);
		ViewGroup.LayoutParams vlp = tv.getLayoutParams();
		// The width is the screen width less 10dp on each side: at density 3 on a screen 1080 px
		// wide, 10dp is 30 px, so the width is 1080 - 60 = 1020 px.
		vlp.width = metrics.widthPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics) * 2;
		tv.setText("");
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		// Placed 56dp below the top edge, which is 168 px at density 3.
		result.setGravity(Gravity.TOP, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, metrics));
		return result;
	}
	
	public static class OfferingBitmapHunter extends NetworkBitmapHunter {
		private Resources mResources;
		
		public OfferingBitmapHunter(Context context, Picasso picasso,
				Dispatcher dispatcher, Cache cache, Stats stats, Action action,
				Downloader downloader) {
			super(context, picasso, dispatcher, cache, stats, action, downloader);
			mResources = context.getResources();
		}

		/**
		 * Fetches the template for the offering's good type, passing the cache-only flag through:
		 * good type 7 gives /assets/good/7-template.json, resolved by UrlUtils. Returns null when
		 * the response has no stream.
		 */
		@Override
		public BitmapDrawable decode(Request data) throws IOException {
			Offering offering = (Offering) data.tag;
			Downloader.Response response = downloader.load(Uri.parse(UrlUtils.getResourceUrl(String.format("/assets/good/%d-template.json", offering.getGood_type_id()))), loadFromLocalCacheOnly);
			InputStream is = response.getInputStream();
			if (is == null) {
				return null;
			}
			try {
				String myString = IOUtils.toString(is, "UTF-8");
				PositionBitmapConfiguration positionBitmapConfiguration = GsonUtils.fromJson(myString, PositionBitmapConfiguration.class);
				BitmapDrawable drawable;
				// The image itself comes from the superclass decode of the same request.
				Bitmap decode = super.decode(data).getBitmap();
				// Marks the bitmap as 240 dpi, so setTargetDensity scales it. On a 480 dpi screen it
				// draws at 2x.
				decode.setDensity(DisplayMetrics.DENSITY_HIGH);
				if (positionBitmapConfiguration.isMirrored()) {
					drawable = new MirroredBitmapDrawable(mResources, decode, positionBitmapConfiguration.getPositionBitmapState());
					drawable.setTargetDensity(mResources.getDisplayMetrics());
				} else {
					drawable = new PositionBitmapDrawable(mResources, decode, positionBitmapConfiguration.getPositionBitmapState());
					drawable.setTargetDensity(mResources.getDisplayMetrics());
				}
				return drawable;
			} finally {
				// Closing in finally releases the template stream even when parsing or decoding
				// throws.
				IOUtils.closeQuietly(is);
			}
		}
	}
}
