package com.ralretia.gamelib;

/**
 * Implements a 2D affine transform.
 * A 2D affine transform performs a linear mapping from 2D coordinates to other 2D coordinates that
 * preserves the "straightness" and "parallelness" of lines.
 * Such a coordinate transformation can be represented by a 3 row by 3 column matrix with an
 * implied last row of (0, 0, 1). This matrix transforms source coordinates (x, y, 1) into destination
 * coordinates (x', y', 1) by considering them as a column matrix and multiplying the coordinate
 * vector by the matrix.
 */
public abstract class AffineTransform
{
    /*===========================================================================================*/
    /* FACTORY */
    /*===========================================================================================*/

    public interface Factory
    {
        public AffineTransform createIdentity();

        /**
         * The linear part comes first (m00, m01, m10, m11) and the translation last (m02, m12), so
         * (x, y) maps to (m00*x + m01*y + m02, m10*x + m11*y + m12).
         */
        public AffineTransform createInstance(double m00, double m01, double m10, double m11,
                                              double m02, double m12);
    }

    /**
     * Every static creator here dereferences this factory, so setFactory must run first or those
     * calls throw NullPointerException.
     */
    private static Factory factory;

    /**
     * Replaces the factory for all later creations; transforms already created keep the type of
     * the factory that made them.
     */
    public static void setFactory(Factory f)
    {
        factory = f;
    }


    /*===========================================================================================*/
    /* STATIC FACTORIES */
    /*===========================================================================================*/

    public static AffineTransform createInstance()
    {
        return factory.createIdentity();
    }

    public static AffineTransform createInstance(double m00, double m01, double m10, double m11,
                                                 double m02, double m12)
    {
        // Arguments pass through in the same order, with the translation last.
        return factory.createInstance(m00,  m01,  m10,  m11,  m02, m12);
    }

    /*===========================================================================================*/
    /* INTERFACE */
    /*===========================================================================================*/

    public abstract String toString();

    public abstract void scale(double sx, double sy);

    public abstract Point transform(Point src);

    public abstract Point inverseTransform(Point src);

    public abstract void translate(double x, double y);

    public abstract void rotate(double theta, double x, double y);

    public abstract void shear(double shx, double shy);

    public abstract void getMatrix(double[] flatmatrix);

    public abstract void rotate(double theta);

    public abstract Object getPlatformObject();

    /*===========================================================================================*/
    /* GETTERS AND SETTERS */
    /*===========================================================================================*/

    public abstract double getTranslateX();

    public abstract double getTranslateY();

    public abstract double getScaleX();

    public abstract double getScaleY();

    public abstract double getShearX();

    public abstract double getShearY();

    /*===========================================================================================*/
    /* STATIC FACTORIES */
    /*===========================================================================================*/

    /**
     * Returns an AffineTransform representing a translation
     * transformation. The matrix representing the returned
     * AffineTransform is:
     *     [   1    0    tx  ]
     *     [   0    1    ty  ]
     *     [   0    0    1   ]
     * @param tx The distance to translate along the x-axis.
     * @param ty The distance to translate along the y-axis.
     * @return An AffineTransform object representing a translation
     * transformation, created with the specified vector.
     */
    public static AffineTransform getTranslateInstance(double tx, double ty)
    {
        // The linear part is the identity, so only the translation moves points: with tx = 5 and
        // ty = -2, (1, 1) maps to (6, -1).
        return factory.createInstance(1.0, 0.0, 0.0, 1.0, tx, ty);
    }

    public static AffineTransform getRotateInstance(double theta, double anchorx, double anchory)
    {
        // Starting from the identity means the result holds only the rotation about (anchorx,
        // anchory), with nothing else composed in.
        AffineTransform affineTransform = factory.createIdentity();
        affineTransform.rotate(theta, anchorx, anchory);

        return affineTransform;
    }


}
