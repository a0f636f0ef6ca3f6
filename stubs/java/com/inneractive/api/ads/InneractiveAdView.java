// Stand-in for the InnerActive SDK's ad view: a plain placeholder banner, hidden until its ad
// came. It tells its listener whether the ad came (the device has a network) or failed.
package com.inneractive.api.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InneractiveAdView extends TextView
{
	private InneractiveAdEventsListener mListener;

	InneractiveAdView(Context context, String appId)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void setListener(InneractiveAdEventsListener listener)
	{
		mListener = listener;
	}

	void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				NetworkInfo net = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (net == null || !net.isConnected())
				{
					if (mListener != null)
					{
						mListener.inneractiveOnFailedToReceiveAd(InneractiveAdView.this);
					}
					return;
				}
				setText("InnerActive ad");
				setTextColor(0xFFFFFFFF);
				setBackgroundColor(0xFF2060C0);
				if (mListener != null)
				{
					mListener.inneractiveOnReceiveAd(InneractiveAdView.this);
				}
			}
		});
	}
}
