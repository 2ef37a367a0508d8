/*
 * Plays sound clips through OpenAL by streaming each clip's data into a small queue of OpenAL
 * buffers on one source per clip number, with fClips and fSources indexed alike. init opens a
 * device and context and places the listener; play creates the source and its two buffers, fills
 * them through stream, queues them and starts playback. renderSoundFrame runs update each frame,
 * which refills finished buffers, restarts looping clips and frees a source once its stream is
 * done. A source's gain is the clip gain times the music or SFX gain, or zero when that group is
 * muted. After a failed init, NO_AUDIO makes play, stop, pause, unpause, update and release return
 * at once.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.ogg.AudioFormat;
import com.jogamp.common.nio.Buffers;
import com.jogamp.openal.AL;
import com.jogamp.openal.ALC;
import com.jogamp.openal.ALCcontext;
import com.jogamp.openal.ALCdevice;
import com.jogamp.openal.ALException;
import com.jogamp.openal.ALFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenALSoundEngine extends AbstractSoundEngine
{
	private static final Logger log = LoggerFactory.getLogger(OpenALSoundEngine.class);
	private static final boolean TRACE = false;

	/**
	 * Set when no device or context can be opened or init fails; the playback methods test it
	 * before touching OpenAL.
	 */
	private static boolean NO_AUDIO = false;


	/**
	 * One 128 KiB scratch buffer reused for every read by stream, so each OpenAL buffer holds at
	 * most 131072 bytes of one clip.
	 */
	private ByteBuffer dataBuffer = ByteBuffer.allocateDirect(131072);

	/**
	 * Entry i holds the OpenAL source of clip i while it plays; stop sets it back to null.
	 */
	private ALSource[] fSources = new ALSource[256];

	private OpenALSoundEngine()
	{
	}

	public static void setup()
	{
		// Instances are made only here; the engine is stored in the inherited fInstance.
		fInstance = new OpenALSoundEngine();
	}

	protected void clearError()
	{
		// Reads and discards any pending AL error, so the next check() reports only errors from
		// calls made after this one.
		al.alGetError();
	}

	/**
	 * Any AL error becomes a RuntimeException; play catches it to mark the clip as not running.
	 */
	protected void check() 
	{
		int error = al.alGetError();
		if (error != AL.AL_NO_ERROR) 
		{
			log.error("OpenAL error errorCode=" + error);
			throw new RuntimeException("OpenAL error errorCode=" + error);
		}
	}

	/**
	 * The new value takes effect at once on running music clips and reaches other clips when play
	 * computes their gain. Example: clip gain 0.5 with music gain 0.8 gives 0.4, or 0 while music
	 * is muted.
	 */
	@Override
	public void setMusicGain(float gain)
	{
		log.debug("SET MUSIC GAIN: " + gain);
		fMusicGain = gain;
		for (int i = 0; i < fClips.length; i++)
		{
			if (fClips[i] != null && fClips[i].isRunning() && fClips[i].isMusic())
			{
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fMusicGain * (fMuteMusic? 0 : 1));
			}
		}
	}

	/**
	 * Same as setMusicGain, applied to the running clips that are not music.
	 */
	@Override
	public void setSFXGain(float gain)
	{
		log.debug("SET SFX GAIN: " + gain);
		fSFXGain = gain;
		for (int i = 0; i < fClips.length; i++)
		{
			if (fClips[i] != null && fClips[i].isRunning() && !fClips[i].isMusic())
			{
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fSFXGain * (fMuteSFX? 0 : 1));
			}
		}
	}	

	/**
	 * Muting sets the gain factor to 0 rather than stopping clips, so muted music keeps streaming
	 * and keeps its place.
	 */
	@Override
	public void muteMusic(boolean on)
	{
		log.debug("MUTE MUSIC: " + on);
		fMuteMusic = on;
		for (int i = 0; i < fClips.length; i++)
		{
			if (fClips[i] != null && fClips[i].isRunning() && fClips[i].isMusic())
			{
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fMusicGain * (fMuteMusic? 0 : 1));
			}
		}
	}

	/**
	 * The SFX counterpart of muteMusic, for running clips that are not music.
	 */
	@Override
	public void muteSFX(boolean on)
	{
		log.debug("MUTE SFX: " + on);
		fMuteSFX = on;
		for (int i = 0; i < fClips.length; i++)
		{
			if (fClips[i] != null && fClips[i].isRunning() && !fClips[i].isMusic())
			{
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fSFXGain * (fMuteSFX? 0 : 1));
			}
		}
	}

	/**
	 * Returns the first device that opens, or the result of opening the default device (null name)
	 * when none does; null means no audio.
	 */
	static ALCdevice findDevice()
	{
		if (Platform.isWindows())
		{
			/*
			 * On Windows, enumerate all audio devices, and try to open one of them. If all these tentatives fail, 
			 * try the default device.
			 * 
			 */

			String[] enumDeviceList = alc.alcGetDeviceSpecifiers();

			// A null or empty list skips enumeration and goes straight to the default device.
			if (enumDeviceList != null && enumDeviceList.length != 0)
			{
				ALCdevice device = null;
				for (String deviceName : enumDeviceList)
				{
					log.info("trying creation of audio device: "
							+ deviceName);
					device = alc.alcOpenDevice(deviceName);
					if (device != null)
					{
						return device;
					}
				}

				log.info("No device could be open");
				log.info("Trying open of default device");
				return alc.alcOpenDevice(null);
			}
			else
			{
				log.info("Enumeration reported no devices!");
				log.info("Trying default device");
				return alc.alcOpenDevice(null);
			}
		}
		else
		{
			// if the device is not on Windows, open the default device.
			return alc.alcOpenDevice(null);
		}
	}


	/**
	 * Set by initOpenAL; every AL call in this class goes through these, so init must run before
	 * anything else.
	 */
	static ALC alc;
	static AL al;


	/**
	 * Returns 1 when a device and a current context exist, 0 otherwise. A missing device or
	 * context sets NO_AUDIO here; a context error returns 0 without setting it, but init sets it
	 * in every failing case.
	 */
	static int initOpenAL() throws ALException 
	{
		alc = ALFactory.getALC();
		al = ALFactory.getAL();

		log.info("Looking for audio device...");
		ALCdevice device = findDevice();

		if (device != null) 
		{
			if (Platform.isWindows())
			{
				String deviceSpecifier = alc.alcGetString(device, ALC.ALC_DEVICE_SPECIFIER);
				log.info("Using device " + deviceSpecifier);
			}

			ALCcontext context = alc.alcCreateContext(device,null);

			if (context != null) 
			{
				alc.alcMakeContextCurrent(context);
				// Read once: alcGetError clears the error it returns.
				int error = alc.alcGetError(device);
				if (error != ALC.ALC_NO_ERROR) 
				{
					log.error("context error:" + error);
					return 0;
				}
			} 
			else 
			{
				log.error("couldn't create context, NO AUDIO");
				NO_AUDIO = true;
				return 0;
			}
		} 
		else 
		{
			log.error("couldn't create device, NO AUDIO");
			NO_AUDIO = true;
			return 0;
		}
		return 1;
	}

	/**
	 * Unbinds the current context before destroying it, and destroys it before closing its device.
	 */
	static void exitOpenAL() {

		ALCcontext curContext = alc.alcGetCurrentContext();
		ALCdevice curDevice = alc.alcGetContextsDevice(curContext);

		alc.alcMakeContextCurrent(null);
		alc.alcDestroyContext(curContext);
		alc.alcCloseDevice(curDevice);
	}


	//************************************************************************/
	// Listener infos............
	//************************************************************************
	static float[] listenerPos={0.0f,0.0f,0.0f};
	/**
	 * The listener sits at the origin and does not move.
	 */
	static float[] listenerVel={0.0f,0.0f,0.0f};	
	/**
	 * The first three values are the facing direction (-Z), the last three the up vector (+Y).
	 */
	static float[]    listenerOri={0.0f,0.0f,-1.0f, 0.0f,1.0f,0.0f};	

	/**
	 * Sources are made relative with rolloff 0 in play, so these values do not change how loud a
	 * clip is.
	 */
	static void setListenerValues() 
	{
		al.alListenerfv(AL.AL_POSITION,listenerPos,0);
		al.alListenerfv(AL.AL_VELOCITY,listenerVel,0);
		al.alListenerfv(AL.AL_ORIENTATION,listenerOri,0);
	}

	@Override
	public void init() 
	{
		try {
			// Either failure sets NO_AUDIO and rethrows as a RuntimeException; the listener is set
			// only after OpenAL is up.
			if (initOpenAL() == 0) {
				log.error("OpenAL could not initialize");
				NO_AUDIO = true;
				throw new RuntimeException("Could not initialize OpenAL");
			}
		} catch (ALException e) {
			log.error("OpenAL init exception", e);
			NO_AUDIO = true;
			throw new RuntimeException(e.getMessage());

		}

		setListenerValues();
	}

	@Override
	public void release() 
	{

		if (NO_AUDIO)
		{
			return;
		}

		// Each clip is stopped on its own and its exceptions are dropped, so one failure does not
		// keep the other sources or the device open.
		for (int i = 0; i < fClips.length; i++)
		{
			if (fClips[i] != null)
			{
				try
				{
					stop(i);
				}
				catch (Exception e) { }
			}
		}

		exitOpenAL();
	}

	@Override
	public void synchronize(int clip) throws InterruptedException
	{
		if (NO_AUDIO)
		{
			return;
		}

		// Blocks the caller until the clip stops running; stop and update call notifyAll on the
		// same clip object, and the 5 second timeout rechecks the state in any case.
		synchronized(fClips[clip])
		{
			while(fClips[clip] != null && fClips[clip].isRunning())
			{
				fClips[clip].wait(5000);
			}
		}
	}


	@Override
	public synchronized void play(int clip, boolean loop)
	{
		if (NO_AUDIO)
			return;

		// Only a clip present in its slot and not already running is started.
		if (fClips[clip] == null)
			return;

		if (fClips[clip].isRunning())
			return;

		// Without this, an error left by an earlier call would make the check() after alGenBuffers
		// throw.
		clearError();

		// Set running to true first as there may be some asynchronous work afterwards!
		fClips[clip].setRunning(true);
		fClips[clip].setLoop(loop);

		// Each play gets a fresh source and two fresh buffers; stop or the end of the stream
		// deletes them.
		ALSource source = new ALSource();
		try
		{
			al.alGenBuffers(source.fAllocatedBuffers.length, source.fAllocatedBuffers,0);
			check();
			int[] tmp = new int[1];

			al.alGenSources(1, tmp,0);
			source.fSource = tmp[0];
		
			check();

			al.alSource3f(source.fSource, AL.AL_POSITION,        0.0f, 0.0f, 0.0f     );
			al.alSource3f(source.fSource, AL.AL_VELOCITY,        0.0f, 0.0f, 0.0f     );
			al.alSource3f(source.fSource, AL.AL_DIRECTION,       0.0f, 0.0f, 0.0f     );
			al.alSourcef (source.fSource, AL.AL_ROLLOFF_FACTOR,  0.0f                  );
			// A relative source at the origin with rolloff 0 plays at full volume whatever the
			// listener's position.
			al.alSourcei (source.fSource, AL.AL_SOURCE_RELATIVE, AL.AL_TRUE	);
			al.alSourcei (source.fSource, AL.AL_LOOPING, AL.AL_FALSE		);
			al.alSourcef (source.fSource, AL.AL_GAIN, fClips[clip].getGain() * (fClips[clip].isMusic() ? fMusicGain : fSFXGain) * ((fClips[clip].isMusic() ? fMuteMusic : fMuteSFX) ? 0 : 1));
			log.debug("GAIN: " + clip + " = " + getSourcef(source.fSource, AL.AL_GAIN));
			// The clip's pitch too, as setClipPitch only reaches a source that is already playing.
			al.alSourcef (source.fSource, AL.AL_PITCH, fClips[clip].getPitch());
			// Assumes both buffers get data, then shrinks the counts if a read comes up short.
			source.fInQueue = source.fNbBuffers = source.fAllocatedBuffers.length;
			int res = 0;
			// A result of -1 marks the stream exhausted and 0 means nothing was read; in both
			// cases only the i buffers already filled are queued. Example: if the second read
			// returns -1, fNbBuffers and fInQueue become 1.
			for (int i = 0; i < source.fNbBuffers; i++)
			{
				res = stream(clip, fClips[clip], source.fAllocatedBuffers[i]);
				if (res == -1)
				{
					source.fExhausted = true;
					source.fNbBuffers = i;
					source.fInQueue = i;
					break;
				}
				else if (res == 0)
				{
					source.fNbBuffers = i;
					source.fInQueue = i;
					break;
				}

			}

			al.alSourceQueueBuffers(source.fSource, source.fNbBuffers, source.fAllocatedBuffers,0);
			check();
			log.debug("Playing {}", clip);
			al.alSourcePlay(source.fSource);
			check();
			// The source is stored only after it is playing, so a failed start leaves the slot as
			// it was.
			fSources[clip] = source;
		}
		catch (RuntimeException e)
		{
			// A clip whose start failed is not left running without a source, which update() would
			// trip on every frame; play() can start it again.
			fClips[clip].setRunning(false);
			throw e;
		}
	}


	/**
	 * Returns the bytes read into dataBuffer and uploaded to the given buffer, 0 or less when
	 * nothing was uploaded, or -1 on a read error.
	 */
	protected int stream(int clipnb, SoundClip clip, int buffer) 
	{
		if (NO_AUDIO)
			return -1;

		try 
		{
			int bytesRead = clip.read(dataBuffer,0,dataBuffer.capacity());

			// Empty or negative reads upload nothing; the caller decides from the return value
			// whether to requeue.
			if (bytesRead > 0) {

				// Rewind the buffer to set the position to the start 
				// then write the data to OpenAL. We need to rewind to 
				// correct the position we left it at.
				
				if (bytesRead < dataBuffer.capacity())
				{
					for (int i = bytesRead; i < dataBuffer.capacity(); i++)
					{
						dataBuffer.put((byte)0);
					}
				}
				
				dataBuffer.rewind();
				final AudioFormat audioFormat = clip.getFormat();
				// Any channel count other than 1 is sent as 16-bit stereo; the rate is the
				// format's frame rate cast to int.
				boolean mono = audioFormat.getChannels() == 1;
				int format = mono ? AL.AL_FORMAT_MONO16 : AL.AL_FORMAT_STEREO16;

				al.alBufferData(buffer, format, dataBuffer, bytesRead, (int)audioFormat.getFrameRate());

				check();
			}
			return bytesRead;
		} 
		catch (IOException e) 
		{
			log.error("Reading sound file exception", e);
			return -1;
		}
	}


	/**
	 * A single direct int reused by getSourcei; every caller of getSourcei is a synchronized
	 * method, so two threads don't share it at once.
	 */
	private IntBuffer in = Buffers.newDirectIntBuffer(1);
	
	private int getSourcei(int src, int param)
	{
		in.rewind();
		al.alGetSourcei(src, param, in);
		return in.get();
	}
	
	/**
	 * Allocates a new buffer on each call, as it is also reached from setClipGain, which is not
	 * synchronized.
	 */
	private float getSourcef(int src, int param)
	{
		final FloatBuffer in = Buffers.newDirectFloatBuffer(1);
		al.alGetSourcef(src, param, in);
		return in.get();
	}

	/**
	 * For each running, unpaused clip, every processed buffer is unqueued and, while data remains,
	 * refilled and queued again. When the stream ends a looping clip restarts from the beginning;
	 * otherwise the source and buffers are deleted once every buffer has played and waiters are
	 * woken.
	 */
	private synchronized void update() throws IOException
	{
		if (NO_AUDIO)
			return;

		for (int i = 0; i < fClips.length; i++) 
		{
			if (fClips[i] != null && fClips[i].isRunning() && !fClips[i].isPaused())
			{
				int processed = getSourcei(fSources[i].fSource,  AL.AL_BUFFERS_PROCESSED);
				check();
				getSourcei(fSources[i].fSource, AL.AL_BUFFERS_QUEUED);
				check();
				if (processed > 0)
				{
					int state = getSourcei(fSources[i].fSource, AL.AL_SOURCE_STATE);
					// OpenAL stops a source on its own when its queue runs dry; this is remembered
					// so the source can be restarted after refilling.
					boolean stopped = (state == AL.AL_STOPPED);
				


					while(processed > 0)
					{
						int[] buffer = new int[1];

						al.alSourceUnqueueBuffers(fSources[i].fSource, 1, buffer,0);
						check();
						// fInQueue counts the buffers still queued; reaching 0 after exhaustion is
						// what ends the clip.
						fSources[i].fInQueue--;

						if (!fSources[i].fExhausted)
						{
							int ret = 0;
							// A negative result marks the stream exhausted; a result of 0 leaves
							// this buffer out of the queue, so fInQueue stays lowered.
							if ((ret = stream(i, fClips[i], buffer[0])) < 0)
							{
								fSources[i].fExhausted = true;
							}

							if (! fSources[i].fExhausted)
							{
								if (ret > 0)
								{
									// Didn't get to end of stream yet, continue
									al.alSourceQueueBuffers(fSources[i].fSource, 1, buffer,0);

									fSources[i].fInQueue++;
									
									check();
								}
							}
							
							// A looping clip restarts from the beginning as soon as its stream is exhausted
							if (fSources[i].fExhausted && fClips[i].isLoop())
							{
								// The clip is rewound and its start is streamed into this same
								// buffer, so a loop continues without the queue running empty.
								fClips[i].setRunning(false);			
								fClips[i].reset();
								fClips[i].setRunning(true);
								fSources[i].fExhausted = false;
								fSources[i].fInQueue++;
								stream(i, fClips[i], buffer[0]);
								al.alSourceQueueBuffers(fSources[i].fSource, 1, buffer,0);
								check();
							}

							processed--;
						}
						else
						{
							processed--;

							// Exhausted and with no buffer left queued, every byte of the clip has
							// been played.
							if (fSources[i].fInQueue == 0)
							{
								// We have come to the end of the stream
								al.alSourceStop(fSources[i].fSource);
								check();

								synchronized(fClips[i])
								{
									fClips[i].setRunning(false);
								}
								fClips[i].reset();

								if (fClips[i].isLoop())
								{
									synchronized(fClips[i])
									{
										fClips[i].setRunning(true);
									}
									// Refill all buffers from the start of the clip
									fSources[i].fExhausted = false;
									// Both buffers are filled again from the clip's start; a -1
									// read trims the counts just as in play.
									fSources[i].fInQueue = fSources[i].fNbBuffers = fSources[i].fAllocatedBuffers.length;

									for (int j = 0; j < fSources[i].fNbBuffers; j++)
									{
										if (stream(i, fClips[i], fSources[i].fAllocatedBuffers[j]) == -1)
										{
											fSources[i].fExhausted = true;
											fSources[i].fNbBuffers = j;
											fSources[i].fInQueue = j;
											break;
										}
									}

									// Cleared because this branch already calls alSourcePlay, so
									// the restart after the loop is not done twice.
									if (stopped)
									{
										stopped = false;
									}

									al.alSourceQueueBuffers(fSources[i].fSource, fSources[i].fNbBuffers, fSources[i].fAllocatedBuffers,0);
									check();

									al.alSourcePlay(fSources[i].fSource);
									check();
									
									fSources[i].fInQueue = fSources[i].fNbBuffers;
								}
								else
								{
									// Cleared because the source is deleted below, so the restart
									// after the loop must not run on it.
									if (stopped)
									{
										stopped = false;
									}

									synchronized(fClips[i])
									{
										// Wakes threads blocked in synchronize on this clip.
										fClips[i].notifyAll();
									}

									al.alDeleteBuffers(fSources[i].fAllocatedBuffers.length, fSources[i].fAllocatedBuffers,0);
									check();

									int[] tmp = new int[1];
									tmp[0] = fSources[i].fSource;
									al.alDeleteSources(1, tmp,0);
									check();


								}
							}
						}

					}

					// Restarts a source that ran dry during this frame and has since been given
					// new buffers.
					if (stopped)
					{
						// Restart playing
						al.alSourcePlay(fSources[i].fSource);
						check();
					}

				}
				else
				{
					// With no processed buffers this frame, a source whose queue is empty and
					// whose stream is exhausted is ended here in the same way.
					if (fSources[i].fInQueue == 0 && fSources[i].fExhausted)
					{
						// We have come to the end of the stream
						al.alSourceStop(fSources[i].fSource);
						check();

						synchronized(fClips[i])
						{
							// Running is now false, so later frames skip this slot and the source
							// is not deleted twice.
							fClips[i].setRunning(false);
						}
						fClips[i].reset();

						log.debug("OpenALSoundEngine: updating: " + i + " inqueue==0 !!!!");
						synchronized(fClips[i])
						{
							fClips[i].notifyAll();
						}

						al.alDeleteBuffers(fSources[i].fAllocatedBuffers.length, fSources[i].fAllocatedBuffers,0);
						check();
						int[] tmp = new int[1];
						tmp[0] = fSources[i].fSource;
						al.alDeleteSources(1, tmp,0);
						check();
					}
				}
			}
		}
	}


	@Override
	public synchronized void stop(int clip)
	{
		if (NO_AUDIO)
			return;

		clearError();

		// Only a running clip is stopped; it is rewound and its waiters woken before OpenAL is
		// touched.
		if (fClips[clip].isRunning())
		{
			fClips[clip].setRunning(false);
			fClips[clip].reset();

			synchronized (fClips[clip])
			{
				fClips[clip].notifyAll();
			}

			if (fSources[clip] != null)
			{
				int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
				if (state != AL.AL_STOPPED)
				{
					al.alSourceStop(fSources[clip].fSource);
					check();

					int queued = getSourcei(fSources[clip].fSource, AL.AL_BUFFERS_QUEUED);
					check();


					// Unqueues all buffers of a source that was still playing; the source is then
					// deleted before its buffers.
					while(queued-- > 0)
					{
						int[] buffer = new int[1];
						al.alSourceUnqueueBuffers(fSources[clip].fSource, 1, buffer,0);
						check();
					}
				}

				int[] tmp = new int[1];
				tmp[0] = fSources[clip].fSource;
				al.alDeleteSources(1, tmp,0);
				check();


				al.alDeleteBuffers(fSources[clip].fAllocatedBuffers.length, fSources[clip].fAllocatedBuffers,0);
				check();
			}

			// Emptying the slot lets the next play create a new source.
			fSources[clip] = null;
		}
	}

	@Override
	public synchronized void pause(int clip)
	{
		if (NO_AUDIO)
			return;

		// Acts only on a running, unpaused clip with a source; a source already in AL_PAUSED only
		// resets the paused flag to false.
		if (clip >= 0 && clip < fClips.length && fClips[clip].isRunning() && !fClips[clip].isPaused() && fSources[clip] != null)
		{
			int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
			if (state != AL.AL_PAUSED)
			{
				al.alSourcePause(fSources[clip].fSource);
				check();
				fClips[clip].setPaused(true);
			}
			else
			{
				fClips[clip].setPaused(false);
			}
		}
	}

	@Override
	public synchronized void unpause(int clip)
	{
		if (NO_AUDIO)
			return;

		// Resumes only a source really in AL_PAUSED; otherwise the clip stays flagged as paused
		// and nothing is played.
		if (clip >= 0 && clip < fClips.length && fClips[clip].isRunning() && fClips[clip].isPaused() && fSources[clip] != null)
		{
			int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
			if (state == AL.AL_PAUSED)
			{
				fClips[clip].setPaused(false);
				al.alSourcePlay(fSources[clip].fSource);
				check();
			}
			else
			{
				fClips[clip].setPaused(true);
			}
		}
	}

	/**
	 * Does nothing; OpenAL is closed in release.
	 */
	@Override
	public synchronized void shutdown()
	{
	}


	@Override
	protected void setClipGain(int clip) 
	{
		// Same gain formula as play, set on the clip's live source, so the clip must be playing.
		al.alSourcef(fSources[clip].fSource, AL.AL_GAIN, fClips[clip].getGain() * (fClips[clip].isMusic() ? fMusicGain : fSFXGain) * ((fClips[clip].isMusic() ? fMuteMusic : fMuteSFX) ? 0 : 1));
		log.debug("SET GAIN: " + clip + " = " + getSourcef(fSources[clip].fSource, AL.AL_GAIN));
    }

	@Override
	protected void setClipPitch(int clip) 
	{
		// Sets the pitch on the live source; play sets the pitch of a new source itself.
		al.alSourcef(fSources[clip].fSource, AL.AL_PITCH, fClips[clip].getPitch());
    }

	@Override
	public void renderSoundFrame() 
	{
		try
		{
			// Any exception from update, including those from check(), is dropped, so a failing
			// frame never reaches the render loop.
			update();
		}
		catch (Exception e) { }
	}


	/**
	 * fAllocatedBuffers holds the two buffer ids; fNbBuffers is how many of them hold data,
	 * fInQueue how many are queued, and fExhausted is set once reading has returned -1.
	 */
	private static class ALSource
	{
		public int fSource;
		public int[] fAllocatedBuffers = new int[2];
		public int fNbBuffers;
		public int fInQueue;
		public boolean fExhausted;
	}
}
