/*
 * Maps characters to GrayChar glyphs for a JOGL font; the map starts empty, sized for 26 entries
 * without rehashing, and is filled by subclasses, as nothing here adds to it.
 */
package com.ralretia.gamelib.jogl;

import com.google.common.collect.Maps;

import java.util.Map;

public abstract class AbstractJOGLFont implements JOGLFont {

  /* ================================================================================ */
  /*                                   Attributes */
  /* ================================================================================ */

  protected Map<Character, GrayChar> fCharHashMap = Maps.newHashMapWithExpectedSize(26);

  /* ================================================================================ */
  /*                                   Accessors */
  /* ================================================================================ */

  public GrayChar get(char cha) {
    // Null for any character not in the map.
    return fCharHashMap.get(cha);
  }

}
