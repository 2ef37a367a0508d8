/*
 * Builds UI controls from the type names a UI file gives. One case-insensitive table, filled once
 * when the class loads, maps every accepted type name to a reference to that control's
 * four-argument constructor. Several names may share one constructor, so a class name and its
 * short alias build the same control. createControl trims the type, looks it up and calls the
 * constructor with the view, name, UI and string properties, giving null when nothing matches.
 */
package com.ralretia.application;

import com.ralretia.ui.controls.BackgroundControl;
import com.ralretia.ui.controls.BufferingAnimationControl;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Checkbox;
import com.ralretia.ui.controls.ComboBoxControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.GradientControl;
import com.ralretia.ui.controls.HTMLControl;
import com.ralretia.ui.controls.HorizontalScrollbarControl;
import com.ralretia.ui.controls.HttpImageControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.ImageNumberTextControl;
import com.ralretia.ui.controls.ListControl;
import com.ralretia.ui.controls.PanelControl;
import com.ralretia.ui.controls.PasswordWindow;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.RulerControl;
import com.ralretia.ui.controls.ScrollableTextControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.SolidBackgroundControl;
import com.ralretia.ui.controls.SpinnerButtonControl;
import com.ralretia.ui.controls.SpinnerControl;
import com.ralretia.ui.controls.SpinningWheelControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticColoredTextControl;
import com.ralretia.ui.controls.StaticListControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TabControl;
import com.ralretia.ui.controls.TextAreaControl;
import com.ralretia.ui.controls.TextButtonControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.ui.controls.TextStateButtonControl;
import com.ralretia.ui.controls.TiledBackgroundControl;
import com.ralretia.ui.controls.TooltipControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Map;
import java.util.TreeMap;

/**
 * The controls a UI file can name with "name.control=type". A type is the control's class name
 * (e.g. "ImageControl"), the value its getType() gives (e.g. "button", "StatusTextControl") or the
 * fallback group its settings are read under (e.g. "combobox", "list", "chat"). Case is ignored.
 */
public class ControlFactoryImpl implements ControlFactory {

	/**
	 * Fits the (View, String, UIProperties, UIProperties) constructor that every listed control
	 * class has, so each one can be registered as Foo::new. This is not
	 * java.lang.reflect.Constructor.
	 */
	private interface Constructor {
		Control create(View v, String name, UIProperties ui, UIProperties strings);
	}

	/**
	 * CASE_INSENSITIVE_ORDER makes "BUTTON", "Button" and "button" the same key, all building a
	 * ButtonControl. Only the static initializer writes to the map, so createControl only ever
	 * reads it.
	 */
	private static final Map<String, Constructor> fTypes = new TreeMap<String, Constructor>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Each name becomes its own key for the same constructor. A name registered twice replaces the
	 * earlier entry without warning, and because keys ignore case, "Text" and "text" would
	 * collide.
	 */
	private static void add(Constructor c, String... types) {
		for (String type : types) {
			fTypes.put(type, c);
		}
	}

	static {
		add(BackgroundControl::new, "BackgroundControl");
		add(BufferingAnimationControl::new, "BufferingAnimationControl", "AnimationControl");
		add(ButtonControl::new, "ButtonControl", "button");
		add(ChatControl::new, "ChatControl", "chat");
		add(Checkbox::new, "checkbox");
		add(ComboBoxControl::new, "ComboBoxControl", "combobox");
		add(EventListControl::new, "EventListControl", "EventListControlControl", "eventlist");
		add(GradientControl::new, "GradientControl");
		add(HTMLControl::new, "HTMLControl", "htmltext");
		add(HorizontalScrollbarControl::new, "HorizontalScrollbarControl", "h-scrollbar");
		add(HttpImageControl::new, "HttpImageControl");
		add(ImageControl::new, "ImageControl");
		add(ImageNumberTextControl::new, "ImageNumberTextControl", "number");
		add(ListControl::new, "ListControl", "list");
		add(PanelControl::new, "PanelControl", "panel");
		add(PasswordWindow::new, "PasswordWindow");
		add(Popup::new, "Popup");
		add(ProgressBar::new, "ProgressBar", "progress");
		add(RadioButtonGroupControl::new, "RadioButtonGroupControl", "radio");
		add(RulerControl::new, "RulerControl", "ruler");
		add(ScrollableTextControl::new, "ScrollableTextControl");
		add(ScrollbarControl::new, "ScrollbarControl", "scrollbar");
		add(SliderControl::new, "SliderControl", "slider");
		add(SolidBackgroundControl::new, "SolidBackgroundControl", "solid");
		add(SpinnerButtonControl::new, "SpinnerButtonControl");
		add(SpinnerControl::new, "SpinnerControl", "spinner");
		add(SpinningWheelControl::new, "SpinningWheelControl", "spinningwheel");
		add(StateButtonControl::new, "StateButtonControl", "statebutton");
		add(StaticColoredTextControl::new, "StaticColoredTextControl");
		// The key does not have to match the class: "StatusTextControl" builds a
		// StaticListControl.
		add(StaticListControl::new, "StaticListControl", "StatusTextControl");
		add(StaticTextControl::new, "StaticTextControl", "text");
		add(TabControl::new, "TabControl", "tab");
		add(TextAreaControl::new, "TextAreaControl", "textarea");
		add(TextButtonControl::new, "TextButtonControl", "textbutton");
		add(TextFieldControl::new, "TextFieldControl", "textfield");
		add(TextStateButtonControl::new, "TextStateButtonControl", "textstatebutton");
		add(TiledBackgroundControl::new, "TiledBackgroundControl", "tiled");
		add(TooltipControl::new, "TooltipControl");
	}

	/**
	 * Null for an unknown type.
	 */
	@Override
	public Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings) {
		// Surrounding blanks are ignored, so " button " finds ButtonControl. The type must not be
		// null, because trim would throw a NullPointerException.
		Constructor c = fTypes.get(type.trim());
		// An unknown type gives null rather than an exception, and the caller decides what to do
		// with it.
		return c == null ? null : c.create(v, name, ui, strings);
	}
}
