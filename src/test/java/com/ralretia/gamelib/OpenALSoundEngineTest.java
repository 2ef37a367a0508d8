/*
 * Exercises the OpenAL sound engine end to end. Each test plays a registered Ogg clip, drives the
 * engine with tick and renderSoundFrame as a render loop would, then releases the device and
 * inspects the recorded wave file. The helpers measure loudness (peak), total sounding time in
 * 100-sample windows (sounding), and the first and last loud samples. All of them use 2000, a
 * tenth of the beep's peak, as the silence threshold. setUp gives each test a fresh engine and
 * clip; output() closes the device, so a test that plays again calls init first.
 */
package com.ralretia.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretia.gamelib.ogg.OggSoundClip;
import com.jogamp.openal.AL;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;

/**
 * Plays sounds/beep.ogg (0.25 s = 5512 samples of a sine peaking near 20000) through OpenAL Soft,
 * which the pom makes write its mono 22050 Hz mix to target/openal-out.wav, and reads that back.
 */
public class OpenALSoundEngineTest
{
	private static final int BEEP = 7;
	private static final int BEEP_SAMPLES = 5512;
	private static final int RATE = 22050;
	/** Samples per window when looking for sound. */
	private static final int WINDOW = 100;

	private SoundEngine fEngine;
	private SoundClip fClip;

	@Before
	public void setUp() throws Exception
	{
		OpenALSoundEngine.setup();
		fEngine = SoundEngine.getInstance();
		fEngine.init();
		// The loader maps a resource name to its class-path stream, so the clip is read from the
		// test resources.
		fClip = new OggSoundClip("/sounds/beep.ogg", name -> getClass().getResourceAsStream(name));
		fEngine.register(BEEP, fClip);
	}

	/**
	 * Renders frames of about 10 ms for ms milliseconds, as the render loop does.
	 */
	private void frames(long ms) throws InterruptedException
	{
		// Timed by the wall clock rather than by a frame count, so the audio played follows real
		// time; each frame lasts 10 ms of sleep plus the engine's work.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			fEngine.tick();
			fEngine.renderSoundFrame();
			Thread.sleep(10);
		}
	}

	/**
	 * Closes the device, which completes the wave file, and returns its samples.
	 */
	private short[] output() throws Exception
	{
		// The release must come before the read, since only then is the wave file complete.
		fEngine.release();
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File("target/openal-out.wav")))
		{
			assertEquals(RATE, in.getFormat().getSampleRate(), 0);
			// The AudioInputStream yields sample data without the header; the 16-bit little-endian
			// mono samples take two bytes each.
			ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			short[] samples = new short[bytes.remaining() / 2];
			bytes.asShortBuffer().get(samples);
			return samples;
		}
	}

	private static int peak(short[] s, int from, int to)
	{
		int peak = 0;
		// Clamps the range, so callers may pass windows running past either end, as sounding does
		// on the last window and the mute check does with Integer.MAX_VALUE.
		for (int i = Math.max(from, 0); i < Math.min(to, s.length); i++)
		{
			peak = Math.max(peak, Math.abs(s[i]));
		}
		return peak;
	}

	/**
	 * Samples in windows that hold sound.
	 */
	private static int sounding(short[] s)
	{
		int n = 0;
		for (int i = 0; i < s.length; i += WINDOW)
		{
			// Counts whole windows: a window holding any loud sample adds 100. The result is a
			// multiple of 100 that rounds the beep's 5512 up to the windows it touches, hence
			// tolerances of a few windows.
			n += peak(s, i, i + WINDOW) > 2000 ? WINDOW : 0;
		}
		return n;
	}

	private static int first(short[] s)
	{
		int i = 0;
		while (i < s.length && Math.abs(s[i]) <= 2000)
		{
			i++;
		}
		// Returns s.length when no sample is loud.
		return i;
	}

	private static int last(short[] s)
	{
		int i = s.length - 1;
		while (i >= 0 && Math.abs(s[i]) <= 2000)
		{
			i--;
		}
		// Returns -1 when no sample is loud.
		return i;
	}

	@Test
	public void playsTheClipOnceAndMuteSilencesIt() throws Exception
	{
		fEngine.play(BEEP, false);
		frames(500);
		assertFalse(fClip.isRunning());
		short[] out = output();
		// Played once, the clip sounds for about 5512 samples, within three windows.
		assertEquals(BEEP_SAMPLES, sounding(out), 3 * WINDOW);
		assertEquals(20000, peak(out, 0, out.length), 2000);

		// init reopens the engine after output() released it, before the muted run.
		fEngine.init();
		fEngine.muteSFX(true);
		fEngine.play(BEEP, false);
		frames(400);
		// OpenAL Soft dithers its 16-bit output by a unit
		assertEquals(0, peak(output(), 0, Integer.MAX_VALUE), 2);
	}

	@Test
	public void aLoopedClipPlaysUntilStopped() throws Exception
	{
		fEngine.play(BEEP, true);
		frames(1000);
		assertTrue(fClip.isRunning());
		fEngine.stop(BEEP);
		frames(300);
		short[] out = output();
		// A second of looping a 0.25 s clip is about four plays; more than two clip lengths shows
		// that it repeated.
		assertTrue("sounding " + sounding(out), sounding(out) > 2 * BEEP_SAMPLES);
		// More than a fifth of a second (4410 samples) of silence at the end shows the clip
		// stopped while frames went on for 300 ms.
		assertTrue(out.length - last(out) > RATE / 5);
	}

	@Test
	public void unpauseResumesWhereItWas() throws Exception
	{
		fEngine.play(BEEP, false);
		frames(100);
		fEngine.pause(BEEP);
		frames(300);
		fEngine.unpause(BEEP);
		frames(400);
		short[] out = output();
		// Nothing is lost or replayed, and a pause of about 0.3 s splits the beep
		assertEquals(BEEP_SAMPLES, sounding(out), 5 * WINDOW);
		// First to last loud sample spans the beep plus at least 4410 samples of gap.
		assertTrue(last(out) - first(out) > BEEP_SAMPLES + RATE / 5);
	}

	/**
	 * A clip's gain is multiplied by its group's (0.8 × 0.5 = 0.4); at pitch 0.5 the beep lasts
	 * 0.5 s; a fade driven by tick() brings it down step by step, stops the clip before its end and
	 * puts its gain back.
	 */
	@Test
	public void gainsPitchAndFades() throws Exception
	{
		fEngine.setSFXGain(0.5f);
		fEngine.setGain(BEEP, 0.8f);
		fEngine.setPitch(BEEP, 0.5f);
		fEngine.play(BEEP, false);
		frames(50);
		fEngine.fade(BEEP, 0f, 10, AbstractSoundEngine.FADE_STOP);
		frames(400);
		assertFalse("still running", fClip.isRunning());
		assertEquals(0.8f, fClip.getGain(), 0);
		short[] out = output();

		int start = first(out);
		// Measures the first 40 ms (882 samples) from the first loud sample, before the fade has
		// lowered the level much.
		int level = peak(out, start, start + RATE / 25);
		assertEquals("level", 0.4 * 20000, level, 1000);
		// 440 Hz rather than 880: about 35 sign changes in 40 ms
		int changes = 0;
		for (int i = start + 1; i < start + RATE / 25; i++)
		{
			changes += (out[i - 1] < 0) != (out[i] < 0) ? 1 : 0;
		}
		// 440 Hz over 0.04 s is 17.6 cycles, with two sign changes each.
		assertEquals(35, changes, 4);
		int between = 0;
		for (int i = start; i < out.length; i += WINDOW)
		{
			int p = peak(out, i, i + WINDOW);
			// Windows between 20% and 80% of the starting level show intermediate fade steps
			// rather than a cut.
			between += (p > 0.2 * level && p < 0.8 * level) ? 1 : 0;
		}
		assertTrue("windows in the fade " + between, between >= 5);
		// At pitch 0.5 the whole beep would sound about 11024 samples; fewer than three fifths of
		// that (6614) shows the fade stopped it early.
		assertTrue("sounding " + sounding(out), sounding(out) < BEEP_SAMPLES * 2 * 3 / 5);
	}

	/**
	 * An OpenAL error left pending by an earlier call (here a source name that doesn't exist) is
	 * not this play's failure: the clip plays.
	 */
	@Test
	public void aPendingErrorOfAnEarlierCallDoesNotFailPlay() throws Exception
	{
		OpenALSoundEngine.al.alSourcei(0, AL.AL_LOOPING, AL.AL_FALSE);
		fEngine.play(BEEP, false);
		frames(500);
		assertFalse(fClip.isRunning());
		assertEquals(BEEP_SAMPLES, sounding(output()), 3 * WINDOW);
	}
}
