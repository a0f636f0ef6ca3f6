/*
 * Runs BTRActivity under Robolectric and checks what it does through BTRLib and the views:
 * renderer calls reach the engine through the GL thread and follow the lifecycle, the banner
 * follows showAds and unlocking, a RadiumOne call starts Publisher, and lifecycle steps reach the
 * store hooks. drainGL works because the GL thread runs queued events in order, and find locates
 * views by class. EngineState's state string is what the engine assertions compare against.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.jalvedex.Papaya;
import com.radiumone.Publisher;

import engine.EngineState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTRActivityTest
{
	/** The first view of the given class under v. */
	static <T extends View> T find(final View v, final Class<T> type)
	{
		// This is a depth-first search in child order that checks v itself first; it gives null
		// when nothing under v matches.
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				final T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits (bounded) until the GL thread has run what was queued before. */
	static void drainGL(final BTRActivity activity) throws InterruptedException
	{
		// The latch counts down only when the GL thread reaches this event, which means every
		// event queued before it has run; await fails the test after 10 seconds.
		final CountDownLatch done = new CountDownLatch(1);
		find(activity.getWindow().getDecorView(), GLSurfaceView.class).queueEvent(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void gameRunsOnTheRendererAndFollowsTheLifecycle() throws Exception
	{
		// Without a registered accelerometer, getDefaultSensor gives null, onResume adds no
		// listener, and neither the sensor event nor the hasListener check would mean anything.
		final SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		final ActivityController<BTRActivity> c = Robolectric.buildActivity(BTRActivity.class).setup();
		final BTRActivity activity = c.get();
		drainGL(activity);
		// The events queued at startup are drained before the reset, so the counts below start
		// from zero.
		EngineState.reset();

		// The renderer is read from GLSurfaceView's private field, and its surface callbacks are
		// then called directly with a 320x480 surface.
		final BTRRenderer renderer = ReflectionHelpers.getField(find(activity.getWindow().getDecorView(), GLSurfaceView.class), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		assertTrue(BTRLib.getInstance().isJniInititalized());

		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 1, 2, 3 }).build());
		drainGL(activity);
		// One onDrawFrame, one touch and one sensor event give exactly ticks=1, touches=1 and
		// accels=1.
		assertEquals("initialised=1 gl=1 paused=0 killed=0 adFree=0 flames=0 ticks=1 touches=1 accels=1", EngineState.state());

		c.pause();
		drainGL(activity);
		assertTrue(EngineState.state().contains("paused=1"));
		assertFalse(shadowOf(sm).hasListener(activity));
		c.resume();
		drainGL(activity);
		assertTrue(EngineState.state().contains("paused=0"));
		// onDestroy calls the renderer's stop methods on this thread, so killed=1 can be checked
		// without draining the GL thread.
		c.pause().stop().destroy();
		assertTrue(EngineState.state().contains("killed=1"));
	}

	@Test
	public void bannerFollowsShowAdsAndUnlockingAndPurchaseMakesTheGameAdFree() throws Exception
	{
		final BTRActivity activity = Robolectric.buildActivity(BTRActivity.class).setup().get();
		final BTRLib lib = BTRLib.getInstance();
		final AdWhirlLayout banner = find(activity.getWindow().getDecorView(), AdWhirlLayout.class);
		assertEquals(View.GONE, banner.getVisibility());

		lib.showAds(true);
		// This runs whatever was posted to the main looper, including the banner's runOnUiThread
		// runnable.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		lib.setUnlocked(true);
		// No idle is needed here: runOnUiThread runs at once when called on the UI thread, which
		// is the test thread.
		assertEquals(View.GONE, banner.getVisibility());
		lib.showAds(true);
		assertEquals(View.GONE, banner.getVisibility());
		lib.setUnlocked(false);
		lib.showAds(true);
		// Setting unlocked to false did not bring the banner back by itself; this showAds(true)
		// did.
		assertEquals(View.VISIBLE, banner.getVisibility());

		assertFalse(lib.getAdFreePurchased());
		lib.buyTheDamnGame();
		// The banner is hidden at once, but the ad-free flag is only set after the GL thread has
		// run its queued work.
		assertEquals(View.GONE, banner.getVisibility());
		drainGL(activity);
		assertTrue(lib.getAdFreePurchased());
	}

	@Test
	public void showRadiumOneOpensThePublisher()
	{
		final BTRActivity activity = Robolectric.buildActivity(BTRActivity.class).setup().get();
		BTRLib.getInstance().showRadiumOneAds();
		assertEquals(Publisher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stands for the store library that MobirooActivity downloads: it records the hooks it gets. */
	public static class StoreLibrary
	{
		/**
		 * Records the hooks' names in the order they are called.
		 */
		static final List<String> calls = new ArrayList<String>();

		public static void MobirooOnOpen(Context context)
		{
			calls.add("open");
		}

		public static void MobirooOnClose(Context context)
		{
			calls.add("close");
		}
	}

	@Test
	public void gameScreenReportsItsClosesAndReopeningsToTheStoreLibrary()
	{
		final ActivityController<BTRActivity> c = Robolectric.buildActivity(BTRActivity.class).setup();
		// Set only after setup, so that only the lifecycle steps below are recorded.
		ReflectionHelpers.setStaticField(MobirooActivity.class, "LIB_CLASS", StoreLibrary.class);
		try
		{
			// The expected list traces here: userLeaving gives close, restart gives open, and the
			// final destroy gives the last close, since that pause has no userLeaving before it.
			c.userLeaving().pause().stop();
			c.restart().resume();
			c.pause().stop().destroy();
			assertEquals(Arrays.asList("close", "open", "close"), StoreLibrary.calls);
		}
		finally
		{
			// Reset so that other tests do not send their hooks to StoreLibrary.
			ReflectionHelpers.setStaticField(MobirooActivity.class, "LIB_CLASS", null);
		}
	}
}
