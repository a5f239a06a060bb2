package com.lf.commons.tasks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.StatusBar;

/**
 * A status line with an icon, and a list of the running tasks that can be expanded and collapsed.
 */
public class StatusPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final StatusBar messageBar;
	private final TaskRunner runner;
	private final JLabel statusLabel = new JLabel();
	private final JToggleButton toggle = new JToggleButton("\u25B2");
	private final DefaultListModel<String> taskModel = new DefaultListModel<>();
	private final JScrollPane taskList = new JScrollPane(new JList<>(taskModel));
	private final Timer clearTimer;
	private final Timer refreshTimer;

	/**
	 * Creates the panel.
	 *
	 * @param messageBar the status bar messages go to
	 * @param runner the task runner whose tasks are listed
	 */
	public StatusPanel(StatusBar messageBar, TaskRunner runner) {
		super(new BorderLayout(4, 0));
		this.messageBar = messageBar;
		this.runner = runner;
		setName("statusPanel");
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		statusLabel.setName("statusText");
		toggle.setName("buttonTasks");
		toggle.setToolTipText("Tasks");
		toggle.setFocusable(false);
		toggle.setMargin(new java.awt.Insets(0, 2, 0, 2));
		toggle.addActionListener(e -> setExpanded(toggle.isSelected()));
		taskList.setPreferredSize(new Dimension(200, 80));
		taskList.setVisible(false);
		JPanel line = new JPanel(new BorderLayout(4, 0));
		line.add(statusLabel, BorderLayout.CENTER);
		line.add(toggle, BorderLayout.EAST);
		add(line, BorderLayout.SOUTH);
		add(taskList, BorderLayout.CENTER);
		clearTimer = new Timer(5000, e -> setStatusText(null));
		clearTimer.setRepeats(false);
		refreshTimer = new Timer(500, e -> refreshTasks());
	}

	private void refreshTasks() {
		taskModel.clear();
		if (runner != null) {
			for (Task task : runner.getTasks()) {
				String text = task instanceof PrintSettings
						? ((PrintSettings) task).getTitle() + " (" + Math.round(((PrintSettings) task).getProgress()) + "%)"
						: String.valueOf(task);
				taskModel.addElement(text);
			}
		}
	}

	private void setExpanded(boolean expanded) {
		toggle.setSelected(expanded);
		toggle.setText(expanded ? "\u25BC" : "\u25B2");
		taskList.setVisible(expanded);
		if (expanded) {
			refreshTasks();
			refreshTimer.start();
		}
		else {
			refreshTimer.stop();
		}
		revalidate();
		repaint();
	}

	/**
	 * Returns true if the task list is shown.
	 */
	public boolean isExpanded() {
		return taskList.isVisible();
	}

	/**
	 * Hides the task list.
	 */
	public void collapse() {
		onEdt(() -> setExpanded(false));
	}

	/**
	 * Shows a status text with an icon until the next one.
	 */
	public void showStatus(String text, URL icon) {
		onEdt(() -> {
			clearTimer.stop();
			statusLabel.setText(text);
			statusLabel.setIcon(icon != null && text != null ? new ImageIcon(icon) : null);
		});
	}

	/**
	 * Shows a status text with an icon for the given milliseconds.
	 */
	public void showTimedStatus(String text, URL icon, int millis) {
		showStatus(text, icon);
		onEdt(() -> {
			clearTimer.setInitialDelay(Math.max(1, millis));
			clearTimer.restart();
		});
	}

	/**
	 * Sets the status text without icon; null clears it.
	 */
	public void setStatusText(String text) {
		showStatus(text, null);
	}

	/**
	 * Returns the status bar messages go to.
	 */
	public StatusBar getMessageBar() {
		return messageBar;
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
