package com.lf.commons.gui.status;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Base of the status tabs that show a table of name/value rows. The rows are collected anew
 * each time the tab is shown and by its Refresh button; Copy puts them on the clipboard.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "COLUMN_NAME", text = "Name"),
	@TranslationEntry(key = "COLUMN_VALUE", text = "Value"),
	@TranslationEntry(key = "REFRESH", text = "Refresh"),
	@TranslationEntry(key = "COPY", text = "Copy")
})
abstract class PropertiesTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultTableModel model;

	/**
	 * @param title the title of the tab
	 * @param columns the column names (null for name and value)
	 */
	PropertiesTab(String title, String[] columns) {
		super(new BorderLayout(4, 4));
		setName(title);
		model = new DefaultTableModel((columns != null) ? columns : new String[] {text("COLUMN_NAME"), text("COLUMN_VALUE")}, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JButton refresh = new JButton(text("REFRESH"));
		refresh.addActionListener(e -> refresh());
		JButton copy = new JButton(text("COPY"));
		copy.addActionListener(e -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(toText()), null));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(copy);
		buttons.add(refresh);
		add(buttons, BorderLayout.SOUTH);
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				refresh();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	static String text(String key) {
		return CoreConfig.getLocalizedText(PropertiesTab.class, key);
	}

	/** @return the rows shown, each an array of column values */
	abstract Object[][] collect();

	/**
	 * Collects the rows anew and shows them.<br><br>
	 */
	void refresh() {
		Object[][] rows;
		try {
			rows = collect();
		}
		catch (RuntimeException ex) {
			rows = new Object[][] {{"Error", String.valueOf(ex)}};
		}
		model.setRowCount(0);
		for (Object[] row : rows) {
			model.addRow(row);
		}
	}

	/** @return the rows as text, one line per row, values separated by tabs */
	String toText() {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getColumnCount(); c++) {
				sb.append((c > 0) ? "\t" : "").append(model.getValueAt(r, c));
			}
			sb.append(System.lineSeparator());
		}
		return sb.toString();
	}

	/**
	 * Rows of the system properties whose names start with one of the prefixes, sorted by name.<br><br>
	 *
	 * @param prefixes the name prefixes
	 * @return the rows
	 */
	static Object[][] systemProperties(String... prefixes) {
		java.util.TreeMap<String, String> map = new java.util.TreeMap<>();
		for (String name : System.getProperties().stringPropertyNames()) {
			for (String prefix : prefixes) {
				if (name.startsWith(prefix)) {
					map.put(name, System.getProperty(name));
				}
			}
		}
		Object[][] rows = new Object[map.size()][];
		int i = 0;
		for (java.util.Map.Entry<String, String> e : map.entrySet()) {
			rows[i++] = new Object[] {e.getKey(), e.getValue()};
		}
		return rows;
	}
}
