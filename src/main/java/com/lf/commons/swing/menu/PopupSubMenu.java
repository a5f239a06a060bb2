package com.lf.commons.swing.menu;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** A popup menu entry that opens a sub menu of entries.
 */
public class PopupSubMenu extends PopupMenuItem {

    /** The entries. */
    private PopupMenuItem[] items = new PopupMenuItem[0];

    /** Creates the sub menu.
     * @param title the title
     */
    public PopupSubMenu(String title) {
        super(title, null, null, null, null);
    }

    /** Sets the entries.
     * @param items the entries
     */
    public void setItems(PopupMenuItem[] items) {
        this.items = items == null ? new PopupMenuItem[0] : items.clone();
    }

    @Override
    public JMenuItem createMenuItem(ActionListener listener) {
        JMenu menu = new JMenu(text);
        for (PopupMenuItem item : items) {
            menu.add(item.createMenuItem(listener));
        }
        menu.setEnabled(menu.getItemCount() > 0);
        return menu;
    }
}
