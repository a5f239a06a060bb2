package com.lf.commons.swing;

import java.awt.Color;

/** Shared user interface colors.
 */
public final class UIColors {

    /** The highlight color of changed values. */
    public static final Color highlight = ImageUtil.highlightColor;

    private UIColors() {
    }
}
