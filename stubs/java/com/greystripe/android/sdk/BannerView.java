// Stand-in for the Greystripe SDK's banner view. refresh() serves a plain placeholder banner to
// its listeners when the device has a network, and tells them it failed when it has none.
package com.greystripe.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends TextView
{
	private final List<BannerListener> mListeners = new ArrayList<BannerListener>();

	public BannerView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void addListener(BannerListener listener)
	{
		mListeners.add(listener);
	}

	public void refresh()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				NetworkInfo net = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				boolean online = net != null && net.isConnected();
				if (online)
				{
					setText("Greystripe ad");
					setTextColor(0xFF000000);
					setBackgroundColor(0xFFFFC040);
				}
				for (BannerListener listener : mListeners)
				{
					if (online)
					{
						listener.onReceivedAd(BannerView.this);
					}
					else
					{
						listener.onFailedToReceiveAd(BannerView.this);
					}
				}
			}
		});
	}
}
