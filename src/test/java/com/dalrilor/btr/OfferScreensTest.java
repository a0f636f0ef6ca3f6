/*
 * Drives the in-game offer screens from the game activity and checks what they show and what
 * accepting an offer hands to the `AppCircle` stub. Each test asks `BTRLib` to open a screen, and
 * `open` then builds the activity from the intent the previous screen started. Accepting is
 * checked by `assertAccepted`, which rebuilds the cookie map that an accepted offer must carry,
 * including its MD5 hash. Both screens are covered: the catalog list with its trailing "More
 * Offers" row, and the single-offer screen.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.radiumone.Publisher;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferScreensTest
{
	private BTRActivity game;

	@Before
	public void startGame()
	{
		game = Robolectric.buildActivity(BTRActivity.class).setup().get();
	}

	/**
	 * Requires that `from` has just started an activity of class `screen`, and fails otherwise. It
	 * then builds that activity with the same intent. Idling the main looper runs work that the
	 * screen posted during setup, so later asserts see its final views.
	 */
	private <T extends Activity> T open(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView)screen.findViewById(id)).getText().toString();
	}

	/**
	 * Compares both the accepted offer and its cookies with what the latest click stored on the
	 * shared `AppCircle`. Map equality ignores insertion order, so only the keys and values have
	 * to match.
	 */
	private static void assertAccepted(Offer offer, String amount) throws Exception
	{
		AppCircle circle = FlurryAgent.getAppCircle();
		String user = BTRLib.getInstance().getUUID();
		// The hash input joins the user id, the values 5 and 3 and the reward amount with colons,
		// followed by the key text. With amount "2000", the text is
		// `<uuid>:5:3:2000:YOUR_SECRET_KEY`.
		byte[] digest = MessageDigest.getInstance("MD5").digest((user + ":5:3:" + amount + ":YOUR_SECRET_KEY").getBytes("UTF-8"));
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		cookies.put("userId", user);
		cookies.put("gameId", "5");
		cookies.put("pId", "3");
		cookies.put("amount", amount);
		// `BigInteger(1, …)` reads the digest as a positive number. `%032x` pads it to 32
		// lowercase hex digits, so a digest that starts with zero bytes still yields a full-length
		// hash.
		cookies.put("hash", String.format("%032x", new BigInteger(1, digest)));
		assertSame(offer, circle.getAcceptedOffer());
		assertEquals(cookies, circle.getAcceptedCookies());
	}

	@Test
	public void catalogListsEveryOfferWithItsRewardAndAcceptsTheClickedOne() throws Exception
	{
		BTRLib.getInstance().showFlurryCatalog();
		FlurryActivity catalog = open(game, FlurryActivity.class);

		assertEquals("Earn Flames", text(catalog, R.id.main_title));
		List<Offer> offers = FlurryAgent.getAppCircle().getAllOffers("BTRLite_FlurryActivity");
		ListView list = catalog.getListView();
		ListAdapter rows = list.getAdapter();
		// The adapter has one row more than there are offers, and that extra last row is "More
		// Offers".
		assertEquals(offers.size() + 1, rows.getCount());
		// The expected rewards are given per row, so this test assumes at most three offers. A
		// fourth offer would index past this array.
		String[] rewards = { "1000", "2000", "1000" };
		for(int i = 0; i < offers.size(); ++i)
		{
			View row = rows.getView(i, null, list);
			assertEquals(offers.get(i).getName(), ((TextView)row.findViewById(R.id.title)).getText().toString());
			assertEquals("Get " + rewards[i] + " flames for trying this app!", ((TextView)row.findViewById(R.id.text)).getText().toString());
		}
		TextView more = (TextView)rows.getView(offers.size(), null, list).findViewById(R.id.title);
		assertEquals("More Offers", more.getText().toString());

		// Offer 1 is clicked before offer 0. Each `assertAccepted` therefore proves that the
		// latest click replaced the previous acceptance.
		list.performItemClick(null, 1, 1);
		assertAccepted(offers.get(1), "2000");
		list.performItemClick(null, 0, 0);
		assertAccepted(offers.get(0), "1000");
	}

	@Test
	public void catalogMoreOffersSwapAndBack()
	{
		BTRLib.getInstance().showFlurryCatalog();
		FlurryActivity catalog = open(game, FlurryActivity.class);
		ListView list = catalog.getListView();

		// The last row is the "More Offers" entry. Clicking it must start the `Publisher` screen.
		list.performItemClick(null, list.getCount() - 1, 0);
		open(catalog, Publisher.class);

		catalog.findViewById(R.id.swap_button).performClick();
		assertTrue(catalog.isFinishing());
		open(catalog, PurchaseMenuActivity.class);

		// The catalog is finishing after the swap, so a fresh one is opened to test the back
		// button.
		BTRLib.getInstance().showFlurryCatalog();
		catalog = open(game, FlurryActivity.class);
		catalog.findViewById(R.id.back_button).performClick();
		assertTrue(catalog.isFinishing());
	}

	@Test
	public void singleOfferShowsTheOfferAndYesAcceptsIt() throws Exception
	{
		BTRLib.getInstance().showFlurryOffer();
		SingleFlurryActivity screen = open(game, SingleFlurryActivity.class);
		Offer offer = FlurryAgent.getAppCircle().getOffer("BTRLite_FlurryActivity");

		assertEquals(offer.getName(), text(screen, R.id.title));
		assertEquals("Get 1000 flames for trying this app!", text(screen, R.id.text));
		ImageView icon = (ImageView)screen.findViewById(R.id.icon);
		// Only the bitmap width is compared, which is enough to show that the offer's own image
		// was placed in the icon view.
		assertEquals(offer.getImage().getWidth(), ((BitmapDrawable)icon.getDrawable()).getBitmap().getWidth());

		Map<String, String> before = FlurryAgent.getAppCircle().getAcceptedCookies();
		screen.findViewById(R.id.button_yes).performClick();
		// Taking a reference before the click proves that the click stored a new cookie map
		// object, not just an unchanged one.
		assertNotSame(before, FlurryAgent.getAppCircle().getAcceptedCookies());
		assertAccepted(offer, "1000");
	}

	@Test
	public void singleOfferNoAndBackFinish()
	{
		BTRLib.getInstance().showFlurryOffer();
		// The screen is reopened from the game before the second check, because the first one
		// already finished.
		SingleFlurryActivity screen = open(game, SingleFlurryActivity.class);
		screen.findViewById(R.id.button_no).performClick();
		assertTrue(screen.isFinishing());

		BTRLib.getInstance().showFlurryOffer();
		screen = open(game, SingleFlurryActivity.class);
		screen.findViewById(R.id.back_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
