/*
 * Immutable holder of a PCM layout. Only the channel count and the frame rate can be read back;
 * the sample size, signedness and byte order are stored but not exposed.
 */
package com.ralretia.gamelib.ogg;

/**
 * The layout of a clip's PCM samples, as javax.sound.sampled.AudioFormat(float, int, int, boolean,
 * boolean) gives it.
 */
public class AudioFormat
{
	private final float fSampleRate;
	private final int fSampleSizeInBits;
	private final int fChannels;
	private final boolean fSigned;
	private final boolean fBigEndian;

	public AudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian)
	{
		fSampleRate = sampleRate;
		fSampleSizeInBits = sampleSizeInBits;
		fChannels = channels;
		fSigned = signed;
		fBigEndian = bigEndian;
	}

	public int getChannels()
	{
		return fChannels;
	}

	/**
	 * For PCM one frame holds one sample of each channel, so this is the sample rate.
	 */
	public float getFrameRate()
	{
		// Stereo at 44100 Hz gives 44100 frames per second, each holding two samples.
		return fSampleRate;
	}

}
