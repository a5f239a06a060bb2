package com.lf.commons.ui.cells;

import com.lf.commons.swing.cells.ProgressRenderer;

/** Renders a percentage as a progress bar (the same as {@link ProgressRenderer}).
 */
public class ProgressCellRenderer extends ProgressRenderer {
    private static final long serialVersionUID = 1L;

    /** Same as {@link #setToolTipTemplate(String)}. */
    public void setProgressToolTip(String template) {
        setToolTipTemplate(template);
    }
}
