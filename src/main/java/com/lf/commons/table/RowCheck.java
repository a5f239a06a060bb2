package com.lf.commons.table;

import java.awt.Component;

/** Decides from the current selection of a table whether a toolbar or
 * popup action is enabled.
 */
@FunctionalInterface
public interface RowCheck {
    /** Returns whether the action is enabled.
     * @param source the table panel whose selection is checked
     * @return true to enable the action
     */
    boolean check(Component source);
}
