/*
 * Turns a comma-separated layout string into a relative-layout Constraint: an axis constraint with
 * a fractional position, or an attribute constraint with a pixel offset.
 */
package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeAxis;
import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.AxisConstraint;
import com.brunchboy.util.swing.relativelayout.Constraint;

import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class ConstraintParser {

    /**
     * Parse a constraint string
     * @param constrain constraint string like &lt;AttributeType | AttributeAxis&gt;, &lt;offset | fraction&gt;, &lt;refs&gt;...
     * @return instance of the correct constraint
     * @throws IllegalArgumentException in case of error
     */
    public static Constraint parse(AttributeType type, String constrain) {
        // For example, "left, 10, a, b" gives toAttribute "left", offset "10" and reflist "a,b"
        // once the trailing comma is removed.
        StringTokenizer tokenizer = new StringTokenizer(constrain, ",");
        String toAttribute = "";
        if( tokenizer.hasMoreElements()) {
            toAttribute = tokenizer.nextToken().trim();
        }
        String offset = "";
        if( tokenizer.hasMoreElements()) {
            offset = tokenizer.nextToken().trim();
        }
        StringBuffer reflist = new StringBuffer();
        while ( tokenizer.hasMoreTokens() ) {
            reflist.append(tokenizer.nextToken().trim());
            reflist.append(',');
        }
        if(reflist.length() > 1) {
            reflist.deleteCharAt(reflist.length()-1);
        }
        
        try {
            Constraint constraintObject = null;
            if (toAttribute.equalsIgnoreCase("horizontal") ||
                toAttribute.equalsIgnoreCase("vertical")) {
                // "horizontal" or "vertical" makes the second token a double fraction; any other
                // non-empty attribute needs an integer offset, and an empty attribute returns
                // null.
                double fraction = Double.parseDouble(offset);
                constraintObject = new AxisConstraint(reflist.toString(), AttributeAxis.getInstance(toAttribute), fraction);
            } else if (!StringUtils.isEmpty(toAttribute)) {
                constraintObject = new AttributeConstraint(reflist.toString(), AttributeType.getInstance(toAttribute), Integer.parseInt(offset));
            }
            return constraintObject;
            
        } catch (Exception e) {
            // Parse failures, such as a missing or non-numeric offset, come out as an
            // IllegalArgumentException wrapping the cause.
            throw new IllegalArgumentException(e);
        }
    }
}
