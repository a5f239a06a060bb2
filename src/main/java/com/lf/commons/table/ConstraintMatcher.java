package com.lf.commons.table;

import java.util.Arrays;

/** Tells whether a cell value matches a constraint (a renderer that knows how its values compare).
 */
public interface ConstraintMatcher {
    /** Returns whether a value matches a constraint: by default equal to the value, or one of the values. */
    default boolean matchesConstraint(ConstraintValue constraint, Object value) {
        if (constraint == null) return true;
        String text = value == null ? null : String.valueOf(value);
        if (constraint.getType() == ConstraintValue.EQUALS) return String.valueOf(constraint.getValue()).equals(text);
        if (constraint.getType() == ConstraintValue.ONE_OF && constraint.getValue() instanceof Object[]) {
            return Arrays.asList((Object[]) constraint.getValue()).contains(text);
        }
        return false;
    }

    /** Same as {@link #matchesConstraint(ConstraintValue, Object)}. */
    default boolean matches(FilterConstraint constraint, Object value) {
        return matchesConstraint(constraint, value);
    }
}
