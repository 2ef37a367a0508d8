/*
 * Abstract font measurements, such as character and string widths and the ascent, descent, leading
 * and height of a font, which each graphics backend implements. The static create methods forward
 * to one process-wide Factory, so setFactory must run before either of them; until then they throw
 * NullPointerException.
 */
package com.ralretia.gamelib;

public abstract class FontMetrics {
    public static interface Factory {
        FontMetrics createInstance(Object fontMetrics);

        FontMetrics createInstanceForFont(Font font);
    }

    /**
     * A single factory is shared by all callers, and each setFactory call replaces it.
     */
    private static Factory factory;

    public static void setFactory(Factory f) {
        factory = f;
    }

    public static FontMetrics createInstance(Object fontMetrics) {
        return factory.createInstance(fontMetrics);
    }

    public static FontMetrics createInstanceForFont(Font<?> font) {
        return factory.createInstanceForFont(font);
    }

    public abstract int charWidth(char c);

    public abstract int charWidth(int c);

    public abstract int stringWidth(String str);

    public abstract int getLeading();

    public abstract int getAscent();

    public abstract int getDescent();

    public abstract int getMaxAscent();

    public abstract int getMaxDescent();

    public abstract int getHeight();

    public abstract Font<?> getFont();

    /**
     * Returns the backend's own metrics object, whose type depends on the implementation.
     */
    public abstract Object getPlatformObject();

    /**
     * This function takes into account only the height of the string, ie the maximum between the ascent and the descent
     */
    public abstract int stringHeight(String str);
}
