package com.lf.commons.swing;

import javax.swing.Icon;
import javax.swing.JButton;

/** A tool bar button of a window, found by its command.
 */
public class ToolButton extends JButton {

    private static final long serialVersionUID = 1L;

    /** Creates a tool button.
     * @param command the command (e.g. "Hide Window", "Help")
     * @param icon the icon or null
     * @param tooltip the tool tip or null
     */
    public ToolButton(String command, Icon icon, String tooltip) {
        super(icon);
        setActionCommand(command);
        setToolTipText(tooltip);
        setFocusable(false);
        if (icon == null) {
            setText(command);
        }
    }

    /** Returns the command.
     * @return the command
     */
    public String getCommand() {
        return getActionCommand();
    }

    /** Makes the button usable (shown and enabled) or not.
     * @param available the state
     */
    public void setAvailable(boolean available) {
        setVisible(available);
        setEnabled(available);
    }

    /** Finds a button by command.
     * @param buttons the buttons, may be null
     * @param command the command
     * @return the button or null
     */
    public static ToolButton find(ToolButton[] buttons, String command) {
        if (buttons != null) {
            for (ToolButton b : buttons) {
                if (b != null && command.equals(b.getCommand())) {
                    return b;
                }
            }
        }
        return null;
    }
}
