/*
 * Sorts a karma score into one of five categories by inclusive upper bounds. Each category has a
 * color and a precomputed string with one more bullet character than the category before it.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.Color;

public class KarmaUtils {

	private static final Character fDotChar = new Character((char)0x2022);
	/**
	 * The first bound at or above the score gives the category: 45 is checked against 20 and 40,
	 * then stops at 60, which is category 2.
	 */
	private static final int [] fKarmaCategory = { 20, 40, 60, 80, 100 };
	private static final Color [] fKarmaColors = {
		new Color(255,0,0),
		new Color(218,146,0), // Mmm, a bit darker than orange
		new Color(0,0,0),
		new Color(0,0,255),
		new Color(0,255,0)
	};

	
	// Precompute Karma Strings
	private static final String[] fKarmaStrings = new String[5];
	static {
		for(int i=0; i<fKarmaStrings.length; i++) {
			// Category i gets i + 1 dots, so category 2 gets three.
			fKarmaStrings[i]= realGetKarmaString(i);
		}
	}
	
	public static int findKarmaCategory(int karma) {
		for(int i=0; i<fKarmaCategory.length; i++) {
			if (karma <= fKarmaCategory[i]) {
				return i;
			}
		}
		// Scores above 100 fall through to category 0.
		return 0;
	}
	
	public static String realGetKarmaString(int karmaCategory) {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<=karmaCategory; i++) {
			buf.append(fDotChar);
		}
		return buf.toString();
	}
	
	public static String getKarmaString(int karmaCategory) {
		// The index must lie between 0 and 4, or the array access throws.
		return fKarmaStrings[karmaCategory];
	}

	public static Color getKarmaColor(int karma) {
		return fKarmaColors[findKarmaCategory(karma)];
	}
	
	public static int getMinimumKarmaForCategory(int karmaCategory) {
		// Category 3 gives 80 - 20 = 60.
		return fKarmaCategory[karmaCategory]-20;
	}
	
}
