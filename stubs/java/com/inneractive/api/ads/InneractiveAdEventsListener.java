// Stand-in for the InnerActive SDK's ad events listener.
package com.inneractive.api.ads;

public interface InneractiveAdEventsListener
{
	void inneractiveOnFailedToReceiveAd(InneractiveAdView inneractiveAd);

	void inneractiveOnReceiveAd(InneractiveAdView inneractiveAd);

	void inneractiveOnReceiveDefaultAd(InneractiveAdView inneractiveAd);

	void inneractiveOnClickAd(InneractiveAdView inneractiveAd);
}
