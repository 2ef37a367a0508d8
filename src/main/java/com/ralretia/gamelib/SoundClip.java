/*
 * Holds the state the engine reads and changes for one clip, while subclasses supply the PCM
 * through read, available and reset. Gain, pitch and the fade fields are protected for the engine
 * in the same package. The run, loop and pause flags are volatile and go through setters, and
 * stopping also clears the pause.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.ogg.AudioFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A sound the engine streams: its PCM data and format, its gain and pitch, its fade state, and
 * whether it is running, looping or paused. The engine waits on and notifies the clip itself when
 * it stops.
 */
public abstract class SoundClip
{
	/**
	 * Set by subclasses; null until they do.
	 */
	protected AudioFormat fFormat;

	/**
	 * Both start at 1; the engine passes a change to the output only while the clip runs.
	 */
	protected float fGain = 1f;
	protected float fPitch = 1f;
	/**
	 * False by default, so a clip counts as an effect until setMusic(true).
	 */
	private boolean fMusic;

	/** The gain from before the fade, which reset() puts back. */
	protected float fInitialGain;
	/** Ticks left in the fade; 0 when there is none. */
	protected int fFadeTick;
	/** One of the AbstractSoundEngine.FADE_ constants. */
	protected int fFadeAction;
	/** The gain the fade ends at. */
	protected float fFadeTarget;

	/**
	 * Volatile, so a change made on one thread is seen by other threads at once.
	 */
	private volatile boolean fRunning;
	private volatile boolean fLoop;
	private volatile boolean fPaused;

	public AudioFormat getFormat()
	{
		return fFormat;
	}

	public float getGain()
	{
		return fGain;
	}

	public float getPitch()
	{
		return fPitch;
	}

	/**
	 * Music clips follow the music gain and mute, the others the effects (SFX) ones.
	 */
	public boolean isMusic()
	{
		return fMusic;
	}

	public void setMusic(boolean music)
	{
		fMusic = music;
	}

	public boolean isRunning()
	{
		return fRunning;
	}

	/**
	 * A clip that stops running is no longer paused.
	 */
	public void setRunning(boolean run)
	{
		fRunning = run;
		if (!run)
		{
			fPaused = false;
		}
	}

	public boolean isLoop()
	{
		return fLoop;
	}

	public void setLoop(boolean loop)
	{
		fLoop = loop;
	}

	public boolean isPaused()
	{
		return fPaused;
	}

	public void setPaused(boolean paused)
	{
		fPaused = paused;
	}

	/**
	 * Called each time the clip stops or restarts.
	 */
	public abstract void reset();

	/**
	 * Reads up to len bytes of PCM; -1 at the end.
	 */
	public abstract int read(ByteBuffer buffer, int off, int len) throws IOException;

	public abstract int read(byte[] buffer, int off, int len) throws IOException;

	public abstract int available() throws IOException;
}
