// Stand-in for the offer SDK's request and JSON helpers.
package com.jalvedex.oi;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class N
{
	/** A request of the offer service: its action and parameters. */
	public static JSONObject a(String action, Map params)
	{
		JSONObject request = new JSONObject(params);
		try
		{
			request.put("action", action);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		return request;
	}

	/** True if the response holds no error; otherwise shows the error under this title. */
	public static boolean a(Context context, JSONObject response, String title)
	{
		if (response != null && !response.has("error"))
			return true;
		L.a(context, android.R.drawable.ic_dialog_alert, title, response == null ? null : response.optString("error"));
		return false;
	}

	public static String a(JSONObject response, String key)
	{
		return response.optString(key, null);
	}

	/** The URL with the parameters added to its query, encoded if asked, replacing its query if asked. */
	public static String a(String url, Map params, boolean encode, boolean replace)
	{
		StringBuilder sb = new StringBuilder(replace && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url);
		char sep = sb.indexOf("?") >= 0 ? '&' : '?';
		for (Object key : params.keySet())
		{
			String value = String.valueOf(params.get(key));
			sb.append(sep).append(key).append('=').append(encode ? Uri.encode(value) : value);
			sep = '&';
		}
		return sb.toString();
	}
}
