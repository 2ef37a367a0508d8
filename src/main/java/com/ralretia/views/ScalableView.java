package com.ralretia.views;

/**
 * Marks a view whose controls are laid out in nominal units and drawn at a scale ratio
 * (AbstractView: getScaleRatio, getTopLeftOffset, getLayoutSize, toCanonical).
 */
public interface ScalableView {
}
