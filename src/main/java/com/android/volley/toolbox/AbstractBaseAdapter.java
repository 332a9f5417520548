/*
 * Feeds a list view from its own copy of a list. getView inflates a row only when no recycled view
 * comes in; it then builds the row's holder by reflection and keeps it as the view's tag, so a
 * recycled row reuses its holder and only populateViews runs again. addAll and setData change the
 * list and notify the view. The request field is only stored for callers.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Request;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.reflect.ConstructorUtils;

/**
 * List-backed counterpart of AbstractCursorAdapter: each row is inflated from the resource and
 * bound to its item through a ViewHolder made with (Context, View).
 */
public class AbstractBaseAdapter extends BaseAdapter
{

	private final Context mContext;

	private final LayoutInflater mInflater;

	/**
	 * Filled by copying the caller's lists, so later changes to those lists don't show until
	 * addAll or setData is called.
	 */
	private final List mData = new ArrayList();

	private final int mResource;

	private final Class<? extends ViewHolder> mViewHolderClass;

	private Request<?> request;

	public AbstractBaseAdapter(Context context, List data, int resource,
			Class<? extends ViewHolder> viewHolderClazz)
	{
		mContext = context;
		mResource = resource;
		mViewHolderClass = viewHolderClazz;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (data != null)
		{
			mData.addAll(data);
		}
	}

	@SuppressWarnings("unchecked")
	public void addAll(List data)
	{
		if (data != null)
		{
			mData.addAll(data);
		}
		// Runs even when data is null, so setData(null) empties the list and redraws it.
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void setData(List data)
	{
		mData.clear();
		addAll(data);
	}

	public Request<?> getRequest()
	{
		return request;
	}

	public void setRequest(Request request)
	{
		this.request = request;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		Object item = mData.get(position);
		// Entities give their own id; any other item falls back to its position, which changes
		// when rows are added before it.
		return item instanceof IEntity ? ((IEntity) item).getId() : position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = mInflater.inflate(mResource, parent, false);
			try
			{
				// The holder class needs a constructor that accepts these (Context, View)
				// arguments; a missing or failing one surfaces as a RuntimeException from getView.
				view.setTag(ConstructorUtils.invokeConstructor(mViewHolderClass, mContext, view));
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
		((ViewHolder<Object>) view.getTag()).populateViews(mData.get(position));
		return view;
	}

}
