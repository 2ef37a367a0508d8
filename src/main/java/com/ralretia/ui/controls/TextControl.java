package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;

/**
 * A control whose text can be set directly or looked up by key in text properties.
 */
public interface TextControl {

    /**
     * Set a text from a text property.
     *
     * @param textprop the property key
     * @param text the text properties
     */
    public void setText(String textprop, UIProperties text);


    /**
     * Set a string.
     *
     * @param text the text
     */
    public void setText(String text);

    /**
     * Get the text.
     *
     * @return the text
     */
    public String getText();
}
