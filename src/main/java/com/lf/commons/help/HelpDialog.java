package com.lf.commons.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpNavigator;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A JavaHelp viewer in its own frame: navigators (contents, index, search) beside the page.<br><br>
 */
public class HelpDialog implements HelpWindow {

	private final JFrame frame;

	private final JHelp help;

	/**
	 * @param helpSet the help set shown
	 */
	public HelpDialog(HelpSet helpSet) {
		help = new JHelp(helpSet);
		String title = helpSet.getTitle();
		frame = new JFrame((title != null) ? title : "Help");
		frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		frame.getContentPane().add(help, BorderLayout.CENTER);
	}

	/** @return the frame of the viewer */
	public JFrame getFrame() {
		return frame;
	}

	@Override
	public Window getWindow() {
		return frame;
	}

	@Override
	public boolean isDisplayed() {
		return frame.isVisible();
	}

	@Override
	public void setDisplayed(boolean displayed) {
		frame.setVisible(displayed);
	}

	@Override
	public void selectTab(int index) {
		List<?> navigators = Collections.list(help.getHelpNavigators());
		if (index >= 0 && index < navigators.size()) {
			help.setCurrentNavigator((JHelpNavigator) navigators.get(index));
		}
	}

	@Override
	public void setCurrentID(String id) {
		try {
			help.setCurrentID(id);
		}
		catch (IllegalArgumentException ex) {
			// unknown map ID: keep the current page
		}
	}

	@Override
	public void navigateTo(String target) {
		if (target == null) {
			return;
		}
		try {
			help.setCurrentURL(new URL(target));
		}
		catch (MalformedURLException ex) {
			setCurrentID(target);
		}
	}

	/**
	 * @param location the location of the frame on the screen
	 */
	public void setLocation(Point location) {
		frame.setLocation(location);
	}

	/**
	 * @param icon the icon of the frame
	 */
	public void setFrameIcon(Image icon) {
		frame.setIconImage(icon);
	}

	/**
	 * Sets the width of the navigator beside the page.<br><br>
	 *
	 * @param width the width in pixels
	 */
	public void setNavigatorWidth(int width) {
		List<JSplitPane> panes = new ArrayList<>();
		collect(help, panes);
		for (JSplitPane pane : panes) {
			pane.setDividerLocation(width);
		}
	}

	private static void collect(Container c, List<JSplitPane> panes) {
		for (Component child : c.getComponents()) {
			if (child instanceof JSplitPane) {
				panes.add((JSplitPane) child);
			}
			if (child instanceof Container) {
				collect((Container) child, panes);
			}
		}
	}

	/**
	 * Sets the key that hides the frame (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "hideHelp");
		frame.getRootPane().getActionMap().put("hideHelp", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
			}
		});
	}
}
