/*
 * Plugs a Greystripe banner into an AdWhirl rotation layout. handle adds the banner as the
 * layout's current view and asks it to load. The listener callbacks then report back, so the
 * layout either falls through to its next source or resets and schedules the next rotation.
 */
package com.dalrilor.btr;

import android.content.Context;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

public final class GreystripeHandler implements BannerListener
{
    private final AdWhirlLayout mAdWhirlLayout;
    private final BannerView mBanner;

    public GreystripeHandler(AdWhirlLayout layout, Context context)
    {
        mAdWhirlLayout = layout;
    	mBanner = new BannerView(context);
        mBanner.addListener(this);
    }

    public void handle()
    {
        if(null == mAdWhirlLayout)
        {
        	Log.e("libbtr", "ERROR: No adwhirl layout in GreystripeHandler::handle()\n");
        }
        else
        {
	        mAdWhirlLayout.pushSubView(mBanner);
	        mBanner.refresh();
        }
	}

    // ====================================================
    // BannerListener methods
    //
    public void onFailedToReceiveAd(final BannerView banner)
    {
    	// On failure the layout moves to its next ad source; when none is left, rollover is reset
    	// so the next cycle starts over.
    	mAdWhirlLayout.rollover();
    	
        if (mAdWhirlLayout.nextRation == null)
        {
            mAdWhirlLayout.adWhirlManager.resetRollover();
        }
    }

    public void onReceivedAd(final BannerView banner)
    {
    	mAdWhirlLayout.adWhirlManager.resetRollover();
    	mAdWhirlLayout.rotateThreadedDelayed();
    }

} // class GreystripeHandler
