package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Shows release notes as a page: one section per release with its entries grouped by category.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Release Notes"),
	@TranslationEntry(key = "HEADER", text = "%product% %version% (build of %date%)"),
	@TranslationEntry(key = "CLOSE", text = "Close"),
	@TranslationEntry(key = "NO_NOTES", text = "No release notes available.")
})
public class ReleaseNotesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JEditorPane page = new JEditorPane("text/html", "");

	/**
	 * @param owner the owner window
	 */
	public ReleaseNotesDialog(Window owner) {
		super(owner, text("TITLE"), ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		page.setEditable(false);
		JButton close = new JButton(text("CLOSE"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JScrollPane(page), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	private static String text(String key) {
		return CoreConfig.getLocalizedText(ReleaseNotesDialog.class, key);
	}

	private static String escape(String s) {
		return (s == null) ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Sets the notes shown.<br><br>
	 *
	 * @param notes the release notes, may be null
	 * @param product the product name
	 * @param version the product version
	 * @param buildDate the build date
	 */
	public void setNotes(ReleaseNotes notes, String product, String version, Date buildDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		StringBuilder html = new StringBuilder("<html><body style='font-family:sans-serif'>");
		html.append("<h2>").append(escape(text("HEADER").replace("%product%", String.valueOf(product))
			.replace("%version%", String.valueOf(version))
			.replace("%date%", (buildDate == null) ? "?" : format.format(buildDate)))).append("</h2>");
		if (notes == null || notes.getReleases().isEmpty()) {
			html.append("<p>").append(escape(text("NO_NOTES"))).append("</p>");
		}
		else {
			for (ReleaseNotes.Release r : notes.getReleases()) {
				html.append("<h3>").append(escape(r.version)).append(" (").append(format.format(r.date)).append(")</h3>");
				Map<String, StringBuilder> groups = new LinkedHashMap<>();
				for (ReleaseNotes.Entry e : r.entries) {
					groups.computeIfAbsent(e.category, c -> new StringBuilder()).append("<li>").append(escape(e.text)).append("</li>");
				}
				for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
					html.append("<b>").append(escape(g.getKey())).append("</b><ul>").append(g.getValue()).append("</ul>");
				}
			}
		}
		html.append("</body></html>");
		page.setText(html.toString());
		page.setCaretPosition(0);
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
	 * Sets the help page shown by F1.<br><br>
	 *
	 * @param helpId the help ID
	 */
	public void setHelpId(String helpId) {
		DialogKeys.setHelpId(getRootPane(), helpId);
	}
}
