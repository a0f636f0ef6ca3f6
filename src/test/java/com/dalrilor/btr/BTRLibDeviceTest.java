/*
 * Robolectric tests that build and resume a fresh BTRActivity before each test, then call the
 * BTRLib.getInstance() singleton. They check its two identifiers, MD5 hashing, an HTTP download
 * from a local server, the directory and package-path helpers, the SIM-phone and screen-size
 * checks, and the intents it starts for a web page and the music picker.
 */
package com.dalrilor.btr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTRLibDeviceTest
{
	private BTRActivity activity;
	private BTRLib lib;

	@Before
	public void startGame()
	{
		// setup() takes the activity through create, start and resume. BTRLib.getInstance() is
		// read only after that.
		activity = Robolectric.buildActivity(BTRActivity.class).setup().get();
		lib = BTRLib.getInstance();
	}

	@Test
	public void idsStayTheSameAndTheDeviceIdComesFromAndroidId()
	{
		// Two calls must give the same value, and the first call must leave an INSTALLATION file
		// in the activity's files directory.
		final String install = lib.getUniqueIdJerkface();
		assertEquals(install, lib.getUniqueIdJerkface());
		assertTrue(new File(activity.getFilesDir(), "INSTALLATION").exists());
		final String device = lib.getUUID();
		assertEquals(device, lib.getUUID());

		// Clearing the device_id.xml preferences and setting ANDROID_ID to a1b2c3 must make
		// getUUID return the name-based UUID of those bytes.
		activity.getSharedPreferences("device_id.xml", 0).edit().clear().commit();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), lib.getUUID());
	}

	@Test
	public void md5AndRunUrl() throws Exception
	{
		// The expected value is the lowercase 32-digit hex MD5 digest of "hello".
		assertEquals("5d41402abc4b2a76b9719d911017c592", lib.md5("hello"));

		// Each entry holds (byte) i, which wraps past 127 into negative values. The download must
		// therefore keep every byte value and all 1300 bytes.
		final byte[] body = new byte[1300];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		// Port 0 lets the system choose a free loopback port, which getAddress().getPort() reads
		// back below.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Giving the exact length makes the server send a fixed-length body rather than a
			// chunked one.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try
		{
			// The context on "/" also answers /data, so the path only has to reach the server.
			assertArrayEquals(body, lib.runUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/data"));
		}
		finally
		{
			// stop(0) closes the server without a grace period, and it does so even when the
			// assertion fails.
			server.stop(0);
		}
		// A string that is not a URL must give null rather than an exception.
		assertNull(lib.runUrl("no url"));
	}

	@Test
	public void filesAndPackage()
	{
		final File dir = new File(activity.getFilesDir(), "a/b");
		// c.dat itself is never written. Both calls must return true: the first creates a/b, and
		// the second finds it already present.
		assertTrue(lib.createParentDirs(dir + "/c.dat"));
		assertTrue(dir.isDirectory());
		assertTrue(lib.createParentDirs(dir + "/d.dat"));
		assertEquals(activity.getApplicationInfo().sourceDir, lib.getApkPath());
	}

	@Test
	public void simPhoneNeedsGsmOrCdmaWithReadySim()
	{
		final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each row holds phone type, SIM state, and 1 if isValidSimPhone must be true. Only GSM or
		// CDMA with a ready SIM qualifies.
		final int[][] cases = {
			{ TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.SIM_STATE_READY, 1 },
			{ TelephonyManager.PHONE_TYPE_CDMA, TelephonyManager.SIM_STATE_READY, 1 },
			{ TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.SIM_STATE_PIN_REQUIRED, 0 },
			{ TelephonyManager.PHONE_TYPE_CDMA, TelephonyManager.SIM_STATE_ABSENT, 0 },
			{ TelephonyManager.PHONE_TYPE_NONE, TelephonyManager.SIM_STATE_READY, 0 } };
		for (final int[] c : cases)
		{
			shadowOf(tm).setPhoneType(c[0]);
			shadowOf(tm).setSimState(c[1]);
			assertEquals(c[2] == 1, lib.isValidSimPhone());
		}
	}

	@Test
	public void mivetoNeedsASmallDisplay()
	{
		// At 480x800 dp supportsMiveto must be true, and at 720x1280 dp it must be false.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
		assertTrue(lib.supportsMiveto());
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
		assertFalse(lib.supportsMiveto());
	}

	@Test
	public void webPageAndMusicPickerStartTheirIntents()
	{
		lib.launchWebPage("http://127.0.0.1/page");
		final Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/page", view.getDataString());

		// The picker must go through startActivityForResult, using a chooser that wraps an
		// ACTION_GET_CONTENT intent limited to audio types.
		lib.launchMusicPicker();
		final Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("audio/*", pick.getType());
	}
}
