package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.DataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;

/**
 * The dialog in which the user looks through the data of a support report, leaves out what
 * should not be sent, and then submits or saves the report.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Support Report"),
	@TranslationEntry(key = "HINT", text = "Uncheck what the report should not contain; select an item to see it."),
	@TranslationEntry(key = "SUBMIT", text = "Submit"),
	@TranslationEntry(key = "SAVE", text = "Save..."),
	@TranslationEntry(key = "CANCEL", text = "Cancel"),
	@TranslationEntry(key = "HELP", text = "Help"),
	@TranslationEntry(key = "INFO", text = "Information"),
	@TranslationEntry(key = "WARNING", text = "Warning"),
	@TranslationEntry(key = "ERROR", text = "Error")
})
public class SupportDataChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Result: the report is submitted */
	public static final int RESULT_SUBMIT = 1;

	/** Result: the report is saved to a file */
	public static final int RESULT_SAVE = 3;

	/** Result: cancelled */
	public static final int RESULT_CANCEL = 0;

	private final SupportDataPanel dataPanel = new SupportDataPanel();

	private int result = RESULT_CANCEL;

	private String helpId;

	private SupportDataChooser(Window owner, String title, String message) {
		super(owner, (title != null) ? title : t("TITLE"), ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		JButton submit = new JButton(t("SUBMIT"));
		submit.addActionListener(e -> close(RESULT_SUBMIT));
		JButton save = new JButton(t("SAVE"));
		save.addActionListener(e -> close(RESULT_SAVE));
		JButton cancel = new JButton(t("CANCEL"));
		cancel.addActionListener(e -> close(RESULT_CANCEL));
		JButton help = new JButton(t("HELP"));
		help.addActionListener(e -> DialogKeys.showHelp(helpId));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(help);
		buttons.add(submit);
		buttons.add(save);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel((message != null) ? message : t("HINT")), BorderLayout.NORTH);
		content.add(dataPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(new Dimension(760, 520));
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(SupportDataChooser.class, key);
	}

	/**
	 * Creates the dialog (hidden, without data).<br><br>
	 *
	 * @param owner the owner component
	 * @param title the title, null for the default
	 * @param message the hint above the data, null for the default
	 * @return the dialog
	 */
	public static SupportDataChooser create(Component owner, String title, String message) {
		Window window = (owner == null) ? null : (owner instanceof Window) ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		return new SupportDataChooser(window, title, message);
	}

	private static DataSource message(String kind, String title, String text) {
		return new DataSource("message.txt", t(kind) + ": " + title, new Date(), title + System.lineSeparator() + System.lineSeparator() + text);
	}

	/**
	 * @param title the title of the message
	 * @param text the text
	 * @return an information message for the report
	 */
	public static DataSource createMessage(String title, String text) {
		return message("INFO", title, text);
	}

	/**
	 * @param title the title of the message
	 * @param text the text
	 * @return a warning message for the report
	 */
	public static DataSource createWarningMessage(String title, String text) {
		return message("WARNING", title, text);
	}

	/**
	 * @param title the title of the message
	 * @param text the text
	 * @return an error message for the report
	 */
	public static DataSource createErrorMessage(String title, String text) {
		return message("ERROR", title, text);
	}

	private void close(int result) {
		this.result = result;
		setVisible(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			result = RESULT_CANCEL;
		}
		super.setVisible(visible);
	}

	/** @return the panel that holds the report data */
	public SupportDataPanel getDataPanel() {
		return dataPanel;
	}

	/** @return {@link #RESULT_SUBMIT}, {@link #RESULT_SAVE} or {@link #RESULT_CANCEL} */
	public int getResult() {
		return result;
	}

	/** @param source a message */
	public void addMessageSource(DataSource source) {
		dataPanel.addSource("MESSAGES", source);
	}

	/** @param source a file the user attaches */
	public void addFileSource(FileDataSource source) {
		dataPanel.addSource("FILES", source);
	}

	/** @param source licence information */
	public void addLicenseSource(DataSource source) {
		dataPanel.addSource("LICENSE", source);
	}

	/** @param source a log file */
	public void addLogSource(TextDataSource source) {
		dataPanel.addSource("LOGS", source);
	}

	/** @param source status information */
	public void addStatusSource(DataSource source) {
		dataPanel.addSource("STATUS", source);
	}

	/** @param source a screen shot */
	public void addImageSource(ImageDataSource source) {
		dataPanel.addSource("IMAGES", source);
	}

	/** @return the messages included */
	public DataSource[] getMessageSources() {
		return dataPanel.getIncluded("MESSAGES").toArray(new DataSource[0]);
	}

	/** @return the files included */
	public FileDataSource[] getFileSources() {
		List<DataSource> list = dataPanel.getIncluded("FILES");
		return list.toArray(new FileDataSource[0]);
	}

	/** @return the licence information included */
	public DataSource[] getLicenseSources() {
		return dataPanel.getIncluded("LICENSE").toArray(new DataSource[0]);
	}

	/** @return the logs included */
	public TextDataSource[] getLogSources() {
		return dataPanel.getIncluded("LOGS").toArray(new TextDataSource[0]);
	}

	/** @return the status information included */
	public DataSource[] getStatusSources() {
		return dataPanel.getIncluded("STATUS").toArray(new DataSource[0]);
	}

	/** @return the screen shots included */
	public ImageDataSource[] getImageSources() {
		return dataPanel.getIncluded("IMAGES").toArray(new ImageDataSource[0]);
	}

	/**
	 * Sets the key that closes the dialog like Cancel (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		DialogKeys.setCloseKey(getRootPane(), keyCode, () -> close(RESULT_CANCEL));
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
