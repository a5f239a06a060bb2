package com.lf.commons.docking.log;

import javax.swing.JTabbedPane;

import com.lf.commons.docking.Dockable;

/**
 * The output window: a dockable tabbed pane with one {@link LogFileTab} per log file.
 */
public class LogTabbedPane extends JTabbedPane implements Dockable {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty output window.
	 */
	public LogTabbedPane() {
		super(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
		setName("Output");
	}

	/**
	 * Adds a log file tab, titled with the file name and showing the file path as tool tip,
	 * and selects it.
	 *
	 * @param tab the tab
	 */
	public void addTab(LogFileTab tab) {
		addTab(tab.getTitle(), null, tab, tab.getFile() != null ? tab.getFile().getAbsolutePath() : null);
		setSelectedComponent(tab);
	}

	/**
	 * Returns the title of the window.
	 *
	 * @return "Output"
	 */
	@Override
	public String getDisplayName() {
		return "Output";
	}
}
