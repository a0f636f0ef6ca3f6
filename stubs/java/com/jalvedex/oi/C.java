// Stand-in for the offer SDK's event log.
package com.jalvedex.oi;

import java.util.ArrayList;
import java.util.List;

public class C
{
	public static final List<String> events = new ArrayList<String>();

	public static void a(String event)
	{
		events.add(event);
	}

	public static void a(String event, String key, String value, int count)
	{
		events.add(event + " " + key + "=" + value + " " + count);
	}
}
