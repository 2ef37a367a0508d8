/*
 * Declares what the main game window offers: size and viewport queries, fullscreen and debug
 * switches, frame rate and rendering start or stop, and the View currently shown along with the
 * previous one.
 */
package com.ralretia.gamelib;

import com.ralretia.views.View;

/**
 * Interface for the main game window
 * 
 */
public interface GameFrame {
    boolean canSwitchOnTheFly();

    void setMinimumSize(int width, int height);

    boolean isDebug();

    void setDebug(boolean b);

    boolean isFullscreen();

    void waitInit();

    void stopRendering();

    void startRendering();

    void setFrameRate(int fps);

    void setFullscreen();

    void setTitle(String name);

    void trace(boolean trace);

    Rectangle getViewport();

    int getHeight();

    int getWidth();

    void setSize(Dimension dim);

    View getOldView();

    View getView();

    void setView(View v);
}
