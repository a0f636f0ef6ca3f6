// Stand-in for the AdWhirl SDK's banner layout: the banner area that rotates ad networks ("rations").
// It shows the ad view a network hands it. When an ad fails it rolls over: nextRation names the
// network to try next, in the key's order, or is null when the round is through. A round starts
// again on resetRollover, and some time after an ad was shown. The app's handlers ask the networks.
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout
{
	private static final long ROTATE_DELAY_MS = 30000;

	public final Handler handler = new Handler(Looper.getMainLooper());
	public final AdWhirlManager adWhirlManager;
	/** The network tried next; null when none is left in this round. */
	public String nextRation;

	public AdWhirlLayout(Activity activity, String keyAdWhirl)
	{
		super(activity);
		adWhirlManager = new AdWhirlManager(keyAdWhirl);
	}

	public void pushSubView(View view)
	{
		removeAllViews();
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void rollover()
	{
		nextRation = adWhirlManager.getRollover();
		Log.d("AdWhirl", "rollover to " + nextRation);
	}

	public void rotateThreadedDelayed()
	{
		handler.removeCallbacks(mRotate);
		handler.postDelayed(mRotate, ROTATE_DELAY_MS);
	}

	private final Runnable mRotate = new Runnable()
	{
		public void run()
		{
			adWhirlManager.resetRollover();
			nextRation = null;
		}
	};

	/** The networks of the key and the rollover through them. */
	public static class AdWhirlManager
	{
		/** In priority order: the first is tried first, the others on rollover. */
		private static final String[] RATIONS = { "InnerActive", "Greystripe" };
		final String key;
		private int mRollover = 1;

		AdWhirlManager(String key)
		{
			this.key = key;
		}

		String getRollover()
		{
			return mRollover < RATIONS.length ? RATIONS[mRollover++] : null;
		}

		public void resetRollover()
		{
			mRollover = 1;
		}
	}

	public static class ViewAdRunnable implements Runnable
	{
		private final AdWhirlLayout mLayout;
		private final View mView;

		public ViewAdRunnable(AdWhirlLayout layout, View view)
		{
			mLayout = layout;
			mView = view;
		}

		public void run()
		{
			mLayout.pushSubView(mView);
		}
	}
}
