/*
 * Robolectric test that starts MobirooActivity with plain HTTP routed to a closed local port. It
 * waits until "Initialization Error" appears, checks the screen's four texts, and then checks that
 * one button mails the error details and the other closes the screen. noStore sets JVM-wide proxy
 * properties, so tearDown clears them after each test.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobirooActivityTest
{
	/** The texts of every TextView (buttons included) under a view, in order. */
	static void collectTexts(final View v, final List<String> out)
	{
		// Buttons are TextViews, so their labels are collected too. Parents come before their
		// children.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), out);
	}

	static List<String> texts(final View v)
	{
		final List<String> out = new ArrayList<String>();
		collectTexts(v, out);
		return out;
	}

	/** Sends HTTP to a closed port on this machine, so the store's server cannot be reached. */
	static void noStore() throws Exception
	{
		// Port 0 gives a free port that is closed at once, so connections through that proxy
		// address are refused.
		final ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	@After
	public void tearDown()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void unverifiedLibraryWithNoStoreShowsInitializationError() throws Exception
	{
		noStore();
		final MobirooActivity activity = Robolectric.buildActivity(MobirooActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		// The error may be produced off the main thread, so this polls every 20 ms, running looper
		// tasks, for up to 30 seconds. If the screen never appears, the asserts below fail.
		final long end = System.currentTimeMillis() + 30000;
		while (!texts(root).contains("Initialization Error") && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final List<String> shown = texts(root);
		assertEquals(4, shown.size());
		assertEquals("Initialization Error", shown.get(0));
		assertTrue(shown.get(1).startsWith("Could not connect"));
		// The spaces around the label are part of the expected text.
		assertEquals(" Send Error Details ", shown.get(2));
		assertEquals("Exit", shown.get(3));

		// Children 2 and 3 of the first view under content are the two buttons, in the same order
		// as the texts above.
		final ViewGroup md = (ViewGroup) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
		md.getChildAt(2).performClick();
		// The send button must start a chooser that wraps an ACTION_SEND intent whose text begins
		// with the same error message.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Could not connect"));

		md.getChildAt(3).performClick();
		assertTrue(activity.isFinishing());
	}
}
