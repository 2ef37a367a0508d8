package com.ralretia.gamelib;

/**
 * Abstraction of a generic font object. Each platform provides its own implementation through
 * a Factory.
 */
public abstract class Font<T>
{
    /**
     * newFont, createInstance and both load methods dereference this factory, so setFactory must
     * be called before any of them or they throw NullPointerException.
     */
    private static Factory factory;

    public static void setFactory(Factory f)
    {
        factory = f;
    }

    public static Font<?> newFont(String name, int style, float size)
    {
        // This is an alias: it behaves exactly like createInstance with the same arguments.
        return createInstance(name, style, size);
    }

    public static Font<?> createInstance(String name, int style, float size)
    {
        return factory.createInstance(name, style, size);
    }

    public static Font<?> load(String name) throws Exception
    {
        return factory.load(name);
    }

    public static Font<?> load(String name, int style, float size) throws Exception
    {
        return factory.load(name, style, size);
    }

    /**
     * The platform font is fixed at construction; getPlatformObject always returns this same
     * object.
     */
    protected Font(T font)
    {
        this.platformFont = font;
    }
    
    /**
     * @return the style flag of the current font
     * @see Font
     */
    public abstract int getStyle();

    /**
     * @return the base name of the font.
     */
    public abstract String getName();

    /**
     * @return the font size
     */
    public abstract int getSize();

    /**
     * Styles are bit flags and may be combined: BOLD | ITALIC gives 0x3, and PLAIN (0) means no
     * flag is set.
     */
    public static int PLAIN = 0x0;
    public static int BOLD = 0x1;
    public static int ITALIC = 0x2;

    /**
     * Create a new font based on the current font but with the same style and different size
     *
     * @param size the desired point size
     */
    public abstract Font<?> deriveFont(float size);

    /**
     * Create a new font based on the current font
     *
     * @param style the replacement style : PLAIN, BOLD or ITALIC, or combined
     * @param size  the desired point size
     */
    public abstract Font<?> deriveFont(int style, float size);

    /**
     * Create a new font based on the current font with the given style
     *
     * @return the new Font instance
     */
    public abstract Font<?> deriveFont(final int style);

    protected final T platformFont;

    public final T getPlatformObject()
    {
        return platformFont;
    }

    /**
     * Return the full name of the font, including Bold, etc
     *
     * @return the font full name
     */
    public abstract String getFontName();

    /**
     * Font family names
     */
    public static final String SANS_SERIF = "SansSerif";
    public static final String DROID_SERIF = "serif";

    public boolean equals(Object obj)
    {
        if (obj instanceof Font)
        {
            if (obj == this)
                return true;
            Font<T> f = (Font<T>) obj;
            // The identity check on the platform objects short-circuits before falling back to
            // their equals. Equality is therefore decided entirely by the wrapped platform font.
            if (f.getPlatformObject() == platformFont)
                return true;
            return f.getPlatformObject().equals(platformFont);
        }
        return false;
    }

    public int hashCode()
    {
        // The hash comes from the same platform object that equals compares, so fonts that are
        // equal always share a hash code.
        return platformFont.hashCode();
    }

    /**
     * Interface to implement a specific Font adapter class
     */
    public interface Factory
    {

        Font<?> createInstance(String familyName, int style, float size);

        Font<?> load(String path) throws Exception;

        Font<?> load(String path, int style, float size) throws Exception;

    }

}
