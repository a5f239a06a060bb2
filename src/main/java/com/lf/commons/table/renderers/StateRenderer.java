package com.lf.commons.table.renderers;

/** The same as {@link com.lf.commons.table.renderer.StateRenderer} (referred to by this name too).
 */
public class StateRenderer extends com.lf.commons.table.renderer.StateRenderer {
    private static final long serialVersionUID = 1L;
}
