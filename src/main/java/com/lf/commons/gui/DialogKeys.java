package com.lf.commons.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import com.lf.commons.core.HelpBase;

/**
 * Key bindings shared by the framework's dialogs: a close key and F1 for help.<br><br>
 */
final class DialogKeys {

	private DialogKeys() {
	}

	/**
	 * Binds a key (e.g. 27 for Escape) that closes a window.<br><br>
	 *
	 * @param root the root pane of the window
	 * @param keyCode the key code, 0 to remove the binding
	 * @param close closes the window
	 */
	static void setCloseKey(JRootPane root, int keyCode, Runnable close) {
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		if (keyCode == 0) {
			root.getActionMap().remove("closeWindow");
			return;
		}
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "closeWindow");
		root.getActionMap().put("closeWindow", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close.run();
			}
		});
	}

	/**
	 * Binds F1 to show a help page through the application's help registry.<br><br>
	 *
	 * @param root the root pane of the window
	 * @param helpId the help ID (or URL), null to remove the binding
	 */
	static void setHelpId(JRootPane root, String helpId) {
		root.putClientProperty("helpId", helpId);
		if (helpId == null) {
			root.getActionMap().remove("showHelp");
			return;
		}
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "showHelp");
		root.getActionMap().put("showHelp", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(helpId);
			}
		});
	}

	/**
	 * Shows a help page through the application's help registry, if there is one.<br><br>
	 *
	 * @param helpId the help ID (or URL)
	 */
	static void showHelp(String helpId) {
		HelpBase registry = HelpBase.getInstance();
		if (registry != null && helpId != null && !helpId.isEmpty()) {
			try {
				registry.showHelp(helpId);
			}
			catch (RuntimeException ex) {
				// no help available
			}
		}
	}
}
