/*
 * Holds the state that image library implementations share: a map from image name to pixmap, an
 * accumulated set of mandatory resource names, progress counters and a root folder. Subclasses
 * fill the map, and this class answers lookups from it.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.Pixmap;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractImageLibrary implements ImageLibrary {
	
	protected Map<String, Pixmap> pixmaps = new HashMap<String, Pixmap>();
	protected Set<String> mandatoryResources = Sets.newHashSet();
	protected int current = 0, max = 0;
	protected File root;

	@Override
	public Map<String, Pixmap> getPixmaps() {
		// Callers get a read-only view, so later changes a subclass makes to the map still show
		// through it.
		return Collections.unmodifiableMap(pixmaps);
	}
	
	@Override
	public void resetProgress() {
		current=0;
	}
	
	@Override
	public void setMax(int in_max) {
		max=in_max;
	}

	@Override
	public Pixmap get(String name) {
		return pixmaps.get(name);
	}
	
	@Override
	public void setMandatoryResources(Set<String> cards) {
		// Each call adds to the set rather than replacing it, and a name passed twice is kept
		// once.
		mandatoryResources.addAll(cards);
	}
	
	public void setRoot(File root) {
		this.root=root;
	}
	
	@Override
	public File getRoot() {
		return root;
	}
	
    @Override
    public void await() throws InterruptedException {}
    
    public boolean isImageLoaded(String imageName) {
        // Answers true for any name.
        return true;
    }
}
