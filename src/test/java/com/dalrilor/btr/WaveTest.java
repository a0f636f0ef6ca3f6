/*
 * Checks the wave file parser, the mapping from a parsed header to `AudioTrack` formats, and an
 * `AudioClip` playing, looping, pausing and refusing a parsed file. `load` reads an asset, parses
 * its header into a `WaveDesc` and wraps the header and bytes in a `WaveFile`. The clip test feeds
 * that file to a clip and reads back what the shadow track receives.
 */
package com.dalrilor.btr;

import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class WaveTest
{
	static WaveFile load(String name) throws IOException
	{
		byte[] data = RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes();
		WaveDesc desc = new WaveDesc(name);
		desc.parse(data);
		return new WaveFile(desc, data);
	}

	@Test
	public void parsesAllChunksAndRejectsTruncatedFilesAndSizesPast2GB() throws Exception
	{
		WaveFile f = load("a.wav"); // fmt with 2 extra bytes, then a LIST chunk
		WaveDesc d = f.mDesc;
		// These are the expected rate, channels, encoding, average bytes per second, data offset
		// and data size. 44100 / (22050 × 1 channel) gives 2 bytes per sample, and the 200 data
		// bytes begin at offset 60.
		assertArrayEquals(new int[] { 22050, 1, 1, 44100, 60, 200 },
				new int[] { d.rate, d.channels, d.encoding, d.abps, d.dataOffset, d.dataSize });
		// Both a header cut off at 30 bytes and a file 10 bytes short of its declared data must
		// throw `IOException`.
		for (int len : new int[] { 30, f.mData.length - 10 })
		{
			try
			{
				new WaveDesc("t").parse(Arrays.copyOf(f.mData, len));
				fail("parsed " + len + " bytes");
			}
			catch (IOException expected)
			{
			}
		}
		for (int at : new int[] { 44, 56 }) // the LIST size, the data size
		{
			byte[] data = f.mData.clone();
			// The size is stored little-endian, so the low byte comes first and the three bytes
			// after it are 0xFF.
			data[at] = -8; // 0xFFFFFFF8, which read as an int steps back onto the chunk's id
			data[at + 1] = data[at + 2] = data[at + 3] = -1;
			// The parse runs on another thread with a 10-second limit. A parser that keeps
			// stepping back onto the same chunk then fails the test instead of hanging it.
			CompletableFuture<Boolean> rejected = CompletableFuture.supplyAsync(() -> {
				try
				{
					new WaveDesc("t").parse(data);
					return false;
				}
				catch (IOException expected)
				{
					return true;
				}
			});
			assertTrue("parsed a size of -8 at " + at, rejected.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void mapsChannelsAndSampleSizes()
	{
		int[] configs = { AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.CHANNEL_INVALID };
		int[] encodings = { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_INVALID };
		for (int ch = 1; ch <= 3; ch++)
		{
			for (int bytes = 1; bytes <= 3; bytes++)
			{
				WaveDesc d = new WaveDesc("x");
				d.encoding = 1;
				d.rate = 8000;
				d.channels = ch;
				// Sets the average bytes per second to rate × channels × bytes per sample. For
				// example, 2 channels at 2 bytes give 32000, which must map to stereo 16-bit.
				// Three channels or 3-byte samples must map to the INVALID constants.
				d.abps = 8000 * ch * bytes;
				WaveFile f = new WaveFile(d, new byte[0]);
				assertEquals(configs[ch - 1], f.channelConfig);
				assertEquals(encodings[bytes - 1], f.encodingFormat);
			}
		}
	}

	@Test
	public void clipPlaysToEndLoopsPausesAndRefusesOtherFormats() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only buffers whose first byte is non-zero are recorded.
		ShadowAudioTrack.addAudioDataListener((t, b, fmt) -> { if (b[0] != 0) out.writeBytes(b); });
		AudioClip clip = new AudioClip(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		WaveFile f = load("a.wav");
		clip.setDataSrc(f);
		clip.available = false;
		clip.play(1f, false);
		clip.update();
		// A single play writes exactly the data chunk, bytes 60 through 259 of the file, and then
		// leaves the track stopped.
		assertArrayEquals(Arrays.copyOfRange(f.mData, 60, 260), out.toByteArray());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, clip.getState());

		clip.play(1f, true);
		clip.update(); // a loop shorter than the buffer fills the buffer, then returns
		// More than 2000 bytes from a 200-byte file means the loop repeated many times within one
		// update.
		assertTrue(out.size() > 2000);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, clip.getState());
		clip.pause(true);
		out.reset();
		clip.update();
		// A paused clip's update writes nothing.
		assertEquals(0, out.size());
		clip.pause(false);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, clip.getState());

		clip.stop();
		// Changing only the rate to 44100 makes the header differ from the clip's 22050 Hz setup.
		f.mDesc.rate = 44100;
		WaveFile other = new WaveFile(f.mDesc, f.mData);
		assertFalse(clip.supports(other));
		clip.setDataSrc(other);
		clip.play(1f, false);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, clip.getState());
		// After the refused `setDataSrc`, the first file is left with no references.
		assertEquals(0, f.getRef());
		clip.release();
	}
}
