// Stand-in for the offer SDK's request task; its result goes to a q.a on the main thread.
package com.jalvedex.oi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class q implements Runnable
{
	public interface a
	{
		void a(q task, Object result);
	}

	private final JSONObject request;
	private final a callback;

	q(JSONObject request, a callback)
	{
		this.request = request;
		this.callback = callback;
	}

	public void run()
	{
		final JSONObject response = J.z().answer(request);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.a(q.this, response);
			}
		});
	}
}
