package com.lf.commons.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A named piece of data, e.g. one part of a support report (a message, a log
 * file, a status page, a screenshot). This base class holds its content in memory;
 * subclasses read it from elsewhere.
 */
public class DataSource {

	private final String name;
	private final String title;
	private final Date date;
	private final byte[] content;

	/**
	 * Creates a data source without content of its own.
	 *
	 * @param name the name, used e.g. as entry name in a report archive
	 * @param title the text shown to the user (null: the name)
	 * @param date the date of the data (null: now)
	 */
	public DataSource(String name, String title, Date date) {
		this(name, title, date, (byte[]) null);
	}

	/**
	 * Creates a data source holding a text (UTF-8).
	 *
	 * @param name the name
	 * @param title the text shown to the user (null: the name)
	 * @param date the date of the data (null: now)
	 * @param text the content
	 */
	public DataSource(String name, String title, Date date, String text) {
		this(name, title, date, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Creates a data source holding bytes.
	 *
	 * @param name the name
	 * @param title the text shown to the user (null: the name)
	 * @param date the date of the data (null: now)
	 * @param content the content (null: empty)
	 */
	public DataSource(String name, String title, Date date, byte[] content) {
		this.name = name;
		this.title = title != null ? title : name;
		this.date = date != null ? date : new Date();
		this.content = content != null ? content : new byte[0];
	}

	/**
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the text shown to the user.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the date of the data.
	 *
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Returns the content.
	 *
	 * @return the bytes
	 * @throws IOException if the content cannot be read
	 */
	public byte[] getData() throws IOException {
		return content.clone();
	}

	/**
	 * Returns the content as text.
	 *
	 * @return the text (UTF-8 unless a subclass knows better)
	 * @throws IOException if the content cannot be read
	 */
	public String getText() throws IOException {
		return new String(getData(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the title.
	 *
	 * @return the title
	 */
	@Override
	public String toString() {
		return title;
	}
}
