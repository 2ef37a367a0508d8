/*
 * Builds test doubles with java.lang.reflect.Proxy, each handler switching on the method name and
 * falling back to defaultValue for every method it does not name. The View double reports METRICS
 * for measuring, and the static block makes every font created through Font null, so controls can
 * be built and measured with no display. recorder turns every call into a string in the caller's
 * list, and ui fills UIProperties from key/value pairs.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Test doubles built with java.lang.reflect.Proxy: a View that answers defaults (scale 1, one
 * image for every name, fixed-width font metrics) and keeps the controls added to it, recorders
 * of the calls made on an interface, and a sized Pixmap.
 */
public final class Fakes {

	static {
		// Fonts are not drawn here: every font the controls create is null.
		Font.setFactory((Font.Factory) Proxy.newProxyInstance(Font.class.getClassLoader(),
				new Class<?>[] { Font.Factory.class }, (p, m, a) -> null));
	}

	private Fakes() {
	}

	/** 10 px per character, ascent 8, descent 2. */
	public static final FontMetrics METRICS = new FontMetrics() {
		public int charWidth(char c) { return 10; }
		public int charWidth(int c) { return 10; }
		public int stringWidth(String s) { return 10 * s.length(); }
		public int getLeading() { return 0; }
		public int getAscent() { return 8; }
		public int getDescent() { return 2; }
		public int getMaxAscent() { return 8; }
		public int getMaxDescent() { return 2; }
		// Ascent 8 plus descent 2 plus leading 0.
		public int getHeight() { return 10; }
		public Font<?> getFont() { return null; }
		public Object getPlatformObject() { return null; }
		public int stringHeight(String s) { return 10; }
	};

	/** Controls given to addControl land in added. */
	public static View view(Pixmap image, List<Object> added) {
		// Dispatch by name: any non-null image name gets the one image, and a null name gets null.
		return (View) Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { View.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getScaleRatio": return 1f;
					case "loadImage": return a[0] == null ? null : image;
					case "getFontMetrics": return METRICS;
					case "addControl": added.add(a[0]); return null;
					default: return defaultValue(m.getReturnType());
					}
				});
	}

	public static View view() {
		// No image, and the list of added controls is not kept.
		return view(null, new ArrayList<>());
	}

	/** Calls are recorded as "name(arg, arg)"; methods returning FontMetrics answer METRICS. */
	public static <T> T recorder(Class<T> type, List<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// A call m(a, 76, 5) is kept as "m(a, 76, 5)"; a call with no arguments, whose args
			// array is null, as "m()".
			calls.add(m.getName() + "(" + (a == null ? "" : Arrays.stream(a).map(String::valueOf).collect(Collectors.joining(", "))) + ")");
			return m.getReturnType() == FontMetrics.class ? METRICS : defaultValue(m.getReturnType());
		}));
	}

	public static Pixmap pixmap(int w, int h) {
		return (Pixmap) Proxy.newProxyInstance(Pixmap.class.getClassLoader(), new Class<?>[] { Pixmap.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getWidth": return w;
					case "getHeight": return h;
					// So recorded calls that take this pixmap show it as "img".
					case "toString": return "img";
					default: return defaultValue(m.getReturnType());
					}
				});
	}

	public static UIProperties ui(String... keyValues) {
		UIProperties ui = new UIProperties();
		// Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			ui.put(keyValues[i], keyValues[i + 1]);
		}
		return ui;
	}

	/**
	 * A proxy handler that returns null for a primitive return type makes the call throw
	 * NullPointerException, so int, boolean, long, float and double get zero or false, while
	 * objects and void get null.
	 */
	private static Object defaultValue(Class<?> t) {
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		if (t == float.class) return 0f;
		if (t == double.class) return 0d;
		return null;
	}
}
