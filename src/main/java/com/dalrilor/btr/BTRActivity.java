/*
 * Builds a full-screen window whose content holds a BTRLayout with a GLSurfaceView driven by
 * BTRRenderer and, above it, an AdWhirlLayout banner that starts hidden. Lifecycle steps, touches
 * and accelerometer readings become runnables queued on the GL thread, so the renderer is touched
 * elsewhere only when it is made and when it is stopped in onDestroy. Calls that change views are
 * posted to the UI thread; the other ad and Papaya calls run on the caller's thread or start
 * another activity. Once mUnlocked is set, the banner stays hidden whatever showAds is asked.
 */
package com.dalrilor.btr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.apsalar.sdk.Apsalar;
import com.jalvedex.Papaya;
import com.jalvedex.purchase.PPYPayment;
import com.miveto.sdk.manager.ASVAdManager;
import com.radiumone.Publisher;

/**
 * The game screen: the BTRRenderer on a GLSurfaceView, with the banner area over it. Every call
 * into the renderer goes through the GL thread; BTRLib reaches the members below.
 */
public class BTRActivity extends Activity implements SensorEventListener
{
	private GLSurfaceView mGLView;
	private BTRRenderer mRenderer;
	private BTRLayout mLayout;
	private AdWhirlLayout mAdLayout;
	private SensorManager mSensorManager;
	/**
	 * setUnlocked writes this from whatever thread calls it, and showAds reads it in a UI-thread
	 * runnable, so volatile makes the latest value visible there.
	 */
	private volatile boolean mUnlocked;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which comes at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRenderer = new BTRRenderer(this);
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(mRenderer);

		mLayout = new BTRLayout(this);
		// FrameLayout draws its children in the order they were added, so the banner added next
		// lies over the GL view.
		mLayout.addView(mGLView);
		mAdLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
		// Hidden until showAds(true); showAds relies on this to start the ad handler the first
		// time the banner is shown.
		mAdLayout.setVisibility(View.GONE);
		mLayout.addView(mAdLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		// What goes on screen is whatever getBanner returns for mLayout, not mLayout itself.
		setContentView(MobirooActivity.getBanner(this, mLayout));

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Apsalar.endSession();
	}

	// The store's splash reported the opening; from then on this screen reports each close and reopening.
	@Override
	protected void onRestart()
	{
		super.onRestart();
		MobirooActivity.MobirooOnOpen(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		MobirooActivity.MobirooOnClose(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregistering first means no new accelerometer runnables are queued behind the pause.
		mSensorManager.unregisterListener(this);
		// Queued events still run while the GL thread is paused.
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.pauseGame(true);
				mRenderer.onPause();
			}
		});
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This is the reverse of onPause: the GL thread resumes before the renderer and the game
		// are told to resume.
		mGLView.onResume();
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.onResume();
				mRenderer.resumeGame(true);
			}
		});
		final Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// getDefaultSensor gives null on a device with no accelerometer; then no listener is
		// registered and the game gets no tilt input.
		if (accel != null)
			mSensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onDestroy()
	{
		// The GL thread is paused by now and ends with the view, so the stop runs here.
		mRenderer.requestStop();
		mRenderer.forceStop();
		super.onDestroy();
		MobirooActivity.MobirooOnClose(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// The framework may reuse the MotionEvent once this returns, so its action and coordinates
		// are copied now for the runnable that runs later on the GL thread.
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleTouchEvent(action, x, y);
			}
		});
		// Every touch is consumed, whatever its action.
		return true;
	}

	public void onSensorChanged(final SensorEvent event)
	{
		// The SensorEvent may be reused by the framework, so the three axis values are copied
		// before queuing.
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleAccelEvent(x, y, z);
			}
		});
	}

	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}

	/*
	 * Banner ads
	 */
	public void showAds(final boolean show)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// An unlocked game never shows the banner: show is ignored and the else branch
				// hides it.
				if (show && !mUnlocked)
				{
					// Only a change from hidden to visible starts an InnerActiveHandler, so
					// repeated showAds(true) calls do not start one each time.
					if (mAdLayout.getVisibility() != View.VISIBLE)
					{
						mAdLayout.setVisibility(View.VISIBLE);
						new InnerActiveHandler(mAdLayout, BTRActivity.this).handle();
					}
				}
				else
				{
					mAdLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	public boolean showGreystripe()
	{
		// mAdLayout is set in onCreate, so false means the screen is not built yet; otherwise true
		// comes back before the handler has run.
		if (mAdLayout == null)
			return false;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new GreystripeHandler(mAdLayout, BTRActivity.this).handle();
			}
		});
		return true;
	}

	public void showMiveto()
	{
		// The SDK makes a WebView, which only the UI thread may do.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The ad is sized to the whole display in pixels, read when the runnable runs.
				final DisplayMetrics dm = getResources().getDisplayMetrics();
				final ASVAdManager manager = new ASVAdManager(getApplicationContext(), BTRActivity.this);
				manager.setAdListener(new MivetoHandler());
				manager.init("{\"siteId\":\"YOUR_MIVETO_SITE_ID\",\"act\":\"YOUR_MIVETO_ACT\",\"pos\":\"YOUR_MIVETO_POS\",\"frame\":\"YOUR_MIVETO_FRAME\",\"seg\":\"YOUR_MIVETO_SEG\",\"width\":\"" + dm.widthPixels + "\",\"height\":\"" + dm.heightPixels + "\"}");
			}
		});
	}

	/*
	 * Offer and purchase screens
	 */
	public void showRadiumOne()
	{
		startActivity(new Intent(this, Publisher.class));
	}

	public void showFlurryCatalog()
	{
		startActivity(new Intent(this, FlurryActivity.class));
	}

	public void showFlurryOffer()
	{
		startActivity(new Intent(this, SingleFlurryActivity.class));
	}

	public void showPapayaPurchase()
	{
		startActivity(new Intent(this, PurchaseMenuActivity.class));
	}

	/*
	 * Papaya
	 */
	public void spendPapayas(final String itemId, final String itemName, final int amount, final Context context)
	{
		// The payment's delegate gets the context passed in, not this activity.
		Papaya.startPayment(this, new PPYPayment(itemId, itemName, amount, new BuyFlamesDelegate(context)));
	}

	public void showPapaya()
	{
		Papaya.show(this);
	}

	public void showPapayaEntranceBanner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Papaya.showEntranceBanner(BTRActivity.this);
			}
		});
	}

	public void removePapayaEntranceBanner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Papaya.removeEntranceBanner(BTRActivity.this);
			}
		});
	}

	public void doTheNewsFeed(final String text, final String message)
	{
		Papaya.postNewsFeed(text, message);
	}

	public void recommendGame(final String message)
	{
		Papaya.recommend(message);
	}

	public void showPapayaOffer()
	{
		Papaya.showOfferWall(this);
	}

	public void showPapayaAchievements()
	{
		Papaya.showAchievements(this);
	}

	public void unlockAchievement(final int id)
	{
		Papaya.unlockAchievement(id);
	}

	public void setPapayaScore(final float score, final String category)
	{
		Papaya.setScore(score, category);
	}

	/*
	 * Unlocking
	 */
	public void purchase()
	{
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				// This runs on the GL thread, like every other renderer call this screen makes
				// after onCreate.
				mRenderer.purchase();
			}
		});
	}

	public boolean isUnlocked()
	{
		return mUnlocked;
	}

	public void setUnlocked(final boolean unlocked)
	{
		// The flag is set before hiding, so a showAds(true) runnable that runs later also sees it;
		// setUnlocked(false) does not bring the banner back until showAds(true) is called.
		mUnlocked = unlocked;
		if (unlocked)
			showAds(false);
	}
}
