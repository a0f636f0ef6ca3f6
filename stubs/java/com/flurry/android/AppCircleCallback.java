/**
 * Stand-in for the Flurry AppCircle callback: told when the offers change or the Market fails to open.
 */
package com.flurry.android;

public interface AppCircleCallback
{
	void onAdsUpdated(CallbackEvent event);

	void onMarketAppLaunchError(CallbackEvent event);
}
