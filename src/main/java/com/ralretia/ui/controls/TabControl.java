/*
 * Text state button that differs from its parent only in reporting the type string "tab" from
 * getType.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class TabControl extends TextStateButtonControl {

    public TabControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
    }

    public String getType() {
        return "tab";
    }
}
