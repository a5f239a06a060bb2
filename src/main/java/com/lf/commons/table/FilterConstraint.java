package com.lf.commons.table;

/** A constraint on a cell value (the same as {@link ConstraintValue}).
 */
public class FilterConstraint extends ConstraintValue {
    /** Creates a constraint.
     * @param type EQUALS or ONE_OF
     * @param value the value (String) or values (String[])
     */
    public FilterConstraint(int type, Object value) {
        super(type, value);
    }
}
