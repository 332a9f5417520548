/*
 * A Volley request that parses the response body with Gson into an IResponse of the given type,
 * can write the data to a content provider, and reports each outcome to MobclickAgent.
 * parseNetworkResponse does the decoding and, when persist(true) is set, runs the before-insert
 * callback and the insert. deliverResponse and deliverError then log an event whose id comes from
 * setEventId or the URL path and whose attributes come from the URL. Each constructor has
 * RoboGuice inject gson, the toast and the resources, and the later steps rely on these.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.CustomVolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

import roboguice.RoboGuice;

public class GsonObjectRequest<T> extends JsonRequest<IResponse<T>>
{
	/**
	 * Used when no type is given, so the data field is parsed with Object as its type.
	 */
	private static final Type TYPE_DEFAULT = new TypeToken<GsonResponse<Object>>()
	{
	}.getType();

	private static final String TAG = GsonObjectRequest.class.getSimpleName();

	@Inject
	private Gson gson;

	private final Type mTypeOfT;

	@Inject
	private Toast mToast;

	@Inject
	private Resources mResources;

	private final Context mContext;

	/**
	 * False by default; only persist(true) makes parseNetworkResponse write the parsed data.
	 */
	private boolean persistent;

	private InsertToContentProviderCallback<T> mInsertToContentProviderCallback;

	public GsonObjectRequest(Context context, int method, String url,
			String requestBody, Type typeOfT,
			Request.StartListener<IResponse<T>> startListener,
			Request.FinishListener<IResponse<T>> finishListener,
			Response.ErrorListener<IResponse<T>> errorListener,
			Response.Listener<IResponse<T>> listener)
	{
		super(method,
				url,
				startListener,
				finishListener,
				errorListener,
				requestBody,
				listener);
		mContext = context;
		RoboGuice.injectMembers(context, this);
		if (typeOfT == null)
		{
			mTypeOfT = TYPE_DEFAULT;
		}
		else
		{
			mTypeOfT = typeOfT;
		}
	}

	public GsonObjectRequest(Context context, int method, String url,
			String requestBody, Type typeOfT,
			RequestListener<IResponse<T>> listener)
	{
		super(method,
				url,
				requestBody,
				listener);
		mContext = context;
		RoboGuice.injectMembers(context, this);
		if (typeOfT == null)
		{
			mTypeOfT = TYPE_DEFAULT;
		}
		else
		{
			mTypeOfT = typeOfT;
		}
	}

	public GsonObjectRequest<T> persist(boolean persist)
	{
		this.persistent = persist;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<IResponse<T>> parseNetworkResponse(
			NetworkResponse response)
	{
		try
		{
			// The bytes are decoded with the charset that HttpHeaderParser derives from the
			// response headers.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			IResponse<T> entity = gson.fromJson(json, mTypeOfT);
			T api = entity.getData();

			// With persist set and a null data field, the single-entity branch is taken and its
			// insert call throws; the catch below turns that into an error response.
			if (persistent)
			{
				// insertToDatabase; a cancelled request leaves the loader's criteria alone
				if (mInsertToContentProviderCallback != null && !isCanceled())
				{
					mInsertToContentProviderCallback.onBeforeInsert(this, api);
				}
				// A non-empty list is inserted with one static call, found by reflection on the
				// first element's class, named bulkInsertToContentProvider and passed the context
				// and the whole list. An empty list inserts nothing. Any other value must be an
				// IDatabaseEntity or the cast throws.
				if (api instanceof List)
				{
					final List apiList = (List) api;
					final int size = apiList.size();
					if (size > 0)
					{
						MethodUtils.invokeStaticMethod(
								apiList.get(0).getClass(),
								"bulkInsertToContentProvider",
								mContext, api);
					}
				}
				else
				{
					IDatabaseEntity item = (IDatabaseEntity) api;
					item.insertToContentProvider(mContext);
				}
			}
			// The whole IResponse is delivered, not just its data, together with cache headers
			// parsed from the response.
			return Response.success(
					entity, HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (Exception e)
		{
			// Any failure in decoding, the callback or the insert, reflection errors included,
			// becomes an error response, so deliverError runs instead of deliverResponse.
			return Response.error(new VolleyError(e));
		}
	}

	@SuppressWarnings("rawtypes")
	public GsonObjectRequest<T> setInsertToContentProviderCallback(
			InsertToContentProviderCallback insertToContentProviderCallback)
	{
		mInsertToContentProviderCallback = insertToContentProviderCallback;
		return this;
	}

	@Override
	protected void deliverResponse(IResponse<T> response)
	{
		super.deliverResponse(response);
		// Analytics run after the listener and use the server's own ok flag, so a reply that
		// parsed but carries a failing status is logged as a failure.
		analytics(response.isOk());
	}

	void analytics(boolean status)
	{
		Map<String, String> map_ekv = new HashMap<String, String>();
		if (status)
		{
			map_ekv.put("status", "");
		} else
		{
			map_ekv.put("status", "");
		}

		String page = getPage();
		if (!TextUtils.isEmpty(page))
		{
			map_ekv.put("page", page);
		}

		// For the two list URLs, the single character right after the prefix becomes the type; for
		// example, .../online_buddha/get_book_list_by_type/3 gives type "3".
		String urlType = "/online_buddha/get_book_list_by_type/";
		int position = getUrl().indexOf(urlType);
		if (position > 0)
		{
			position += urlType.length();
			String type = getUrl().substring(position, position + 1);
			map_ekv.put("type", type);
		}

		urlType = "/online_buddha/get_good_list_by_type/";
		position = getUrl().indexOf(urlType);
		if (position > 0)
		{
			position += urlType.length();
			String type = getUrl().substring(position, position + 1);
			map_ekv.put("type", type);
		}

		// For these two paths the type comes from a query parameter instead (monk_id or type), and
		// only when that value is non-empty.
		urlType = "/book/get_book_list";
		position = getUrl().indexOf(urlType);
		if (position > 0)
		{
			Uri uri = Uri.parse(getUrl());
			String type = uri.getQueryParameter("monk_id");
			if (!TextUtils.isEmpty(type))
			{
				map_ekv.put("type", type);
			}
		}

		urlType = "/users/share";
		position = getUrl().indexOf(urlType);
		if (position > 0)
		{
			Uri uri = Uri.parse(getUrl());
			String type = uri.getQueryParameter("type");
			if (!TextUtils.isEmpty(type))
			{
				map_ekv.put("type", type);
			}
		}

		Uri uri = Uri.parse(getUrl());
		// Each name collected by getQueryParamNames is looked up as a query parameter. It is
		// added, URL-decoded, only when the lookup returns a non-empty value.
		ArrayList<String> names = getQueryParamNames(getUrl());
		if (names != null)
		{
			for (String name : names)
			{
				String value = uri.getQueryParameter(name);
				if (!TextUtils.isEmpty(value))
				{
					map_ekv.put(name, URLDecoder.decode(value));
				}
			}
		}
		MobclickAgent.onEvent(mContext, getEventId(), map_ekv);
	}

	@Override
	public void deliverError(VolleyError error)
	{
		super.deliverError(error);
		// CustomVolleyError extends AuthFailureError, so it must be tested first to show its own
		// message instead of the auth text. Errors of other types show no toast but are still
		// logged below.
		if (error instanceof NoConnectionError)
		{
			mToast.setText(mResources.getIdentifier(
					"httpErrorConnect", "string", "android"));
			mToast.show();
		}
		else if (error instanceof ServerError)
		{
			mToast.setText(mResources
					.getIdentifier("httpErrorIO", "string", "android"));
			mToast.show();
		}
		else if (error instanceof CustomVolleyError)
		{
			mToast.setText(error.getMessage());
			mToast.show();
		}
		else if (error instanceof AuthFailureError)
		{
			mToast.setText(mResources.getIdentifier(
					"httpErrorAuth", "string", "android"));
			mToast.show();
		}
		// Every error is logged as a failure, including parse errors produced in
		// parseNetworkResponse.
		analytics(false);
	}

	private String mEventId;

	public void setEventId(String eventId)
	{
		mEventId = eventId;
	}

	public String getEventId()
	{
		String eventId;
		if (mEventId != null)
		{
			// A set id loses its first character and has its slashes turned into dashes; for
			// example, "/book/list" becomes "book-list".
			eventId = mEventId.substring(1).replaceAll("/", "-");
		}
		else
		{
			// Otherwise the first eight characters, the length of /api/v1/, are cut from the URL
			// path whatever they are; for example, /api/v1/users/share gives users-share. A
			// shorter path throws.
			Uri uri = Uri.parse(getUrl());
			eventId = uri.getPath()
					.substring("/api/v1/".length())
					.replaceAll("/", "-");
		}
		return eventId;
	}

	public String getPage()
	{
		Uri uri = Uri.parse(getUrl());
		return uri.getQueryParameter("page");
	}

	/**
	 * Collects the text in front of each '=' of the url, starting at the
	 * beginning or at an '&'.
	 * 
	 * @param url
	 * @return the collected names, or null if the url has no '='
	 */
	ArrayList<String> getQueryParamNames(String url)
	{
		ArrayList<String> result = new ArrayList<String>();
		int index = 0;
		// Every name after the first begins at the '&' found after the previous '='. Collection
		// stops when no '&' follows the latest '=', or when no '=' follows the latest '&'.
		int temp = url.indexOf("=");
		if (temp != -1)
		{
			while (temp != -1)
			{
				String queryName = url.substring(index, temp);
				result.add(queryName);
				index = url.indexOf("&", temp);
				if (index == -1)
				{
					return result;
				}
				temp = url.indexOf("=", index);
			}
			return result;
		}
		else
		{
			return null;
		}
	}

	public interface InsertToContentProviderCallback<T>
	{
		public void onBeforeInsert(GsonObjectRequest<T> request, T result);
	}

}
