/*
 * Button that holds a label string, resolved once in the constructor from the UI and text
 * properties and replaceable later through setText.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class TextButtonControl extends ButtonControl implements TextControl {
    private String fText;

    public TextButtonControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
        // If "<name>.text" is set in the UI properties, its value is the key into the text
        // properties; otherwise the control's name itself is the key.
        if (ui.getProperty(name + ".text") != null) {
            fText = text.getProperty(ui.getProperty(name + ".text"));
        } else {
            fText = text.getProperty(name);
        }
    }

    public void setText(String textprop, UIProperties text) {
    }


    public String getText() {
        return fText;
    }

    public void setText(String s) {
        fText = s;
    }

    public String getType() {
        return "textbutton";
    }
}
