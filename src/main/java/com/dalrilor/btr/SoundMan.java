/*
 * Plays one looping music track through a MediaPlayer and routes every sound-effect call to an
 * AudioPool, which the constructor creates and starts. At most one music player exists: playMusic
 * always stops and releases the previous one first. The stored music volume outlives the players
 * and is applied to each new one. Call release when finished: it ends the music and quits the
 * pool, and no sound calls should follow it.
 */
package com.dalrilor.btr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays multiple sounds and music.
 */
public final class SoundMan {
	/** The context */
	private final Context mContext;
	/** The media player */
	private MediaPlayer mMusicPlayer;
	/** Music volumne */
	private float mMusicVolume;
	/** Audio pool */
	private final AudioPool mSounds;

	/**
	 * Class constructor
	 * 
	 * @param context
	 *            this is the current context
	 */
	public SoundMan(Context context) {
		// Keep around a reference to the current context
		mContext = context;

		mMusicVolume = 1.0f;

		// Create the container for all the sound effects, with BTRLib's sound limit and cache size
		mSounds = new AudioPool(context, BTRLib.MAX_SOUNDS, BTRLib.MAX_CACHED_SOUNDS);
		// The pool is started here, so it is ready before any load or play call on this object.
		mSounds.start();
	}

	/**
	 * Play a music file from the assets directory
	 * 
	 * @param fileName
	 *            This is the name of the asset file to be played
	 */
	public void playMusic(String fileName) {
		AssetFileDescriptor fd = null;
		try {
			// Shut down the player if it's already active
			stopMusic();

			// openFd gives a descriptor with an offset and length into the packaged file, which
			// setDataSource uses to read only this asset.
			fd = mContext.getAssets().openFd(fileName);

			// Create the new player and prime it for playback
			mMusicPlayer = new MediaPlayer();
			mMusicPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMusicPlayer.setLooping(true);
			mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
			// prepare blocks until the player is ready, so start right after it is valid. The
			// descriptor is closed only after the player has taken its data source.
			mMusicPlayer.prepare();
			mMusicPlayer.start();

			// Close the file descriptor
			fd.close();
		} catch (IOException e) {
			// On failure the error is only logged, and callers get no signal. The unprepared
			// player and the descriptor are released.
			Log.e("libbtr", "ERROR: Unable to play music file: '" + fileName
					+ "'", e);
			if (mMusicPlayer != null) {
				mMusicPlayer.release();
				mMusicPlayer = null;
			}
			try {
				if (fd != null)
					fd.close();
			} catch (IOException closeError) {
			}
		}
	}

	/**
	 * Stops the music from playing
	 */
	public void stopMusic() {
		// Releasing and clearing the reference makes a second call a no-op. isMusicPlaying then
		// reports false.
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
	}

	/**
	 * Pause the music
	 */
	public void pauseMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.pause();
		}
	}

	/**
	 * Resume the music
	 */
	public void resumeMusic() {
		// start resumes from where pause left off. If no music was loaded, nothing happens.
		if (mMusicPlayer != null) {
			mMusicPlayer.start();
		}
	}

	/**
	 * Returns true if the music is playing
	 * 
	 * @return Returns true if the music is playing and false if not
	 */
	public boolean isMusicPlaying() {
		// Gives false rather than failing when no track has been started or the track was stopped.
		return mMusicPlayer == null ? false : mMusicPlayer.isPlaying();
	}

	/**
	 * Set the value of the volume
	 * 
	 * @param volume
	 *            This is the volume level desired
	 */
	public void setMusicVolume(float volume) {
		// The volume is stored even with no player, so the next playMusic uses it for both
		// channels.
		mMusicVolume = volume;
		if (mMusicPlayer != null) {
			mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
		}
	}

	/**
	 * Retrieve the current volume level
	 * 
	 * @return Return the current volume level
	 */
	public float getMusicVolume() {
		return mMusicVolume;
	}

	/**
	 * This is used to load a sound file into memory for later playback
	 * 
	 * @param fileName
	 *            This is the name of the file to be loaded
	 * @return Returns the sound ID to use later with playSound
	 */
	public int loadSound(String fileName) {
		return mSounds.loadSound(fileName, false);
	}

	/**
	 * This will unload the specified sound
	 * 
	 * @param soundID
	 *            The sound to be unloaded
	 * @param stopImmediately
	 *            Whether playback of the sound is stopped immediately
	 */
	public void unloadSound(int soundID, boolean stopImmediately) {
		mSounds.unloadSound(soundID, stopImmediately);
	}

	/**
	 * Plays a sound on one of the unused audio channels.
	 * 
	 * @param soundID
	 *            this is the id for the sound.
	 * @param volume
	 *            This is the volume level
	 * @param loop
	 *            If true, play the sound continuously
	 * @return Returns the streamID for this play request
	 */
	public int playSound(int soundID, float volume, boolean loop) {
		return mSounds.playSound(soundID, volume, loop);
	}

	/**
	 * Stops a sound from a streamID
	 * 
	 * @param streamID
	 *            the stream ID to stop
	 */
	public void stopSound(int streamID) {
		mSounds.stopSound(streamID);
	}

	/**
	 * Passes the stream id and the pause flag unchanged to the pool.
	 */
	public void pauseSound(int streamID, boolean pause) {
		mSounds.pauseSound(streamID, pause);
	}

	/**
	 * Plays a sound on one of the unused audio channels.
	 * 
	 * @param fileName
	 *            this is the name of the sound file.
	 * @param volume
	 *            This is the volume level
	 */
	public void playSound(String fileName, float volume) {
		mSounds.playSound(fileName, volume);
	}

	/**
	 * Stops all sounds
	 */
	public void stopAllSounds() {
		mSounds.stopAllSounds();
	}

	/**
	 * Pause all sounds
	 */
	public void pauseAllSounds(boolean pause) {
		mSounds.pauseAllSounds(pause);
	}

	/**
	 * This is used to cache sound data from an asset for later playback.
	 * 
	 * @param fileName
	 *            This is the name of the file to be loaded
	 */
	public void cacheSoundData(String fileName) {
		mSounds.cacheSoundData(fileName);
	}

	/**
	 * Release all audio resources associated with this object
	 */
	public void release() {
		// Music is stopped before the pool is shut down, so both kinds of audio end in this call.
		stopMusic();
		mSounds.quit();
	}
}
