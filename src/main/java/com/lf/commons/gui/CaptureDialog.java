/*
 * Lets the user grab a screen image. Pressing Capture hides the frame and starts a one-shot Swing
 * timer. When the timer fires, capture() takes the main window's bounds or the whole screen, grabs
 * it through ScreenCapture and shows the frame again. It then either puts the image on the system
 * clipboard or asks for a PNG file to write. The timer field is the shared state: it is non-null
 * exactly while a capture waits, and that is what turns the Capture button into Stop. Results go
 * to the status label and, when a docking manager is set, to its status bar.
 */
package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * The screen shot tool: captures the whole screen or the application's main window after a
 * delay (this tool is hidden meanwhile), then saves the image as PNG or copies it to the
 * clipboard.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Screen Shot"),
	@TranslationEntry(key = "SCREEN", text = "Whole screen"),
	@TranslationEntry(key = "WINDOW", text = "Main window"),
	@TranslationEntry(key = "DELAY", text = "Delay (seconds):"),
	@TranslationEntry(key = "CLIPBOARD", text = "Copy to the clipboard instead of saving"),
	@TranslationEntry(key = "CAPTURE", text = "Capture"),
	@TranslationEntry(key = "STOP", text = "Stop"),
	@TranslationEntry(key = "CLOSE", text = "Close"),
	@TranslationEntry(key = "HELP", text = "Help"),
	@TranslationEntry(key = "SAVED", text = "Screen shot saved: %file%"),
	@TranslationEntry(key = "COPIED", text = "Screen shot copied to the clipboard"),
	@TranslationEntry(key = "FAILED", text = "The screen cannot be captured here")
})
public class CaptureDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JRadioButton screenButton = new JRadioButton(t("SCREEN"), true);

	private final JRadioButton windowButton = new JRadioButton(t("WINDOW"));

	// Delay in whole seconds, starting at 3 and limited to 0 through 60 in steps of 1.
	private final JSpinner delay = new JSpinner(new SpinnerNumberModel(3, 0, 60, 1));

	private final JCheckBox clipboard = new JCheckBox(t("CLIPBOARD"));

	private final JButton captureButton = new JButton(t("CAPTURE"));

	private final JLabel status = new JLabel(" ");

	private DockingManager dockingManager;

	private String helpId;

	// The pending one-shot timer. startCapture sets it, and capture and stopCapture clear it, so
	// the Capture button's listener uses it to decide between starting and stopping.
	private Timer timer;

	/**
	 * Creates the tool (hidden).<br><br>
	 */
	public CaptureDialog() {
		super(t("TITLE"));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		ButtonGroup group = new ButtonGroup();
		group.add(screenButton);
		group.add(windowButton);
		JPanel choices = new JPanel(new GridLayout(0, 1, 4, 4));
		choices.add(screenButton);
		choices.add(windowButton);
		JPanel delayRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		delayRow.add(new JLabel(t("DELAY")));
		delayRow.add(delay);
		choices.add(delayRow);
		choices.add(clipboard);
		choices.add(status);
		captureButton.addActionListener(e -> {
			if (timer != null) {
				stopCapture();
			}
			else {
				startCapture();
			}
		});
		JButton help = new JButton(t("HELP"));
		help.addActionListener(e -> DialogKeys.showHelp(helpId));
		JButton close = new JButton(t("CLOSE"));
		close.addActionListener(e -> {
			// Close also cancels a pending capture, so the timer cannot fire later and show the
			// tool again.
			stopCapture();
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(help);
		buttons.add(captureButton);
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(choices, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	// Looks up a text by one of the keys listed in the class annotation.
	private static String t(String key) {
		return CoreConfig.getLocalizedText(CaptureDialog.class, key);
	}

	/**
	 * @param dockingManager the docking manager of the main window (its frame is captured, its
	 *        status bar shows the result)
	 */
	public void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}

	private void startCapture() {
		status.setText(" ");
		captureButton.setText(t("STOP"));
		// The tool hides before the timer starts so that it is not in the image.
		setVisible(false);
		// Seconds become milliseconds with a floor of 200: a delay of 3 gives 3000 ms, and a delay
		// of 0 still gives 200 ms.
		int millis = Math.max(200, 1000 * (Integer) delay.getValue());
		timer = new Timer(millis, e -> capture());
		// Fires once only; capture() then clears the field itself.
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Stops a capture that waits for its delay.<br><br>
	 */
	public void stopCapture() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		captureButton.setText(t("CAPTURE"));
	}

	private void capture() {
		// Runs on the event dispatch thread from the timer. Clearing the field first puts the
		// button back into start mode.
		timer = null;
		Rectangle area;
		Window main = (dockingManager != null) ? dockingManager.getFrame() : null;
		// The main window is used only when it is chosen, known and showing. Otherwise the default
		// screen size is taken, or an empty rectangle in a headless environment.
		if (windowButton.isSelected() && main != null && main.isShowing()) {
			area = main.getBounds();
		}
		else {
			area = GraphicsEnvironment.isHeadless() ? new Rectangle() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}
		BufferedImage image = ScreenCapture.capture(area);
		captureButton.setText(t("CAPTURE"));
		// The tool reappears before any message or file chooser, and the chooser is shown relative
		// to it.
		setVisible(true);
		// A null image is reported as a failure instead of being copied or saved.
		if (image == null) {
			report(t("FAILED"));
			return;
		}
		if (clipboard.isSelected()) {
			// The image goes to the clipboard wrapped in ImageTransfer, with no owner, so no
			// notice arrives when other content replaces it.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransfer(image), null);
			report(t("COPIED"));
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
		chooser.setSelectedFile(new File("screenshot.png"));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// The extension check ignores case: "shot" becomes "shot.png", while "Shot.PNG" is
			// kept.
			if (!file.getName().toLowerCase().endsWith(".png")) {
				file = new File(file.getPath() + ".png");
			}
			try {
				ImageIO.write(image, "png", file);
				report(t("SAVED").replace("%file%", file.getPath()));
			}
			catch (IOException ex) {
				// valueOf turns a null exception message into the text "null" instead of failing.
				report(String.valueOf(ex.getMessage()));
			}
		}
	}

	// Shows the message in the tool's own status label and mirrors it to the main window's status
	// bar when a docking manager is set.
	private void report(String message) {
		status.setText(message);
		if (dockingManager != null) {
			try {
				dockingManager.getStatusBar().showMessage(message);
			}
			catch (RuntimeException ex) {
				// the status line is optional
			}
		}
	}

	/** An image on the clipboard. */
	private static final class ImageTransfer implements Transferable {

		private final BufferedImage image;

		ImageTransfer(BufferedImage image) {
			this.image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Offers only the standard image flavor.
			return new DataFlavor[] {DataFlavor.imageFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) {
			return image;
		}
	}

	/**
	 * Shows the tool.<br><br>
	 */
	public void showDialog() {
		setVisible(true);
		toFront();
	}

	/**
	 * Sets the key that hides the tool (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		// The key action only hides the tool; a pending timer keeps running, and its capture shows
		// the tool again.
		DialogKeys.setCloseKey(getRootPane(), keyCode, () -> setVisible(false));
	}

	/**
	 * Sets the help page shown by the Help button and F1.<br><br>
	 *
	 * @param helpId the help ID
	 */
	public void setHelpId(String helpId) {
		// The field is read by the Help button at click time; DialogKeys also receives the id for
		// the root pane.
		this.helpId = helpId;
		DialogKeys.setHelpId(getRootPane(), helpId);
	}
}
