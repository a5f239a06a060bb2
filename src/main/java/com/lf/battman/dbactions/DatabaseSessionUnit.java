package com.lf.battman.dbactions;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.swing.ActionItem;
import com.lf.commons.actions.ActionProvider;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.SessionManager;
import com.lf.commons.db.local.LocalDatabaseRef;
import com.lf.commons.gui.Desktop;
import com.lf.commons.gui.DockablePanel;
import com.lf.commons.gui.data.DataPanel;
import com.lf.commons.gui.data.DataTask;
import com.lf.commons.gui.frames.UnitFrame;
import com.lf.commons.gui.refresh.RefreshPanel;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.gui.units.DesktopUnit;
import com.lf.commons.gui.units.UnitContainer;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.TableState;
import com.lf.commons.unit.session.ConnectorUnit;
import com.lf.commons.util.ArrayUtils;

import lombok.SneakyThrows;

import java.awt.event.ActionListener;
import java.beans.Beans;
import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Special unit that symbolizes a database session
 *
 */
public abstract class DatabaseSessionUnit extends DesktopUnit implements ActionProvider, ActionListener, ChangeListener, ConnectorUnit {

	protected String[] menuLabels = null;
	protected ActionItem[] actionItems = null;
	protected RefreshTask refreshState = null;
	protected DataTask dataState = null;
	protected UnitContainer currentUnit = null;
	
	@TranslationTexts(texts = {
	         @TranslationEntry(key = "CONNECT_SUCCESS", text = "Connection established"),
	         @TranslationEntry(key = "CONNECT_FAILED", text = "Could not connect to database, maybe the server is down"),
	         @TranslationEntry(key = "DISCONNECT_SUCCESS", text = "Session has been disconnected"),
	         @TranslationEntry(key = "DISCONNECT_FAILED", text = "Could not disconnect from database"),
	         @TranslationEntry(key = "RECONNECT_SUCCESS", text = "Session has been reconnected")
	})
	@SneakyThrows
	public DatabaseSessionUnit() {
		/* Only allowed for design tools */
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Creates a new session window unit
	 * 
	 * @param type the unit type
	 * @param displayName the display name
	 * @param indexable if true it could be indexed
	 * @param icon an icon
	 * @param menu a menu
	 * @param menuLabel a menu label
	 */
	public DatabaseSessionUnit(String type, String displayName, boolean indexable, Icon icon, JMenu menu, String menuLabel) {
		super(type, displayName, indexable, icon, menu);
		if (menuLabel != null) super.setMenuLabel(menuLabel);
		
		/* Get the main window reference */
		MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
		
		/* Initialize log panel for this session */
        super.sessionPanel.getList().setMaxEntries((Integer)CoreConfig.getValue("DatabaseSessionUnitListEntries", 25));
        super.sessionPanel.setWorkspace(mainWindow.getDockingManager().getWorkspace());
        super.sessionPanel.setEditable(false);
        super.sessionPanel.setAutoScroll(true);
        super.sessionPanel.getList().addListener(this);
        
        /* Set the panel as live, so it can change it's content */
        super.sessionPanel.setLive(true);
        
        /* The unit handles the commands of its table's tool bar */
        super.tablePanel.getToolBar().addListener(this);
        
        /* Prepare menu labels */
        menuLabels = new String[]
        {
        	"Refresh",
        	"Hide Window",
        	"DB Connect",
        	"DB Disconnect",
        	"DB Reconnect",
        	"Help"
        };
        
        /* Enable / disable database menus */
    	mainWindow.updateDatabaseMenus();
	}


	/**
	 * Attach a unit to me
	 * 
	 * @param unit the unit this one has to be attached to
	 */
	@Override
	public void attach(UnitContainer unit) {		
		/* Attach the panel */
		super.attach(unit);
		
		/* Set state */
		currentUnit = unit;
		
		/* Inform the unit of us */
		try {
			SessionAwareUnit s = (SessionAwareUnit)unit.getFrame();
			s.addUnit(this);
		} catch (Exception ex) {
			// ignored
		}
	}
	
	/**
	 * Release this unit
	 */
	@Override
	public void release() {
		/* Get reference to main window and all managers */
		BatteryManager batteryManager = BatteryManager.getInstance();
		SessionManager sessionManager = batteryManager.getDatabaseManager();
		
		/* Get the information */
		DatabaseRef database = super.getSessionHolder().getDatabase();
		if (database.isConnected())
			sessionManager.disconnect(database);

		super.release();
		
		/* Enable / disable database menus */
		MainWindow mainWindow = batteryManager.getMainWindow();
		mainWindow.updateDatabaseMenus();

		/* Ask my unit */
		try {
			SessionAwareUnit s = (SessionAwareUnit)super.container.getFrame();
			s.removeUnit(this);
		} catch (Exception ex) {
			// ignored
		}
		
		/* Update translations */
		BatteryManager.countTextsOf(this);
		if (refreshState != null) if (refreshState.getView() != null) BatteryManager.countTextsOf(refreshState.getView());
		if (dataState != null) if (dataState.getView() != null) BatteryManager.countTextsOf(dataState.getView());
		currentUnit = null;
	}
	
	/**
	 * Reloads my state
	 */
	@Override
	public void reloadState() {
		/* Reload state */
		super.reloadState();
		
		/* Reset menu state */
		BatteryManager b = BatteryManager.getInstance();
		b.getMainWindow().updateDatabaseMenus();
	
		/* Detect if we are connected to a database and invoke initTask(); */
		if (super.getSessionHolder().getDatabase().isConnected()) {
			/* Start refresh if needed */
			if (refreshState == null) initTask();
			
			/* Attach refresh task */
			if (refreshState != null) {
				try {
					MainWindow window = b.getMainWindow();
					DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
					if (refreshPanels.length >= 1) {
						RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
						refreshPanel.showTask(refreshPanel.addTask(refreshState));
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		} else
			detachTask();
		
		/* Attach data task */
		if (dataState != null) {
			try {
				MainWindow window = b.getMainWindow();
				DockablePanel[] dataPanels = window.getDockingManager().getPanels(DataPanel.class);
				if (dataPanels.length >= 1) {
					DataPanel dataPanel = (DataPanel)dataPanels[0];
					dataPanel.showTask(dataPanel.addTask(dataState));
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the connection state unless the unit is visible
	 */
	public void refreshWhenReady() {
		if (super.visible) {
			/* I am already visible */
		} else
			/* Not visible, refresh now */
			refreshConnectionState();
	}
	
	/**
	 * Saves the current state of this unit
	 * to call this method save state of your internal unit structure
	 */
	@Override
	public void saveState() {
		/* Save state */
		super.saveState();

		/* Reference main window and dockables manager */
		BatteryManager b = BatteryManager.getInstance();
		
		/* Store the refresh state */
		if (refreshState != null) {
			try {
				MainWindow window = b.getMainWindow();
				DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
				if (refreshPanels.length >= 1) {
					RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
					refreshPanel.addTask(refreshState);
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		
		/* Store the data state */
		if (dataState != null) {
			try {
				MainWindow window = b.getMainWindow();
				DockablePanel[] dataPanels = window.getDockingManager().getPanels(DataPanel.class);
				if (dataPanels.length >= 1) {
					DataPanel dataPanel = (DataPanel)dataPanels[0];
					dataPanel.addTask(dataState);
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Refresh connection state
	 */
	@Override
	public void refreshConnectionState() {
		/* Reference main window to it's managers */
		BatteryManager b = BatteryManager.getInstance();
		DatabaseManager mgr = b.getDatabaseManager();
		
		/* Ask manager about access */
		DatabaseRef jdbc = super.getSessionHolder().getDatabase();
		boolean ro = "USER_RO".equals(mgr.getUserRole(jdbc));
		super.sessionPanel.setReadOnly(ro);
		
		/* Refresh the base unit */
		super.refreshConnectionState();
		
		/* Detect if we are connected to a database*/
		if (jdbc.isConnected()) {
			/* Reload the rows of the table */
			refresh();
			
			/* Start refresh if needed */
			if (refreshState == null) initTask();
			
			/* Attach refresh task */
			if (refreshState != null) {
				try {
					MainWindow window = b.getMainWindow();
					DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
					if (refreshPanels.length >= 1) {
						RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
						refreshPanel.showTask(refreshPanel.addTask(refreshState));
					}			
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		} else 
			detachTask();
	}
	
	
	/**
	 * Callback for change events, nothing to do here
	 * 
	 * @param e a change event
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		//
	}
	
	/**
	 * Returns the filter unit instance
	 *
	 * @return a reference to this instance
	 */
	public ActionProvider asUnit() {
		return this;
	}

	public String[] getMenuLabels() {
		return menuLabels;
	}

	/**
	 * Returns the action list
	 * 
	 * @return list of buttons to be shown on the button bar
	 */
	public ActionItem[] getActionItems() {
		return actionItems;
	}

	/**
	 * Sets the action list and enable or disable the necessary buttons
	 * 
	 * @param actionItems list of buttons to be shown on the button bar
	 */
	public void setActionItems(ActionItem[] actionItems) {
		/* Set internal state first */
		this.actionItems = actionItems;
		if (this.actionItems == null) return;
		
		/* State and authorization */
		DatabaseRef jdbc = super.getSessionHolder().getDatabase();
		boolean connected = jdbc.isConnected();
		boolean blocked = jdbc instanceof LocalDatabaseRef;
		
		/* Enable action items */
		ActionItem ref = ActionItem.find(actionItems, "Refresh");
		boolean isAttached = (this.sessionPanel.getList() != null);
		if (ref != null) ref.setEnabled(isAttached && connected);
		ref = ActionItem.find(actionItems, "Hide Window");
		if (ref != null) ref.setEnabled(true);
		ref = ActionItem.find(actionItems, "DB Connect");
		if (ref != null) ref.setEnabled(!connected);
		ref = ActionItem.find(actionItems, "DB Disconnect");
		if (ref != null) ref.setEnabled(connected);
		ref = ActionItem.find(actionItems, "DB Reconnect");
		if (ref != null) ref.setEnabled(connected && !blocked);
		ref = ActionItem.find(actionItems, "Help");
		if (ref != null && super.helpTopic != null) ref.setEnabled(true);
	}

	/**
	 * Clears all available actions
	 */
	public void clearActionItems() {
		this.actionItems = null;
	}
	
	/**
	 * Handles an action the user has initiated
	 * 
	 * @param i a toolbar action
	 */
	public void handleAction(ActionItem i) {
		/* Reference desktop */	
		DatabaseRef jdbc = super.getSessionHolder().getDatabase();
		UnitFrame mm = super.container.getFrame();
		Desktop desktop = mm != null ? mm.getDesktop() : null;
		if (desktop == null) return;
		
		/* Get the information */
		BatteryManager b = BatteryManager.getInstance();
		
		/* Reference main window and it's managers */
		MainWindow mainWindow = b.getMainWindow();		
		SessionManager session = b.getDatabaseManager();

		/* Dispatch the action */
		if (i.getName().equals("Refresh")) {
			refreshConnectionState();
		} else
		if (i.getName().equals("Hide Window")) {
			desktop.hideFrame(mm);
		} else
		if (i.getName().equals("DB Connect")) {
			session.prepareConnect(jdbc);
			if (session.connect(jdbc, true, null, true)) {
				String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "CONNECT_SUCCESS");
				desktop.getStatusBar().showMessage(message, MessageType.INFO, 5 * 1000);
				String sessionName = DbUtil.getSessionName(jdbc);
				super.container.getFrame().updateTitle(super.container, sessionName);
				initTask();
				if (refreshState != null) {
					try {
						MainWindow window = b.getMainWindow();
						DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
						if (refreshPanels.length >= 1) {
							RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
							refreshPanel.showTask(refreshPanel.addTask(refreshState));
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
			} else {
				String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "CONNECT_FAILED");
				desktop.getStatusBar().showMessage(message, MessageType.ERROR, 10 * 1000);
				detachTask();
			}
		} else
		if (i.getName().equals("DB Disconnect")) {
			if (session.disconnect(jdbc)) {
				String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "DISCONNECT_SUCCESS");
				desktop.getStatusBar().showMessage(message, MessageType.INFO, 5 * 1000);
				String sessionName = DbUtil.getSessionName(jdbc);
				super.container.getFrame().updateTitle(super.container, sessionName);
				detachTask();
			} else {
				String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "DISCONNECT_FAILED");
				desktop.getStatusBar().showMessage(message, MessageType.ERROR, 10 * 1000);
			}
		} else 
		if (i.getName().equals("DB Reconnect")) {
			if (session.disconnect(jdbc)) {
				String sessionName = DbUtil.getSessionName(jdbc);
				super.container.getFrame().updateTitle(super.container, sessionName);	
				session.prepareConnect(jdbc);
				jdbc.getProperties().setProperty("PARAM_DB_USER", "");
				jdbc.getProperties().setProperty("PARAM_DB_USER_PWD", "");
				
				if (session.connect(jdbc, true, null, true)) {
					String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "RECONNECT_SUCCESS");
					desktop.getStatusBar().showMessage(message, MessageType.INFO, 5 * 1000);
					String sessionName2 = DbUtil.getSessionName(jdbc);
					super.container.getFrame().updateTitle(super.container, sessionName2);
					initTask();
					if (refreshState != null) {
						try {
							MainWindow window = b.getMainWindow();
							DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
							if (refreshPanels.length >= 1) {
								RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
								refreshPanel.showTask(refreshPanel.addTask(refreshState));
							}
						} catch (Exception x) {
							x.printStackTrace();
						}
					}
				} else {
					String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "CONNECT_FAILED");
					desktop.getStatusBar().showMessage(message, MessageType.ERROR, 10 * 1000);
					detachTask();
				}
			} else {
				String message = BatteryManager.getLocalizedText(DatabaseSessionUnit.class, "DISCONNECT_FAILED");
				desktop.getStatusBar().showMessage(message, MessageType.ERROR, 10 * 1000);
			}
		} else 
		if (i.getName().equals("Help") && super.helpTopic != null) {
			/* Display help */
			ArrayUtils.openHelp(super.helpTopic);
		}
	}
	
	
	/**
	 * Fetches a list with columns from a query result. This is a convenience method that opens
	 * and closes the connection properly.
	 * 
	 * @param jdbc the database object to use
	 * @param query the query to execute
	 * @param startDateExpr sql expression for start date
	 * @param endDateExpr sql expression for end date
	 * @return a list of columns or null if an error occurred
	 */
	protected static ColumnDefinition[] queryRows(DatabaseRef jdbc, String query, String startDateExpr, String endDateExpr) {
		try {
			/* Backup current database and select current database */
			String current = jdbc.getCatalog();
			Connection con = jdbc.openConnection(jdbc.getCatalog());               
		    try {
		    	return DbUtil.queryColumns(con, jdbc, query, startDateExpr, endDateExpr);
		    } finally {
		    	try {
		    		jdbc.closeConnection(con, current);
		    	} catch (Exception ignored) {
		    		// ignored
		    	}
		    }
		} catch (Exception x) {
			x.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Add support for the desktop configuration to the unit
	 */
	public void configureUnit(String info, Config config) {
		super.sessionPanel.configureUnit(info, config);
	}

	/**
	 * Save support for the desktop configuration to the unit
	 */
	public void storeUnit(String info, Config config) {
		super.sessionPanel.storeUnit(info, config);
	}

	/**
	 * Thanks for notifying me about other unit
	 */
	public void unitRegistered(UnitRef ref, String info) {
		//
	}

	/**
	 * Thanks for notifying me about other unit
	 */
	public void unitUnregistered(UnitRef ref, String info) {
		//
	}
	
	/**
	 * Returns the database of this session unit
	 *
	 * @return the database the unit is attached to, null before
	 */
	@Override
	public DatabaseRef getConnector() {
		return super.getDatabaseRef();
	}

	/**
	 * Returns the view of this unit: its table, reloaded when the database state changes
	 *
	 * @return the view
	 */
	@Override
	public ConnectorUnit.View getView() {
		final TableState[] states = new TableState[] { new TableState(super.tablePanel) };
		return () -> states;
	}

	/**
	 * Creates the refresh task for this session
	 */
	protected abstract void initTask();

	/**
	 * Detaches and drops the refresh task
	 */
	protected void detachTask() {
		if (refreshState != null) {		
			this.sessionPanel.setRefreshTask((RefreshTask)null);
			try {
				MainWindow window = BatteryManager.getInstance().getMainWindow();
				DockablePanel[] refreshPanels = window.getDockingManager().getPanels(RefreshPanel.class);
				if (refreshPanels.length >= 1) {
					RefreshPanel refreshPanel = (RefreshPanel)refreshPanels[0];
					refreshPanel.removeTask(refreshState);
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
			refreshState = null;
		}
	}
}
