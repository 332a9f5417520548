package com.android.volley.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class CursorLoader extends android.support.v4.content.CursorLoader
{

	private static final String TAG = CursorLoader.class.getSimpleName();

	ProviderCriteria criteria;

	public CursorLoader(Context context, Uri uri, ProviderCriteria criteria)
	{
		super(context, uri,
				null,
				criteria == null ? null : criteria.getWhereClause(),
				criteria == null ? null : criteria.getWhereParams(),
				criteria == null ? null : criteria.getOrderClause());
		this.criteria = criteria;
	}

	@Override
	public Cursor loadInBackground()
	{
		while (true)
		{
			String clauses = clauses();
			setSelection(criteria == null ? null : criteria.getWhereClause());
			setSelectionArgs(criteria == null ? null : criteria.getWhereParams());
			setSortOrder(criteria == null ? null : criteria.getOrderClause());
			Cursor cursor = super.loadInBackground();
			// A response may narrow the criteria while this query runs, and the change notice of
			// its rows may come before the cursor listens: then the query runs again.
			if (TextUtils.equals(clauses, clauses()))
			{
				return cursor;
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public void onCanceled(Cursor cursor)
	{
		super.onCanceled(cursor);
		// A restart that cancels this loader after its query ended, while the cursor is still on
		// its way to the main thread, has nothing left to cancel: the loader queued behind this one
		// starts only when this cancellation is delivered.
		deliverCancellation();
	}

	private String clauses()
	{
		return criteria == null ? null : criteria.getWhereClause() + " ORDER BY " + criteria.getOrderClause();
	}

	public <T> ProviderCriteria setInList(String columnName,
			List<IDatabaseEntity> objectList, boolean append)
	{
		return criteria == null ? null : criteria.setInList(columnName,
				objectList, append);
	}

	public <T> ProviderCriteria setInList(String columnName, boolean append,
			T... objects)
	{
		return criteria == null ? null : criteria.setInList(columnName,
				append, objects);
	}

	public ProviderCriteria setLt(String columnName,
			int value, boolean equalsOrLessThan)
	{
		return criteria == null ? null : criteria.setLt(columnName,
				value, equalsOrLessThan);
	}

	public ProviderCriteria setGt(String columnName, int value,
			boolean equalsOrGreaterThan)
	{
		return criteria == null ? null : criteria.setGt(columnName,
				value, equalsOrGreaterThan);
	}

	public ProviderCriteria setLt(String columnName, long value,
			boolean equalsOrLessThan)
	{
		return criteria == null ? null : criteria.setLt(columnName,
				value, equalsOrLessThan);
	}

	public ProviderCriteria setGt(String columnName,
			long value, boolean equalsOrGreaterThan)
	{
		return criteria == null ? null : criteria.setGt(columnName,
				value, equalsOrGreaterThan);
	}

	public ProviderCriteria setSortOrder(String columnName,
			List<IDatabaseEntity> objectList, boolean append)
	{
		return criteria == null ? null : criteria.setSortOrder(columnName,
				objectList, append);
	}

	public ProviderCriteria addCustomSortOrder(String customOrder)
	{
		return criteria == null ? null : criteria.addCustomSortOrder(customOrder);
	}

	public ProviderCriteria getCriteria()
	{
		return criteria;
	}

	public void ensureCriteria()
	{
		if (criteria == null)
		{
			criteria = new ProviderCriteria();
		}
	}

}
