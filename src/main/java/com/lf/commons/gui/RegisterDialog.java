package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.DataSource;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.license.License;
import com.lf.commons.product.ProductInfo;

/**
 * The dialog that registers a product key: it shows the state of the current licence, takes a
 * key pasted in or loaded from a file, and verifies it. A key that does not verify is refused
 * and the previous key stays in force.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Register Product Key"),
	@TranslationEntry(key = "STATUS", text = "Current licence:"),
	@TranslationEntry(key = "STATUS_OK", text = "Registered (%type%)"),
	@TranslationEntry(key = "STATUS_NONE", text = "Not registered"),
	@TranslationEntry(key = "KEY_HINT", text = "Paste the product key below or load the key file:"),
	@TranslationEntry(key = "LOAD", text = "Load Key File..."),
	@TranslationEntry(key = "REGISTER", text = "Register"),
	@TranslationEntry(key = "CANCEL", text = "Cancel"),
	@TranslationEntry(key = "HELP", text = "Help"),
	@TranslationEntry(key = "REFUSED", text = "The product key was refused: %reason%"),
	@TranslationEntry(key = "READ_ERROR", text = "The key file cannot be read: %reason%")
})
public class RegisterDialog extends JDialog implements LicenseReport {

	private static final long serialVersionUID = 1L;

	private ProductInfo product;

	private License registration;

	private String helpId;

	private final JLabel statusLabel = new JLabel();

	private final JLabel messageLabel = new JLabel(" ");

	private final JTextArea keyArea = new JTextArea(10, 60);

	/**
	 * @param owner the owner frame
	 */
	public RegisterDialog(Frame owner) {
		super(owner, text("TITLE"), true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		keyArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

		JPanel top = new JPanel(new GridLayout(0, 1, 4, 4));
		top.add(statusLabel);
		top.add(new JLabel(text("KEY_HINT")));

		JButton load = new JButton(text("LOAD"));
		load.addActionListener(e -> loadKeyFile());
		JButton register = new JButton(text("REGISTER"));
		register.addActionListener(e -> register());
		JButton cancel = new JButton(text("CANCEL"));
		cancel.addActionListener(e -> dispose());
		JButton help = new JButton(text("HELP"));
		help.addActionListener(e -> DialogKeys.showHelp(helpId));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(help);
		buttons.add(load);
		buttons.add(register);
		buttons.add(cancel);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(messageLabel, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.SOUTH);

		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(top, BorderLayout.NORTH);
		content.add(new JScrollPane(keyArea), BorderLayout.CENTER);
		content.add(bottom, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(register);
		pack();
	}

	private static String text(String key) {
		return CoreConfig.getLocalizedText(RegisterDialog.class, key);
	}

	/**
	 * Sets the product whose key is registered.<br><br>
	 *
	 * @param product the product (its licence state)
	 */
	public void setLicense(ProductInfo product) {
		this.product = product;
		registration = null;
		updateStatus();
	}

	/**
	 * Same as {@link #setLicense(ProductInfo)}.<br><br>
	 *
	 * @param product the product
	 */
	public void setEdition(ProductInfo product) {
		setLicense(product);
	}

	private void updateStatus() {
		String state;
		if (product != null && product.isLicensed()) {
			String type = product.getSuffix();
			state = text("STATUS_OK").replace("%type%", (type == null) ? "" : type);
		}
		else {
			state = text("STATUS_NONE");
		}
		statusLabel.setText(text("STATUS") + " " + state);
		messageLabel.setText(" ");
	}

	private void loadKeyFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				keyArea.setText(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
				keyArea.setCaretPosition(0);
			}
			catch (IOException ex) {
				messageLabel.setText(text("READ_ERROR").replace("%reason%", String.valueOf(ex.getMessage())));
			}
		}
	}

	private void register() {
		if (product == null) {
			return;
		}
		byte[] previous = product.getRawData();
		product.setLicenseKey(keyArea.getText());
		if (product.isLicensed()) {
			registration = product;
			dispose();
			return;
		}
		String reason = product.getValidationMessage();
		product.setLicenseKey((previous == null) ? null : new String(previous, StandardCharsets.UTF_8));
		messageLabel.setText(text("REFUSED").replace("%reason%", (reason == null) ? "" : reason));
	}

	/**
	 * Shows the dialog modally until the key is registered or the dialog is closed.<br><br>
	 */
	public void showDialog() {
		registration = null;
		keyArea.setText("");
		updateStatus();
		setVisible(true);
	}

	/** @return the registered licence, null if no key was registered */
	public License getRegistration() {
		return registration;
	}

	/** @return the registered licence, null if no key was registered */
	public License getResult() {
		return registration;
	}

	/**
	 * Sets the key that closes the dialog (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		DialogKeys.setCloseKey(getRootPane(), keyCode, this::dispose);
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

	/**
	 * The licence information of the product registered here, for a support report.<br><br>
	 */
	@Override
	public DataSource[] getLicenseSources() {
		return (product == null) ? new DataSource[0] : LicenseReport.createDataSources(product.getLicenseInfo());
	}
}
