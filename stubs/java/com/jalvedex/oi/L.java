// Stand-in for the offer SDK's view helpers: alerts, visibility, dp and drawables.
package com.jalvedex.oi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;

public class L
{
	public static void a(Context context, int icon, String title, String message)
	{
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message).setPositiveButton(y.getString("OfferDetailActivity.btn_ok"), null).show();
	}

	public static void a(View view, int visibility)
	{
		if (view != null)
			view.setVisibility(visibility);
	}

	/** Density-independent pixels to pixels. */
	public static int f(int dp)
	{
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** A picture of the SDK, from the assets; null if it has none. */
	public static Drawable i(String name)
	{
		try
		{
			return Drawable.createFromStream(B.bo.getAssets().open(name), name);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
