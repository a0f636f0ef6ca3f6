// Stand-in for the Miveto ad server (the hosts of ASVConstant), for tests and tries only: a small
// HTTP server on 127.0.0.1. Point the JVM's http.proxyHost/http.proxyPort at it and the SDK's
// requests reach it under their own host names. It answers an ad request
// (/ads/mobile/<siteId>.mob?...) with an ad of the format it was made with, built from the
// request, or with "noAd" when it has none; it answers the tracking calls (/ads/event/...) with a
// tiny GIF. It keeps every request it got, in order.
package com.miveto.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MivetoAdServer implements Runnable
{
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 1, 0, ';' };

	/** Path and query of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final String mAdFormat;
	private ServerSocket mSocket;
	private int mAdCount;

	/** @param adFormat "display", "video", or null for a server with no ad */
	public MivetoAdServer(String adFormat)
	{
		mAdFormat = adFormat;
	}

	/** Starts on a free port of 127.0.0.1 and returns the port. */
	public int start() throws IOException
	{
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "MivetoAdServer");
		thread.setDaemon(true);
		thread.start();
		return mSocket.getLocalPort();
	}

	public void stop() throws IOException
	{
		mSocket.close();
	}

	public void run()
	{
		while (!mSocket.isClosed())
		{
			try (Socket client = mSocket.accept())
			{
				answer(client);
			}
			catch (Exception e)
			{
				// a closed server or a dropped client
			}
		}
	}

	private void answer(Socket client) throws IOException, JSONException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		String[] line = in.readLine().split(" ");
		String host = null;
		for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine())
		{
			if (header.toLowerCase().startsWith("host:"))
			{
				host = header.substring(5).trim();
			}
		}
		// Through a proxy the target is a full URL: drop its scheme and host.
		String target = line[1].startsWith("http://") ? line[1].substring(line[1].indexOf('/', 7)) : line[1];
		requests.add(target);
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String status = "200 OK";
		String type = "image/gif";
		byte[] body = GIF;
		if (path.startsWith("/ads/mobile/") && path.endsWith(".mob"))
		{
			String siteId = path.substring("/ads/mobile/".length(), path.length() - ".mob".length());
			body = answerAd(host, siteId, params(q < 0 ? "" : target.substring(q + 1))).getBytes("UTF-8");
			type = "application/json";
		}
		else if (!path.startsWith("/ads/event/"))
		{
			status = "404 Not Found";
			body = new byte[0];
		}
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	private synchronized String answerAd(String host, String siteId, Map<String, String> req) throws JSONException
	{
		JSONObject answer = new JSONObject();
		if (mAdFormat == null)
		{
			answer.put("response", false);
			answer.put("status", "noAd");
			answer.put("oasId", siteId);
			return answer.toString();
		}
		mAdCount++;
		answer.put("response", true);
		answer.put("status", "ok");
		answer.put("adFormat", mAdFormat);
		JSONObject ids = new JSONObject();
		ids.put("oasId", siteId + "-" + req.get("pos"));
		ids.put("creativeId", mAdFormat + "-" + req.get("act"));
		ids.put("asrId", "asr" + mAdCount);
		answer.put("ids", ids);
		String click = "http://" + host + "/ads/click/" + siteId;
		if ("display".equals(mAdFormat))
		{
			answer.put("sdkFrameStyle", "<html><head><script>function updateOrientation(o){}</script></head>"
					+ "<body style=\"margin:0;background:#000\"><!-- adResponse -->"
					+ "<button onclick=\"jsinterface.closeAd()\">Close</button></body></html>");
			answer.put("adResponse", "<a href=\"" + click + "\" style=\"display:block;background:#2060C0;color:#FFF\">"
					+ "Ad for " + siteId + ", " + req.get("width") + "x" + req.get("height") + "</a>");
			return answer.toString();
		}
		JSONObject video = new JSONObject();
		video.put("adTitle", "Ad for " + siteId);
		video.put("VideoWidth", req.get("width"));
		video.put("VideoHeight", req.get("height"));
		video.put("AndroidWiFiUrl", "http://" + host + "/ads/video/" + siteId + "-wifi.mp4");
		video.put("Android3GUrl", "http://" + host + "/ads/video/" + siteId + "-3g.mp4");
		video.put("VideoStartUrl", new JSONArray().put("http://" + host + "/ads/event/start.gif?asrId=asr" + mAdCount));
		video.put("TapToWebUrl", click);
		video.put("Skippable", "true");
		video.put("SkipCuePoint", "5");
		video.put("Text", "Ad ends in :[TimeRemaining] sec");
		video.put("FontColor", "#FFFFFF");
		video.put("FontSize", "14");
		video.put("BackgroundColor", "#000000");
		video.put("BackgroundOpacity", "112");
		ids.put("video", video);
		return answer.toString();
	}

	/** The request's parameters, as sent (the SDK escapes only its user agent). */
	private static Map<String, String> params(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
