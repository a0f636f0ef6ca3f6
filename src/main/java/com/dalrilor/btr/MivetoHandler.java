package com.dalrilor.btr;

import android.util.Log;

import com.miveto.sdk.utils.ASVAdListener;

public class MivetoHandler implements ASVAdListener 
{
	@Override
	public void adOpened(boolean arg0) 
	{
		Log.d("libbtr", "miveto ad opened!");
		
	}

	@Override
	public void attemptingToFetchAd(String arg0) 
	{
		Log.d("libbtr", "Attempting to fetch an miveto ad");
	}

	@Override
	public void failedToReceiveAd(String arg0) 
	{
		Log.d("libbtr", "Failed to fetch an miveto ad");
	}

	@Override
	public void userClosedAd(boolean arg0) 
	{
		Log.d("libbtr", "User closed miveto ad");
	}
	
}
