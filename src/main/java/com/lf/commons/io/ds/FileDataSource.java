package com.lf.commons.io.ds;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import com.lf.commons.io.DataSource;

/**
 * A data source reading a file.
 */
public class FileDataSource extends DataSource {

	private final File file;
	private final int kind;

	/**
	 * Creates a data source for a file.
	 *
	 * @param name the name (null: the file name)
	 * @param file the file
	 * @param kind the kind of data, as the user interface distinguishes it (e.g. 1 = user file)
	 */
	public FileDataSource(String name, File file, int kind) {
		super(name != null ? name : file.getName(), file.getAbsolutePath(), new Date(file.lastModified()));
		this.file = file;
		this.kind = kind;
	}

	/**
	 * Returns the file.
	 *
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns the kind of data.
	 *
	 * @return the kind given at creation
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Reads the file.
	 *
	 * @return the file contents
	 * @throws IOException on read errors
	 */
	@Override
	public byte[] getData() throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
