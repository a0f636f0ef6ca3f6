/*
 * Receives ad lifecycle callbacks and writes one debug log line for each under the "libbtr" tag;
 * the arguments are ignored and no state is kept.
 */
package com.dalrilor.btr;

import android.util.Log;

import com.miveto.sdk.utils.ASVAdListener;

public class MivetoHandler implements ASVAdListener 
{
	@Override
	public void adOpened(boolean status) 
	{
		Log.d("libbtr", "miveto ad opened!");
		
	}

	@Override
	public void attemptingToFetchAd(String message) 
	{
		Log.d("libbtr", "Attempting to fetch an miveto ad");
	}

	/**
	 * The message argument does not appear in the log.
	 */
	@Override
	public void failedToReceiveAd(String message) 
	{
		Log.d("libbtr", "Failed to fetch an miveto ad");
	}

	@Override
	public void userClosedAd(boolean success) 
	{
		Log.d("libbtr", "User closed miveto ad");
	}
	
}
