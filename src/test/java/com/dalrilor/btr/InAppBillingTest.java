/*
 * Robolectric tests of the in-app purchase flow. BTRLib.initGoogleCheckout starts
 * InAppBillingActivity from the game screen, and the test builds that screen by hand from the
 * started intent. The test then checks the buttons and dialogs the screen shows against the
 * billing service that installMarket binds. MarketBillingService's paid flag decides whether a
 * purchase succeeds, and EngineState.state() exposes the engine's adFree value. Both are static,
 * so setUp resets EngineState and tearDown clears the paid flag.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.MarketBillingService;

import engine.EngineState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
	private BTRActivity game;

	@Before
	public void setUp()
	{
		game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		EngineState.reset();
	}

	@After
	public void tearDown()
	{
		MarketBillingService.setPaid(false);
	}

	// Installs the Market stand-in as the service that answers the Market's billing intent.
	private static void installMarket() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		// The service is registered, given the billing action's intent filter, and bound to a new
		// MarketBillingService for intents that target that action in com.android.vending.
		final ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(Consts.MARKET_BILLING_SERVICE_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"), name, new MarketBillingService());
	}

	private InAppBillingActivity open()
	{
		// Starting checkout only records the next activity on the game's shadow. The screen is
		// built from that intent, and the looper is idled so work it posted has run.
		BTRLib.getInstance().initGoogleCheckout();
		final Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(InAppBillingActivity.class.getName(), intent.getComponent().getClassName());
		final InAppBillingActivity screen = Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static AlertDialog dialog(Activity screen)
	{
		// A null or 0 id counts as no dialog shown.
		final Integer id = shadowOf(screen).getLastShownDialogId();
		return id == null || id == 0 ? null : (AlertDialog) shadowOf(screen).getDialogById(id);
	}

	private static String title(Activity screen)
	{
		final AlertDialog dialog = dialog(screen);
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private static void click(Activity screen, int id)
	{
		// The looper is idled after the click so handlers and any dialog they show have run before
		// the caller checks.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(Activity screen, int button)
	{
		// This throws if no dialog is showing. button is one of the DialogInterface.BUTTON_*
		// values.
		dialog(screen).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GLSurfaceView glView(View view)
	{
		// Depth-first search returning the first GLSurfaceView found. The loop condition stops at
		// once for views that are not groups.
		if (view instanceof GLSurfaceView)
			return (GLSurfaceView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			final GLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception
	{
		installMarket();
		final InAppBillingActivity screen = open();
		assertTrue(screen.findViewById(R.id.buy_button).isEnabled());
		assertTrue(screen.findViewById(R.id.cancel_button).isEnabled());
		// Opening the screen must store db_initialized in its private preferences and show no
		// dialog yet.
		assertTrue(screen.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false));
		assertNull(title(screen));
		click(screen, R.id.buy_button);
		// With the paid flag false, the purchase must report cancelled and the engine must stay at
		// adFree=0.
		assertEquals(screen.getString(R.string.purchase_cancelled_title), title(screen));
		assertTrue(EngineState.state().contains("adFree=0"));
		click(screen, R.id.cancel_button);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paidPurchaseUnlocksAndARestoreReportsItOnce() throws Exception
	{
		installMarket();
		MarketBillingService.setPaid(true);
		InAppBillingActivity screen = open();
		click(screen, R.id.buy_button);
		assertEquals(screen.getString(R.string.purchase_successful_title), title(screen));
		press(screen, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// queueEvent runs the countdown on the GL thread, so when the latch opens, events queued
		// there earlier have run. The 5-second limit fails the test instead of hanging it.
		final CountDownLatch engineDone = new CountDownLatch(1);
		glView(game.getWindow().getDecorView()).queueEvent(engineDone::countDown);
		assertTrue(engineDone.await(5, TimeUnit.SECONDS));
		assertTrue(EngineState.state().contains("adFree=1"));

		// Not ad-free again (a new install), with the restore already done: nothing is reported.
		EngineState.reset();
		screen = open();
		assertNull(title(screen));
		// With the restore not yet done, the Market reports the earlier purchase.
		screen.getPreferences(Activity.MODE_PRIVATE).edit().clear().commit();
		screen = open();
		assertEquals(screen.getString(R.string.previously_purchased_title), title(screen));
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void withNoMarketBillingCannotBeReached()
	{
		// installMarket is not called here, so nothing answers the billing intent.
		final InAppBillingActivity screen = open();
		assertEquals(screen.getString(R.string.cannot_connect_title), title(screen));
		assertFalse(screen.findViewById(R.id.buy_button).isEnabled());
		// The negative button of the cannot-connect dialog must open the help page.
		press(screen, DialogInterface.BUTTON_NEGATIVE);
		final Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// The fr-rCA qualifier must appear in the address as hl=fr and gl=ca.
		assertEquals("https://support.google.com/googleplay/?hl=fr&gl=ca", help.getDataString());
		click(screen, R.id.back_button);
		assertTrue(screen.isFinishing());
	}
}
