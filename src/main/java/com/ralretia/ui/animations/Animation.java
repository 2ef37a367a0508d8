/*
 * Base class for frame-by-frame animations. It stores the frame count, the current frame, and the
 * played and finished flags, while subclasses prepare, draw, advance and end the animation against
 * a GraphicDevice.
 */
package com.ralretia.ui.animations;

import com.ralretia.views.GraphicDevice;

public abstract class Animation {

	private boolean fPlayed;

	private int fNbFrame;
	private int fCurrentFrame;
	
	private boolean fFinished;

	public boolean neverPlayed() {
		return !fPlayed;
	}
	
	public void setPlayed() {
		fPlayed = true;
	}
	
	public void setNbFrame(int nbFrame) {
		fNbFrame = nbFrame;
	}
	
	public int getNbFrame() {
		return fNbFrame;
	}

	public void setFrame(int frame) {
		fCurrentFrame = frame;
	}
	
	public int getFrame() {
		return  fCurrentFrame;
	}

	/**
	 * Only the finished flag is read and written under the lock, so a flag set on one thread is
	 * seen by another. Once set, it is never cleared.
	 */
	public synchronized boolean finished() {
		return fFinished;
	}

	public synchronized void setFinished() {
		fFinished = true;
	}

	
	abstract public void prepare(GraphicDevice device, int nbFrame);
	
	/**
	 * Called by AnimationEngine twice per frame, with pass 0 then pass 1, for the current frame.
	 */
	abstract public void display(GraphicDevice device, int frame, int pass);
	
	abstract public boolean nextFrame(GraphicDevice device, int frame);

	abstract public void end(GraphicDevice device);

}
