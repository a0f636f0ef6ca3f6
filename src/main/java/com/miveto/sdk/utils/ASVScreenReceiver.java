package com.miveto.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Keeps whether the screen is on, for the ad screens that pause and resume their video.
 * wasScreenOn is true until the screen goes off, and true again once it comes back on.
 */
public class ASVScreenReceiver extends BroadcastReceiver
{
	public static boolean wasScreenOn = true;

	public static IntentFilter filter()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			wasScreenOn = false;
		}
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
		{
			wasScreenOn = true;
		}
	}
}
