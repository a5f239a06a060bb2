package com.lf.commons.table;

/** Tells whether a cell value matches a filter constraint.
 */
public interface FilterMatcher {
    /** Returns whether the value matches the constraint. */
    boolean matches(FilterConstraint constraint, Object value);
}
