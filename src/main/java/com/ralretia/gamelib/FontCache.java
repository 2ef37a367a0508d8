/*
 * Keeps nine fixed size and style variants of one default font family, plus a map of extra fonts
 * looked up by name. The constructor stores the available family names and then calls
 * rescale(1.0f), so every variant getter has a value before first use. getDefaultFontName picks
 * the family once and keeps it, so rescale only changes sizes and never the family. readProperties
 * loads fonts from "font." keys into the map, and getFont(String) resolves a name in a fixed
 * order: first size keywords, then the map, then the family list, and finally the standard font.
 */
package com.ralretia.gamelib;

import com.ralretia.util.UIProperties;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontCache {
    private static final Logger log = LoggerFactory.getLogger(FontCache.class);

    /**
     * The nine variant fields are all replaced together by rescale, and each getter returns one of
     * them unchanged.
     */
    private Font<?> fFont;

    private Font<?> fItalicFont;

    private Font<?> fSmallFont;

    private Font<?> fTinyBoldFont;

    private Font<?> fMediumFont;

    private Font<?> fSmallBoldFont;

    private Font<?> fBoldFont;

    private Font<?> fLargeBoldFont;

    private Font<?> fBigBoldFont;

    /**
     * This is the list of family names that getDefaultFontName and getFont check by exact,
     * case-sensitive match.
     */
    private final String[] fFonts;

    /**
     * Holds fonts loaded from properties and fonts created on demand by getFont; rescale does not
     * touch these entries.
     */
    private final Map<String, Font<?>> fFontMap = new HashMap<>();

    /**
     * This stays null until the first getDefaultFontName call and then keeps its value.
     */
    private String defaultFontName;

    public FontCache(String[] fonts) {
        // the font list must be known before the default font name is chosen
        fFonts = fonts;

        // At scale 1 the variants come out at sizes 12, 12 italic, 10, 10 bold, 11, 11 bold, 12
        // bold, 14 bold and 18 bold.
        rescale(1.0f);
    }

    /**
     * Reads the font property set, supposed to be supplied as so :
     *
     * <pre>
     * font.fontname = /path/to/font
     * </pre>
     */
    public void readProperties(UIProperties properties) {
        // The cast assumes every property key is a String.
        @SuppressWarnings("unchecked")
        Enumeration<String> e = properties.getKeys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (key.startsWith("font.")) {
                // The regex strips the prefix, so the key "font.title" is stored under "title".
                String fontKey = key.replaceFirst("font\\.(.+)\\s*$", "$1");
                String fontpath = properties.getString(key);
                try {
                    // If one path fails to load or resize, it is logged and skipped, and the loop
                    // goes on with the remaining keys.
                    Font<?> font = Font.load(fontpath);
                    font = font.deriveFont(12.0f);
                    // A later key with the same suffix replaces the earlier font, in whatever
                    // order the Enumeration yields keys.
                    fFontMap.put(fontKey, font);
                } catch (Exception ex) {
                    log.error("Exception caught while loading font: " + fontpath, ex);
                }
            }
        }
    }

    /**
     * @param font font family name like "standard", "bold", etc, or font name
     * @return the font or the standard font if not found
     */
    public Font<?> getFont(String font) {
        // The argument must be non-null. Keywords match case-insensitively, and only six of the
        // nine variants have a keyword; italic, tiny bold and large bold do not.
        if (font.equalsIgnoreCase("standard")) {
            return getStandardFont();
        } else if (font.equalsIgnoreCase("smallbold")) {
            return getSmallBoldFont();
        } else if (font.equalsIgnoreCase("medium")) {
            return getMediumFont();
        } else if (font.equalsIgnoreCase("small")) {
            return getSmallFont();
        } else if (font.equalsIgnoreCase("bold")) {
            return getBoldFont();
        } else if (font.equalsIgnoreCase("bigbold")) {
            return getBigBoldFont();
        } else if (fFontMap.containsKey(font)) {
            return fFontMap.get(font);
        } else if (ArrayUtils.contains(fFonts, font)) {
            Font<?> newFont = Font.newFont(font, Font.PLAIN, 12.0f);
            fFontMap.put(font, newFont);
            return newFont;
        }
        return getStandardFont();
    }

    public Font<?> getFont() {
        return getStandardFont();
    }

    public Font<?> getStandardFont() {
        return fFont;
    }

    public Font<?> getSmallFont() {
        return fSmallFont;
    }

    public Font<?> getMediumFont() {
        return fMediumFont;
    }

    public Font<?> getItalicFont() {
        return fItalicFont;
    }

    public Font<?> getBoldFont() {
        return fBoldFont;
    }

    public Font<?> getTinyBoldFont() {
        return fTinyBoldFont;
    }

    public Font<?> getBigBoldFont() {
        return fBigBoldFont;
    }

    public Font<?> getLargeBoldFont() {
        return fLargeBoldFont;
    }

    public Font<?> getSmallBoldFont() {
        return fSmallBoldFont;
    }

    /**
     * Each base size is divided by the scale and truncated. For scale 2, 12 becomes 6 and 18
     * becomes 9; for scale 1.5, 10 / 1.5 = 6.67, which becomes 6.
     */
    public void rescale(float scale) {
        String fontName = getDefaultFontName();

        this.fFont = Font.newFont(fontName, Font.PLAIN, (int) (12 / scale));
        this.fItalicFont = Font.newFont(fontName, Font.ITALIC, (int) (12 / scale));
        this.fSmallFont = Font.newFont(fontName, Font.PLAIN, (int) (10 / scale));
        this.fTinyBoldFont = Font.newFont(fontName, Font.BOLD, (int) (10 / scale));
        this.fMediumFont = Font.newFont(fontName, Font.PLAIN, (int) (11 / scale));
        this.fSmallBoldFont = Font.newFont(fontName, Font.BOLD, (int) (11 / scale));
        this.fBoldFont = Font.newFont(fontName, Font.BOLD, (int) (12 / scale));
        this.fLargeBoldFont = Font.newFont(fontName, Font.BOLD, (int) (14 / scale));
        this.fBigBoldFont = Font.newFont(fontName, Font.BOLD, (int) (18 / scale));
    }

    /**
     * Picks "serif" only when that exact name is in the list, otherwise "SansSerif", and the
     * choice is never revisited.
     */
    public String getDefaultFontName() {
        if (defaultFontName == null) {
            // Use the serif font family if there is one
            if (ArrayUtils.contains(fFonts, "serif")) {
                defaultFontName = "serif";
            } else
                defaultFontName = "SansSerif";
        }
        return defaultFontName;
    }

}
