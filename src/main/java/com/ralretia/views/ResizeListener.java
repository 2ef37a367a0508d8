package com.ralretia.views;

/**
 * Classes implementing this interface get up-called when the size of the container changes.
 *
 */
public interface ResizeListener  {

    /**
     * Receives the new container width and height after a size change.
     */
    void containerSizeChanged(int width, int height);

}
