/*
 * A CursorAdapter that inflates one layout resource per row and binds each row through a
 * ViewHolder created by reflection. newView inflates the layout, builds a holder of the configured
 * class through a (Context, View) constructor and stores it as the view's tag. bindView later
 * reads that tag and hands it the cursor, so every bound view must have come from newView. The
 * remaining fields hold paging, loader and request settings that callers set and read.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

import org.apache.commons.lang3.reflect.ConstructorUtils;

public class AbstractCursorAdapter extends CursorAdapter
	implements VolleyCursorClient
{

	/**
	 * Starts at 0, so the first nextPage returns 1. After resetPage the first nextPage returns 2.
	 */
	private int page;

	private String uri;

	/**
	 * Stays -1 until setLoaderId is called.
	 */
	private int mLoaderId = -1;

	private LayoutInflater mInflater;

	private int mResource;

	private Class<? extends ViewHolder> mViewHolderClass;

	private Uri mContentUri;

	private Request<?> request;

	private Type mType;

	public AbstractCursorAdapter(Context context, Cursor c, int resource,
			Class<? extends ViewHolder> viewHolderClazz)
	{
		super(context, c);
		mResource = resource;
		this.mViewHolderClass = viewHolderClazz;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// This is the holder stored as a tag by newView. A view with no such tag fails on the call
		// below.
		ViewHolder<Cursor> holder = (ViewHolder<Cursor>) view.getTag();
		holder.populateViews(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Inflated with no parent, so the layout params of the resource's root are not resolved
		// against the list.
		final View view = mInflater.inflate(mResource, null);
		ViewHolder<Cursor> holder = newViewHolder(context, view);
		view.setTag(holder);
		return view;
	}

	/**
	 * ViewHolder instances are created with the specified callback and view.
	 * 
	 * @param callback
	 * @param view
	 * @return new ViewHolderInstance
	 */
	protected ViewHolder<Cursor> newViewHolder(Context context, View view)
	{
		try
		{
			// The holder class needs a constructor whose parameters accept (Context, View).
			// Reflection failures, and exceptions thrown by that constructor, are rethrown as
			// RuntimeException.
			return ConstructorUtils.invokeConstructor(mViewHolderClass,
					context, view);
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e);
		}
	}

	public int getResource()
	{
		return mResource;
	}

	public void setResource(int newResource)
	{
		// A new resource or holder class affects only views created afterwards; views already
		// tagged keep their old holder.
		if (newResource != mResource)
		{
			this.mResource = newResource;
		}
	}

	public Class<? extends ViewHolder> getViewHolderClass()
	{
		return this.mViewHolderClass;
	}

	public void setViewHolderClass(Class<? extends ViewHolder> newViewHolderClazz)
	{
		if (newViewHolderClazz != this.mViewHolderClass)
		{
			this.mViewHolderClass = newViewHolderClazz;
		}
	}

	public Request<?> getRequest()
	{
		return this.request;
	}

	public void setRequest(Request request)
	{
		this.request = request;
	}

	public int getLoaderId()
	{
		return this.mLoaderId;
	}

	public void setLoaderId(int loaderId)
	{
		this.mLoaderId = loaderId;
	}

	public Type getType()
	{
		return mType;
	}

	public void setType(Type type)
	{
		mType = type;
	}

	public Uri getContentUri()
	{
		return mContentUri;
	}

	public void setContentUri(Uri contentUri)
	{
		this.mContentUri = contentUri;
	}

	public int getPage()
	{
		return page;
	}

	@Override
	public int nextPage()
	{
		return ++page;
	}

	public void resetPage()
	{
		page = 1;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

}
