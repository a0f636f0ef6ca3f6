// Stand-in for the offer SDK's image view that loads its picture from a URL.
package com.jalvedex.oi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class w extends ImageView
{
	public w(Context context)
	{
		super(context);
	}

	public void g(final String url)
	{
		if (v.e(url))
			return;
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							setImageBitmap(bitmap);
						}
					});
				}
				catch (Exception e)
				{
					Log.d("libbtr", "image not loaded: " + url, e);
				}
			}
		}).start();
	}
}
