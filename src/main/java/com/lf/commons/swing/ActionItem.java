package com.lf.commons.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

/** An action of a window's tool bar or menu: a name, a command and the buttons that trigger it.
 */
public class ActionItem {

    /** The name. */
    private final String name;
    /** The command. */
    private final String command;
    /** The buttons. */
    private final List<AbstractButton> buttons;

    /** Creates an action item.
     * @param name the name (e.g. "Refresh", "Help")
     * @param command the action command
     * @param buttons the buttons of the action
     */
    public ActionItem(String name, String command, AbstractButton... buttons) {
        this.name = name;
        this.command = command;
        this.buttons = new ArrayList<>(Arrays.asList(buttons));
    }

    /** Returns the name.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /** Returns the command.
     * @return the command
     */
    public String getCommand() {
        return command;
    }

    /** Enables or disables the buttons of the action.
     * @param enabled the state
     */
    public void setEnabled(boolean enabled) {
        for (AbstractButton b : buttons) {
            b.setEnabled(enabled);
        }
    }

    /** Finds an item by name.
     * @param items the items, may be null
     * @param name the name
     * @return the item or null
     */
    public static ActionItem find(ActionItem[] items, String name) {
        if (items != null) {
            for (ActionItem item : items) {
                if (item != null && item.name.equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Returns the buttons of the items with the given name.
     * @param items the items, may be null
     * @param name the name
     * @return the buttons (empty when none)
     */
    public static AbstractButton[] findButtons(ActionItem[] items, String name) {
        List<AbstractButton> result = new ArrayList<>();
        if (items != null) {
            for (ActionItem item : items) {
                if (item != null && item.name.equals(name)) {
                    result.addAll(item.buttons);
                }
            }
        }
        return result.toArray(new AbstractButton[0]);
    }
}
