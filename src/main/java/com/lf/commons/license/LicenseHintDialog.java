package com.lf.commons.license;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Window;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * The hint shown to users of the free edition: continue, register a product key or visit the
 * product's web page. The hint closes by itself (as "continue") after a number of seconds.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Community Edition"),
	@TranslationEntry(key = "MESSAGE", text = "You are using the Community Edition, for non-commercial use only.\n\nTo use the program commercially, register a product key of the Enterprise Edition.\nThe product web page tells more."),
	@TranslationEntry(key = "CONTINUE", text = "Continue"),
	@TranslationEntry(key = "REGISTER", text = "Register..."),
	@TranslationEntry(key = "VISIT", text = "Visit Web Page")
})
public final class LicenseHintDialog {

	/** Result: continue with the free edition */
	public static final int RESULT_CONTINUE = 0;

	/** Result: register a product key */
	public static final int RESULT_REGISTER = 1;

	/** Result: the web page was opened */
	public static final int RESULT_VISITED = 2;

	private LicenseHintDialog() {
	}

	private static String text(String key) {
		return CoreConfig.getLocalizedText(LicenseHintDialog.class, key);
	}

	/**
	 * Shows the hint modally.<br><br>
	 *
	 * @param seconds the seconds after which the hint closes by itself as "continue" (0: never)
	 * @param url the product web page, null to offer no link
	 * @param owner the owner component
	 * @param name the name of the dialog window
	 * @return {@link #RESULT_CONTINUE}, {@link #RESULT_REGISTER}, {@link #RESULT_VISITED}, or -1 if closed
	 */
	public static int show(int seconds, String url, Component owner, String name) {
		if (!SwingUtilities.isEventDispatchThread()) {
			AtomicInteger result = new AtomicInteger(-1);
			try {
				SwingUtilities.invokeAndWait(() -> result.set(show(seconds, url, owner, name)));
			}
			catch (Exception ex) {
				return -1;
			}
			return result.get();
		}
		Window window = (owner == null) ? null : (owner instanceof Window) ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		JDialog dialog = new JDialog(window, text("TITLE"), JDialog.ModalityType.APPLICATION_MODAL);
		dialog.setName(name);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		AtomicInteger result = new AtomicInteger(-1);

		JTextArea message = new JTextArea(text("MESSAGE"));
		message.setEditable(false);
		message.setOpaque(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		String continueText = text("CONTINUE");
		JButton continueButton = new JButton(continueText);
		JButton registerButton = new JButton(text("REGISTER"));
		continueButton.addActionListener(e -> { result.set(RESULT_CONTINUE); dialog.dispose(); });
		registerButton.addActionListener(e -> { result.set(RESULT_REGISTER); dialog.dispose(); });
		if (url != null && !url.isEmpty()) {
			JButton visitButton = new JButton(text("VISIT"));
			visitButton.addActionListener(e -> {
				try {
					Desktop.getDesktop().browse(new URI(url));
				}
				catch (Exception ex) {
					// no browser here: show the hint again
				}
				result.set(RESULT_VISITED);
				dialog.dispose();
			});
			buttons.add(visitButton);
		}
		buttons.add(registerButton);
		buttons.add(continueButton);

		Timer timer = null;
		if (seconds > 0) {
			int[] left = {seconds};
			continueButton.setText(continueText + " (" + left[0] + ")");
			timer = new Timer(1000, e -> {
				left[0]--;
				continueButton.setText(continueText + " (" + left[0] + ")");
				if (left[0] <= 0) {
					result.set(RESULT_CONTINUE);
					dialog.dispose();
				}
			});
			timer.start();
		}

		dialog.getContentPane().add(message, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(continueButton);
		dialog.setSize(520, 240);
		dialog.setLocationRelativeTo(window);
		dialog.setVisible(true);
		if (timer != null) {
			timer.stop();
		}
		return result.get();
	}
}
