/*
 * Builds a read-only text naming the active look and feel and each installed one, as display name
 * plus class name in parentheses, and shows it in a scrolling text area that fills the panel.
 */
package com.lf.commons.gui.pages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A page of the status dialog showing the current look and feel and the installed ones.
 */
public class LookAndFeelPage extends JPanel {

	private static final long serialVersionUID=1L;

	/**
	 * Creates the page.
	 */
	public LookAndFeelPage() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		StringBuilder text=new StringBuilder();
		// The text is built once, in the constructor, so a look and feel switched later shows only
		// on a newly created page.
		text.append("Current: ").append(UIManager.getLookAndFeel().getName())
			.append(" (").append(UIManager.getLookAndFeel().getClass().getName()).append(")\n\nInstalled:\n");
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			text.append("  ").append(info.getName()).append(" (").append(info.getClassName()).append(")\n");
		}
		JTextArea area=new JTextArea(text.toString());
		area.setEditable(false);
		add(new JScrollPane(area),BorderLayout.CENTER);
	}
}
