/*
 * Adapts GLSurfaceView's render callbacks and the activity's lifecycle and input events to a
 * BTRLib, which the constructor creates and so makes the static instance. Surface creation sets up
 * GL and resumes audio, each surface change calls init with the real size and the fixed target
 * size, and each frame runs one tick. Pausing stops audio; destroying releases sound before
 * killing the native game.
 */
package com.dalrilor.btr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BTRRenderer implements GLSurfaceView.Renderer
{
	/*
	 * Private data fields
	 */
	private final BTRLib mLib;
	private final Context mContext;
	/**
	 * volatile so that a value set by requestStop on one thread is seen when onPause reads it on
	 * another.
	 */
	private volatile boolean mRequestStop;

	/*
	 * Public api
	 */
	public BTRRenderer(final Context context)
	{
		// Creating the BTRLib here also replaces BTRLib's static instance.
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") Created ...");
		mContext = context;
		mLib = new BTRLib(context);
		mRequestStop = false;
	}

	@Override
	public void onDrawFrame(final GL10 gl)
	{
		/* let's try rendering a frame */
		mLib.tick();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height)
	{
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") onSurfacedChanged() to " + width + "x" + height);

		// Runs on every size change, including rotation, so init is called again with the new
		// width and height each time.
		mLib.init(mLib.getApkPath(), width, height, BTRLib.TARGET_WIDTH, BTRLib.TARGET_HEIGHT);
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
	{
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") onSurfaceCreated() ...");
		// GL setup comes first, then audio paused in onPause resumes once a new surface exists.
		mLib.initGL();
		mLib.resumeAllSounds();
		mLib.resumeMusic();
	}

	public void pauseGame(final boolean withMenu)
	{
		mLib.pause(true, withMenu);
	}

	public void resumeGame(final boolean withMenu)
	{
		mLib.pause(false, withMenu);
	}
	
	public void requestStop()
	{
		mRequestStop = true;
	}

	public void forceStop()
	{
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") forceStop() ...");
		onDestroy();
	}

	public void onPause()
	{
		/*
		 * On Android 1.6 (SDK 4) a requested stop tears the game down here
		 * instead of just pausing it.
		 */
		if (mRequestStop && (Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT))
		{
			onDestroy();
		}
		else
		{
			Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread paused ...\n");
			mLib.pauseAllSounds();
			mLib.pauseMusic();
		}
	}

	public void onResume()
	{
		Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread resumed ...\n");
		/* nothing special at this time */
	}

	public void onDestroy()
	{
		Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread destroyed ...\n");
		// Sound is released before the native kill.
		mLib.quitSound();
		mLib.kill();
	}

	public void handleTouchEvent(final int action, final float x, final float y)
	{
		// Only down, up and move reach the library; cancel and pointer actions fall to default and
		// are dropped.
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mLib.touchDown(x, y);
			break;
		case MotionEvent.ACTION_UP:
			mLib.touchUp(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mLib.touchMove(x, y);
			break;
		default:
			break;
		}
	}

	public void handleAccelEvent(final float x, final float y, final float z)
	{
		mLib.accel(x, y, z);
	}

	public void purchase()
	{
		// Marks the game ad-free through the native flag.
		mLib.setAdFreePurchased(true);
	}
}
