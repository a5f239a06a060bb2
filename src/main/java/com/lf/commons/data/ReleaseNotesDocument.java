package com.lf.commons.data;

import com.lf.commons.gui.ReleaseNotes;

/**
 * The release notes document of an application (read from its release_notes.xml).<br><br>
 */
public class ReleaseNotesDocument extends ReleaseNotes {

	/**
	 * Creates an empty document; fill it with {@link #read(java.io.InputStream)}.<br><br>
	 */
	public ReleaseNotesDocument() {
		super();
	}
}
