package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * The dialog that requests an evaluation key: the user picks an edition, and the evaluation page
 * of the vendor opens in the browser with the product code and edition. The key that arrives is
 * registered in the register dialog.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "REQUEST", text = "Request Evaluation Key"),
	@TranslationEntry(key = "CLOSE", text = "Close"),
	@TranslationEntry(key = "NO_BROWSER", text = "Please open %url% in a web browser.")
})
public class EvaluationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel editions = new JPanel(new GridLayout(0, 1, 4, 4));

	private final ButtonGroup group = new ButtonGroup();

	private final JLabel status = new JLabel(" ");

	private URL evaluationUrl;

	private String productCode = "";

	private EvaluationDialog(Window owner, String title, String text) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		JButton request = new JButton(t("REQUEST"));
		request.addActionListener(e -> request());
		JButton close = new JButton(t("CLOSE"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(request);
		buttons.add(close);
		JPanel south = new JPanel(new BorderLayout());
		south.add(status, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(text), BorderLayout.NORTH);
		content.add(editions, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(520, 300);
		setLocationRelativeTo(owner);
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(EvaluationDialog.class, key);
	}

	/**
	 * Creates the dialog (hidden).<br><br>
	 *
	 * @param owner the owner window (the register dialog)
	 * @param title the title
	 * @param text the text above the editions
	 * @return the dialog
	 */
	public static EvaluationDialog create(Window owner, String title, String text) {
		return new EvaluationDialog(owner, title, text);
	}

	/**
	 * Adds an edition that can be evaluated.<br><br>
	 *
	 * @param name the edition name sent with the request
	 * @param description the text shown
	 * @param selected true to select it
	 */
	public void addEdition(String name, String description, boolean selected) {
		JRadioButton button = new JRadioButton(description, selected);
		button.setActionCommand(name);
		group.add(button);
		editions.add(button);
	}

	/**
	 * @param url the evaluation page of the vendor
	 */
	public void setEvaluationUrl(URL url) {
		this.evaluationUrl = url;
	}

	/**
	 * @param code the product code sent with the request
	 */
	public void setProductCode(String code) {
		this.productCode = (code == null) ? "" : code;
	}

	private void request() {
		if (evaluationUrl == null || group.getSelection() == null) {
			return;
		}
		String base = evaluationUrl.toString();
		String url = base + (base.contains("?") ? "&" : "?") + "product=" + URLEncoder.encode(productCode, StandardCharsets.UTF_8)
			+ "&edition=" + URLEncoder.encode(group.getSelection().getActionCommand(), StandardCharsets.UTF_8);
		try {
			Desktop.getDesktop().browse(new URI(url));
			setVisible(false);
		}
		catch (Exception ex) {
			status.setText(t("NO_BROWSER").replace("%url%", url));
		}
	}

	/**
	 * Sets the key that closes the dialog (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		DialogKeys.setCloseKey(getRootPane(), keyCode, () -> setVisible(false));
	}
}
