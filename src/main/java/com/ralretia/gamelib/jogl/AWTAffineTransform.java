/*
 * Adapts a java.awt.geom.AffineTransform to the library's AffineTransform. Every mutator and
 * getter delegates to the wrapped object, which is held by reference and changed in place. Points
 * go through Point2D.Double and are rounded back to integers. The nested Factory builds identity
 * or explicit instances, reordering the matrix arguments for the AWT constructor.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Point;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * AffineTransform over java.awt.geom.AffineTransform. Transformed points are rounded to the
 * nearest integer.
 */
public class AWTAffineTransform extends AffineTransform {

	/**
	 * Not copied, so anyone else holding this AWT transform sees every scale, translate, rotate
	 * and shear made here. getPlatformObject hands out this same reference.
	 */
	private final java.awt.geom.AffineTransform fTransform;

	public AWTAffineTransform(java.awt.geom.AffineTransform transform) {
		fTransform = transform;
	}

	@Override
	public String toString() {
		return fTransform.toString();
	}

	@Override
	public void scale(double sx, double sy) {
		fTransform.scale(sx, sy);
	}

	@Override
	public Point transform(Point src) {
		// A null destination makes the AWT call allocate a new Point2D for the result.
		return toPoint(fTransform.transform(new Point2D.Double(src.x, src.y), null));
	}

	/**
	 * A transform that can't be inverted throws IllegalStateException.
	 */
	@Override
	public Point inverseTransform(Point src) {
		try {
			return toPoint(fTransform.inverseTransform(new Point2D.Double(src.x, src.y), null));
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Point toPoint(Point2D p) {
		// Rounds half up: 2.5 gives 3, and -2.5 gives -2 because floor(-2.0) is -2.
		return new Point((int) Math.floor(p.getX() + 0.5), (int) Math.floor(p.getY() + 0.5));
	}

	@Override
	public void translate(double x, double y) {
		fTransform.translate(x, y);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		fTransform.rotate(theta, x, y);
	}

	@Override
	public void shear(double shx, double shy) {
		fTransform.shear(shx, shy);
	}

	/**
	 * Fills {m00, m10, m01, m11, m02, m12}, the order JOGLGL1GraphicContext reads.
	 */
	@Override
	public void getMatrix(double[] flatmatrix) {
		fTransform.getMatrix(flatmatrix);
	}

	@Override
	public void rotate(double theta) {
		fTransform.rotate(theta);
	}

	@Override
	public Object getPlatformObject() {
		return fTransform;
	}

	@Override
	public double getTranslateX() {
		return fTransform.getTranslateX();
	}

	@Override
	public double getTranslateY() {
		return fTransform.getTranslateY();
	}

	@Override
	public double getScaleX() {
		return fTransform.getScaleX();
	}

	@Override
	public double getScaleY() {
		return fTransform.getScaleY();
	}

	@Override
	public double getShearX() {
		return fTransform.getShearX();
	}

	@Override
	public double getShearY() {
		return fTransform.getShearY();
	}

	public static class Factory implements AffineTransform.Factory {

		public AffineTransform createIdentity() {
			return new AWTAffineTransform(new java.awt.geom.AffineTransform());
		}

		/**
		 * java.awt.geom.AffineTransform takes the column order (m00, m10, m01, m11, m02, m12).
		 */
		public AffineTransform createInstance(double m00, double m01, double m10, double m11, double m02, double m12) {
			// Example: createInstance(1, 2, 3, 4, 5, 6) passes (1, 3, 2, 4, 5, 6) to AWT, so m01 =
			// 2 becomes the x shear and m10 = 3 the y shear.
			return new AWTAffineTransform(new java.awt.geom.AffineTransform(m00, m10, m01, m11, m02, m12));
		}
	}
}
