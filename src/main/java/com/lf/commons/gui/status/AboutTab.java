package com.lf.commons.gui.status;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.gui.pages.AboutPage;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab "About": the application's icon, name and version, its splash image and the
 * licence text.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "About")
})
public class AboutTab extends JPanel implements AboutPage {

	private static final long serialVersionUID = 1L;

	private final JLabel nameLabel = new JLabel();

	private final JLabel versionLabel = new JLabel();

	private final JLabel splashLabel = new JLabel();

	private final JTextArea licenseArea = new JTextArea(6, 40);

	/**
	 * Creates the tab.<br><br>
	 */
	public AboutTab() {
		super(new BorderLayout(8, 8));
		setName(CoreConfig.getLocalizedText(AboutTab.class, "TITLE"));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize2D() * 1.6f));
		JPanel head = new JPanel(new BorderLayout(4, 4));
		head.add(nameLabel, BorderLayout.NORTH);
		head.add(versionLabel, BorderLayout.CENTER);
		splashLabel.setHorizontalAlignment(SwingConstants.CENTER);
		licenseArea.setEditable(false);
		licenseArea.setLineWrap(true);
		licenseArea.setWrapStyleWord(true);
		add(head, BorderLayout.NORTH);
		add(splashLabel, BorderLayout.CENTER);
		add(new JScrollPane(licenseArea), BorderLayout.SOUTH);
	}

	/**
	 * @param name the application name
	 */
	public void setAppName(String name) {
		nameLabel.setText(name);
	}

	/**
	 * @param version the application version text
	 */
	public void setAppVersion(String version) {
		versionLabel.setText(version);
	}

	/**
	 * @param icon the application icon shown beside the name
	 */
	public void setIcon(Icon icon) {
		nameLabel.setIcon(icon);
	}

	/**
	 * @param image the splash image
	 */
	public void setSplashImage(Icon image) {
		splashLabel.setIcon(image);
	}

	/**
	 * @param text the licence text
	 */
	public void setLicenseText(String text) {
		licenseArea.setText(text);
		licenseArea.setCaretPosition(0);
	}
}
