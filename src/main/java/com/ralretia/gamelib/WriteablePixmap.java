package com.ralretia.gamelib;

/**
 * A pixmap created empty by the binding (GraphicToolkit.createPixmap(w, h, alpha)), to be drawn
 * into through its graphics context.
 */
public interface WriteablePixmap extends Pixmap {
}
