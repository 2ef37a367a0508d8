/*
 * Ogg clip whose source is either a File or a name resolved by a loader; setup opens the file when
 * present, otherwise the loader's stream.
 */
package com.ralretia.gamelib.ogg;

import java.io.File;
import java.io.IOException;

public class OggSoundClip extends AbstractOggSoundClip
{
	protected final File file;
	protected final String filename;
	protected final OggSoundClipLoader loader;
	
	public OggSoundClip (File file) 
			throws IOException {
		this.file = file;
		this.filename = file.getName();
		this.loader = null;
	}
	
	public OggSoundClip (String filename, OggSoundClipLoader loader) 
			throws IOException {
		this.file = null;
		this.filename = filename;
		this.loader = loader;
	}

	@Override
	protected void setup() throws IOException {
		if (file != null) setupFile (file);
		else if (loader != null) {
			// With neither source set, nothing is opened.
			setupStream (filename, loader);
		}
	}
}
