// Stand-in for the offer SDK's debug log.
package com.jalvedex.oi;

import android.util.Log;

public class d
{
	public static void a(Throwable error, String format, Object[] args)
	{
		Log.d("libbtr", String.format(format, args), error);
	}
}
