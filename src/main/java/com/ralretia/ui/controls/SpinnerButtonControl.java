/*
 * A ButtonControl whose properties type is made from its name. This lets SpinnerControl's plus and
 * minus buttons read separate configuration sections from the same UI properties.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpinnerButtonControl extends ButtonControl {

	private static final Logger log = LoggerFactory.getLogger(SpinnerButtonControl.class);

	public SpinnerButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		// For example, a button named "plus" uses the type "spinner-button-plus".
		return "spinner-button-" + fName;
	}
}
