/*
 * Streams Ogg Vorbis audio as a SoundClip. A subclass's setup opens an OggInputStream from a file
 * or a loader-supplied stream and sets fFormat from its rate and channels; read and available then
 * pass straight to that stream. setRunning(true) runs setup through start, setRunning(false)
 * closes it through stop, so reads need a successful start first.
 */
package com.ralretia.gamelib.ogg;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.SoundClip;
import com.ralretia.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOggSoundClip extends SoundClip {

	private static final Logger log = LoggerFactory.getLogger(AbstractOggSoundClip.class);

	/**
	 * Supplies the raw Ogg stream for a name; setupStream wraps it in a BufferedInputStream.
	 */
	public interface OggSoundClipLoader {
		public InputStream load (String name);
	}
	
	protected OggInputStream fOggIn;
	
	protected void setupFile(File file) throws FileNotFoundException {
		fOggIn = new OggInputStream (new BufferedInputStream (new FileInputStream (file)));
		log.debug("vorbis file " + file + " : {}, {}", fOggIn.getRate(), fOggIn.getChannels());
		// Samples are 16-bit signed; the last flag is true only on big-endian hosts, so the format
		// matches native byte order.
		fFormat = new AudioFormat (fOggIn.getRate(),16, fOggIn.getChannels(), true, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
	}
	
	protected void setupStream (String streamID, OggSoundClipLoader loader) throws FileNotFoundException {
		fOggIn = new OggInputStream (new BufferedInputStream (loader.load(streamID)));
		log.debug("vorbis file " + streamID + " : {}, {}", fOggIn.getRate(), fOggIn.getChannels());
		fFormat = new AudioFormat (fOggIn.getRate(),16, fOggIn.getChannels(), true, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		return fOggIn.read(buffer, off, len);
	}
	
	@Override
	public int read(ByteBuffer buffer, int off, int len) throws IOException {
		return fOggIn.read(buffer, off, len);
	}
	
	@Override
	public int available() throws IOException {
		return fOggIn.available();
	}
	
	protected abstract void setup () throws IOException;
	
	public void start() {
		try {
			// An IOException from setup is only logged, so start returns normally and fOggIn may
			// stay unset.
			setup ();
		}
		catch (IOException ioe) {
			Log.logDebug(ioe);
		}
	}
	
	public void stop() {
		if (fOggIn != null) {
			try {
				fOggIn.close();
			}
			catch (IOException ioe) {}
			// Clearing the field makes a repeated stop do nothing, and the next start builds a
			// fresh stream through setup.
			fOggIn = null;
		}
	}

	@Override
	public void setRunning(boolean run) {
		super.setRunning(run);
		if (run) {
			start();
		}
		else {
			stop();
		}
	}

	@Override
	public void reset() {
		// Acts only while a fade is in progress: restores the gain saved in fInitialGain and
		// clears the fade state.
		if (fFadeTick != 0) {
			fFadeTick = 0;
			fGain = fInitialGain;
			fInitialGain = 0;
			fFadeAction = AbstractSoundEngine.FADE_NONE;
		}		
	}
}
