package com.lf.commons.table.renderers;

/** The same as {@link com.lf.commons.table.renderer.NumberRenderer} (referred to by this name too).
 */
public class NumberRenderer extends com.lf.commons.table.renderer.NumberRenderer {
    private static final long serialVersionUID = 1L;
}
