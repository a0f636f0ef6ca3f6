/*
 * Intercepts every link in an ad WebView: a closeAd scheme only removes and destroys the view, and
 * any other URL opens in an external viewer first. Both paths return true, so the WebView never
 * loads the page itself.
 */
package com.dalrilor.btr;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BTRWebView extends WebViewClient
{
	@Override
	public boolean shouldOverrideUrlLoading(final WebView wv, final String url)
	{
		if (Uri.parse(url).getScheme().equals("closeAd"))
		{
			final BTRLayout wvParent = (BTRLayout) wv.getParent();
			wvParent.removeView(wv);
			wv.destroy();
			return true;
		}
		else
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			wv.getContext().startActivity(intent);
			final BTRLayout wvParent = (BTRLayout) wv.getParent();
			wvParent.removeView(wv);
			wv.destroy();
			return true;
		}

	}
}
