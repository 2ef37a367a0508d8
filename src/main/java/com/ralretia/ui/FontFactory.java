package com.ralretia.ui;

import java.io.File;

public class FontFactory {

	/**
	 * The folder where the fonts are.
	 */
	public static File basedir;
	
	/**
	 * A helper to setup basedir. 
	 * @param basedir
	 */
	public static void setup(File basedir) {
		// Shared by every caller; basedir stays null until this runs.
		FontFactory.basedir=basedir;
	}
	
}
