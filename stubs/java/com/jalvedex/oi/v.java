// Stand-in for the offer SDK's string helpers.
package com.jalvedex.oi;

public class v
{
	public static boolean e(String s)
	{
		return s == null || s.length() == 0;
	}

	public static String format(String format, Object[] args)
	{
		return String.format(format, args);
	}
}
