// Stand-in for the Apsalar analytics SDK: while a session is open it keeps the events it gets, each
// as "name" or "name {key=value, ...}", in the order they came; outside one it logs and drops them.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Apsalar
{
	public static final List<String> events = new ArrayList<String>();
	private static boolean session;

	public static synchronized void startSession(Context context, String apiKey, String secret)
	{
		session = true;
	}

	public static synchronized void endSession()
	{
		session = false;
	}

	public static void event(String name)
	{
		keep(name, new LinkedHashMap<String, String>());
	}

	public static void event(String name, String key, String value)
	{
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put(key, value);
		keep(name, args);
	}

	public static void event(String name, String key1, String value1, String key2, String value2)
	{
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put(key1, value1);
		args.put(key2, value2);
		keep(name, args);
	}

	private static synchronized void keep(String name, Map<String, String> args)
	{
		if (name == null || name.length() == 0)
		{
			throw new IllegalArgumentException("an event needs a name");
		}
		String event = args.isEmpty() ? name : name + " " + args;
		if (!session)
		{
			Log.w("Apsalar", "no session open, event dropped: " + event);
			return;
		}
		events.add(event);
	}
}
