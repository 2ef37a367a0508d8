/*
 * Bundles the actual size, nominal layout size and image library for building a view; the copy
 * constructor shares the same Dimension and library objects instead of cloning them.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.ui.ImageLibrary;

/**
 * This class holds arguments necessary to creates a view
 *
 */
public class ViewConfig {
	
	public Dimension size;
	public Dimension nominal;
	public ImageLibrary library;
	
	public ViewConfig(Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary) {
		size = viewSize;
		nominal = nominalSize;
		library = imageLibrary;
	}
		
	public ViewConfig(ViewConfig viewConfig) {
		size = viewConfig.size;
		nominal = viewConfig.nominal;
		library = viewConfig.library;
	}
}
