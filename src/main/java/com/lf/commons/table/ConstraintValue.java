package com.lf.commons.table;

/** A constraint on a cell value: equal to a value, or one of several values.
 */
public class ConstraintValue {
    /** Constraint types: equal to a value (String), one of several values (String[]). */
    public static final int EQUALS = 1, ONE_OF = 2;

    protected final int type;
    protected final Object value;

    /** Creates a constraint.
     * @param type EQUALS or ONE_OF
     * @param value the value (String) or values (String[])
     */
    public ConstraintValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /** Returns the type. */
    public int getType() {
        return type;
    }

    /** Returns the value (String) or values (String[]). */
    public Object getValue() {
        return value;
    }

    /** Returns the name of a constraint type. */
    public static String getTypeName(int type) {
        switch (type) {
        case EQUALS:
            return "EQUALS";
        case ONE_OF:
            return "ONE_OF";
        default:
            return "UNKNOWN(" + type + ")";
        }
    }
}
