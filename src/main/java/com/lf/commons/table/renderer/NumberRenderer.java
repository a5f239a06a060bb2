package com.lf.commons.table.renderer;

import javax.swing.SwingConstants;

/** Renders numbers (and numbers formatted as text), right aligned by default.
 */
public class NumberRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    /** Creates the renderer. */
    public NumberRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
