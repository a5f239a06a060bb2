package com.lf.commons.table.renderer;

/** Renders a row state (the same as {@link StateRenderer}).
 */
public class RowStateRenderer extends StateRenderer {
    private static final long serialVersionUID = 1L;
}
