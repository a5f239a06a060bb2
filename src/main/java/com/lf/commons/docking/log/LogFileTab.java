package com.lf.commons.docking.log;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.DefaultCaret;

/**
 * A tab showing the text of a log file. While shown it reloads the file when it changes.
 */
public class LogFileTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int REFRESH_MS = 2000;

	private final File file;
	private final Charset charset;
	private final JTextArea textArea = new JTextArea();
	private final Timer timer;
	private long loadedModified = -1;
	private long loadedLength = -1;
	private String helpId;

	/**
	 * Creates the tab.
	 *
	 * @param file the log file (null: an empty tab)
	 * @param encoding the encoding of the file (null: the platform default)
	 */
	public LogFileTab(File file, String encoding) {
		super(new BorderLayout());
		this.file = file;
		Charset cs;
		try {
			cs = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
		} catch (RuntimeException e) {
			cs = Charset.defaultCharset();
		}
		this.charset = cs;
		setName(getTitle());
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		timer = new Timer(REFRESH_MS, e -> reload());
		timer.setRepeats(true);
		reload();
	}

	/**
	 * Returns the log file.
	 *
	 * @return the file or null
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns the tab title: the file name.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return file != null ? file.getName() : "-";
	}

	/**
	 * Sets the help id of the tab.
	 *
	 * @param helpId the help id
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	/**
	 * Returns the help id of the tab.
	 *
	 * @return the help id or null
	 */
	public String getHelpId() {
		return helpId;
	}

	/**
	 * Reads the file again if it has changed since it was last read.
	 */
	public void reload() {
		if (file == null || !file.isFile()) {
			if (loadedLength != 0) {
				textArea.setText("");
				loadedLength = 0;
				loadedModified = -1;
			}
			return;
		}
		long modified = file.lastModified();
		long length = file.length();
		if (modified == loadedModified && length == loadedLength) {
			return;
		}
		try {
			String text = new String(Files.readAllBytes(file.toPath()), charset);
			boolean atEnd = textArea.getCaretPosition() >= textArea.getDocument().getLength();
			textArea.setText(text);
			if (atEnd) {
				textArea.setCaretPosition(textArea.getDocument().getLength());
			}
			loadedModified = modified;
			loadedLength = length;
		} catch (IOException e) {
			textArea.setText(e.toString());
		}
	}

	/**
	 * Starts following the file when the tab is shown.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		reload();
		timer.start();
	}

	/**
	 * Stops following the file when the tab is removed.
	 */
	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}
}
