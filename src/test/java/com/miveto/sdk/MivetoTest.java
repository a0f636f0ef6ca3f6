/*
 * Runs the ad SDK against a local `MivetoAdServer`. The server serves display or video ads, or
 * none, and records every request path. `showAd` starts the server, points the JVM's HTTP proxy
 * properties at its port, and asks the game to show an ad. It then returns the intent of whatever
 * screen the SDK started, or null. The proxy settings seen when the test instance was built are
 * restored in `tearDown`, and the server is stopped there. Tracking events are checked through
 * `tracked`, and fetch failures through the "libbtr" log.
 */
package com.miveto.sdk;

import static com.dalrilor.btr.BannerAdsTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.dalrilor.btr.BTRActivity;
import com.dalrilor.btr.BTRLib;
import com.dalrilor.btr.R;
import com.miveto.sdk.manager.ASVAdManager;
import com.miveto.sdk.utils.ASVConstant;
import com.miveto.sdk.utils.ASVJSONUtils;
import com.miveto.sdk.utils.ASVUtils;
import com.miveto.sdk.videoview.ASVCustomVideoView;
import com.miveto.sdk.videoview.ASVFSVideoView;
import com.miveto.sdk.webview.ASVCustomWebView;
import com.miveto.sdk.webview.ASVFSWebView;
import com.miveto.sdk.webview.ASVJSInterface;
import com.miveto.server.MivetoAdServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MivetoTest
{
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort" };
	/**
	 * Captured when the test instance is created, before `showAd` changes them. This means
	 * `tearDown` can put back the exact earlier values, or remove properties that were never set.
	 */
	private final String[] savedProxy = { System.getProperty(PROXY[0]), System.getProperty(PROXY[1]) };
	private MivetoAdServer server;
	private BTRActivity game;

	/** Shows a Miveto ad from the game, the ad server holding an ad of this format (null: none). */
	private Intent showAd(String format) throws Exception
	{
		server = new MivetoAdServer(format);
		System.setProperty(PROXY[0], "127.0.0.1");
		// `start()` returns the server's port, which becomes the proxy port.
		System.setProperty(PROXY[1], "" + server.start());
		game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		BTRLib.getInstance().showMivetoAds();
		return shadowOf(game).getNextStartedActivity();
	}

	@After
	public void tearDown() throws Exception
	{
		for (int i = 0; i < 2; i++)
			if (savedProxy[i] == null)
				System.clearProperty(PROXY[i]);
			else
				System.setProperty(PROXY[i], savedProxy[i]);
		if (server != null)
			server.stop();
	}

	private boolean tracked(String event)
	{
		// The trailing "&" stops an event code from matching a longer code that starts with it.
		// For example, event "1" cannot match "interactionEvent=10&".
		return server.requests.stream().anyMatch(r -> r.contains("interactionEvent=" + event + "&"));
	}

	private static boolean failedToReceive()
	{
		return ShadowLog.getLogsForTag("libbtr").stream().anyMatch(l -> l.msg.equals("Failed to fetch an miveto ad"));
	}

	@Test
	public void offlineTheHandlerHearsFailedToReceiveAd()
	{
		game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		// With no active network, the SDK must log the failure without contacting the server or
		// starting a screen.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BTRLib.getInstance().showMivetoAds();
		assertTrue(failedToReceive());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void noAdFailsAndIsTracked() throws Exception
	{
		assertNull(showAd(null));
		assertTrue(failedToReceive());
		assertTrue(tracked(ASVConstant.NOAD));
	}

	@Test
	public void displayAdLoadsIntoItsPageAndThePageClosesIt() throws Exception
	{
		Intent ad = showAd("display");
		assertEquals(ASVFSWebView.class.getName(), ad.getComponent().getClassName());
		assertEquals(ASVConstant.PRODURL, ad.getStringExtra("envURL"));
		// In the order ASVUtils.EventURLType reads them: asrId, creativeId, oasId, act, siteId.
		String[] event = ad.getStringArrayExtra("eventValue");
		assertEquals("YOUR_MIVETO_ACT", event[3]);
		assertEquals("YOUR_MIVETO_SITE_ID", event[4]);
		// A manager asked again after its ad opened fetches again
		ASVAdManager manager = new ASVAdManager(game.getApplicationContext(), game);
		// Each `init` call must start the web view screen again, even though an ad was already
		// opened.
		for (int i = 0; i < 2; i++)
		{
			manager.init("{\"siteId\":\"YOUR_MIVETO_SITE_ID\",\"act\":\"YOUR_MIVETO_ACT\"}");
			assertEquals(ASVFSWebView.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
		ASVFSWebView screen = Robolectric.buildActivity(ASVFSWebView.class, ad).setup().get();
		WebView page = all(screen.getWindow().getDecorView(), ASVCustomWebView.class).get(0);
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html, html.contains("Ad for YOUR_MIVETO_SITE_ID") && html.contains("jsinterface.closeAd()"));
		// The page's settings must have password saving turned off.
		assertFalse(page.getSettings().getSavePassword());
		assertTrue(tracked(ASVConstant.OPENAD));
		((ASVJSInterface) shadowOf(page).getJavascriptInterface("jsinterface")).closeAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(tracked(ASVConstant.CLOSEAD));
	}

	@Test
	public void videoAdPlaysAndItsControlsWork() throws Exception
	{
		Intent ad = showAd("video");
		assertEquals(ASVFSVideoView.class.getName(), ad.getComponent().getClassName());
		assertEquals("5", ad.getStringExtra("SkipCuePoint"));
		ASVFSVideoView screen = Robolectric.buildActivity(ASVFSVideoView.class, ad).setup().get();
		// Polls for up to about two seconds, idling the main looper each time, until the server
		// has seen the video-start event.
		for (int i = 0; i < 100 && !tracked(ASVConstant.VIDEO_START); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = screen.getWindow().getDecorView();
		ASVCustomVideoView video = all(root, ASVCustomVideoView.class).get(0);
		assertTrue(shadowOf(video).getVideoPath().endsWith(".mp4"));
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/ads/event/start.gif")));
		List<ImageButton> buttons = all(root, ImageButton.class);
		// While the video plays, the first button shows the disabled skip image. The test treats
		// that button as skip or close, the second as click-through and the third as hiding the
		// controls.
		assertEquals(R.drawable.skipdisabled, shadowOf(buttons.get(0).getBackground()).getCreatedFromResId());

		TableLayout bar = all(root, TableLayout.class).get(0);
		((View) video.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());
		buttons.get(2).performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());

		buttons.get(1).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/ads/click/YOUR_MIVETO_SITE_ID"));
		assertTrue(tracked(ASVConstant.CLICKEDAD));
		// Clicking through opens the browser but must not close the ad.
		assertFalse(tracked(ASVConstant.CLOSEAD));

		buttons.get(0).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(tracked(ASVConstant.CLOSEAD));
	}

	@Test
	public void videoAdPlaysOnWifiOnlyDevicesAndWithoutItsOptionalExtras() throws Exception
	{
		// Makes undecodable image data fail to decode, so the background image below really fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Intent ad = showAd("video");
		// Removing the mobile network info makes the SDK choose the video whose path ends in
		// "-wifi.mp4".
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ad.putExtra("BackgroundImageUrl", "http://media.example/ads/mobile/not-an-image.mob"); // answers JSON
		ad.removeExtra("VideoWidth");
		ad.removeExtra("VideoHeight");
		ad.removeExtra("BackgroundColor"); // its BackgroundOpacity stays
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the image task fails here, not on a lost thread
		ASVFSVideoView screen = Robolectric.buildActivity(ASVFSVideoView.class, ad).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		ASVCustomVideoView video = all(root, ASVCustomVideoView.class).get(0);
		assertTrue(shadowOf(video).getVideoPath().endsWith("-wifi.mp4"));

		// with no inline size, touches and the max button only show and hide the controls
		TableLayout bar = all(root, TableLayout.class).get(0);
		// Without an inline size, each touch toggles the bar: visible, then invisible, then
		// visible.
		for (int visibility : new int[] { View.VISIBLE, View.INVISIBLE, View.VISIBLE })
		{
			((View) video.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertEquals(visibility, bar.getVisibility());
		}
		all(root, ImageButton.class).get(2).performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void adTextRules()
	{
		// Every marker is replaced, and the value is inserted literally. "$1" and the backslash
		// stay as written and are not treated as group references.
		assertEquals("<p>$1 \\x</p><p>$1 \\x</p>", ASVUtils.placeAdResponseValue("<p><!-- adResponse --></p><p><!-- adResponse --></p>", "$1 \\x"));
		assertEquals("<p/>", ASVUtils.placeAdResponseValue("<p/>", "ad"));
		// '%' becomes "%25", so the existing "%23" turns into "%2523", while '#', the quote and
		// '?' are escaped in lowercase hex.
		assertEquals("%2523%23%27%3f", ASVUtils.parseHTML("%23#'?"));
		// The text is split around ":[TimeRemaining]", giving "Ends in " before the time and "
		// sec" after it.
		Map<String, String> duration = ASVUtils.getDurationString("Ends in :[TimeRemaining] sec");
		assertEquals("Ends in ", duration.get("beforeTime"));
		assertEquals(" sec", duration.get("afterTime"));
		duration = ASVUtils.getDurationString("Ends in sec");
		assertEquals("", duration.get("beforeTime"));
		assertEquals(" in sec", duration.get("afterTime"));
		assertEquals(1.5f, ASVUtils.getScale(800, 480), 1e-6);
		assertEquals(320f / 480, ASVUtils.getScale(320, 240), 1e-6);
	}

	@Test
	public void nestedJsonIsFlattened() throws Exception
	{
		// Nested objects are flattened into their leaf keys at any depth. Copying into a `TreeMap`
		// sorts those keys, so the expected string is stable.
		Map<String, String> map = ASVJSONUtils.getJsonValues("{\"a\":1,\"b\":{\"c\":\"x\",\"d\":{\"e\":true,\"f\":{\"g\":2}}}}");
		assertEquals("{a=1, c=x, e=true, g=2}", new java.util.TreeMap<String, String>(map).toString());
	}

	@Test
	public void eventUrlCarriesTheAdAndAnEscapedUserAgent()
	{
		Context context = RuntimeEnvironment.getApplication();
		String url = new ASVUtils().EventURLType("7", "host", context, new String[] { "asr", "cr", "oas", "act", "site" });
		// The query puts the ids in a different order from the input array: `oasId`, `creativeId`,
		// `siteId`, `act`, then `puid` and `asrId`, followed by a random "_r" value.
		assertTrue(url, url.startsWith("http://host/ads/event/track.gif?interactionEvent=7&oasId=oas&creativeId=cr&siteId=site&act=act&puid="
				+ ASVUtils.getUniqueDeviceID(context) + "&asrId=asr&_r="));
		// 11 is the length of "&userAgent=", so `agent` starts at the user agent's value.
		String agent = url.substring(url.indexOf("&userAgent=") + 11);
		// The user agent must have its slash escaped as "%2F" and contain no raw slash, space,
		// semicolon or comma. The client and version parameters follow it.
		assertTrue(agent, agent.endsWith("&client=androidsdk&version=1.4") && agent.matches("[^/ ;,]*%2F[^/ ;,]*"));
	}
}
