package com.lf.commons.docking;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import com.lf.commons.config.Config;
import com.lf.commons.gui.DockablePanel;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.tasks.StatusPanel;
import com.lf.commons.tasks.Task;
import com.lf.commons.tasks.TaskDialog;
import com.lf.commons.tasks.TaskRunner;
import com.lf.commons.unit.ConfigurableUnit;

/**
 * Holds the units (dockable windows, views, panels) of the main frame in its docking areas, finds them by
 * class, and offers the main frame's status bar, task list, task runner and task dialogs and the print
 * settings. Its {@link #storeUnit(String, Config)} and {@link #configureUnit(String, Config)} keep the
 * frame's bounds and the areas' sizes. Put {@link #getContentPanel()} into the frame.
 */
public class DockingManager extends DockContainer implements ConfigurableUnit {

	private final JFrame frame;
	private final StatusBar statusBar = new StatusBar();
	private final TaskRunner taskRunner;
	private final TaskDialog taskDialog;
	private final StatusPanel statusPanel;
	private final PrintJobRunner printSupport = new PrintJobRunner();
	private final JPanel contentPanel = new JPanel(new BorderLayout());
	private boolean hideOnEscape = false;

	/**
	 * Creates the docking manager of a frame.
	 */
	public DockingManager(JFrame frame) {
		this.frame = frame;
		this.taskRunner = new TaskRunner(statusBar);
		this.taskDialog = new TaskDialog(frame, statusBar);
		this.statusPanel = new StatusPanel(statusBar, taskRunner);
		statusBar.setName("mainStatusBar");
		statusBar.getMemoryMonitor().setVisible(true);
		JPanel south = new JPanel(new BorderLayout());
		south.add(statusPanel, BorderLayout.NORTH);
		south.add(statusBar, BorderLayout.SOUTH);
		contentPanel.add(getDockingPanel(), BorderLayout.CENTER);
		contentPanel.add(south, BorderLayout.SOUTH);
		contentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dockHide");
		contentPanel.getActionMap().put("dockHide", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (hideOnEscape) {
					Object unit = getSelectedUnit(true);
					if (unit instanceof Dockable && !((Dockable) unit).isLocked()) {
						hide((Dockable) unit);
					}
				}
			}
		});
	}

	/**
	 * Returns the panel holding the docking areas, the task list and the status bar.
	 */
	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Returns the frame.
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Returns the centre area, where views and sessions are shown.
	 */
	public JComponent getWorkspace() {
		return getCenterArea();
	}

	/**
	 * Returns the status bar of the frame.
	 */
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Same as {@link #getStatusBar()}.
	 */
	public StatusBar getMessageBox() {
		return statusBar;
	}

	/**
	 * Same as {@link #getStatusBar()}.
	 */
	public StatusBar getNotifier() {
		return statusBar;
	}

	/**
	 * Returns the status line with the list of running tasks.
	 */
	public StatusPanel getStatusPanel() {
		return statusPanel;
	}

	/**
	 * Returns the runner of background tasks.
	 */
	public TaskRunner getTaskRunner() {
		return taskRunner;
	}

	/**
	 * Same as {@link #getTaskRunner()}.
	 */
	public TaskRunner getTaskManager() {
		return taskRunner;
	}

	/**
	 * Returns the runner that shows tasks in dialogs.
	 */
	public TaskDialog getTaskDialog() {
		return taskDialog;
	}

	/**
	 * Runs a task in the background, its progress shown in the status bar.
	 */
	public Task runTask(Task task, Object display, String key, Object owner) {
		return taskRunner.start(task, display, key, owner);
	}

	/**
	 * Runs a task and shows it in a dialog.
	 */
	public Task showTaskDialog(Task task, Object display, String key, Object owner) {
		return taskDialog.start(task, display, key, owner != null ? owner : frame);
	}

	/**
	 * Same as {@link #showTaskDialog(Task, Object, String, Object)}.
	 */
	public Task showTask(Task task, Object display, String key, Object owner) {
		return showTaskDialog(task, display, key, owner);
	}

	/**
	 * Adds a monitor to the status bar (see {@link StatusBar#addMonitor(Object)}).
	 */
	public void addMonitor(Object monitor) {
		statusBar.addMonitor(monitor);
	}

	/**
	 * Removes a monitor from the status bar.
	 */
	public void removeMonitor(Object monitor) {
		statusBar.removeMonitor(monitor);
	}

	/**
	 * Returns the print settings (default printer) of the frame.
	 */
	public PrintJobRunner getPrintSettings() {
		return printSupport;
	}

	/**
	 * Same as {@link #getPrintSettings()}.
	 */
	public PrintJobRunner getPrintSupport() {
		return printSupport;
	}

	private static int defaultPosition(Object unit) {
		return unit instanceof Dockable && !(unit instanceof DockablePanel) ? SwingConstants.RIGHT : 0;
	}

	/**
	 * Adds a unit: a window goes to the right area, anything else to the centre.
	 *
	 * @param unit the unit
	 * @param show true to show it now, false to keep it hidden until {@link #showUnit(Object)}
	 */
	public void addUnit(Object unit, boolean show) {
		if (show) {
			dock(unit, defaultPosition(unit));
		}
		else {
			addHidden(unit, defaultPosition(unit));
		}
	}

	/**
	 * Same as {@link #dock(Object, int)}.
	 */
	public void addWindow(Dockable window, int position) {
		dock(window, position);
	}

	/**
	 * Shows a unit (adding it if needed) and selects it.
	 */
	public void showUnit(Object unit) {
		show(unit, defaultPosition(unit));
	}

	/**
	 * Same as {@link #showUnit(Object)}.
	 */
	public void activateUnit(Object unit) {
		showUnit(unit);
	}

	/**
	 * Closes a unit: it is taken out of the docking areas.
	 *
	 * @param unit the unit
	 * @param release true to let a window go for good ({@link Dockable#onRelease()})
	 */
	public void closeUnit(Object unit, boolean release) {
		if (remove(unit) && release && unit instanceof Dockable) {
			((Dockable) unit).onRelease();
		}
	}

	private <T> List<T> collect(Class<?> type, Class<T> kind) {
		List<T> found = new ArrayList<>();
		if (type == null) {
			return found;
		}
		for (Object unit : getMembers()) {
			if (type.isInstance(unit) && kind.isInstance(unit)) {
				found.add(kind.cast(unit));
			}
		}
		// units of the class itself before those of subclasses (the network window before the file system window)
		found.sort(java.util.Comparator.comparing(unit -> unit.getClass() != type));
		return found;
	}

	/**
	 * Returns the units of a class.
	 */
	public DockingUnit[] getUnits(Class<?> type) {
		return collect(type, DockingUnit.class).toArray(new DockingUnit[0]);
	}

	/**
	 * Returns the units of a class.
	 */
	public UnitHolder[] findUnits(Class<?> type) {
		return collect(type, UnitHolder.class).toArray(new UnitHolder[0]);
	}

	/**
	 * Returns the windows of a class.
	 */
	public Dockable[] findDockables(Class<?> type) {
		return getDockables(type);
	}

	/**
	 * Returns the panels of a class.
	 */
	public DockablePanel[] getPanels(Class<?> type) {
		return collect(type, DockablePanel.class).toArray(new DockablePanel[0]);
	}

	/**
	 * Returns the first unit of a class, or null.
	 */
	public Object findUnit(Class<?> type) {
		List<Object> found = collect(type, Object.class);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Same as {@link #findUnit(Class)}.
	 */
	public Object find(Class<?> type) {
		return findUnit(type);
	}

	/**
	 * Sets whether ESC hides the window that holds the focus in a side area.
	 */
	public void setHideOnEscape(boolean hideOnEscape) {
		this.hideOnEscape = hideOnEscape;
	}

	/**
	 * Sets which title buttons (close = "Hide Window"/"Close", "Minimize", "Maximize") the windows show.
	 */
	public void setButtonsVisible(boolean closeable, boolean minimizable, boolean maximizable) {
		setButtonFilter(command -> {
			if (command.equals("Hide Window") || command.equals("Close")) {
				return closeable;
			}
			if (command.equals("Minimize")) {
				return minimizable;
			}
			if (command.equals("Maximize")) {
				return maximizable;
			}
			return true;
		});
	}

	/**
	 * Returns true if the frame may close; tasks still running (the user has agreed to exit) are cancelled.
	 */
	public boolean canClose() {
		if (taskRunner.hasRunningTasks()) {
			taskRunner.cancelAll();
		}
		return true;
	}

	/**
	 * Closes all units and cancels the running tasks (when the program ends).
	 */
	public void close() {
		taskRunner.cancelAll();
		for (Object unit : getMembers()) {
			closeUnit(unit, true);
		}
	}

	/**
	 * Restores the frame's bounds and state and the areas' sizes.
	 */
	@Override
	public void configureUnit(String unitName, Config config) {
		if (config == null) {
			return;
		}
		String base = unitName + ":frame.";
		if (frame != null && config.contains(base + "width")) {
			int x = config.getInt(base + "x", 0);
			int y = config.getInt(base + "y", 0);
			int w = config.getInt(base + "width", 800);
			int h = config.getInt(base + "height", 600);
			if (w > 100 && h > 100) {
				frame.setBounds(x, y, w, h);
			}
			int state = config.getInt(base + "state", Frame.NORMAL);
			frame.setExtendedState(state & Frame.MAXIMIZED_BOTH);
		}
		setDividerLocations(new int[] {config.getInt(base + "dividerLeft", -1), config.getInt(base + "dividerRight", -1),
				config.getInt(base + "dividerBottom", -1)});
	}

	/**
	 * Stores the frame's bounds and state and the areas' sizes.
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
		if (config == null) {
			return;
		}
		String base = unitName + ":frame.";
		if (frame != null) {
			int state = frame.getExtendedState();
			config.setInt(base + "state", state);
			if ((state & Frame.MAXIMIZED_BOTH) == 0) {
				config.setInt(base + "x", frame.getX());
				config.setInt(base + "y", frame.getY());
				config.setInt(base + "width", frame.getWidth());
				config.setInt(base + "height", frame.getHeight());
			}
		}
		int[] dividers = getDividerLocations();
		config.setInt(base + "dividerLeft", dividers[0]);
		config.setInt(base + "dividerRight", dividers[1]);
		config.setInt(base + "dividerBottom", dividers[2]);
	}
}
