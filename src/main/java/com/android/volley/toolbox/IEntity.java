/*
 * A contract for objects that expose a numeric id as a long.
 */
package com.android.volley.toolbox;

public interface IEntity
{

	public long getId();

}
