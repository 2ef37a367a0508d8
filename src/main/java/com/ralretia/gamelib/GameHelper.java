/*
 * A static facade over platform services such as images, pixmap tinting, properties, skin, locale,
 * bell, exception reporting and card drag tracking. Each static method forwards to the single
 * Delegate installed through setDelegate, so all of them throw NullPointerException until
 * setDelegate has run. setDelegate also copies the delegate's shouldSync answer into the public
 * fShouldSync field, which callers read directly; a later change in the delegate's answer shows up
 * only after setDelegate is called again.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

public class GameHelper {
    /**
     * Every static method in the class shares this one delegate.
     */
    private static Delegate fDelegate;

    /**
     * This value is a snapshot taken in setDelegate, and because the field is public and mutable
     * any code can also overwrite it.
     */
    public static boolean fShouldSync;

    /**
     * Three transparency levels, numbered 0 to 2, exposed as constants.
     */
    public static final int OPAQUE = 0;
    public static final int BITMASK = 1;
    public static final int TRANSLUCENT = 2;

    /**
     * The private constructor prevents instances, and its argument is not stored, so the delegate
     * can only be set through setDelegate.
     */
    private GameHelper(Delegate delegate) {
    }

    /**
     * The platform side implements this interface, and each method backs the static call of the
     * same name, except that reportException maps to sendException.
     */
    public interface Delegate {
        boolean shouldSync();

        Object getImage(byte[] img);

        boolean shouldTriggerAction(MouseEvent e);

        void cancelResurrectStatus();

        void sendException(String hint, Throwable t);

        void showURL(URL url) throws IOException;

        void flushCachedPixmap();

        Pixmap loadImage(String name);

        int getBuildNumber();

        boolean isSkinned();

        boolean isBellEnabled();

        void enableBell(boolean value);

        String getSkin();

        String getLocaleString();

        Pixmap redify(Pixmap img);

        Pixmap transparify(Pixmap img);

        UIProperties getStrings(String file);

        UIProperties getUI(String file);

        /**
         * Takes and returns the raw Hashtable and Class types, so callers must cast the entries
         * themselves.
         */
        Hashtable loadJarArchive(Class clazz, String file, ProgressInputStream.ProgressCallback cb);

        GraphicDevice createGraphicDevice(GraphicContext g, View v);

        UIProperties loadProperties(String name) throws IOException;

        String getVariant();

        DADTrackAction createCardTracker(Object pix, View v, int x, int y);
    }

    public static void setDelegate(Delegate delegate) {
        GameHelper.fDelegate = delegate;

        // The field is assigned before shouldSync is called, so passing null leaves the field null
        // and then throws NullPointerException here.
        fShouldSync = fDelegate.shouldSync();
    }

    public static Hashtable loadJarArchive(Class clazz, String file, ProgressInputStream.ProgressCallback cb) {
        return fDelegate.loadJarArchive(clazz, file, cb);
    }

    public static void cancelResurrectStatus() {
        fDelegate.cancelResurrectStatus();
    }

    /**
     * This is the only forwarding method whose name differs from the Delegate method it calls.
     */
    public static void reportException(String hint, Throwable t) {
        fDelegate.sendException(hint, t);
    }

    public static void showURL(URL url) throws IOException {
        fDelegate.showURL(url);
    }

    public static Object getImage(byte[] img) {
        return fDelegate.getImage(img);
    }

    public static void flushCachedPixmap() {
        fDelegate.flushCachedPixmap();
    }

    public static Pixmap loadImage(String name) {
        return fDelegate.loadImage(name);
    }

    public static int getBuildNumber() {
        return fDelegate.getBuildNumber();
    }

    public static boolean isSkinned() {
        return fDelegate.isSkinned();
    }

    public static String getSkin() {
        return fDelegate.getSkin();
    }

    public static String getLocaleString() {
        return fDelegate.getLocaleString();
    }

    public static boolean isBellEnabled() {
        return fDelegate.isBellEnabled();
    }

    public static void enableBell(boolean value) {
        fDelegate.enableBell(value);
    }

    public static UIProperties getStrings(String file) {
        return fDelegate.getStrings(file);
    }

    public static UIProperties getUI(String file) {
        return fDelegate.getUI(file);
    }

    public static Pixmap redify(Pixmap img) {
        return fDelegate.redify(img);
    }

    public static Pixmap transparify(Pixmap img) {
        return fDelegate.transparify(img);
    }

    public static GraphicDevice createGraphicDevice(GraphicContext g, View v) {
        return fDelegate.createGraphicDevice(g, v);
    }

    public static UIProperties loadProperties(String name) throws IOException {
        return fDelegate.loadProperties(name);
    }

    public static String getVariant() {
        return fDelegate.getVariant();
    }

    /**
     * The pixmap is passed as Object, so its real type depends on the delegate.
     */
    public static DADTrackAction createCardTracker(Object pix, View v, int x, int y) {
        return fDelegate.createCardTracker(pix, v, x, y);
    }

    public static boolean shouldTriggerAction(MouseEvent e) {
        return fDelegate.shouldTriggerAction(e);
    }
}
