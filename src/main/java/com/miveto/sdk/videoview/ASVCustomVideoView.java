package com.miveto.sdk.videoview;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size it was last given by setDimensions, whatever the video's
 * own size.
 */
public class ASVCustomVideoView extends VideoView
{
	private int mWidth;
	private int mHeight;

	public ASVCustomVideoView(Context context)
	{
		super(context);
	}

	public void setDimensions(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(mWidth, mHeight);
	}
}
