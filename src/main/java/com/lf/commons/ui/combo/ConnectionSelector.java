package com.lf.commons.ui.combo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.event.EventHandler;
import com.lf.commons.swing.combo.DeviceSelection;

/** The combo box of the stored database connections (items: DeviceSelection with the
 * DatabaseInfo as value and its name as text), filled from the database manager.
 */
public class ConnectionSelector extends JComboBox<DeviceSelection> {
    private static final long serialVersionUID = 1L;

    protected AbstractDatabaseManager manager;
    protected final List<EventHandler> handlers = new ArrayList<>();

    /** Creates an empty selector. */
    public ConnectionSelector() {
    }

    /** Sets the database manager whose connections are listed. */
    public void setDatabaseManager(AbstractDatabaseManager manager) {
        this.manager = manager;
    }

    /** Adds a handler that connects / disconnects databases (see {@link #getEventHandlers()}). */
    public void addEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    /** Returns the handlers that connect / disconnect databases. */
    public EventHandler[] getEventHandlers() {
        return handlers.toArray(new EventHandler[handlers.size()]);
    }

    /** Refills the list from the database manager, keeping the selection if it is still there. */
    public void reload() {
        String selected = getSelectedName();
        removeAllItems();
        if (manager == null) return;
        for (DatabaseInfo info : manager.getDatabaseInfos()) {
            String name = info.getDisplayName(info.getName(info.getId("?")));
            addItem(new DeviceSelection(info, name));
        }
        if (selected != null) selectByName(selected);
    }

    /** Returns the selected connection, or null. */
    public DatabaseInfo getSelectedInfo() {
        Object item = getSelectedItem();
        return item instanceof DeviceSelection ? (DatabaseInfo) ((DeviceSelection) item).getValue() : null;
    }

    /** Returns the name of the selected connection, or null. */
    public String getSelectedName() {
        DatabaseInfo info = getSelectedInfo();
        return info == null ? null : info.getName(null);
    }

    /** Selects the connection with the given name (if any). */
    public void selectByName(String name) {
        for (int i = 0; i < getItemCount(); i++) {
            DatabaseInfo info = (DatabaseInfo) getItemAt(i).getValue();
            if (name != null && name.equals(info.getName(null))) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /** Selects the connection with the given id or name (if any). */
    public void select(String idOrName) {
        for (int i = 0; i < getItemCount(); i++) {
            DatabaseInfo info = (DatabaseInfo) getItemAt(i).getValue();
            if (idOrName != null && (idOrName.equals(info.getId(null)) || idOrName.equals(info.getName(null)))) {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
