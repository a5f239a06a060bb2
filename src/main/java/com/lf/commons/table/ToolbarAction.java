package com.lf.commons.table;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/** Describes one action of a table toolbar (and of the table's popup menu):
 * the action command, tooltip, icon, popup menu text and when it is enabled.
 * The command "Separator" stands for a separator.
 */
public class ToolbarAction {
    /** The command of a separator. */
    public static final String SEPARATOR = "Separator";

    /** Enabled whatever is selected. */
    public static final String ALWAYS = "always";

    protected String command;
    protected String tooltip;
    protected Object icon;
    protected String popupText;
    protected String cardinality;
    protected RowCheck rowCheck;
    protected JPopupMenu menu;
    protected String defaultCommand;

    /** Creates a separator (or a plain action with the command as its only text).
     * @param command the action command, e.g. "Separator"
     */
    public ToolbarAction(String command) {
        this.command = command;
    }

    /** Creates an action that is always enabled.
     * @param command the action command
     * @param tooltip the tooltip of the toolbar button
     * @param popupText the text of the popup menu item
     */
    public ToolbarAction(String command, String tooltip, String popupText) {
        this.command = command;
        this.tooltip = tooltip;
        this.popupText = popupText;
    }

    /** Creates an action enabled by a selection cardinality.
     * @param command the action command
     * @param tooltip the tooltip of the toolbar button
     * @param icon the button icon, or null
     * @param cardinality "1" exactly one row, "+" one or more rows, null or "always" always
     * @param popupText the text of the popup menu item
     */
    public ToolbarAction(String command, String tooltip, Icon icon, String cardinality, String popupText) {
        this(command, tooltip, popupText);
        this.icon = icon;
        this.cardinality = cardinality;
    }

    /** Creates an action enabled by a row check.
     * @param command the action command
     * @param tooltip the tooltip of the toolbar button
     * @param icon the button icon, or null
     * @param check decides from the selection whether the action is enabled
     * @param popupText the text of the popup menu item
     */
    public ToolbarAction(String command, String tooltip, Icon icon, RowCheck check, String popupText) {
        this(command, tooltip, popupText);
        this.icon = icon;
        this.rowCheck = check;
    }

    /** Creates an action with a drop down menu (e.g. print portrait / landscape).
     * @param command the action command of the button
     * @param tooltip the tooltip of the toolbar button
     * @param icon the button icon (Icon) or its resource path (String), or null
     * @param popupText the text of the popup menu item
     * @param menu the drop down menu, its items' action commands are fired
     * @param defaultCommand the command fired by a click on the button itself
     * @param cardinality "1", "+", or "always"
     */
    public ToolbarAction(String command, String tooltip, Object icon, String popupText, JPopupMenu menu,
            String defaultCommand, String cardinality) {
        this(command, tooltip, popupText);
        this.icon = icon;
        this.menu = menu;
        this.defaultCommand = defaultCommand;
        this.cardinality = cardinality;
    }

    /** Sets the selection cardinality ("1", "+" or "always"); returns this action. */
    public ToolbarAction setCardinality(String cardinality) {
        this.cardinality = cardinality;
        return this;
    }

    /** Same as {@link #setCardinality(String)}. */
    public ToolbarAction setSelectionMode(String cardinality) {
        return setCardinality(cardinality);
    }

    /** Same as {@link #setCardinality(String)}. */
    public ToolbarAction setGroup(String cardinality) {
        return setCardinality(cardinality);
    }

    /** Same as {@link #setCardinality(String)}. */
    public ToolbarAction setPopupMode(String cardinality) {
        return setCardinality(cardinality);
    }

    /** Same as {@link #setCardinality(String)}. */
    public ToolbarAction requireSelection(String cardinality) {
        return setCardinality(cardinality);
    }

    /** Sets the check that enables the action; returns this action. */
    public ToolbarAction setEnabledCheck(RowCheck check) {
        this.rowCheck = check;
        return this;
    }

    /** Same as {@link #setEnabledCheck(RowCheck)}. */
    public ToolbarAction setEnableCheck(RowCheck check) {
        return setEnabledCheck(check);
    }

    /** Same as {@link #setEnabledCheck(RowCheck)}. */
    public ToolbarAction setEnabler(RowCheck check) {
        return setEnabledCheck(check);
    }

    /** Same as {@link #setEnabledCheck(RowCheck)}. */
    public ToolbarAction setRowCheck(RowCheck check) {
        return setEnabledCheck(check);
    }

    /** Returns the action command. */
    public String getCommand() {
        return command;
    }

    /** Returns the tooltip. */
    public String getTooltip() {
        return tooltip;
    }

    /** Returns the icon (Icon or resource path) or null. */
    public Object getIcon() {
        return icon;
    }

    /** Returns the popup menu text. */
    public String getPopupText() {
        return popupText;
    }

    /** Returns the drop down menu or null. */
    public JPopupMenu getMenu() {
        return menu;
    }

    /** Returns the command fired by a click on a drop down button. */
    public String getDefaultCommand() {
        return defaultCommand;
    }

    /** Returns whether this is a separator. */
    public boolean isSeparator() {
        return SEPARATOR.equals(command);
    }

    /** Returns whether the action is enabled for a selection of the given size in the given table panel.
     * @param selected the number of selected rows
     * @param source the table panel (passed to the row check)
     * @return true if enabled
     */
    public boolean isEnabledFor(int selected, java.awt.Component source) {
        if (rowCheck != null) {
            try {
                return rowCheck.check(source);
            } catch (RuntimeException e) {
                return false;
            }
        }
        if ("1".equals(cardinality)) return selected == 1;
        if ("+".equals(cardinality)) return selected >= 1;
        return true;
    }
}
