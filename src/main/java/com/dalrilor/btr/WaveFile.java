/*
 * Pairs a parsed WaveDesc with its raw bytes and a process-wide increasing id. The constructor
 * maps the channel count and PCM sample width to AudioTrack format constants, using an invalid
 * constant for anything unsupported. mRef is a counter that its users raise and lower through
 * incRef and decRef.
 */
package com.dalrilor.btr;

import android.media.AudioFormat;

final class WaveFile {
	public static int mNextID = 0;
	public final WaveDesc mDesc;
	public final byte[] mData;
	public int mRef;
	public int mID;
	public final int channelConfig;
	public final int encodingFormat;

	public WaveFile(WaveDesc desc, byte[] data) {
		mDesc = desc;
		mData = data;
		mRef = 0;
		mID = mNextID++;

		if (desc.channels == 1) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else if (desc.channels == 2) {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			channelConfig = AudioFormat.CHANNEL_INVALID;
		}

		int bytesPerSample;
		// Bytes per sample come from the average byte rate. Example: 176400 / (44100 * 2) = 2
		// gives 16-bit PCM; 88200 / (44100 * 2) = 1 gives 8-bit.
		bytesPerSample = desc.abps / (desc.rate * desc.channels);
		if (desc.encoding == 1 && bytesPerSample == 1) {
			encodingFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (desc.encoding == 1 && bytesPerSample == 2) {
			encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			encodingFormat = AudioFormat.ENCODING_INVALID;
		}
	}

	public final int incRef() {
		return ++mRef;
	}

	public final int decRef() {
		return --mRef;
	}

	public final int getRef() {
		return mRef;
	}
}
