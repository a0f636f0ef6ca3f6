/*
 * Pairs the native game library's entry points, declared here and bound once the static block has
 * loaded the library, with Java helpers that wrap Android services: file and APK paths, display
 * and telephony queries, intents for the browser, audio picker and payment screens, a blocking URL
 * fetch and MD5 hashing. Music and sound-effect calls go to a SoundMan built in the constructor.
 * Ad, social and purchase calls are cast through to the hosting BTRActivity. The constructor
 * stores itself in a static field, so code without a reference reaches the most recently built
 * instance through getInstance.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.apsalar.sdk.Apsalar;
import com.bigbluebubble.util.DeviceUuidFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.UUID;

public class BTRLib
{
	public static final String APP_TAG = "libbtr";
	public static final String APP_NAME = "com.dalrilor.btr";
	public static final String LIB_NAME = "btr";
	public static final int MAX_SOUNDS = 8;
	public static final int MAX_CACHED_SOUNDS = 64;
	/**
	 * Logical design resolution, passed to init as target_w/target_h next to the real surface
	 * size, as BTRRenderer.onSurfaceChanged does.
	 */
	public static final float TARGET_WIDTH = 320.0f;
	public static final float TARGET_HEIGHT = 480.0f;
	/*
	 * JNI declarations
	 */
	public native boolean isJniInititalized();
	/**
	 * Takes the APK path from getApkPath and the surface size in pixels. BTRRenderer calls it on
	 * every surface change, so it can run more than once per instance.
	 */
	public native void init(final String apkPath, int w, int h, float target_w, float target_h);
	public native void initGL();
	public native void tick();
	public native void touchDown(float x, float y);
	public native void touchUp(float x, float y);
	public native void touchMove(float x, float y);
	public native void accel(float x, float y, float z);
	/**
	 * BTRRenderer pauses with pause(true, ...) and resumes with pause(false, ...), passing
	 * withMenu through unchanged.
	 */
	public native void pause(boolean paused, boolean withMenu);
	public native void kill();
	public native boolean getAdFreePurchased();
	public native void setAdFreePurchased(boolean adFree);
	public native void addCurrency(int amt);

	/*
	 * Private Data
	 */
	private static BTRLib mLib;
	private final Context mContext;
	/**
	 * Created with the same Context, and every music and sound-effect method below forwards to it.
	 */
	private final SoundMan mSoundMan;
	
	/**
	 * Returns the instance most recently set by the constructor, or null if none has been built
	 * yet; BuyFlamesDelegate uses it to credit currency.
	 */
	public static BTRLib getInstance()
	{
		return mLib;
	}
	/**
	 * Runs once when the class is first initialised, loading the library named by LIB_NAME so the
	 * native methods can bind; if loading fails, the class cannot be initialised.
	 */
	static
	{
		System.loadLibrary(LIB_NAME); /* lets dive in */
	}
	
	public BTRLib(final Context context)
	{
		mContext = context;
		mSoundMan = new SoundMan(context);
		// Overwrites the static instance, so building a second BTRLib redirects every later
		// getInstance call to the new one.
		mLib = this;
	}
	
	public String GetFilePath()
	{
		return mContext.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Looks up the package named by APP_NAME rather than the context's own package and returns its
	 * installed APK path. A missing package is turned into an unchecked RuntimeException, so the
	 * caller fails instead of getting a path.
	 */
	public String getApkPath()
	{
		final PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;
		try
		{
			ai = pm.getApplicationInfo(APP_NAME, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		return ai.sourceDir;
	}
	
	public int getScreenOrientation()
	{
		final Display display = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		// Returns the default display's rotation constant, 0 to 3 for Surface.ROTATION_0 through
		// ROTATION_270.
		return display.getOrientation();
	}
	
	public boolean createParentDirs(final String filename)
	{
		boolean success = false;
		try
		{
			final File f = new File(filename);
			final File dir = f.getParentFile();
			// An existing directory counts as success; otherwise mkdirs reports whether the whole
			// chain was created. A SecurityException leaves success false.
			success = (dir.exists()) ? true : dir.mkdirs();
		}
		catch (final SecurityException e)
		{
			Log.e(APP_TAG, "ERROR: Unable to create parent directories for '" + filename + "'", e);
		}
		return success;
	}
	
	/**
	 * True only for a GSM or CDMA radio whose SIM reports SIM_STATE_READY. A PIN- or PUK-locked
	 * SIM, an absent or unknown SIM, any other SIM state and every other phone type all give
	 * false.
	 */
	public boolean isValidSimPhone()
	{
		boolean isSim = false;
		final TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final int sPhone = telMgr.getPhoneType();
		Log.d(APP_TAG, "Device determined to be phone type :" + sPhone);
		if (sPhone == TelephonyManager.PHONE_TYPE_GSM || sPhone == TelephonyManager.PHONE_TYPE_CDMA)
		{
			final int simState = telMgr.getSimState();
			if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED)
			{
				isSim = false;
			}
			else if (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED)
			{
				isSim = false;
			}
			else if (simState == TelephonyManager.SIM_STATE_READY)
			{
				isSim = true;
			}
			else if (simState == TelephonyManager.SIM_STATE_UNKNOWN)
			{
				isSim = false;
			}
			else if (simState == TelephonyManager.SIM_STATE_ABSENT)
			{
				isSim = false;
			}
			else
			{
				isSim = false;
			}
		}
		else
		{
			isSim = false;
		}
		return isSim;
	}
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW; if none exists, the failure is only
	 * logged and the call returns normally.
	 */
	public void launchWebPage(final String webpage)
	{
		try
		{
			final Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(webpage));
			mContext.startActivity(browserIntent);
		}
		catch (final ActivityNotFoundException e)
		{
			Log.e(APP_TAG, "ERROR: Unable to launch web page '" + webpage + "'", e);
		}
	}
	
	/**
	 * The Context must be an Activity because startActivityForResult is used; the chosen audio
	 * item returns to that Activity's onActivityResult with request code 1.
	 */
	public void launchMusicPicker()
	{
		try
		{
			final Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickerIntent.setType("audio/*");
			final Intent chooser = Intent.createChooser(pickerIntent, "Select soundfile");
			((Activity) mContext).startActivityForResult(chooser, 1);
		}
		catch (final ActivityNotFoundException e)
		{
			Log.e(APP_TAG, "ERROR: Unable to launch music picker", e);
		}
	}
	
	public void printHeapInfo()
	{
		// Reports native heap figures only, not the Java heap.
		Log.d(APP_TAG, "*** Total Heap: " + Debug.getNativeHeapSize() + " bytes\n" + "*** Allocated: " + Debug.getNativeHeapAllocatedSize() + " bytes\n" + "*** Free: " + Debug.getNativeHeapFreeSize() + " bytes\n");
	}
	
	/**
	 * Returns the three-letter ISO 639-2 code of the current configuration locale, for example
	 * "eng" for English.
	 */
	public String GetCurrentLocaleLang()
	{
		return mContext.getResources().getConfiguration().locale.getISO3Language();
	}
	
	public int getYear()
	{
		// Uses a Calendar in the device's default time zone.
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/*
	 * Music related functions
	 */
	public void playMusic(final String fileName)
	{
		mSoundMan.playMusic(fileName);
	}
	
	public void stopMusic()
	{
		mSoundMan.stopMusic();
	}
	
	public void pauseMusic()
	{
		mSoundMan.pauseMusic();
	}
	
	public void resumeMusic()
	{
		mSoundMan.resumeMusic();
	}
	
	public boolean isMusicPlaying()
	{
		return mSoundMan.isMusicPlaying();
	}
	
	public void setMusicVolume(final float vol)
	{
		mSoundMan.setMusicVolume(vol);
	}
	
	/*
	 * SoundEffect APIs
	 */
	public void playSound(final String fileName, final float volume)
	{
		mSoundMan.playSound(fileName, volume);
	}
	
	/**
	 * Returns SoundMan's id for the loaded sample, which is what the int-based playSound and
	 * unloadSound take.
	 */
	public int loadSound(final String fileName)
	{
		return mSoundMan.loadSound(fileName);
	}
	
	public void unloadSound(final int id, final boolean immediate)
	{
		mSoundMan.unloadSound(id, immediate);
	}
	
	/**
	 * Returns the stream id that stopSound and pauseSound take, as opposed to the sample id passed
	 * in here.
	 */
	public int playSound(final int id, final float volume, final boolean loop)
	{
		return mSoundMan.playSound(id, volume, loop);
	}
	
	public void stopSound(final int streamId)
	{
		mSoundMan.stopSound(streamId);
	}
	
	public void pauseSound(final int streamId, final boolean pause)
	{
		mSoundMan.pauseSound(streamId, pause);
	}
	
	public void stopAllSounds()
	{
		mSoundMan.stopAllSounds();
	}
	
	/**
	 * Pause and resume both call SoundMan.pauseAllSounds and differ only in the flag.
	 */
	public void pauseAllSounds()
	{
		mSoundMan.pauseAllSounds(true);
	}
	
	public void resumeAllSounds()
	{
		mSoundMan.pauseAllSounds(false);
	}
	
	public void cacheSoundData(final String path)
	{
		mSoundMan.cacheSoundData(path);
	}
	
	public void quitSound()
	{
		// BTRRenderer.onDestroy calls this before kill.
		mSoundMan.release();
	}
	
	public void runGMGCarousel()
	{
		Log.d(APP_TAG, "-------------------------- droid_hooks::getMoreAndroidGames------------------------------------------------\n");
		final int width = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
		final int height = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();
		final Intent intent = new Intent(mContext, Slide.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Starts the payment activity; an ActivityNotFoundException, such as for an activity not
	 * declared in the manifest, is logged instead of thrown.
	 */
	public void initZongPayment()
	{
		try
		{
			final Intent zongIntent = new Intent(mContext, ZongActivity.class);
			if (zongIntent != null)
			{
				mContext.startActivity(zongIntent);
			}
			else
				Log.e(APP_TAG, "ERROR: Unable to create Zong Payment Activity");
		}
		catch (final ActivityNotFoundException e)
		{
			Log.e(APP_TAG, "ERROR: Unable to launch Zong Payment Activity", e);
		}
	}
	
	public boolean supportsZong()
	{
		// Payment support here depends only on having a ready SIM, as decided by isValidSimPhone.
		return isValidSimPhone();
	}
	
	public void initGoogleCheckout()
	{
		final Intent intent = new Intent(mContext, InAppBillingActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * This and the other forwarding methods below cast the stored Context to BTRActivity, so they
	 * throw ClassCastException unless the instance was built with that activity.
	 */
	public void showAds(final boolean show)
	{
		((BTRActivity) mContext).showAds(show);
	}
	
	public boolean showGreystripeAds()
	{
		return ((BTRActivity) mContext).showGreystripe();
	}
	
	public void showMivetoAds()
	{
		((BTRActivity) mContext).showMiveto();
	}
	
	public void showRadiumOneAds()
	{
		((BTRActivity) mContext).showRadiumOne();
	}

	public void showFlurryCatalog()
	{
		((BTRActivity) mContext).showFlurryCatalog();
	}
	
	public void showFlurryOffer()
	{
		((BTRActivity) mContext).showFlurryOffer();
	}
	
	//Papaya
	public void showPapayaPurchase()
	{
		((BTRActivity) mContext).showPapayaPurchase();
	}

	public void showPapayaEntranceBanner()
	{
		((BTRActivity) mContext).showPapayaEntranceBanner();
	}
	public void removePapayaEntranceBanner()
	{
		((BTRActivity) mContext).removePapayaEntranceBanner();
	}
	public void showNewsFeed(final String text, final String message)
	{
		((BTRActivity) mContext).doTheNewsFeed(text, message);
	}
	public void recommendGame(final String message)
	{
		((BTRActivity) mContext).recommendGame(message);
	}
	public void showPapayaOffer()
	{
		((BTRActivity) mContext).showPapayaOffer();
	}
	public void showPapayaAchievements()
	{
		((BTRActivity) mContext).showPapayaAchievements();
	}
	public void unlockAchievement(final int id)
	{
		((BTRActivity) mContext).unlockAchievement(id);
	}
	public void setPapayaScore(final float score, final String category)
	{
		((BTRActivity) mContext).setPapayaScore(score, category);
	}
	//Ads
	public void buyTheDamnGame()
	{
		// Ads are hidden before the purchase flow starts.
		showAds(false);
		((BTRActivity) mContext).purchase();
	}
	
	public void setUnlocked(final boolean unlocked)
	{
		// Calls the setter only when the requested state differs, so repeating the current value
		// does nothing.
		if (((BTRActivity) mContext).isUnlocked() != unlocked)
			((BTRActivity) mContext).setUnlocked(unlocked);
	}
	
	public void showPapaya()
	{		
		((BTRActivity) mContext).showPapaya();
	}
	
	/**
	 * Forwards the caller's context as well as using the stored one for the cast; the two may be
	 * different objects.
	 */
	public void spendPapayas(final String itemId, final String itemName, final int amount, final Context context)
	{
		((BTRActivity) mContext).spendPapayas(itemId, itemName, amount, context);
	}
	
	public boolean supportsMiveto()
	{
		
		int SDK_INT;
		int REAL_SCREEN_WIDTH, REAL_SCREEN_HEIGHT;
		REAL_SCREEN_WIDTH = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
		REAL_SCREEN_HEIGHT = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();		
		SDK_INT = Build.VERSION.SDK_INT;
		// True on API 8 (FROYO) or later when either dimension is under its limit. A 480x800
		// portrait screen passes and 720x1280 fails, but the same screen reported as 1280x720
		// passes because its height of 720 is under 960.
		if (SDK_INT >= Build.VERSION_CODES.FROYO && (REAL_SCREEN_HEIGHT < 960 || REAL_SCREEN_WIDTH < 720))
		{
			return true;
		}
		return false;
	}
	
	public String getUniqueIdJerkface()
	{
		return Installation.id(mContext);
	}
	
	public String getUUID()
	{
		final DeviceUuidFactory duf = new DeviceUuidFactory(mContext);
		final UUID randUUID = duf.getDeviceUuid();
		// Returns the canonical 36-character hyphenated form of the UUID supplied by
		// DeviceUuidFactory.
		return randUUID.toString();
	}
	
	public native boolean getSystemFeatureApsalar();
	public native boolean getSystemFeatureGMGCarousel();

	/**
	 * Any Exception from the analytics call is logged and swallowed, so event reporting cannot
	 * break the caller; the three overloads differ only in how many key/value pairs they forward.
	 */
	public void apsalarEvent(final String event)
	{
		try
		{
			Apsalar.event(event);
		}
		catch (final Exception e)
		{
			Log.e(APP_TAG, "Apsalar threw an exception: ", e);
		}
	}
	
	public void apsalarEvent(final String event, final String key, final String value)
	{
		try
		{
			Apsalar.event(event, key, value);
		}
		catch (final Exception e)
		{
			Log.e(APP_TAG, "Apsalar threw an exception: ", e);
		}
	}
	
	public void apsalarEvent(final String event, final String key1, final String value1, final String key2, final String value2)
	{
		try
		{
			Apsalar.event(event, key1, value1, key2, value2);
		}
		catch (final Exception e)
		{
			Log.e(APP_TAG, "Apsalar threw an exception: ", e);
		}
	}
	
	
	/**
	 * Reads the whole response body into memory and returns it. A malformed URL, a failed
	 * connection or a read error gives null, and an empty body gives a zero-length array.
	 */
	public byte[] runUrl(final String urlstring)
	{
		URL url = null;
		try
		{
			url = new URL(urlstring);
		}
		catch (final MalformedURLException mal)
		{
			Log.d(APP_TAG, "-------------------------- MalformedURLException: " + urlstring + ": " + mal + "------------------------------------------------\n");
			return null;
		}
		catch (final Exception e)
		{
			Log.d(APP_TAG, "-------------------------- Exception: " + e + "------------------------------------------------\n");
		}
		InputStream _is;
		try
		{
			final URLConnection conn = url.openConnection();
			_is = new BufferedInputStream(conn.getInputStream());
			byte[] tmparray = new byte[512];
			byte[] buffer;
			int numtoread;
			int numread;
			try
			{
				buffer = new byte[0];
				// Reads up to 512 bytes at a time and grows buffer by allocating a new array and
				// copying the old and new bytes into it. Reads of 512, 512 and 276 bytes give
				// lengths 512, 1024 and 1300.
				while (true)
				{
					tmparray = new byte[512];
					numtoread = tmparray.length;
					numread = _is.read(tmparray, 0, numtoread);
					// -1 marks end of stream; a short read of fewer than 512 bytes is still
					// appended in full.
					if (numread == -1) break;
					final byte[] oldBuffer = buffer;
					buffer = new byte[oldBuffer.length + numread];
					for (int i = 0; i < oldBuffer.length; i++)
					{
						buffer[i] = oldBuffer[i];
					}
					for (int k = 0; k < numread; k++)
					{
						buffer[oldBuffer.length + k] = tmparray[k];
					}
				}
				// Returning here still runs the finally block, which closes the stream.
				return buffer;
			}
			catch (final IOException e)
			{
				// A read error is logged, then the stream is closed and control falls through to
				// the null return at the end.
				Log.e(APP_TAG, e.toString());
			}
			finally
			{
				try
				{
					_is.close();
				}
				catch (final IOException e)
				{
					Log.e(APP_TAG, e.toString());
				}
			}
		}
		catch (final IOException e)
		{
			// Covers openConnection and getInputStream failures that occur before any reading
			// starts.
			Log.d(APP_TAG, "-------------------------- java.io.IOException: " + e + " ------------------------------------------------\n");
		}
		return null;
		
	}
	
	public String getUrlData()
	{
		return null;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, two per digest byte; returns "" if the MD5 algorithm is unavailable.
	 */
	public String md5(final String s)
	{
		try
		{
			// Create MD5 Hash
			final MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			final byte messageDigest[] = digest.digest();
			
			// Create Hex String
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes 255
				// and gives "ff" rather than "ffffffff".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads one-digit values so each byte takes exactly two characters; byte 10 gives
				// "a", which becomes "0a".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
			
		}
		catch (final NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
