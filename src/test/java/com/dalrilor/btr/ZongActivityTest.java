/*
 * Walks the payment screen from the game through a stubbed `ZongUI` and checks whether the game
 * ends up unlocked. `setUp` resets the engine state so that it starts with "adFree=0". `tearDown`
 * clears `ZongUI`'s static paid flag. A test builds `ZongActivity`, waits until its price points
 * have loaded, and presses pay. `pay` then runs the `ZongUI` activity that was started for a
 * result and delivers its result code and intent back to the screen. Other tests cover price
 * selection from the phone's SIM and network, the cancel, back and exit paths, and `supportsZong`.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.ui.ZongUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ZongActivityTest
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
		ZongUI.setPaid(false);
	}

	/**
	 * Unlike the sound tests' version, this one idles the main looper on each of its up to 500
	 * polls, so that results posted to it are handled. It asserts nothing, so callers check the
	 * condition themselves afterwards.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Builds the screen and waits until its price points are in (the pay button is enabled).
	private static ZongActivity loaded(ActivityController<ZongActivity> controller) throws InterruptedException
	{
		final ZongActivity zong = controller.setup().get();
		waitFor(() -> zong.findViewById(R.id.payprovider).isEnabled());
		assertTrue(zong.findViewById(R.id.payprovider).isEnabled());
		return zong;
	}

	// Pays on the screen and hands ZongUI's answer back to it; returns the request sent.
	private static ZongPaymentRequest pay(ZongActivity zong)
	{
		zong.findViewById(R.id.payprovider).performClick();
		ShadowActivity.IntentForResult started = shadowOf(zong).getNextStartedActivityForResult();
		ZongUI ui = Robolectric.buildActivity(ZongUI.class, started.intent).setup().get();
		// The stub finishes during setup, which means its result is already set when it is read
		// below.
		assertTrue(ui.isFinishing());
		shadowOf(zong).receiveResult(started.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
		// The request sent to `ZongUI` travels in the intent's "com.zong.intent.Request" extra.
		return started.intent.getParcelableExtra("com.zong.intent.Request");
	}

	private ZongActivity openFromGame() throws InterruptedException
	{
		BTRLib.getInstance().initZongPayment();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ZongActivity.class.getName(), intent.getComponent().getClassName());
		return loaded(Robolectric.buildActivity(ZongActivity.class, intent));
	}

	@Test
	public void unpaidPaymentUnlocksNothing() throws Exception
	{
		ZongActivity zong = openFromGame();
		ZongPaymentRequest sent = pay(zong);
		assertTrue(sent.getTransactionRef().startsWith("ZG-MO-TINY-"));
		// the second of the three US price points
		assertTrue(sent.getProductName().startsWith("$2.99 for "));
		// When the payment is unpaid, the screen stays open so the user can try again.
		assertFalse(zong.isFinishing());
		// The sleep gives any late unlock time to land before the test checks that none happened.
		Thread.sleep(200);
		assertTrue(engine.EngineState.state().contains("adFree=0"));
	}

	@Test
	public void paidPaymentBuysTheGame() throws Exception
	{
		ZongUI.setPaid(true);
		ZongActivity zong = openFromGame();
		pay(zong);
		assertTrue(zong.isFinishing());
		waitFor(() -> engine.EngineState.state().contains("adFree=1"));
		assertTrue(engine.EngineState.state().contains("adFree=1"));
	}

	@Test
	public void aTelusPhoneInCanadaTakesTheOnlyPricePoint() throws Exception
	{
		ActivityController<ZongActivity> controller = Robolectric.buildActivity(ZongActivity.class);
		// `controller.get()` creates the activity without running its lifecycle. This lets the
		// telephony shadow be set before setup reads the SIM country and network operator.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimCountryIso("ca");
		phone.setNetworkOperator("302220");
		ZongActivity zong = loaded(controller);
		// With SIM country "ca" and operator "302220", the request is expected to use the operator
		// code "302360" and the "$3.00" price.
		assertEquals("302360", zong.paymentRequest.getMno());
		assertTrue(zong.paymentRequest.getProductName().startsWith("$3.00 for "));
	}

	@Test
	public void cancelBackAndExitFinish()
	{
		// A new screen is built for each of the three exits, because every exit finishes its
		// screen.
		ZongActivity zong = Robolectric.buildActivity(ZongActivity.class).setup().get();
		zong.findViewById(R.id.cancel).performClick();
		assertTrue(zong.isFinishing());
		zong = Robolectric.buildActivity(ZongActivity.class).setup().get();
		zong.findViewById(R.id.back_button).performClick();
		assertTrue(zong.isFinishing());
		zong = Robolectric.buildActivity(ZongActivity.class).setup().get();
		shadowOf(zong).clickMenuItem(zong.MENU_ID_EXIT);
		assertTrue(zong.isFinishing());
	}

	@Test
	public void supportsZongOnlyWithAReadySimInAPhone()
	{
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
		BTRLib lib = BTRLib.getInstance();
		// A GSM phone type with a ready SIM is required. Changing only the SIM state to absent
		// turns support off.
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(lib.supportsZong());
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(lib.supportsZong());
	}
}
