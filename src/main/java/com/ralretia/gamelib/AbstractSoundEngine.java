/*
 * Keeps per-clip state for up to 256 clips and drives fades from tick(). register fills a slot.
 * setGain and setPitch store the value on the clip, and pass it to the output only while the clip
 * runs. fade only records a target; each tick() then moves the gain one step and calls
 * setClipGain. The gain, pitch, fade and tick methods are synchronized on the engine, so a fade
 * step never interleaves with a gain change.
 */
package com.ralretia.gamelib;

/**
 * Holds the clip registry, the music and effects gains and mutes, and the fades that tick() steps.
 * Subclasses apply a clip's gain and pitch to the output in setClipGain/setClipPitch.
 */
public abstract class AbstractSoundEngine extends SoundEngine
{
	/** What a fade does once its gain is reached. */
	public static final int FADE_NONE = 0;
	/** Stops the clip; its gain from before the fade is put back. */
	public static final int FADE_STOP = 1;
	/** Pauses the clip; its gain from before the fade is put back. */
	public static final int FADE_PAUSE = 2;

	/**
	 * Indexed by clip number; entries may be null.
	 */
	protected SoundClip[] fClips = new SoundClip[256];

	protected float fMusicGain = 1f;
	protected float fSFXGain = 1f;
	protected boolean fMuteMusic;
	protected boolean fMuteSFX;

	@Override
	public void register(int clip, SoundClip soundClip)
	{
		// The clip number must be 0-255, the array's size; registering again replaces the slot.
		fClips[clip] = soundClip;
	}

	@Override
	public synchronized void setGain(int clip, float gain)
	{
		// The clip must be registered, or the null slot fails here.
		fClips[clip].fGain = gain;
		if (fClips[clip].isRunning())
		{
			setClipGain(clip);
		}
	}

	@Override
	public synchronized void setPitch(int clip, float pitch)
	{
		fClips[clip].fPitch = pitch;
		if (fClips[clip].isRunning())
		{
			setClipPitch(clip);
		}
	}

	/**
	 * A fade started during another keeps the gain from before the first one, which reset() puts
	 * back.
	 */
	@Override
	public synchronized void fade(int clip, float gain, int ticks, int action)
	{
		SoundClip c = fClips[clip];
		if (c.fFadeTick == 0)
		{
			c.fInitialGain = c.fGain;
		}
		c.fFadeTarget = gain;
		// At least one tick, so tick() never divides by zero and 0 stays free to mean no fade.
		c.fFadeTick = Math.max(ticks, 1);
		c.fFadeAction = action;
	}

	/**
	 * Steps the fade of every running, unpaused clip by one tick.
	 */
	@Override
	public synchronized void tick()
	{
		for (int i = 0; i < fClips.length; i++)
		{
			SoundClip c = fClips[i];
			if (c == null || c.fFadeTick == 0 || !c.isRunning() || c.isPaused())
			{
				continue;
			}

			// Each step covers the remaining distance divided by the ticks left, so the fade is
			// linear. Going from gain 1 to 0 over 4 ticks gives 0.75, 0.5, 0.25, then exactly 0.
			c.fGain += (c.fFadeTarget - c.fGain) / c.fFadeTick;
			if (c.fFadeTick == 1 && c.fFadeAction == FADE_STOP)
			{
				// stop() resets the clip, which ends the fade
				stop(i);
				continue;
			}
			if (c.fFadeTick == 1 && c.fFadeAction == FADE_PAUSE)
			{
				// The clip is paused, and setClipGain below then applies the gain that reset
				// leaves.
				pause(i);
				c.reset();
			}
			else if (c.fFadeTick == 1)
			{
				// The gain reached is kept
				c.fFadeTick = 0;
				// Clearing the start gain and the action leaves the clip with no fade.
				c.fInitialGain = 0;
				c.fFadeAction = FADE_NONE;
			}
			else
			{
				c.fFadeTick--;
			}
			setClipGain(i);
		}
	}

	/**
	 * Applies the clip's gain, times its group's gain (0 when muted), to its playing source.
	 */
	protected abstract void setClipGain(int clip);

	protected abstract void setClipPitch(int clip);
}
