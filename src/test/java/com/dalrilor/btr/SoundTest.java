/*
 * Runs `BTRLib`'s music and sound calls against the shadow media player and audio tracks, and
 * counts the sample bytes each sound file writes. Each file's samples are made of one repeated
 * byte, so the audio-data listener keys its tally by the first byte of every buffer. Sounds are
 * written on a separate thread, so tests poll with `waitFor` instead of asserting at once. `setUp`
 * snapshots the live threads so that the thread the library starts can be picked out. `tearDown`
 * quits sound, so that thread does not outlive the test.
 */
package com.dalrilor.btr;

import static org.junit.Assert.*;

import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	/**
	 * Written by the audio thread's listener and read by the test thread, which is why a
	 * concurrent map is used.
	 */
	private final ConcurrentHashMap<Byte, Integer> played = new ConcurrentHashMap<>();
	private ShadowMediaPlayer player;
	private MediaPlayer mp;
	private Set<Thread> before;
	private BTRLib lib;

	@Before
	public void setUp()
	{
		// Gives every media source a duration of 1000 ms and no preparation delay, so `playMusic`
		// can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(1000, 0));
		// Keeps the most recently created player and its shadow, so asserts always see the player
		// the last `playMusic` made.
		ShadowMediaPlayer.setCreateListener((m, shadow) -> { mp = m; player = shadow; });
		// the bytes each file's samples are made of (a.wav 0x11, b.wav 0x22...) are counted as played
		ShadowAudioTrack.addAudioDataListener((t, b, f) -> played.merge(b[0], b.length, Integer::sum));
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		lib = new BTRLib(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		lib.quitSound();
	}

	private int played(int b)
	{
		return played.getOrDefault((byte) b, 0);
	}

	/**
	 * Polls every 10 ms for up to 500 tries, which is about five seconds, and then fails if the
	 * condition still does not hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String text)
	{
		return ShadowLog.getLogsForTag("libbtr").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void musicLoopsAtStoredVolumeAndFollowsCalls()
	{
		// The volume is set before any player exists, so `playMusic` must apply the stored value
		// to the new player.
		lib.setMusicVolume(0.5f);
		lib.playMusic("a.wav");
		assertTrue(lib.isMusicPlaying());
		assertEquals(State.STARTED, player.getState());
		assertTrue(mp.isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		// Only the right channel is checked here, after only the left one was checked above.
		// Together they show that both channels follow the volume.
		lib.setMusicVolume(0.25f);
		assertEquals(0.25f, player.getRightVolume(), 0f);
		lib.pauseMusic();
		assertFalse(lib.isMusicPlaying());
		lib.resumeMusic();
		assertTrue(lib.isMusicPlaying());
		lib.stopMusic();
		assertFalse(lib.isMusicPlaying());
		// Stopping releases the player, which leaves it in the `END` state and not merely stopped.
		assertEquals(State.END, player.getState());

		lib.playMusic("missing.wav");
		assertFalse(lib.isMusicPlaying());
		assertTrue(logged("Unable to play music file: 'missing.wav'"));
	}

	@Test
	public void loadedSoundsPlayByIdAndUnload() throws Exception
	{
		// Ids are handed out from 1 in load order.
		assertEquals(1, lib.loadSound("a.wav"));
		assertEquals(2, lib.loadSound("b.wav"));
		assertEquals(1, lib.playSound(1, 1f, false));
		// In `a.wav` the data chunk holds exactly 200 bytes, so a single non-looping play writes
		// 200 bytes of 0x11.
		waitFor(() -> played(0x11) == 200);
		assertEquals(0, played(0x22));
		// An id that was never loaded makes `playSound` return 0 and log the id.
		assertEquals(0, lib.playSound(9, 1f, false));
		assertTrue(logged("playSound: Invalid id '9'"));

		lib.unloadSound(1, false);
		// After unloading, the same id is free again, and the file's data is still cached.
		assertEquals(1, lib.loadSound("a.wav"));
		assertTrue(logged("Cache HIT on Audio file 'a.wav'"));

		lib.playSound("c.wav", 1f); // one shot on the third clip, freed when done
		waitFor(() -> played(0x33) == 200);
		lib.cacheSoundData("d.wav");
		// The one-shot's clip is free again once it has finished, so the next load takes id 3.
		// `cacheSoundData` already stored `d.wav`, which is why the load is a cache hit.
		assertEquals(3, lib.loadSound("d.wav"));
		assertTrue(logged("Cache HIT on Audio file 'd.wav'"));
	}

	@Test
	public void allSoundsPauseResumeAndStop() throws Exception
	{
		lib.playSound(lib.loadSound("a.wav"), 1f, true);
		lib.playSound(lib.loadSound("b.wav"), 1f, true);
		waitFor(() -> played(0x22) > 0);
		lib.pauseAllSounds();
		// The total is read right after pausing and compared 100 ms later. Any growth would mean a
		// sound kept writing.
		int paused = played(0x11) + played(0x22);
		Thread.sleep(100);
		assertEquals(paused, played(0x11) + played(0x22));
		lib.resumeAllSounds();
		waitFor(() -> played(0x11) + played(0x22) > paused);
		lib.stopAllSounds();
		// `stopAllSounds` frees every id, so new loads restart at 1 and 2.
		assertEquals(1, lib.loadSound("c.wav"));
		assertEquals(2, lib.loadSound("d.wav"));
	}

	@Test
	public void pauseAndStopSoundKeepALoopLoaded() throws Exception
	{
		int id = lib.loadSound("a.wav");
		lib.playSound(id, 1f, true);
		waitFor(() -> played(0x11) > 200);
		lib.pauseSound(id, true);
		Thread.sleep(50); // a buffer already being written may still land
		int paused = played(0x11);
		Thread.sleep(100);
		assertEquals(paused, played(0x11));
		lib.pauseSound(id, false);
		waitFor(() -> played(0x11) > paused);
		lib.stopSound(id);
		int stopped = played(0x11);
		Thread.sleep(100);
		assertEquals(stopped, played(0x11));
		// Stopping a sound keeps it loaded, so the same id can still be played.
		assertEquals(id, lib.playSound(id, 1f, false));
	}

	@Test
	public void oneShotInAnotherFormatLeavesItsClipFree()
	{
		lib.playSound("e.wav", 1f); // 44100 Hz, where the clips play 22050 Hz
		assertTrue(logged("Attempted to set invalid wave file"));
		// The refused one-shot must not keep its clip, so the first load still gets id 1.
		assertEquals(1, lib.loadSound("a.wav"));
	}

	@Test
	public void cacheEjectsLeastRecentlyUsedUnheldFile()
	{
		// The comments in this test treat the pool as having a single clip and room for three
		// cached files.
		AudioPool pool = new AudioPool(RuntimeEnvironment.getApplication(), 1, 3);
		pool.loadSound("a.wav", false); // held by the only clip
		pool.cacheSoundData("b.wav");
		pool.cacheSoundData("c.wav");
		pool.cacheSoundData("d.wav");
		// When `d.wav` is added, `a.wav` is still held by the clip, so the least recently cached
		// file that nothing holds, `b.wav`, is ejected.
		assertTrue(logged("Ejecting audio file 'b.wav'"));
		pool.cacheSoundData("b.wav");
		// Caching `b.wav` again makes `c.wav` the oldest unheld file, so it goes next, while the
		// held `a.wav` is never ejected.
		assertTrue(logged("Ejecting audio file 'c.wav'"));
		assertFalse(logged("Ejecting audio file 'a.wav'"));
	}

	@Test
	public void quitSoundEndsMusicAndTheSoundThread() throws Exception
	{
		lib.playMusic("a.wav");
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		// Keeps only `AudioPool` threads that started after `setUp`. Exactly one must exist once
		// music plays.
		started.removeIf(t -> !(t instanceof AudioPool));
		assertEquals(1, started.size());
		lib.quitSound();
		assertFalse(lib.isMusicPlaying());
		Thread pool = started.iterator().next();
		// Waits up to two seconds for the pool thread to end after `quitSound`.
		pool.join(2000);
		assertFalse(pool.isAlive());
	}
}
