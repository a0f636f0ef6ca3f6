// Stand-in for the offer SDK's state: its context once started, and the screens to refresh.
package com.jalvedex.oi;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class B
{
	/** Set once the SDK is started. */
	public static Context bo;
	public static final Set<Integer> stale = new HashSet<Integer>();

	/** Marks the SDK screen with this id to reload its offers. */
	public static void d(int screenId)
	{
		stale.add(screenId);
	}
}
