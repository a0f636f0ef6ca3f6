/*
 * Robolectric tests of the game screen's banner area. Each test finds the AdWhirlLayout in the
 * activity's view tree and calls BTRLib's ad methods. It then runs queued main-looper work before
 * checking which ad view fills the area and which network nextRation names next. The Apsalar test
 * checks three things: events are recorded in Apsalar.events, an exception from Apsalar only
 * becomes a libbtr log line, and events sent after the screen stops are dropped.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.apsalar.sdk.Apsalar;
import com.greystripe.android.sdk.BannerView;
import com.inneractive.api.ads.InneractiveAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest
{
	private ActivityController<BTRActivity> controller;
	private BTRActivity game;
	private AdWhirlLayout area;
	private BTRLib lib;

	/** Every view of the given class under root, in tree order. */
	public static <T> List<T> all(View root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// The root is checked before its children, so matches come out in depth-first, pre-order
		// order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(BTRActivity.class).setup();
		game = controller.get();
		// The first AdWhirlLayout under the decor view is the ad area. get(0) throws if there is
		// none.
		area = all(game.getWindow().getDecorView(), AdWhirlLayout.class).get(0);
		lib = BTRLib.getInstance();
	}

	private void idle()
	{
		// Runs every task waiting on the paused main looper, so any work the ad calls posted there
		// has run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showAdsFillsTheAreaThroughInnerActive()
	{
		lib.showAds(true);
		idle();
		assertEquals(View.VISIBLE, area.getVisibility());
		assertTrue(area.getChildAt(0) instanceof InneractiveAdView);
		assertEquals(View.VISIBLE, area.getChildAt(0).getVisibility());
	}

	@Test
	public void showGreystripeAdsFillsTheArea()
	{
		assertTrue(lib.showGreystripeAds());
		idle();
		assertTrue(area.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void failedAdsRollOverAndARoundStartsAgain()
	{
		// With no active network the InnerActive attempt must add no view and move the rotation on
		// to Greystripe.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lib.showAds(true);
		idle();
		assertEquals(0, area.getChildCount());
		assertEquals("Greystripe", area.nextRation);
		// When Greystripe also fails, nextRation must become null. The following showGreystripeAds
		// call must then name Greystripe again.
		lib.showGreystripeAds();
		idle();
		assertNull(area.nextRation);
		lib.showGreystripeAds();
		idle();
		assertEquals("Greystripe", area.nextRation);
	}

	@Test
	public void apsalarEventsReachTheGameScreensSessionAndItsFailuresAreOnlyLogged()
	{
		// Apsalar.events is static, so it is cleared to keep events from earlier tests out of the
		// counts.
		Apsalar.events.clear();
		lib.apsalarEvent("start");
		lib.apsalarEvent("level", "n", "3");
		lib.apsalarEvent("buy", "item", "flames", "count", "5");
		// Extra arguments pair up as key then value, and they appear in the given order as
		// {key=value, ...}.
		assertEquals(Arrays.asList("start", "level {n=3}", "buy {item=flames, count=5}"), Apsalar.events);
		// The null name must add no event and must leave a libbtr log line starting "Apsalar
		// threw" instead of an exception.
		lib.apsalarEvent(null);
		assertEquals(3, Apsalar.events.size());
		assertTrue(ShadowLog.getLogsForTag("libbtr").stream().anyMatch(l -> l.msg.startsWith("Apsalar threw")));
		// the session ends when the game screen stops
		controller.pause().stop();
		lib.apsalarEvent("late");
		assertEquals(3, Apsalar.events.size());
	}
}
