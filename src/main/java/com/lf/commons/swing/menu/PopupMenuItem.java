package com.lf.commons.swing.menu;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import com.lf.commons.table.RowCheck;

/** An entry of a table's popup menu: text, command, icon and a check that enables it for the component
 * (table) it acts on.
 */
public class PopupMenuItem {

    /** The text. */
    protected final String text;
    /** The action command. */
    protected final String command;
    /** The icon or null. */
    protected final Icon icon;
    /** The enabling check or null. */
    protected final RowCheck check;
    /** The component the entry acts on. */
    protected final Component target;

    /** Creates an entry.
     * @param text the text
     * @param command the action command
     * @param icon the icon or null
     * @param check the enabling check or null (always enabled)
     * @param target the component the entry acts on
     */
    public PopupMenuItem(String text, String command, Icon icon, RowCheck check, Component target) {
        this.text = text;
        this.command = command;
        this.icon = icon;
        this.check = check;
        this.target = target;
    }

    /** Creates the menu item for the current state of the target.
     * @param listener receives the item's action
     * @return the menu item
     */
    public JMenuItem createMenuItem(ActionListener listener) {
        JMenuItem item = new JMenuItem(text, icon);
        item.setActionCommand(command);
        item.setEnabled(check == null || check.check(target));
        if (listener != null) {
            item.addActionListener(listener);
        }
        return item;
    }
}
