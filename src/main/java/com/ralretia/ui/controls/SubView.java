/*
 * Abstract base for a group of controls: subclasses implement init and actionPerformed, and getUI
 * returns the fControls Vector itself rather than a copy.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.util.UIProperties;

import java.util.Vector;

public abstract class SubView {
    protected UIProperties fStrings;
    protected UIProperties fUI;
    protected Vector fControls = new Vector();

    public abstract void init();

    public abstract void actionPerformed(Object source, String command, InputEvent e);

    public Vector getUI() {
        return fControls;
    }
}
