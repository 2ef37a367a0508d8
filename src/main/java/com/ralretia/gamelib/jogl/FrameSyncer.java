package com.ralretia.gamelib.jogl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paces frames to a fixed rate by sleeping in 1 ms steps, and carries lateness over to the next
 * frame.
 */
public class FrameSyncer {

  /* ================================================================================ */
  /*                                          Attributes                                                                      */
  /* ================================================================================ */

  private static Logger log = LoggerFactory.getLogger(FrameSyncer.class);

  private long timeNow;
  private long timeThen;
  private long timeLate;

  private volatile int fps;

  /**
   * frameRate must be non-zero, or sync() divides by zero.
   */
  public FrameSyncer(int frameRate) {
    this.fps = frameRate;
  }

  /**
   * Takes effect from the next sync(); frameRate must be non-zero.
   */
  public void setFrameRate(int frameRate) {
    this.fps = frameRate;
  }

  /**
   * Try to sync ourself with the desired fps (blocking call)
   */
  public void sync() {
    // Target time to display the next frame...
    long gapTo = 1000000000L / fps + timeThen;
    // ...so here we loop a bit, sleeping until that time
    timeNow = time();
    long old = timeNow;

    while (gapTo > timeNow + timeLate) {
      try {
        Thread.sleep(1);
      } catch (InterruptedException ie) {
        log.debug("ie in sync");
        // The interrupt is kept for the caller, and this frame stops waiting.
        Thread.currentThread().interrupt();
        break;
      }

      timeNow = time();
      // Returning here leaves timeThen and timeLate unchanged.
      if (timeNow < old) {// we went backward (!)
        log.debug("time went backward {} - bailing out", timeNow - old);
        return;
      }
    }

    // Normally we would just set timeThen = timeNow, but
    // this way produces fairly constant time gaps between
    // frames. The catch is that if our rendering falls too
    // far behind, we "catch up" by having no gap at all.
    if (gapTo < timeNow) {
      // Example: ending 3 ms past the target lets the next frame stop waiting 3 ms earlier.
      timeLate = timeNow - gapTo;
    } else {
      timeLate = 0L;
    }

    timeThen = timeNow;
  }

  private long time() {
    return System.nanoTime();
  }

}
