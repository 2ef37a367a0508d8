package com.ralretia.views;

/**
 * The type of a view's timer (View.getTimer); no view of this tree creates one.
 */
public interface SleepTimer {
}
