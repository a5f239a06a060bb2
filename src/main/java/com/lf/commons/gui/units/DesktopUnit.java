package com.lf.commons.gui.units;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.docking.base.DatabaseAware;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.table.TablePanel;
import com.lf.commons.units.table.TableUnit;
import com.lf.commons.unit.ConfigurableUnit;

/**
 * A unit shown as a tab of a session view: a table panel and, below it, the session panel (a log of
 * the session's messages and the view of its refresh task). It is attached to its frame and database
 * by {@link #attach(UnitContainer)}.
 */
public abstract class DesktopUnit extends JPanel implements ConfigurableUnit, DatabaseAware, TableUnit {

	private static final long serialVersionUID = 1L;

	/** The table of the unit. */
	protected final TablePanel tablePanel = new TablePanel();
	/** Same as tablePanel. */
	protected final TablePanel tableView = tablePanel;
	/** The session panel. */
	protected final SessionPanel sessionPanel = new SessionPanel();
	/** The container joining the unit to its frame and database, null until attached. */
	protected UnitContainer container = null;
	/** True while the unit is shown. */
	protected boolean visible = false;
	/** The help topic of the unit, or null. */
	protected String helpTopic = null;

	private final String title;
	private final String tooltip;
	private final Icon icon;
	private final JMenu menu;
	private String menuLabel = null;
	private Boolean lastState = null;

	/**
	 * Creates a unit.
	 *
	 * @param title the tab title
	 * @param tooltip the tab tool tip
	 * @param indexable true if the unit's contents may be indexed for searching (unused)
	 * @param icon the tab icon
	 * @param menu a menu of the unit, may be null
	 */
	protected DesktopUnit(String title, String tooltip, boolean indexable, Icon icon, JMenu menu) {
		super(new BorderLayout());
		this.title = title;
		this.tooltip = tooltip;
		this.icon = icon;
		this.menu = menu;
		setName(title);
		add(tablePanel, BorderLayout.CENTER);
		add(sessionPanel, BorderLayout.SOUTH);
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				visible = isShowing();
			}
		});
	}

	/**
	 * Design-time constructor.
	 */
	protected DesktopUnit() {
		this(null, null, false, null, null);
	}

	/** Returns the tab title. */
	public String getTitle() {
		return title;
	}

	/** Returns the tab tool tip. */
	public String getTooltip() {
		return tooltip;
	}

	/** Returns the tab icon. */
	public Icon getIcon() {
		return icon;
	}

	/** Returns the unit's menu, or null. */
	public JMenu getMenu() {
		return menu;
	}

	/** Sets the label of the unit's menu item. */
	public void setMenuLabel(String menuLabel) {
		this.menuLabel = menuLabel;
	}

	/** Returns the label of the unit's menu item, or null. */
	public String getMenuLabel() {
		return menuLabel;
	}

	/**
	 * Attaches the unit to its frame and database.
	 */
	public void attach(UnitContainer container) {
		this.container = container;
		refreshConnectionState();
	}

	/**
	 * Returns the container joining the unit to its frame and database (it has getDatabase()), or null.
	 */
	public UnitContainer getSessionHolder() {
		return container;
	}

	/**
	 * Returns the database the unit works on, or null while not attached.
	 */
	@Override
	public DatabaseRef getDatabaseRef() {
		return container != null ? container.getDatabase() : null;
	}

	/**
	 * Lets the unit go: its state is saved.
	 */
	public void release() {
		saveState();
	}

	/**
	 * Reloads the unit's state (called when it is shown again).
	 */
	public void reloadState() {
		refreshConnectionState();
	}

	/**
	 * Saves the unit's state (called when it is hidden or released).
	 */
	public void saveState() {
	}

	/**
	 * Shows whether the database is connected: the table is enabled only while it is, and then (re)loaded.
	 */
	public void refreshConnectionState() {
		DatabaseRef database = container != null ? container.getDatabase() : null;
		boolean connected = database != null && database.isConnected();
		tablePanel.setEnabled(connected);
		Boolean state = database == null ? null : connected;
		if (database != null && !state.equals(lastState)) {
			sessionPanel.getList().add(connected ? "Connected" : "Not connected");
		}
		lastState = state;
		if (connected) {
			tablePanel.reload();
		}
	}

	/**
	 * Returns the table panel of the unit.
	 */
	@Override
	public TablePanel getTablePanel() {
		return tablePanel;
	}

	/**
	 * Reloads the table.
	 */
	public void refresh() {
		tablePanel.reload();
	}

	/**
	 * Restores the session panel's state.
	 */
	@Override
	public void configureUnit(String unitName, Config config) {
		sessionPanel.configureUnit(unitName, config);
	}

	/**
	 * Stores the session panel's state.
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
		sessionPanel.storeUnit(unitName, config);
	}

	/**
	 * The entries of a session log; listeners hear of each change.
	 */
	public static class EntryList {

		private final DefaultListModel<String> model = new DefaultListModel<>();
		private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
		private int maxEntries = 100;

		/** Sets the number of entries kept (the oldest go first). */
		public void setMaxEntries(int maxEntries) {
			this.maxEntries = Math.max(1, maxEntries);
			trim();
		}

		/** Adds a listener told of each change. */
		public void addListener(ChangeListener listener) {
			listeners.add(listener);
		}

		/** Adds an entry. */
		public void add(String entry) {
			Runnable r = () -> {
				model.addElement(entry);
				trim();
				ChangeEvent event = new ChangeEvent(this);
				for (ChangeListener l : listeners) {
					l.stateChanged(event);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			}
			else {
				SwingUtilities.invokeLater(r);
			}
		}

		private void trim() {
			while (model.size() > maxEntries) {
				model.remove(0);
			}
		}

		DefaultListModel<String> getModel() {
			return model;
		}
	}

	/**
	 * The panel below a unit's table: the view of the refresh task and the session log.
	 */
	public static class SessionPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final EntryList list = new EntryList();
		private final JList<String> view = new JList<>(list.getModel());
		private final JScrollPane scroll = new JScrollPane(view);
		private JComponent workspace = null;
		private JComponent taskView = null;
		private boolean autoScroll = false;
		private boolean live = false;
		private boolean readOnly = false;

		SessionPanel() {
			super(new BorderLayout());
			setName("sessionPanel");
			view.setVisibleRowCount(3);
			add(scroll, BorderLayout.CENTER);
			list.getModel().addListDataListener(new javax.swing.event.ListDataListener() {
				@Override
				public void intervalAdded(javax.swing.event.ListDataEvent e) {
					if (autoScroll) {
						view.ensureIndexIsVisible(list.getModel().size() - 1);
					}
				}

				@Override
				public void intervalRemoved(javax.swing.event.ListDataEvent e) {
				}

				@Override
				public void contentsChanged(javax.swing.event.ListDataEvent e) {
				}
			});
		}

		/** Returns the session log. */
		public EntryList getList() {
			return list;
		}

		/** Sets the workspace the panel belongs to. */
		public void setWorkspace(JComponent workspace) {
			this.workspace = workspace;
		}

		/** Returns the workspace the panel belongs to, or null. */
		public JComponent getWorkspace() {
			return workspace;
		}

		/** Sets whether the log can be selected and edited. */
		public void setEditable(boolean editable) {
			view.setEnabled(editable);
		}

		/** Sets whether the log scrolls to each new entry. */
		public void setAutoScroll(boolean autoScroll) {
			this.autoScroll = autoScroll;
		}

		/** Sets whether the panel follows its refresh task. */
		public void setLive(boolean live) {
			this.live = live;
		}

		/** Sets whether the session is read only (shown in the tool tip); the table of its unit is read only then too. */
		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			setToolTipText(readOnly ? "read only" : null);
			if (getParent() instanceof DesktopUnit) {
				((DesktopUnit) getParent()).tablePanel.setReadOnly(readOnly);
			}
		}

		/** Returns true if the session is read only. */
		public boolean isReadOnly() {
			return readOnly;
		}

		/** Shows the view of a refresh task above the log (null removes it). */
		public void setRefreshTask(RefreshTask task) {
			if (taskView != null) {
				remove(taskView);
			}
			taskView = task != null && live ? task.getView() : null;
			if (taskView != null) {
				add(taskView, BorderLayout.NORTH);
			}
			revalidate();
			repaint();
		}

		/** Restores the number of log lines shown. */
		public void configureUnit(String unitName, Config config) {
			if (config != null && config.contains(unitName + ":sessionPanel.rows")) {
				view.setVisibleRowCount(config.getInt(unitName + ":sessionPanel.rows", 3));
			}
		}

		/** Stores the number of log lines shown. */
		public void storeUnit(String unitName, Config config) {
			if (config != null) {
				config.setInt(unitName + ":sessionPanel.rows", view.getVisibleRowCount());
			}
		}
	}
}
