/*
 * Connects an AdWhirl rotation layout to an InnerActive ad view: handle builds the ad view and
 * registers a listener whose callbacks decide what the layout does next. On a received ad, the
 * view is made visible and queued on the layout's handler for display, the rollover state is
 * reset, and the next rotation is scheduled. On failure, or when the WebView database is
 * unavailable, adwhirlRollover moves the layout on to its next ration.
 */
package com.dalrilor.btr;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewDatabase;

import com.adwhirl.AdWhirlLayout;
import com.inneractive.api.ads.InneractiveAdComponent;
import com.inneractive.api.ads.InneractiveAdEventsListener;
import com.inneractive.api.ads.InneractiveAdView;

public final class InnerActiveHandler
{
	private static final String LOG_TAG         = "libbtr";
	private final Context mContext; 
	private final AdWhirlLayout mAdWhirlLayout;
	
	public InnerActiveHandler ( AdWhirlLayout layout, Context context )
	{
	    mContext = context;
	    mAdWhirlLayout = layout;
	}
	
	public void handle ()
	{
		// Returns without any rollover here, because adwhirlRollover itself dereferences the
		// layout.
		if( mAdWhirlLayout == null )
		{
			Log.e(LOG_TAG, "ERROR: No adwhirl layout in InnerActiveHandler::handle()");
			return;
		}

		WebViewDatabase webCache = WebViewDatabase.getInstance(mContext);
		if( webCache == null )
		{
	        Log.e(LOG_TAG, "ERROR: Webcache is null");
			adwhirlRollover();
			return;
		}
		
		InneractiveAdView adView = createAdView(mContext);
		
		adView.setListener( new InneractiveAdEventsListener ()
		{
			@Override
			public void inneractiveOnFailedToReceiveAd(InneractiveAdView inneractiveAd)
			{
				adwhirlRollover();
			}

			@Override
			public void inneractiveOnReceiveAd(InneractiveAdView inneractiveAd)
			{
				inneractiveAd.setVisibility(View.VISIBLE);
				
				// Display is queued on the layout's handler rather than done inside the listener
				// callback.
				mAdWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(mAdWhirlLayout, inneractiveAd));
				mAdWhirlLayout.adWhirlManager.resetRollover();
				mAdWhirlLayout.rotateThreadedDelayed();
			}

			@Override
			public void inneractiveOnReceiveDefaultAd(InneractiveAdView inneractiveAd)
			{
			}

			@Override
			public void inneractiveOnClickAd(InneractiveAdView inneractiveAd)
			{
			}
		});
	}
	
	private InneractiveAdView createAdView (Context context)
	{
		String appId = "YOUR_INNERACTIVE_APP_ID";
		
		InneractiveAdView adView = InneractiveAdComponent.getAdView (context, appId, (byte)0, 0);
		return adView;
	}	

	private void adwhirlRollover()
	{
		mAdWhirlLayout.rollover();
		// Rollover found no further ration to try, so the manager's rollover state is reset.
		if (mAdWhirlLayout.nextRation == null)
		{
			mAdWhirlLayout.adWhirlManager.resetRollover();
		}
	}
}
