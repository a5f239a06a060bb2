package com.lf.commons.gui;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Release notes: releases (version, date) with their entries (category, text), read from XML:
 * <pre>
 * &lt;releasenotes&gt;
 *   &lt;release version="2.0.0" date="2024-10-09"&gt;
 *     &lt;entry category="New"&gt;text&lt;/entry&gt;
 *   &lt;/release&gt;
 * &lt;/releasenotes&gt;
 * </pre>
 * Releases are kept newest first.<br><br>
 */
public class ReleaseNotes {

	/** One entry of a release */
	public static class Entry {

		/** The category, e.g. "New", "Fixed" */
		public final String category;

		/** The text */
		public final String text;

		Entry(String category, String text) {
			this.category = category;
			this.text = text;
		}
	}

	/** One release */
	public static class Release {

		/** The version */
		public final String version;

		/** The release date */
		public final Date date;

		/** The entries */
		public final List<Entry> entries = new ArrayList<>();

		Release(String version, Date date) {
			this.version = version;
			this.date = date;
		}
	}

	private final List<Release> releases = new ArrayList<>();

	/**
	 * Creates empty release notes.<br><br>
	 */
	public ReleaseNotes() {
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	}

	/**
	 * Reads releases from XML and adds them.<br><br>
	 *
	 * @param in the XML data (not closed)
	 * @throws IOException if the data cannot be read or parsed
	 */
	public void read(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(in);
			NodeList list = doc.getDocumentElement().getElementsByTagName("release");
			for (int i = 0; i < list.getLength(); i++) {
				Element r = (Element) list.item(i);
				Date date;
				try {
					date = dateFormat().parse(r.getAttribute("date"));
				}
				catch (ParseException ex) {
					date = new Date(0L);
				}
				Release release = new Release(r.getAttribute("version"), date);
				NodeList entries = r.getElementsByTagName("entry");
				for (int j = 0; j < entries.getLength(); j++) {
					Element e = (Element) entries.item(j);
					release.entries.add(new Entry(e.getAttribute("category"), e.getTextContent().trim()));
				}
				releases.add(release);
			}
			releases.sort((a, b) -> b.date.compareTo(a.date));
		}
		catch (IOException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new IOException("Release notes cannot be parsed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Merges the entries of other release notes (e.g. of a library) into these: each entry of a
	 * release dated in the given period goes to the oldest release of these notes dated on or after
	 * it (the newest release if there is none), under the given category.<br><br>
	 *
	 * @param other the notes to merge
	 * @param from the first release date taken, null for no limit
	 * @param until the last release date taken, null for no limit
	 * @param name the name of the other notes (prefixes each text in brackets)
	 * @param category the category given to the merged entries
	 * @param excluded categories of the other notes that are left out
	 */
	public void merge(ReleaseNotes other, Date from, Date until, String name, String category, String[] excluded) {
		if (other == null || releases.isEmpty()) {
			return;
		}
		List<String> skip = Arrays.asList((excluded == null) ? new String[0] : excluded);
		for (Release r : other.releases) {
			if ((from != null && r.date.before(from)) || (until != null && r.date.after(until))) {
				continue;
			}
			Release target = releases.get(0);
			for (Release own : releases) {
				if (!own.date.before(r.date)) {
					target = own;
				}
			}
			for (Entry e : r.entries) {
				if (!skip.contains(e.category)) {
					String text = (name == null || name.isEmpty()) ? e.text : "[" + name + " " + r.version + "] " + e.text;
					target.entries.add(new Entry(category, text));
				}
			}
		}
	}

	/** @return the releases, newest first */
	public List<Release> getReleases() {
		return releases;
	}
}
