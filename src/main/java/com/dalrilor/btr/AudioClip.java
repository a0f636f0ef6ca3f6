package com.dalrilor.btr;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;

/*
 * The AudioClip class plays WaveFiles using the AudioTrack API on a pulling
 * basis from the AudioPool processing thread. Note that if an AudioTrack isn't
 * fed audio data at the rate it expects it will make its own buffer from the
 * data it has, but care should be taken to ensure it always has data so this
 * doesn't happen as otherwise it's loop will be slightly off causing audio timing
 * issues. For this reason zeros are sent to the audioTrack while the clip is
 * stopped or paused. This depends on the audioTrack playing so it is started
 * once on construction and kept playing until the clip is released.
 */
final class AudioClip
{
	//The audio track used to play the the sound
	private AudioTrack mTrack;
	
	//The wavefile this sound clip is playing if any
	private WaveFile mFile = null;
	
	//Whether or not the sound is currenly looping
	public boolean mLoop = false;
	
	//If the sound autokill is enabled, this means that the clip should
	//automatically set itself available (hence killed) once it stops playing.
	public boolean mAutokill = false;
	
	//The audio clips play state
	private int mState = AudioTrack.PLAYSTATE_STOPPED;
	
	//The current audio clip position
	private int mDataOffset = 0;
	
	//The size of the audio buffer
	private int mBufferSize;
	
	//Whether or not the clip is available, i.e. not in use by a sound. This
	//is public so the audiopool can inspect it without synchronizing.
	public volatile boolean available;
	
	//An array of zeroes that is loaded into the audioTrack while the clip
	//is stopped or paused.
	private byte[] mZeros;
	
	//Creates a new AudioClip designed to play PCM encoded data with the specified
	//frequency, channel configuration and encoding.
	public AudioClip(int frequency, int channelConfig, int encoding) throws IllegalStateException
	{
		int bufferSize;
		
		//Work out what the minimum buffer size is for AudioTrack
		bufferSize = AudioTrack.getMinBufferSize(frequency, channelConfig, encoding);
		
		//Check for error
		if(bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE)
			throw new IllegalStateException("Unable to determine minimum buffer size for AudioTrack ("+bufferSize+")");
		
		//Check if we need to guess the size
		if(bufferSize <= 0)
			bufferSize = guessMinimumBufferSize(frequency, channelConfig, encoding);
		
		//Double the buffersize to ensure it always doesn't run out of data
		mBufferSize = 2*bufferSize;
		
		//Generate a 0 filled buffer to fill the track while the clip is not playing
		mZeros = new byte[mBufferSize];
		
		Log.d("libbtr", "Constructing audio clip with buffer of size "+mBufferSize+" bytes");
		
		//Create the audio track that this clip will use to play
		try
		{
			mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfig, encoding, mBufferSize, AudioTrack.MODE_STREAM);
			if(mTrack.getState() != AudioTrack.STATE_INITIALIZED)
			{
				throw new IllegalStateException("AudioTrack in invalid state "+mTrack.getState());
			}
			mTrack.play();
		}
		catch(IllegalArgumentException e)
		{
			Log.e("libbtr", "ERROR: Unable to create AudioTrack with rate "+frequency+", channelConfig "+channelConfig+", encoding "+encoding, e);
			
			if(mTrack != null)
				mTrack.release();
			
			throw new IllegalStateException();
		}
		catch(IllegalStateException e)
		{
			//The track could not be initialized or started
			mTrack.release();
			throw e;
		}
		
		//Indicate that the AudioClip is available to clients
		available = true;
	}
	
	//Use this method to explicitly release the associated media resources
	//with this AudioClip. The audioClip will automatically stop and release
	//the audio track.
	public void release()
	{
		//Stop playing clip and remove its wavefile
		stop();
		setDataSrc(null);
		
		//Stop and release the track
		mTrack.stop();
		mTrack.release();
		mTrack = null;
	}
	
	public String toString()
	{
		String result = "";
				
		//File
		result += "File: " + (mFile == null ? "<unknown>" : mFile.mDesc.name);
		
		//State
		result += " State: " + (mState == AudioTrack.PLAYSTATE_PLAYING ? "PLAYING" : (mState == AudioTrack.PLAYSTATE_STOPPED ? "STOPPED" : "PAUSED"));
		
		result += " loop: " + mLoop + " autokill: " + mAutokill;
		
		//Position
		result += " offset: " + mDataOffset + (mFile == null ? "" : " of " + mFile.mDesc.dataSize);
		
		//Buffer size
		result += " buf size: " + mBufferSize;
		
		return result;
	}
	
	public final boolean supports(WaveFile waveFile)
	{
		//See if the passed file closely matches our audio track parameters
		return waveFile == null || supports(waveFile.mDesc.rate, waveFile.channelConfig, waveFile.encodingFormat);
	}
	
	public boolean supports(int rate, int channel, int encoding)
	{
		return mTrack != null && mTrack.getSampleRate() == rate && mTrack.getChannelConfiguration() == channel && mTrack.getAudioFormat() == encoding;
	}
	
	public final int getState()
	{
		return mState;
	}
	
	//Call this method from our main audio thread when its time to play this stream
	public void update()
	{
		if(!available && mState == AudioTrack.PLAYSTATE_PLAYING)
		{
			try
			{
				int written = 0;
				while(written < mBufferSize)
				{
					//Fill the buffer with appropriate data
					int bytes = writeData();
					mDataOffset += bytes;
					written += bytes;
					if(mDataOffset < mFile.mDesc.dataSize)
						return;
					
					//We have played everything in the file
					if(!mLoop)
					{
						stop();
						return;
					}
					mDataOffset = 0;
				}
			}
			catch(IOException e)
			{
				Log.e("libbtr", "ERROR: Unable to write data to audio stream", e);
				mAutokill = true;

				//Explicitly stop this audio stream
				stop();
			}
		}
		else if(mState == AudioTrack.PLAYSTATE_STOPPED)
		{
			writeZeros();
		}else if(mState == AudioTrack.PLAYSTATE_PAUSED)
		{
			writeZeros();
		}
	}
	
	//Sets the data source for this audio clip
	public void setDataSrc(WaveFile waveFile)
	{
		if(mState != AudioTrack.PLAYSTATE_STOPPED)
		{
			Log.e("libbtr", "ERROR: Attempting to change data source on non-stopped audioclip");
		}else
		{
			//Make sure this waveFile can be supported by our audio track
			if(!supports(waveFile))
			{
				Log.e("libbtr", "ERROR: Attempted to set invalid wave file as data source for audio clip");
				waveFile = null;
			}
			
			//Swap out the wave files if they are different
			if(waveFile != mFile)
			{
				if(mFile != null)
					mFile.decRef();
				
				if(waveFile != null)
					waveFile.incRef();
				
				//Register the new wave file
				mFile = waveFile;
			}
		}
	}
	
	//Starts the audioClip playing at volume, using loop to determine
	//if it should loop this clip.
	public void play(float volume, boolean loop)
	{
		if(mFile == null)
		{
			Log.e("libbtr", "ERROR: Attempting to play audio clip with no data source");
			stop(); //An autokill clip that has nothing to play is freed
		}else
		{
			mState = AudioTrack.PLAYSTATE_PLAYING;
			mTrack.setStereoVolume(volume, volume);
			mLoop = loop;
			mDataOffset = 0;
		}
	}
	
	//Stops the audioClip and, if autokill is set, makes it available for future use.
	public void stop()
	{
		mState = AudioTrack.PLAYSTATE_STOPPED;
		mDataOffset = 0;
		if(mAutokill)
		{
			//Clear out the datasource only if we are allowed to set the sound
			//available automatically
			setDataSrc(null);
			available = true;
		}
	}
	
	//Whether or not this sound clip is paused
	public void pause(boolean pause)
	{
		if(pause && mState == AudioTrack.PLAYSTATE_PLAYING)
			mState = AudioTrack.PLAYSTATE_PAUSED;
		else if(!pause && mState == AudioTrack.PLAYSTATE_PAUSED)
			mState = AudioTrack.PLAYSTATE_PLAYING;
	}
	
	//Writes data to the audio buffer, unless it runs out of data to write, and returns
	//the amount of data written.
	private int writeData() throws IOException
	{
		int bytesWritten = 0;
		int bytesRemaining = mFile.mDesc.dataSize - mDataOffset;
		
		//Determine how much data we can write to fill the buffer
		if(bytesRemaining > mBufferSize)
			bytesRemaining = mBufferSize;
		
		//Check if we actually have anything to write
		if(bytesRemaining == 0)
			return 0;
		
		//Write data to audio track
		bytesWritten = mTrack.write(mFile.mData, mFile.mDesc.dataOffset + mDataOffset, bytesRemaining);
		
		//See what happened
		if(bytesWritten == AudioTrack.ERROR_INVALID_OPERATION || bytesWritten == AudioTrack.ERROR_BAD_VALUE)
			throw new IOException((bytesWritten == AudioTrack.ERROR_INVALID_OPERATION ? "ERROR_INVALID_OPERATION" : "ERROR_BAD_VALUE") + " encountered while attempting to write " + bytesRemaining + " bytes to audio stream");
		
		return bytesWritten;
	}
	
	//Writes zeroes to the audio track to fill its buffer
	private void writeZeros()
	{
		int bytesWritten;
		
		//Write data to audio track
		bytesWritten = mTrack.write(mZeros, 0, mZeros.length);
		
		//See what happened
		if(bytesWritten == AudioTrack.ERROR_INVALID_OPERATION || bytesWritten == AudioTrack.ERROR_BAD_VALUE)
		{
			Log.e("libbtr", "ERROR: Unable to write zeros to audio stream");
			mAutokill = true;
			
			//Stop this audio stream explicitly
			stop();
		}
	}
	
	//Guesses the minimum buffer size from the encoding, channel configuration
	//and sample rate when AudioTrack.getMinBufferSize gives no usable value.
	private int guessMinimumBufferSize(int frequency, int channel, int encoding)
	{
		int size = 512;
		
		switch(encoding)
		{
			case AudioFormat.ENCODING_PCM_16BIT:
				size *= 2;
				break;
			case AudioFormat.ENCODING_PCM_8BIT:
			default:
				size *= 1;
		}
		
		switch(channel)
		{
			case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
				size *= 2;
				break;
			case AudioFormat.CHANNEL_OUT_STEREO:
				size *= 2;
				break;
			case AudioFormat.CHANNEL_OUT_QUAD:
				size *= 4;
				break;
			case AudioFormat.CHANNEL_OUT_SURROUND:
				size *= 8;
				break;
			default:
				size *= 1;
		}
		
		if(frequency <= 11025)
		{
			size *= 1;
		}else if(frequency <= 22050)
		{
			size *= 2;
		}else
		{
			size *= 4;
		}
			
		return size;
	}
}
