package com.miveto.sdk.webview;

import android.webkit.JavascriptInterface;

/**
 * The object the ad page's JavaScript reaches as "jsinterface". Its close call
 * (jsinterface.closeAd()) comes on the WebView's script thread; the exit listener is told on the
 * UI thread.
 */
public class ASVJSInterface
{
	private final ASVCustomWebView mWebView;
	private ASVOnExitAppListener mOnExitAppListener;

	public ASVJSInterface(ASVCustomWebView webView)
	{
		mWebView = webView;
	}

	public void setOnExitAppListener(ASVOnExitAppListener listener)
	{
		mOnExitAppListener = listener;
	}

	@JavascriptInterface
	public void closeAd()
	{
		mWebView.post(new Runnable()
		{
			public void run()
			{
				if (mOnExitAppListener != null)
				{
					mOnExitAppListener.onAppExit();
				}
			}
		});
	}
}
