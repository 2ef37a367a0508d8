package com.ralretia.application;

import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * Creates the control of a view from its "name.control=type" entry in the UI file.
 */
public interface ControlFactory {

	/**
	 * @return the control of that type, built with (view, name, ui, strings), or null for an unknown
	 *         type
	 */
	Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings);
}
