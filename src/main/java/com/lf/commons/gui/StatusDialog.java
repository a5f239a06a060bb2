package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * The status dialog: tabs with information about the application and the system it runs on
 * (about, application, Java, operating system...). Each tab's name is its title.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Status"),
	@TranslationEntry(key = "CLOSE", text = "Close"),
	@TranslationEntry(key = "HELP", text = "Help")
})
public class StatusDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTabbedPane tabs = new JTabbedPane();

	private String helpId;

	/**
	 * @param owner the owner window
	 */
	public StatusDialog(Window owner) {
		super(owner, text("TITLE"), ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		JButton help = new JButton(text("HELP"));
		help.addActionListener(e -> DialogKeys.showHelp(helpId));
		JButton close = new JButton(text("CLOSE"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(help);
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(tabs, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	private static String text(String key) {
		return CoreConfig.getLocalizedText(StatusDialog.class, key);
	}

	/**
	 * Adds a tab; its name is the tab title.<br><br>
	 *
	 * @param tab the tab
	 */
	public void addTab(JComponent tab) {
		tabs.addTab(tab.getName(), tab);
	}

	/**
	 * Selects the tab that is the named page: an instance of the named class or interface, or a
	 * tab that declares the page name in its client property "page".<br><br>
	 *
	 * @param page the fully qualified class name of the page
	 * @return true if a tab was selected
	 */
	public boolean selectPage(String page) {
		Class<?> type = null;
		try {
			type = Class.forName(page);
		}
		catch (ClassNotFoundException | LinkageError ex) {
			// match by name only
		}
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Component c = tabs.getComponentAt(i);
			boolean match = ((type != null) && type.isInstance(c)) || c.getClass().getName().equals(page)
				|| ((c instanceof JComponent) && page.equals(((JComponent) c).getClientProperty("page")));
			if (match) {
				tabs.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the dialog and brings it to the front.<br><br>
	 */
	public void showDialog() {
		setVisible(true);
		toFront();
	}

	/**
	 * Sets the key that closes the dialog (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		DialogKeys.setCloseKey(getRootPane(), keyCode, () -> setVisible(false));
	}

	/**
	 * Sets the help page shown by the Help button and F1.<br><br>
	 *
	 * @param helpId the help ID
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		DialogKeys.setHelpId(getRootPane(), helpId);
	}
}
