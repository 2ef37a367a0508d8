/*
 * Defines the audio API that game code reaches through one static instance. A concrete engine
 * stores itself in fInstance during its own setup, and callers fetch it with getInstance. Clips go
 * into numbered slots and are then played, paused, faded or waited on by that same number. tick
 * advances the fades, and renderSoundFrame pushes the playing audio out each frame.
 */
package com.ralretia.gamelib;

/**
 * The sound engine the render loop drives: clips are registered by number, then played, paused and
 * stopped by that number. The render loop calls tick() and renderSoundFrame() every frame.
 */
public abstract class SoundEngine
{
	/**
	 * Set by the concrete engine's setup().
	 */
	protected static SoundEngine fInstance;

	/**
	 * Returns null until a concrete engine has assigned fInstance; nothing here creates one.
	 */
	public static SoundEngine getInstance()
	{
		return fInstance;
	}

	/**
	 * Puts the clip in slot clip (0-255), replacing what was there.
	 */
	public abstract void register(int clip, SoundClip soundClip);

	public abstract void init();
	public abstract void release();
	public abstract void shutdown();

	public abstract void play(int clip, boolean loop);
	public abstract void stop(int clip);
	public abstract void pause(int clip);
	public abstract void unpause(int clip);

	/**
	 * Blocks until the clip is no longer running.
	 */
	public abstract void synchronize(int clip) throws InterruptedException;

	/**
	 * These are group-wide gains that scale every clip of the group, on top of that clip's own
	 * setGain value.
	 */
	public abstract void setMusicGain(float gain);
	public abstract void setSFXGain(float gain);
	public abstract void muteMusic(boolean on);
	public abstract void muteSFX(boolean on);

	/**
	 * The clip's own gain, multiplied by its group's gain when played.
	 */
	public abstract void setGain(int clip, float gain);
	public abstract void setPitch(int clip, float pitch);

	/**
	 * Moves the clip's gain to gain in ticks steps of tick(), then does action (one of the
	 * AbstractSoundEngine.FADE_ constants).
	 */
	public abstract void fade(int clip, float gain, int ticks, int action);

	/**
	 * Called once per frame: steps the fades.
	 */
	public abstract void tick();

	/**
	 * Called once or twice per frame: feeds the playing clips to the output.
	 */
	public abstract void renderSoundFrame();
}
