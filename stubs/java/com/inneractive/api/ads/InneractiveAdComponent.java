// Stand-in for the InnerActive SDK's entry point: getAdView makes an ad view and requests its ad;
// the answer reaches the listener set on the view.
package com.inneractive.api.ads;

import android.content.Context;

public class InneractiveAdComponent
{
	public static InneractiveAdView getAdView(Context context, String appId, byte adType, int refreshInterval)
	{
		InneractiveAdView view = new InneractiveAdView(context, appId);
		view.load();
		return view;
	}
}
