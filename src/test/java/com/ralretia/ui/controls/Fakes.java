package com.ralretia.ui.controls;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test doubles built with java.lang.reflect.Proxy: a View that answers defaults (scale 1, no
 * images, fixed-width font metrics), a GraphicContext that records its calls, and a sized Pixmap.
 */
final class Fakes {

	private Fakes() {
	}

	/** 10 px per character, ascent 8, descent 2. */
	static final FontMetrics METRICS = new FontMetrics() {
		public int charWidth(char c) { return 10; }
		public int charWidth(int c) { return 10; }
		public int stringWidth(String s) { return 10 * s.length(); }
		public int getLeading() { return 0; }
		public int getAscent() { return 8; }
		public int getDescent() { return 2; }
		public int getMaxAscent() { return 8; }
		public int getMaxDescent() { return 2; }
		public int getHeight() { return 10; }
		public Font<?> getFont() { return null; }
		public Object getPlatformObject() { return null; }
		public int stringHeight(String s) { return 10; }
	};

	static View view(Pixmap image) {
		return (View) Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { View.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getScaleRatio": return 1f;
					case "loadImage": return a[0] == null ? null : image;
					case "getFontMetrics": return METRICS;
					default: return defaultValue(m.getReturnType());
					}
				});
	}

	static View view() {
		return view(null);
	}

	/** Calls are recorded as "name(arg, arg)". */
	static GraphicContext graphics(List<String> calls) {
		return (GraphicContext) Proxy.newProxyInstance(GraphicContext.class.getClassLoader(),
				new Class<?>[] { GraphicContext.class }, (p, m, a) -> {
					calls.add(m.getName() + (a == null ? "()" : Arrays.toString(a).replace('[', '(').replace(']', ')')));
					return m.getName().equals("getFontMetrics") ? METRICS : defaultValue(m.getReturnType());
				});
	}

	static Pixmap pixmap(int w, int h) {
		return (Pixmap) Proxy.newProxyInstance(Pixmap.class.getClassLoader(), new Class<?>[] { Pixmap.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getWidth": return w;
					case "getHeight": return h;
					case "toString": return "img";
					default: return defaultValue(m.getReturnType());
					}
				});
	}

	static UIProperties ui(String... keyValues) {
		UIProperties ui = new UIProperties();
		for (int i = 0; i < keyValues.length; i += 2) {
			ui.put(keyValues[i], keyValues[i + 1]);
		}
		return ui;
	}

	static List<String> calls() {
		return new ArrayList<>();
	}

	private static Object defaultValue(Class<?> t) {
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		if (t == float.class) return 0f;
		if (t == double.class) return 0d;
		return null;
	}
}
