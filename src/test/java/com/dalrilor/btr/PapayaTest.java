/*
 * Exercises the paid flame menu and the social calls that `BTRLib` forwards to the `Papaya` stub.
 * It also reads the engine's flame count out of its state string. `setUp` resets the engine state,
 * so the count starts at zero. `tearDown` clears the static paid flag, so no test inherits a paid
 * session. The purchase menu is opened through `BTRLib`, and its list clicks go through
 * `BuyFlamesDelegate`.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.jalvedex.Papaya;
import com.jalvedex.PapayaActivity;
import com.jalvedex.purchase.PPYPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PapayaTest
{
	private BTRActivity game;

	@Before
	public void setUp()
	{
		game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		engine.EngineState.reset();
	}

	@After
	public void tearDown()
	{
		Papaya.setPaid(false);
	}

	/**
	 * Asks the game for the purchase menu and requires that the started intent targets
	 * `PurchaseMenuActivity` before building the menu from it.
	 */
	private PurchaseMenuActivity openMenu()
	{
		BTRLib.getInstance().showPapayaPurchase();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PurchaseMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PurchaseMenuActivity.class, intent).setup().get();
	}

	/**
	 * Pulls the number that follows "flames=" out of the state text. For example, "adFree=0
	 * flames=3000" gives 3000. If the marker is missing, the whole text stays and `parseInt`
	 * throws.
	 */
	private static int flames()
	{
		String state = engine.EngineState.state();
		return Integer.parseInt(state.replaceAll(".*flames=(\\d+).*", "$1"));
	}

	@Test
	public void buyingFlamesCreditsOnlyPaidTiers()
	{
		PurchaseMenuActivity menu = openMenu();
		ListView list = menu.getListView();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("1000 Flames for 300 Papayas", ((PurchaseMenuActivity.SaleItem) list.getAdapter().getItem(1)).text);

		// While `Papaya` is unpaid, a click must credit nothing and show no toast.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(0, flames());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		Papaya.setPaid(true);
		int expected = 0;
		for (int i = 0; i < 5; i++)
		{
			// Each paid click adds that row's entry from `NUM_FLAME_ARR` to the running total.
			// After the fifth click, the count equals the sum of all five entries.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			expected += BuyFlamesDelegate.NUM_FLAME_ARR[i];
			assertEquals(expected, flames());
		}
		assertEquals("Flames Successfully Purchased", ShadowToast.getTextOfLatestToast());

		BuyFlamesDelegate delegate = new BuyFlamesDelegate(menu);
		// A payment built outside the list, with the product "odd", must leave the count where the
		// five purchases left it.
		delegate.onPaymentFinished(new PPYPayment("buy", "odd", 61, delegate));
		assertEquals(expected, flames());
	}

	@Test
	public void swapAndBackButtons()
	{
		PurchaseMenuActivity menu = openMenu();
		menu.findViewById(R.id.swap_button).performClick();
		assertEquals(FlurryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());

		menu = openMenu();
		// Removing the active network turns the swap into a toast and no started activity, while
		// the menu still finishes.
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.findViewById(R.id.swap_button).performClick();
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		assertEquals("Internet Connection Unavailable", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());

		// The menu is rebuilt because the previous one is already finishing.
		menu = openMenu();
		menu.findViewById(R.id.back_button).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void socialCallsReachPapaya()
	{
		BTRLib lib = BTRLib.getInstance();
		lib.showPapaya();
		assertEquals(PapayaActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		lib.showPapayaAchievements();
		assertEquals(PapayaActivity.ACHIEVEMENTS, shadowOf(game).getNextStartedActivity().getStringExtra(PapayaActivity.SCREEN));

		lib.showPapayaEntranceBanner();
		assertTrue(Papaya.isBannerShowing());
		lib.removePapayaEntranceBanner();
		assertFalse(Papaya.isBannerShowing());

		// `Papaya.posts()` is expected to hold the title and text joined as "title: text".
		lib.showNewsFeed("New record", "I scored 500");
		lib.recommendGame("Play BTR");
		lib.unlockAchievement(3);
		lib.setPapayaScore(500f, "distance");
		assertTrue(Papaya.posts().contains("New record: I scored 500"));
		assertTrue(Papaya.recommendations().contains("Play BTR"));
		assertTrue(Papaya.achievements().contains(3));
		assertEquals(500f, Papaya.scores().get("distance"), 0f);
	}
}
