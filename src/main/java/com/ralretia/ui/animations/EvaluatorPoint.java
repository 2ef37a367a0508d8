/*
 * Lets the timing framework interpolate Point values, handing both end points and the fraction to
 * Point.interpolate.
 */
package com.ralretia.ui.animations;

import com.ralretia.gamelib.Point;

import org.jdesktop.core.animation.timing.Evaluator;

public class EvaluatorPoint implements Evaluator<Point>{

	@Override
	public Point evaluate(Point v0, Point v1, double fraction) {
		return Point.interpolate(v0, v1,fraction);
	}

	@Override
	public Class<Point> getEvaluatorClass( )
		{
		return Point.class;
		}
	

}
