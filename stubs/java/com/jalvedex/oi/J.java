// Stand-in for the offer SDK's request runner and, in place of the offer service, its offers.
package com.jalvedex.oi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class J
{
	private static final J runner = new J();
	private final Map<String, z> offers = new HashMap<String, z>();

	public static J z()
	{
		return runner;
	}

	public synchronized void add(z offer)
	{
		offers.put(offer.bi, offer);
	}

	/** Runs the request in the background; the answer reaches the callback. */
	public void a(q.a callback, JSONObject request)
	{
		new Thread(new q(request, callback)).start();
	}

	/** The service's answer: an accepted offer's URL, or an error. */
	synchronized JSONObject answer(JSONObject request)
	{
		JSONObject response = new JSONObject();
		try
		{
			String action = request.optString("action");
			if ("sr_accept".equals(action))
				response.put("url", request.getString("sr_url"));
			else if ("accept_encrypted".equals(action) && offers.containsKey(request.optString("offer_key")))
				response.put("url", offers.get(request.optString("offer_key")).url);
			else
				response.put("error", "Unknown offer");
		}
		catch (JSONException e)
		{
			return null;
		}
		return response;
	}
}
