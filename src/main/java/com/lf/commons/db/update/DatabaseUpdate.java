package com.lf.commons.db.update;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A schema update script of one database product, read from XML:
 * <pre>
 * &lt;update product="Apache Derby"&gt;
 *   &lt;step version="1" description="..." [condition="fqcn of an UpdateCondition"]&gt;
 *     &lt;statement&gt;create table %BATTMANSYS%.X (...)&lt;/statement&gt; ...
 *   &lt;/step&gt; ...
 * &lt;/update&gt;
 * </pre>
 * Steps carry ascending integer versions; each statement is one SQL statement without
 * a trailing semicolon. <tt>%SCHEMA%</tt> placeholders of logical schema names are expanded by
 * {@link DatabaseUpdater}.
 */
public class DatabaseUpdate {

	/**
	 * One versioned step of the script.
	 */
	public static class Step implements ConditionTarget {

		private final int version;
		private final String description;
		private final String condition;
		private final List<String> statements;

		Step(int version, String description, String condition, List<String> statements) {
			this.version = version;
			this.description = description;
			this.condition = condition;
			this.statements = Collections.unmodifiableList(statements);
		}

		@Override
		public int getVersion() {
			return version;
		}

		@Override
		public String getDescription() {
			return description;
		}

		/**
		 * returns the class name of the {@link UpdateCondition}, null if the step always runs
		 */
		public String getCondition() {
			return condition;
		}

		/**
		 * returns the SQL statements of the step, in order
		 */
		public List<String> getStatements() {
			return statements;
		}

		@Override
		public String toString() {
			return "Step " + version + (description.isEmpty() ? "" : " (" + description + ")");
		}
	}

	private final List<Step> steps = new ArrayList<>();

	/**
	 * creates an empty update script; fill it with {@link #read(InputStream)}
	 */
	public DatabaseUpdate() {
		super();
	}

	/**
	 * reads the script from XML, replacing the steps read before
	 *
	 * @param in the XML stream (not closed)
	 * @throws IOException if the stream cannot be read or is not a valid script
	 */
	public void read(InputStream in) throws IOException {
		final Document doc;
		try {
			final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setIgnoringComments(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Invalid update script: " + e.getMessage(), e);
		}
		final Element root = doc.getDocumentElement();
		if (!"update".equals(root.getTagName())) {
			throw new IOException("Invalid update script: root element must be <update>");
		}
		final List<Step> read = new ArrayList<>();
		int last = 0;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"step".equals(((Element) n).getTagName())) {
				continue;
			}
			final Element e = (Element) n;
			final int version;
			try {
				version = Integer.parseInt(e.getAttribute("version").trim());
			} catch (NumberFormatException ex) {
				throw new IOException("Invalid step version '" + e.getAttribute("version") + "'");
			}
			if (version <= last) {
				throw new IOException("Step versions must ascend: " + version + " after " + last);
			}
			last = version;
			final String cond = e.getAttribute("condition").trim();
			final List<String> sql = new ArrayList<>();
			final NodeList list = e.getElementsByTagName("statement");
			for (int i = 0; i < list.getLength(); i++) {
				final String text = list.item(i).getTextContent().trim();
				if (!text.isEmpty()) {
					sql.add(text);
				}
			}
			read.add(new Step(version, e.getAttribute("description").trim(), cond.isEmpty() ? null : cond, sql));
		}
		steps.clear();
		steps.addAll(read);
	}

	/**
	 * returns the version of the last step, "0" if the script is empty
	 */
	public String getFinalVersion() {
		return String.valueOf(steps.isEmpty() ? 0 : steps.get(steps.size() - 1).getVersion());
	}

	/**
	 * returns the steps above the given version, in ascending order
	 */
	public List<Step> getStepsAfter(int version) {
		final List<Step> result = new ArrayList<>();
		for (Step s : steps) {
			if (s.getVersion() > version) {
				result.add(s);
			}
		}
		return result;
	}
}
