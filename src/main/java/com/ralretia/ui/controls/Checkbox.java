/*
 * A TextStateButtonControl that differs only in reporting its type as "checkbox".
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class Checkbox extends TextStateButtonControl {

	public Checkbox(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "checkbox";
	}

}
