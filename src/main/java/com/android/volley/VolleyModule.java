/*
 * Guice bindings for Volley objects. ImageLoader and Volley get one instance per RoboGuice
 * context, built from the activity or the context. RequestQueue is a single instance for the whole
 * app, built from the Application. configure is empty, so the @Provides methods supply every
 * binding.
 */
package com.android.volley;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.Volley;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import roboguice.inject.ContextSingleton;

public class VolleyModule extends AbstractModule
{
  protected void configure()
  {
  }

  @Provides
  @ContextSingleton
  ImageLoader provideImageLoader(FragmentActivity activity)
  {
    return new ImageLoader(activity);
  }

  @Provides
  @ContextSingleton
  Volley provideVolley(Context context)
  {
    return new Volley(context);
  }

  @Provides
  @Singleton
  RequestQueue provideRequestQueue(Application application)
  {
    return Volley.newRequestQueue(application);
  }
}
