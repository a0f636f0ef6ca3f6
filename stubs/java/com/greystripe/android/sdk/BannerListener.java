// Stand-in for the Greystripe SDK's banner listener: told whether a banner request got an ad.
package com.greystripe.android.sdk;

public interface BannerListener
{
	void onFailedToReceiveAd(BannerView banner);

	void onReceivedAd(BannerView banner);
}
