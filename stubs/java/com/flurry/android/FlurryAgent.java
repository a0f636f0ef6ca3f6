/**
 * Stand-in for the Flurry agent: opens and ends analytics sessions, logs events, and gives the
 * AppCircle offer service.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final AppCircle appCircle = new AppCircle();
	private static int openSessions;

	private FlurryAgent()
	{
	}

	public static AppCircle getAppCircle()
	{
		return appCircle;
	}

	public static void onStartSession(Context context, String apiKey)
	{
		++openSessions;
		Log.d("flurry", "session started, open: " + openSessions);
	}

	public static void onEndSession(Context context)
	{
		--openSessions;
		Log.d("flurry", "session ended, open: " + openSessions);
	}

	public static void logEvent(String event, Map<String, String> params)
	{
		Log.d("flurry", "event " + event + " " + params);
	}
}
