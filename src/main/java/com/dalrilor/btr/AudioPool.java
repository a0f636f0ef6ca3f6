package com.dalrilor.btr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/*
 * Audio thread that streams wave files loaded from the assets to a fixed
 * pool of AudioClips. Loaded wave files are kept in a cache and the least
 * recently used unreferenced file is ejected when the cache is full.
 */
final class AudioPool extends Thread
{
	//The object array that holds the currently loaded audio clips
	private ArrayList<AudioClip> mSounds;
	
	//An array containing previously loaded audiofiles that are either
	//currently playing or ready to be played. These files should only
	//be wiped out if there is demand for the space.
	private final WaveFile[] mCache;
	
	//The context that this audio pool is associated with
	private final Context mContext;
	
	//Determines if the audio thread should continue
	private volatile boolean mRunning = true;
	
	public static final int INVALID_ID = 0;
	private static final int INVALID_INDEX = -1;
	private static final int SLEEP_TIME = 20;
	
	//Constructs an audio pool that can manage upto numSounds queued at once
	//with a cache that can hold cacheSize decoded wave files at once
	public AudioPool(Context context, int numSounds, int cacheSize)
	{
		mContext = context;
		if(cacheSize <= numSounds)
			cacheSize = numSounds;
		
		Log.d("libbtr", "Creating audio cache of " + cacheSize + " files");
		mCache = new WaveFile[cacheSize];
		
		Log.d("libbtr", "Creating audio pool capable of " + numSounds + " simultaneous sounds");
		createAudioClips(numSounds);
	}
	
	//Initialize our sound thread and start processing any audio request
	//from the main thread.
	public void run()
	{
		Log.d("libbtr", "Starting sound thread (" + this + ") ...");
		
		while(mRunning)
		{
			//Queue all playing sounds into the audio track making sure that
			//we synchronize with the main thread so that data isn't being
			//added or removed while we are iterating through it
			synchronized(this)
			{
				for(int i = 0; i < mSounds.size(); i++)
					mSounds.get(i).update();
			}
			
			//Sleep for a bit so audio tracks can process the data sent
			//to them.
			try
			{
				Thread.sleep(SLEEP_TIME);
			}catch(InterruptedException e)
			{
				//Do nothing
			}
		}
		
		//The client as requested that we stop so close down all our audio
		//streams and thread will cease.
		synchronized(this)
		{
			for(int i = 0; i < mSounds.size(); i++)
				mSounds.get(i).release();
		}
		
		Log.d("libbtr", "Stopping sound thread (" + this + ") ...");
	}
	
	/**********************************************
	*				Thread safe methods			 *
	*				===================			 *
	**********************************************/
	
	public void quit()
	{
		//Ask the thread to exit its loop
		mRunning = false;
	}
	
	public synchronized void playSound(String filename, float volume)
	{
		WaveFile waveData;
		int index;
		
		Log.d("libbtr", "Attempting to play one-shot sound file: '" + filename + "'");
		
		//Find a free location for this sound on the audio thread
		index = getFreeSoundIndex();
		if(index == INVALID_INDEX)
		{
			Log.e("libbtr", "ERROR: Unable to load sound '" + filename + "', too many sounds loaded");
		}else
		{
			try
			{
				waveData = getCachedWaveData(filename);
				if(waveData == null)
				{
					Log.d("libbtr", "Cache MISS on Audio file '" + filename + "'");
					waveData = getWaveFileData(filename);
					addCachedWaveData(waveData);
				}else
				{
					//Log a fresh reference and age
					waveData.mID = WaveFile.mNextID ++;
					
					Log.d("libbtr", "Cache HIT on Audio file '" + filename + "'");
				}
					
				//Place this file in the specified position
				AudioClip ac = mSounds.get(index);
				ac.setDataSrc(waveData);
				ac.mAutokill = true;
				ac.available = false;
				ac.play(volume, false);
			}catch(IOException e)
			{
				Log.e("libbtr", "ERROR: Unable to load sound file: '" + filename + "'", e);
			}
		}
	}
	
	public synchronized int loadSound(String filename, boolean autokill)
	{
		WaveFile waveData;
		int index;
		int result;
		
		Log.d("libbtr", "Attempting to lound sound file: '" + filename + "'");
		
		//Find a free location for this sound on the audio thread
		index = getFreeSoundIndex();
		if(index == INVALID_INDEX)
		{
			Log.e("libbtr", "ERROR: Unable to load sound '" + filename + "', too many sounds loaded");
			result = INVALID_ID;
		}else
		{
			try
			{
				waveData = getCachedWaveData(filename);
				if(waveData == null)
				{
					Log.d("libbtr", "Cache MISS on Audio file '" + filename + "'");
					waveData = getWaveFileData(filename);
					addCachedWaveData(waveData);
				}else
				{
					//Log a fresh reference and age
					waveData.mID = WaveFile.mNextID++;
					
					Log.d("libbtr", "Cache HIT on Audio file '" + filename + "'");
				}
					
				//Place this file in the specified position
				AudioClip ac = mSounds.get(index);
				ac.setDataSrc(waveData);
				ac.mAutokill = autokill;
				ac.available = false;
				result = getSoundID(index);
			}catch(IOException e)
			{
				Log.e("libbtr", "ERROR: Unable to load sound file: '" + filename + "'", e);
				result = INVALID_ID;
			}
		}
		
		return result;
	}
	
	public synchronized void unloadSound(int id, boolean stop)
	{
		Log.d("libbtr", "Attempting to unload sound with  id '" + id + "'");
		if(!validSoundID(id))
		{
			Log.e("libbtr", "ERROR: unloadSound: Invalid id '" + id + "'");
		}else
		{
			AudioClip ac = mSounds.get(getSoundIndex(id));
			ac.mLoop = false;
			ac.mAutokill = true; //Mark the clip to be made available once it stops
			if(stop || ac.getState() != AudioTrack.PLAYSTATE_PLAYING)
			{
				ac.stop();
			}
		}
	}
	
	public synchronized int playSound(int id, float volume, boolean loop)
	{
		Log.d("libbtr", "Attempting to play sound id '" + id + "' with volume '" + volume + "' and loop '" + loop + "'");
		if(!validSoundID(id))
		{
			Log.e("libbtr", "ERROR: playSound: Invalid id '" + id + "'");
			id = INVALID_ID;
		}else
		{
			AudioClip ac = mSounds.get(getSoundIndex(id));
			ac.play(volume, loop);
		}
		
		return id;
	}
	
	public synchronized void stopSound(int id)
	{
		Log.d("libbtr", "Attempting to stop sound with stream id '" + id + "'");
		if(!validSoundID(id))
		{
			Log.e("libbtr", "ERROR: stopSound: Invalid id '" + id + "'");
		}else
		{
			//Kill the desired stream
			AudioClip ac = mSounds.get(getSoundIndex(id));
			ac.stop();
		}
	}
	
	public synchronized void pauseSound(int id, boolean pause)
	{
		Log.d("libbtr", "Attempting to " + (pause ? "pause" : "play") + " sound with stream id '" + id + "'");
		if(!validSoundID(id))
		{
			Log.e("libbtr", "ERROR: pauseSound: Invalid id '" + id + "'");
		}else
		{
			AudioClip ac = mSounds.get(getSoundIndex(id));
			ac.pause(pause);
		}
	}
	
	public synchronized void stopAllSounds()
	{
		Log.d("libbtr", "Stopping all sounds");
		for(int i = 0; i < mSounds.size(); i++)
		{
			int id = getSoundID(i);
			if(validSoundID(id))
				unloadSound(id, true);
		}	
	}
	
	public synchronized void pauseAllSounds(boolean pause)
	{
		Log.d("libbtr", (pause ? "Pausing" : "Unpausing") + " all sounds");
		for(int i = 0; i < mSounds.size(); i++)
		{
			int id = getSoundID(i);
			if(validSoundID(id))
				pauseSound(id, pause);
		}	
	}
	
	public synchronized void cacheSoundData(String filename)
	{
		//If the file isn't cached try and get it and add it to the cache
		WaveFile waveData = getCachedWaveData(filename);
		if(waveData == null)
		{
			try
			{
				waveData = getWaveFileData(filename);
				addCachedWaveData(waveData);
			}catch(IOException e)
			{
				Log.e("libbtr", "ERROR: Unable to cache sound file '" + filename + "'", e);
			}
		}
	}
	
	/**********************************************
	*			  Private thread methods		 *
	*			 =========================		 *
	**********************************************/
	
	private WaveFile getCachedWaveData(String filename)
	{
		WaveFile data = null;
		
		//Check if the wavedata exists in the cache and if so return it
		for(int i = 0; i < mCache.length; i++)
		{
			if(mCache[i] != null && mCache[i].mDesc.name.equals(filename))
			{
				data = mCache[i];
				break;
			}
		}
		
		return data;
	}
	
	private void addCachedWaveData(WaveFile waveData)
	{
		int leastRecentlyUsedID = Integer.MAX_VALUE;
		int leastRecentlyUsedIndex = INVALID_INDEX;
		
		//If we have the space we will append it, if not we will check if there are any
		//unreferenced audio files and if so eject the one which has the lowest age (id).
		for(int i = 0; i < mCache.length; i++)
		{
			if(mCache[i] == null)
			{
				mCache[i] = waveData;
				return;
			}
			
			if(mCache[i].mID < leastRecentlyUsedID && mCache[i].getRef() <= 0)
			{
				//Set this as the least recently used audio file
				leastRecentlyUsedIndex = i;
				leastRecentlyUsedID = mCache[i].mID;
			}
		}
		
		//Replace the least recently used file
		if(leastRecentlyUsedIndex != INVALID_INDEX)
		{
			Log.d("libbtr", "Ejecting audio file '" + mCache[leastRecentlyUsedIndex].mDesc.name + "' from cache");
			
			//Eject the least recently used file
			mCache[leastRecentlyUsedIndex] = waveData;
		}else
		{
			Log.e("libbtr", "ERROR: Couldn't find free cache space that was unreferenced");
			printCacheContents();
		}
	}
	
	private void printLoadedSounds()
	{
		String s = "";
		for(int i = 0; i < mSounds.size(); i++)
			s += (i+1) + ": " + mSounds.get(i).toString() + "\n"; 
		
		Log.d("libbtr", "Loaded Sounds:\n" + s);
	}
	
	private void printCacheContents()
	{
		String s = "";
		for(int i = 0; i < mCache.length; i++)
			if(mCache[i] != null)
				s += "\tName: " + mCache[i].mDesc.name + " ID: " + mCache[i].mID + " Ref: " + mCache[i].getRef()+ "\n";
		
		Log.d("libbtr", "Cache Contents:\n" + s);
	}
	
	private WaveFile getWaveFileData(String filename) throws IOException
	{
		//Read the whole asset into a byte[] and parse it as a wave file
		AssetFileDescriptor fd = null;
		FileInputStream inStream = null;
		
		try
		{
			//Open the asset and read its entire contents at once
			fd = mContext.getAssets().openFd(filename);
			inStream = fd.createInputStream();
			
			//See how big the file is and create a buffer to store it
			int remaining, offset;
			remaining = (int)fd.getLength();
			if(remaining == AssetFileDescriptor.UNKNOWN_LENGTH)
			{
				throw new IOException("ERROR: Unable to determine length of file '" + filename + "'");
			}
			byte[] data = new byte[remaining];
			
			//Read contents of file into data
			offset = 0;			
			while(remaining > 0)
			{
				int red = inStream.read(data, offset, remaining);
				if(red == -1)
					throw new IOException("ERROR: Unexpected eof while reading file '" + filename + "'");
				
				offset += red;
				remaining -= red;
			}
			
			//Parse the contents to make sure its actually a wav file
			WaveDesc desc = new WaveDesc(filename);
			desc.parse(data);
			
			inStream.close();
			fd.close();
			
			return new WaveFile(desc, data);
		}catch(IOException e)
		{
			if(inStream != null)
				inStream.close();
			
			if(fd != null)
				fd.close();
			
			throw e;
		}
	}
	
	//Creates up to maxClips audio clips. If anything breaks during construction
	//we just use however many were created.
	private void createAudioClips(int maxClips)
	{
		mSounds = new ArrayList<AudioClip>(maxClips);

		//Try and create at most maxClips of audio tracks
		for(int i = 0; i < maxClips; i++)
		{
			try
			{
				AudioClip ac = new AudioClip(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				mSounds.add(ac);
			}catch(IllegalStateException e)
			{
				Log.e("libbtr", "ERROR: Unable to create audio clip " + (i+1), e);
				break;
			}
		}
		
		//Document results
		Log.d("libbtr", "Created audio pool capable of " + mSounds.size() + " concurrent sounds");
	}
	
	//Gets the index of the first free sound index, if none are available it returns
	//AudioPool.INVALID_INDEX.
	private int getFreeSoundIndex()
	{
		int index = INVALID_INDEX;
		for(int i = 0; i < mSounds.size(); i++)
		{
			if(mSounds.get(i).available)
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	//Determines if the passed id is valid or not
	private boolean validSoundID(int id)
	{
		int i = getSoundIndex(id);
		return i >= 0 && i < mSounds.size() && !mSounds.get(i).available;
	}
	
	//Converts an id to an index for use with mSounds
	private int getSoundIndex(int id)
	{
		return id - 1; //Use 1 for first one
	}
	
	private int getSoundID(int index)
	{
		return index + 1; //Explicitly use 1 based form so a 0 soundID is obvious
	}
}
