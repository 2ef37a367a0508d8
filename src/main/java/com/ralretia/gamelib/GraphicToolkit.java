/*
 * A static facade over one graphics Binding, loaded by reflection in setup from an index into
 * BINDINGS. Every other method forwards to that binding, so setup must run first or they throw
 * NullPointerException. If the index is out of range or the class cannot be loaded or created,
 * setup falls back to the AWT binding; if that fails too, it logs a critical message and fBinding
 * keeps its earlier value, which is null on the first call.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GraphicToolkit {
    private static final String AWT_BINDING = "com.ralretia.gamelib.awt.AWTBinding";
    private static final String JOGL_BINDING = "com.ralretia.gamelib.jogl.JOGLBinding";
    private static final String JAVA2D_BINDING = "com.ralretia.gamelib.java2d.Java2DBinding";

    /**
     * The array order must match the index constants below: AWT at 0, JAVA2D at 1 and JOGL at 2.
     */
    private static String BINDINGS[] = { AWT_BINDING, JAVA2D_BINDING, JOGL_BINDING };

    private static Binding fBinding;

    public static final int AWT = 0;
    public static final int JAVA2D = 1;
    public static final int JOGL = 2;

    private GraphicToolkit() {
    }

    public static void setup(int binding) {
        String name;
        try {
            // An out-of-range index throws ArrayIndexOutOfBoundsException, which the catch turns
            // into the AWT fallback, so setup(5) binds AWT.
            name = BINDINGS[binding];
            bind(name);
        } catch (Exception e) {
            Log.logDebug(e);
            name = AWT_BINDING;
            try {
                bind(name);
            } catch (Exception e1) {
                Log.logCritical(e1.toString());
            }
        }

        // fBinding is logged through its toString, which prints "null" if no bind succeeded.
        Log.logDebug("Chosen binding: " + fBinding);
    }

    protected static void bind(String bindingName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clazz = Class.forName(bindingName);
        // The class needs a no-argument constructor that newInstance can call, and a class that is
        // not a Binding throws ClassCastException, which setup also catches.
        fBinding = (Binding) clazz.newInstance();
    }

    public static GameFrame createGameFrame(boolean fullscreen, int width, int height) {
        return fBinding.createGameFrame(fullscreen, width, height);
    }

    public static Pixmap loadImage(File img) throws IOException {
        return fBinding.loadImage(img);
    }

    public static Pixmap loadImage(InputStream in) throws IOException {
        return fBinding.loadImage(in);
    }

    public static Pixmap loadImage(URL in) throws IOException {
        return fBinding.loadImage(in);
    }

    public static Pixmap convert(String name, Object in) {
        return fBinding.convert(name, in);
    }

    public static Pixmap convert(String name, Object in, boolean mipmap) {
        return fBinding.convert(name, in, mipmap);
    }

    public static void realize(Pixmap in) {
        fBinding.realize(in);
    }

    public static WriteablePixmap createPixmap(int w, int h, boolean alpha) {
        return fBinding.createPixmap(w, h, alpha);
    }

    public static Pixmap createPixmap(Object img) {
        return fBinding.createPixmap(img);
    }

    public static int getScreenWidth() {
        return fBinding.getScreenWidth();
    }

    public static void setConvertCallback(ProgressInputStream.ProgressCallback cb, int total) {
        fBinding.setConvertCallback(cb, total);
    }
}
