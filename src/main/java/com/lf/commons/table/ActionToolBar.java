package com.lf.commons.table;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.button.PrintButton;
import com.lf.commons.swing.buttons.SplitButton;

/** A tool bar built from {@link ToolbarAction}s. Clicks are passed on to the
 * registered action listeners with the action's command; the buttons are
 * enabled from the selection of the table they act on.
 */
public class ActionToolBar extends JToolBar {
    private static final long serialVersionUID = 1L;

    /** The actions shown, in order. */
    protected ToolbarAction[] actions = new ToolbarAction[0];

    /** The action components (buttons and separators) by command. */
    protected final Map<String, JComponent> buttons = new LinkedHashMap<>();

    /** All action components, including separators, in order. */
    protected final List<Component> actionComponents = new ArrayList<>();

    /** The listeners receiving the action commands. */
    protected final List<ActionListener> listeners = new ArrayList<>();

    /** The icon size in pixels, 0 for the icons' own size. */
    protected int iconSize = 0;

    /** Creates an empty, non floatable tool bar. */
    public ActionToolBar() {
        setFloatable(false);
        setRollover(true);
    }

    /** Replaces the actions of the tool bar.
     * @param actions the actions ("Separator" for a separator)
     */
    public void setActions(ToolbarAction[] actions) {
        for (Component c : actionComponents) remove(c);
        actionComponents.clear();
        buttons.clear();
        this.actions = new ToolbarAction[0];
        addActions(actions);
    }

    /** Appends actions to the tool bar.
     * @param more the actions to add
     */
    public void addActions(ToolbarAction[] more) {
        if (more == null) return;
        ToolbarAction[] all = new ToolbarAction[actions.length + more.length];
        System.arraycopy(actions, 0, all, 0, actions.length);
        System.arraycopy(more, 0, all, actions.length, more.length);
        actions = all;
        for (ToolbarAction action : more) {
            Component c = action.isSeparator() ? new JToolBar.Separator() : createButton(action);
            add(c, actionComponents.size());
            actionComponents.add(c);
            if (!action.isSeparator()) buttons.put(action.getCommand(), (JComponent) c);
        }
        revalidate();
        repaint();
    }

    /** Creates the button of one action. */
    protected JComponent createButton(final ToolbarAction action) {
        final JButton button = action.getMenu() != null ? new PrintButton(action.getDefaultCommand()) : new JButton();
        Icon icon = toIcon(action.getIcon());
        if (icon != null) button.setIcon(icon);
        else button.setText(action.getPopupText() != null ? action.getPopupText() : action.getCommand());
        button.setToolTipText(action.getTooltip());
        button.setName(action.getCommand());
        button.setFocusable(false);
        final JPopupMenu menu = action.getMenu();
        if (menu == null) {
            button.setActionCommand(action.getCommand());
            button.addActionListener(e -> fireAction(button, action.getCommand()));
        } else if (button instanceof SplitButton) {
            // the split button's arrow opens the menu; an entry becomes the button's command
            button.setActionCommand(action.getDefaultCommand() != null ? action.getDefaultCommand() : action.getCommand());
            button.addActionListener(e -> fireAction(button, button.getActionCommand()));
            ((SplitButton) button).setMenu(menu);
        } else {
            // a drop down button: a click fires the current command, a right click
            // (or the menu) selects another one
            button.setActionCommand(action.getDefaultCommand() != null ? action.getDefaultCommand() : action.getCommand());
            button.addActionListener(e -> fireAction(button, button.getActionCommand()));
            for (MenuElement element : menu.getSubElements()) {
                if (element instanceof JMenuItem) {
                    final JMenuItem item = (JMenuItem) element;
                    item.addActionListener(e -> {
                        button.setActionCommand(item.getActionCommand());
                        fireAction(button, item.getActionCommand());
                    });
                }
            }
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                        if (button.isEnabled()) menu.show(button, 0, button.getHeight());
                    }
                }
            });
        }
        return button;
    }

    /** Converts an icon or icon resource path to an icon of the configured size. */
    protected Icon toIcon(Object icon) {
        Icon result = null;
        if (icon instanceof Icon) result = (Icon) icon;
        else if (icon instanceof String) result = IconLoader.loadIcon((String) icon);
        if (result instanceof ImageIcon && iconSize > 0 && result.getIconHeight() > iconSize) {
            Image img = ((ImageIcon) result).getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH);
            result = new ImageIcon(img);
        }
        return result;
    }

    /** Passes an action command on to the listeners.
     * @param source the event source
     * @param command the action command
     */
    public void fireAction(Object source, String command) {
        ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener l : new ArrayList<>(listeners)) l.actionPerformed(event);
    }

    /** Returns the button of an action, or null.
     * @param command the action command
     * @return the button component
     */
    public JComponent getButton(String command) {
        return buttons.get(command);
    }

    /** Same as {@link #getButton(String)}. */
    public JComponent getItem(String command) {
        return getButton(command);
    }

    /** Returns the actions of the tool bar. */
    public ToolbarAction[] getActions() {
        return actions.clone();
    }

    /** Adds a listener for the action commands. */
    public void addListener(ActionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** Same as {@link #addListener(ActionListener)}. */
    public void addActionListener(ActionListener listener) {
        addListener(listener);
    }

    /** Same as {@link #addListener(ActionListener)}. */
    public void setListener(ActionListener listener) {
        addListener(listener);
    }

    /** Same as {@link #addListener(ActionListener)}: the owner receives the action commands. */
    public void setOwner(ActionListener owner) {
        addListener(owner);
    }

    /** Removes a listener. */
    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /** Sets the maximum icon size of the action buttons (applies to actions set afterwards and now).
     * @param size the size in pixels
     */
    public void setIconSize(int size) {
        this.iconSize = size;
        for (ToolbarAction action : actions) {
            JComponent c = buttons.get(action.getCommand());
            if (c instanceof AbstractButton && action.getIcon() != null) ((AbstractButton) c).setIcon(toIcon(action.getIcon()));
        }
    }

    /** Enables the action buttons for the current selection.
     * @param selected the number of selected rows
     * @param source the table panel passed to the row checks
     */
    public void updateActions(int selected, Component source) {
        for (ToolbarAction action : actions) {
            JComponent c = buttons.get(action.getCommand());
            if (c == null) continue;
            boolean enabled = isEnabled() && action.isEnabledFor(selected, source);
            c.setEnabled(enabled);
        }
    }
}
