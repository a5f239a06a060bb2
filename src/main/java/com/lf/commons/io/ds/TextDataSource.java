package com.lf.commons.io.ds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.io.DataSource;

/**
 * A text data source: a given text, or a text file read with its encoding.
 */
public class TextDataSource extends DataSource {

	private final String text;
	private final File file;
	private final String encoding;
	private final Locale locale;
	private final TranslationBundle bundle;
	private final int kind;

	/**
	 * Creates a text data source.
	 *
	 * @param name the name
	 * @param title the text shown to the user, e.g. the file path
	 * @param date the date of the text
	 * @param text the text (null: read the file)
	 * @param file the file (used when text is null)
	 * @param encoding the encoding of the file (null: UTF-8)
	 * @param locale the locale of the text
	 * @param bundle the translations the text was made with
	 * @param kind the kind of data, as the user interface distinguishes it (e.g. 1 = log file)
	 */
	public TextDataSource(String name, String title, Date date, String text, File file, String encoding,
			Locale locale, TranslationBundle bundle, int kind) {
		super(name, title, date);
		this.text = text;
		this.file = file;
		this.encoding = encoding;
		this.locale = locale;
		this.bundle = bundle;
		this.kind = kind;
	}

	private Charset charset() {
		try {
			return encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	/**
	 * Returns the text: the given one, else the file contents decoded with the encoding.
	 *
	 * @return the text
	 * @throws IOException on read errors
	 */
	@Override
	public String getText() throws IOException {
		if (text != null) {
			return text;
		}
		if (file == null) {
			return "";
		}
		return new String(Files.readAllBytes(file.toPath()), charset());
	}

	/**
	 * Returns the text as bytes in the encoding.
	 *
	 * @return the bytes
	 * @throws IOException on read errors
	 */
	@Override
	public byte[] getData() throws IOException {
		if (text == null && file != null) {
			return Files.readAllBytes(file.toPath());
		}
		return getText().getBytes(charset());
	}

	/**
	 * Returns the file, if any.
	 *
	 * @return the file or null
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns the encoding.
	 *
	 * @return the encoding name or null
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Returns the locale of the text.
	 *
	 * @return the locale or null
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Returns the translations the text was made with.
	 *
	 * @return the bundle or null
	 */
	public TranslationBundle getBundle() {
		return bundle;
	}

	/**
	 * Returns the kind of data.
	 *
	 * @return the kind given at creation
	 */
	public int getKind() {
		return kind;
	}
}
