package com.lf.commons.db;

import com.lf.commons.swing.combo.DeviceSelection;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Binds the fields of an editor form to the columns of an (updatable) result set. A field belongs
 * to column COL when its component name ends with <tt>_COL</tt> (e.g. <tt>textField_BANAME</tt>,
 * <tt>comboBox_BAOGID</tt>, also with the suffix <tt>_I18N</tt>; for a panel so named, e.g. <tt>historyField_BASIZE</tt>, its first text
 * field or combo box). Text components show the text of the column; combo boxes select the
 * item whose key ({@link DeviceSelection#getKey()}) or text equals the column value (editable combo
 * boxes take any text); check boxes are checked for Y. Storing writes the field values back with the
 * column's type (an empty field stores NULL where the column allows it).
 * <p>
 * The binder remembers the field values last loaded or stored, so that {@link #isModified()} tells
 * if the user changed a field since.
 */
public class DataBinder {

	private final String name;
	private final Map<String, Component> fields = new LinkedHashMap<>();
	private final Map<String, Integer> types = new HashMap<>();
	private final Map<String, Boolean> nullable = new HashMap<>();
	private final Map<String, String> saved = new HashMap<>();
	private DatabaseRef ref;

	/**
	 * creates a binder
	 *
	 * @param name the name of the form (for messages)
	 */
	public DataBinder(String name) {
		this.name = name;
	}

	/** returns the name of the form */
	public String getName() {
		return name;
	}

	/**
	 * binds the named fields inside the containers to the columns of the result set
	 *
	 * @param ref the database
	 * @param rs the result set of the edited record
	 * @param containers the containers holding the fields
	 */
	public void bind(DatabaseRef ref, ResultSet rs, Container[] containers) throws SQLException {
		this.ref = ref;
		readHeader(rs);
		fields.clear();
		if (containers != null) {
			for (Container c : containers) {
				collect(c);
			}
		}
	}

	/**
	 * reads the column types of the result set
	 *
	 * @return true
	 */
	public boolean readHeader(ResultSet rs) throws SQLException {
		final ResultSetMetaData md = rs.getMetaData();
		types.clear();
		nullable.clear();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			final String col = md.getColumnLabel(i).toUpperCase(Locale.ROOT);
			types.put(col, Integer.valueOf(md.getColumnType(i)));
			nullable.put(col, Boolean.valueOf(md.isNullable(i) != ResultSetMetaData.columnNoNulls));
		}
		return true;
	}

	private void collect(Container c) {
		if (c == null) {
			return;
		}
		final String n = c.getName() == null ? null : c.getName().replaceFirst("_I18N$", "");
		if (n != null && !(c instanceof JLabel)) {
			final int u = n.lastIndexOf('_');
			if (u >= 0 && u < n.length() - 1) {
				final String col = n.substring(u + 1).toUpperCase(Locale.ROOT);
				if (types.containsKey(col) && !fields.containsKey(col)) {
					final Component field = fieldOf(c);
					if (field != null) {
						fields.put(col, field);
						return;
					}
				}
			}
		}
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				collect((Container) child);
			}
		}
	}

	/**
	 * returns the editable field of a component: the component itself if it is a text component,
	 * combo box or button, else its first such descendant (e.g. the combo box of a history field); null if none
	 */
	private static Component fieldOf(Component c) {
		if (c instanceof JTextComponent || c instanceof JComboBox || c instanceof AbstractButton) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				final Component f = fieldOf(child);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** returns the bound column names */
	public String[] getColumns() {
		return fields.keySet().toArray(new String[0]);
	}

	/** returns the database */
	public DatabaseRef getDatabase() {
		return ref;
	}

	// ------------------------------------------------------------------ load

	/**
	 * fills the bound fields from the current row
	 *
	 * @return true if all fields were filled
	 */
	public boolean loadValues(ResultSet rs) throws SQLException {
		for (Map.Entry<String, Component> e : fields.entrySet()) {
			final Object v = DbUtil.readValue(rs, rs.findColumn(e.getKey()));
			setField(e.getValue(), v == null || v instanceof byte[] ? null : v.toString().trim());
		}
		remember();
		return true;
	}

	/**
	 * takes the current field values as unmodified (after the form set up further fields)
	 *
	 * @return true
	 */
	public boolean finishLoading(ResultSet rs) {
		remember();
		return true;
	}

	/** forgets the modifications: the current field values count as unmodified */
	public void resetModified() {
		remember();
	}

	/** returns if a field was changed since it was loaded or stored */
	public boolean isModified() {
		for (Map.Entry<String, Component> e : fields.entrySet()) {
			final String now = getField(e.getValue());
			final String was = saved.get(e.getKey());
			if (now == null ? was != null && !was.isEmpty() : !now.equals(was == null ? "" : was)) {
				return true;
			}
		}
		return false;
	}

	private void remember() {
		saved.clear();
		for (Map.Entry<String, Component> e : fields.entrySet()) {
			saved.put(e.getKey(), getField(e.getValue()));
		}
	}

	// ------------------------------------------------------------------ store

	/**
	 * writes the bound field values into the current (or insert) row; the caller inserts or updates the row
	 *
	 * @return true if all values were written
	 * @throws SQLException if a value does not fit its column (e.g. text in a number column)
	 */
	public boolean storeValues(ResultSet rs) throws SQLException {
		for (Map.Entry<String, Component> e : fields.entrySet()) {
			final String col = e.getKey();
			final String text = getField(e.getValue());
			final int type = types.getOrDefault(col, Integer.valueOf(Types.VARCHAR)).intValue();
			if (text == null || text.trim().isEmpty() && !isText(type)) {
				rs.updateNull(col);
				continue;
			}
			if (text.isEmpty() && nullable.getOrDefault(col, Boolean.TRUE).booleanValue()) {
				rs.updateNull(col);
				continue;
			}
			try {
				switch (type) {
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
					rs.updateInt(col, Integer.parseInt(text.trim()));
					break;
				case Types.BIGINT:
					rs.updateLong(col, Long.parseLong(text.trim()));
					break;
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.REAL:
					rs.updateDouble(col, Double.parseDouble(text.trim().replace(',', '.')));
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					rs.updateBigDecimal(col, new BigDecimal(text.trim().replace(',', '.')));
					break;
				case Types.DATE:
					rs.updateDate(col, java.sql.Date.valueOf(text.trim()));
					break;
				case Types.TIMESTAMP:
					rs.updateTimestamp(col, java.sql.Timestamp.valueOf(text.trim()));
					break;
				default:
					rs.updateString(col, text);
				}
			} catch (IllegalArgumentException ex) {
				throw new SQLException(name + ": invalid value for " + col + ": " + text, ex);
			}
		}
		return true;
	}

	/** marks the stored values as unmodified */
	public void endStore() {
		remember();
	}

	private static boolean isText(int type) {
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB
				|| type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.NCLOB;
	}

	// ------------------------------------------------------------------ fields

	private static void setField(Component c, String value) {
		if (c instanceof JTextComponent) {
			((JTextComponent) c).setText(value == null ? "" : value);
		} else if (c instanceof JComboBox) {
			final JComboBox<?> box = (JComboBox<?>) c;
			if (box.isEditable()) {
				// the text may have been set apart from the selection (a form cleared): show the selection again
				box.getEditor().setItem(box.getSelectedItem());
			}
			if (value == null) {
				if (box.isEditable()) {
					box.setSelectedItem("");
				} else if (box.getItemCount() > 0) {
					box.setSelectedIndex(0);
				}
				return;
			}
			for (int i = 0; i < box.getItemCount(); i++) {
				final Object item = box.getItemAt(i);
				if (item instanceof DeviceSelection) {
					final DeviceSelection s = (DeviceSelection) item;
					if (value.equals(s.getKey()) || value.equals(s.getText())) {
						box.setSelectedIndex(i);
						return;
					}
				} else if (item != null && value.equals(item.toString())) {
					box.setSelectedIndex(i);
					return;
				}
			}
			if (box.isEditable()) {
				box.setSelectedItem(value);
			}
		} else if (c instanceof AbstractButton) {
			((AbstractButton) c).setSelected("Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value));
		}
	}

	private static String getField(Component c) {
		if (c instanceof JTextComponent) {
			return ((JTextComponent) c).getText();
		}
		if (c instanceof JComboBox) {
			final JComboBox<?> box = (JComboBox<?>) c;
			Object item = box.getSelectedItem();
			if (box.isEditable() && box.getEditor() != null && box.getEditor().getEditorComponent() instanceof JTextComponent) {
				final String typed = ((JTextComponent) box.getEditor().getEditorComponent()).getText();
				if (item == null || !typed.equals(item instanceof DeviceSelection ? ((DeviceSelection) item).getText() : String.valueOf(item))) {
					item = typed;
				}
			}
			if (item instanceof DeviceSelection) {
				return ((DeviceSelection) item).getKey();
			}
			return item == null ? null : item.toString();
		}
		if (c instanceof AbstractButton) {
			return ((AbstractButton) c).isSelected() ? "Y" : "N";
		}
		return null;
	}

	// ------------------------------------------------------------------ other spellings

	/** same as {@link #loadValues(ResultSet)} */
	public boolean readRecord(ResultSet rs) throws SQLException {
		return loadValues(rs);
	}

	/** same as {@link #loadValues(ResultSet)} */
	public boolean readRow(ResultSet rs) throws SQLException {
		return loadValues(rs);
	}

	/** same as {@link #finishLoading(ResultSet)} */
	public boolean finishRead(ResultSet rs) {
		return finishLoading(rs);
	}

	/** same as {@link #finishLoading(ResultSet)} */
	public boolean finishReading(ResultSet rs) {
		return finishLoading(rs);
	}

	/** same as {@link #resetModified()} */
	public void endRead() {
		resetModified();
	}

	/** same as {@link #resetModified()} */
	public void resetState() {
		resetModified();
	}

	/** same as {@link #storeValues(ResultSet)} */
	public boolean writeRecord(ResultSet rs) throws SQLException {
		return storeValues(rs);
	}

	/** same as {@link #storeValues(ResultSet)} */
	public boolean writeRow(ResultSet rs) throws SQLException {
		return storeValues(rs);
	}

	/** same as {@link #endStore()} */
	public void endWrite() {
		endStore();
	}

	/** same as {@link #endStore()} */
	public void finishWriting() {
		endStore();
	}
}
