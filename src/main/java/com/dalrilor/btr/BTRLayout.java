package com.dalrilor.btr;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of the game screen: the GL view fills it and the banner area lies over it.
 */
public class BTRLayout extends FrameLayout
{
	public BTRLayout(final Context context)
	{
		super(context);
	}
}
