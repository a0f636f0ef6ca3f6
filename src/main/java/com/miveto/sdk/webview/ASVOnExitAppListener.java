package com.miveto.sdk.webview;

/**
 * Told when the ad page asks to close the ad.
 */
public interface ASVOnExitAppListener
{
	void onAppExit();
}
