package com.ralretia.gamelib;

import com.ralretia.util.ProgressInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Interface to access the platform-dependent implementation of frames and images.
 */
public interface Binding
{
    /*===========================================================================================*/
    /* GAMEFRAME FACTORY */
    /*===========================================================================================*/

    /**
     * Create a new platform dependent game frame window
     */
    GameFrame createGameFrame(boolean fullScreen, int width, int height);

    /*===========================================================================================*/
    /* PIXMAP LOADER */
    /*===========================================================================================*/

    /**
     * factory for loading image file
     *
     * @return an abstracted Pixmap image
     */
    Pixmap loadImage(File f) throws IOException;

    /**
     * This is the stream counterpart of loadImage(File). Like the other loaders, it reports read
     * failures as IOException and returns a platform-neutral Pixmap, so callers never handle the
     * platform image type directly.
     */
    Pixmap loadImage(InputStream inputStream) throws java.io.IOException;

    /**
     * This is the URL counterpart. Failures to open or read the resource surface as IOException,
     * the same as for the File and stream overloads.
     */
    Pixmap loadImage(URL url) throws java.io.IOException;

    /**
     * Load a Pixmap image from the given data.
     *
     * @param filename the filename of the image.
     * @param data     the image data
     * @return the Pixmap object holding the image
     */
    Pixmap convert(String filename, Object data);

    /**
     * same as convert, with an additional flag
     */
    Pixmap convert(String filename, Object data, boolean mipmap);

    /**
     * Prepare a created image for future rendering operations
     */
    void realize(Pixmap image);

    /**
     * create a Pixmap image holding the raw image passed as parameter by the platform
     */
    Pixmap createPixmap(Object image);

    /**
     * create a writeable Pixmap of the given size
     */
    WriteablePixmap createPixmap(int width, int height, boolean alpha);

    /**
     * A ProgressCallback can be set for the loading process
     */
    void setConvertCallback(ProgressInputStream.ProgressCallback callBack, int total);

    /*===========================================================================================*/
    /* SCREEN */
    /*===========================================================================================*/

    int getScreenWidth();

}
