/*
 * Opens the offer detail screen both from the game's offer wall and from a hand-built offer
 * intent, and checks what happens after the accept dialog's OK. The `accept` helper clicks through
 * the dialogs and waits for the outcome: either an activity start or a dialog other than the
 * confirm or progress dialog. A third test checks that the screen finishes at once when `B.bo` is
 * null.
 */
package com.jalvedex.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilor.btr.BTRActivity;
import com.dalrilor.btr.BTRLib;
import com.jalvedex.Papaya;
import com.jalvedex.oi.B;
import com.jalvedex.oi.z;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailActivityTest
{
	/** Presses the accept dialog's OK and waits for the request runner's answer. */
	private static AlertDialog accept(OfferDetailActivity detail) throws InterruptedException
	{
		// The screen's first content child is a vertical layout whose first child is the header
		// and whose second child is the open button.
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		((Button) root.getChildAt(1)).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls for up to about five seconds, idling the main looper each time. It stops once an
		// activity is started or the latest dialog is neither the confirm dialog nor a
		// `ProgressDialog`, which means the answer has arrived.
		for (int i = 0; i < 500 && shadowOf(detail).peekNextStartedActivity() == null
				&& (ShadowAlertDialog.getLatestAlertDialog() == dialog || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// When the request fails this is the error dialog. When an activity was started it may
		// still be the confirm dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void offerWallOpensTheOfferAndAcceptOpensItsUrl() throws Exception
	{
		BTRActivity game = Robolectric.buildActivity(BTRActivity.class).setup().get();
		BTRLib.getInstance().showPapayaOffer();
		Intent intent = shadowOf(game).getNextStartedActivity();
		OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();

		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout header = (LinearLayout) root.getChildAt(0);
		assertEquals("Earn flames", ((TextView) header.getChildAt(1)).getText().toString());
		// The reward text splits its amount and unit across two lines.
		assertEquals("100\nPapayas", ((TextView) header.getChildAt(2)).getText().toString());
		Button open = (Button) root.getChildAt(1);
		assertEquals(View.VISIBLE, open.getVisibility());

		accept(detail);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Papaya.OFFER_URL, view.getDataString());
		// Once the offer has been accepted, the open button is hidden.
		assertEquals(View.GONE, open.getVisibility());
		assertTrue(B.stale.contains(Papaya.OFFER_WALL_ID));
	}

	@Test
	public void failedAnswerShowsItsError() throws Exception
	{
		B.bo = RuntimeEnvironment.getApplication();
		z offer = new z();
		offer.type = 1;
		offer.bi = "withdrawn";
		offer.bd = "Gone";
		Intent intent = new Intent().putExtra("offer", offer).putExtra("user_id", "u");
		OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();

		AlertDialog error = accept(detail);
		// The error dialog must show the "Unknown offer" message, and no activity may be started.
		assertEquals("Unknown offer", shadowOf(error).getMessage().toString());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void finishesWithoutAStartedSdk()
	{
		B.bo = null;
		OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, new Intent()).setup().get();
		assertTrue(detail.isFinishing());
	}
}
