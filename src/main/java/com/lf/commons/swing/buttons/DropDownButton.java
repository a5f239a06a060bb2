package com.lf.commons.swing.buttons;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/** A button with a menu of variants; the same as {@link SplitButton}.
 */
public class DropDownButton extends SplitButton {

    private static final long serialVersionUID = 1L;

    /** Creates the button.
     * @param icon the icon or null
     * @param tooltip the tool tip or null
     * @param menu the menu of variants or null
     */
    public DropDownButton(Icon icon, String tooltip, JPopupMenu menu) {
        super(icon, tooltip, menu);
    }
}
