/*
 * Builds a view from the test resource "ControlsViewui.properties" the way the program does, then
 * checks every control that file declares. The steps run in a fixed order: install the font, set
 * the delegate, give the view a font cache and the real control factory, then call installUI and
 * init. A dynamic-proxy delegate feeds the view its property files from the test classpath. The
 * test walks the loaded properties for keys ending in ".control" and looks each control up by
 * name. It checks the control's class, its UI class when a ".ui" entry is given, and its laid-out
 * bounds, and counts 38 such controls.
 */
package com.ralretia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import org.junit.Test;

/**
 * A view built from "ControlsViewui.properties" through installUI and init with the program's
 * control factory: each control has the class and UI its entry names, and its rules placed it.
 */
public class ControlFactoryImplTest {

	static class ControlsView extends AbstractView {
		ControlsView() {
			// A nominal 800x600 layout size, the same frame the rules in the properties file are
			// written against.
			super(800, 600);
		}
	}

	/** Files from the test resources (a missing one is empty), English, no skin, no images. */
	private static GameHelper.Delegate testDelegate() {
		// The proxy answers only loadProperties and getLocaleString. Every other method returns
		// false when its return type is boolean and null otherwise.
		return (GameHelper.Delegate) Proxy.newProxyInstance(ControlFactoryImplTest.class.getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "loadProperties":
						UIProperties p = new UIProperties();
						// Resources are looked up from the classpath root. A name with no file
						// leaves the properties empty instead of failing.
						InputStream in = ControlFactoryImplTest.class.getResourceAsStream("/" + args[0]);
						if (in != null)
							p.load(in, "UTF-8");
						return p;
					case "getLocaleString":
						return "en";
					default:
						return method.getReturnType() == boolean.class ? false : null;
					}
				});
	}

	@Test
	public void createsEveryControlTypeWithItsUIAndLaysItOut() throws Exception {
		FixedWidthFont.install();
		GameHelper.setDelegate(testDelegate());
		ControlsView view = new ControlsView();
		view.setFontCache(AbstractView.createFontCache());
		view.setControlFactory(new ControlFactoryImpl());
		view.installUI();
		view.init();

		UIProperties ui = view.getProperties();
		int count = 0;
		// Only the ".control" keys name controls, and each one's sibling keys are found by adding
		// suffixes to the stripped name.
		for (Enumeration<?> e = ui.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!key.endsWith(".control"))
				continue;
			String name = key.substring(0, key.length() - ".control".length());
			Control c = view.getControlByName(name);
			assertNotNull(name, c);
			assertEquals(name, ui.getProperty(name + ".class"), c.getClass().getName());
			if (ui.getProperty(name + ".ui") != null)
				assertEquals(name, ui.getProperty(name + ".ui"), c.getControlUI().getClass().getName());
			// Every entry's rules are expected to place its control at the same 10,20 origin with
			// a 50x14 size.
			assertEquals(name, new Rectangle(10, 20, 50, 14), c.getBounds());
			count++;
		}
		assertEquals(38, count);
	}
}
