package com.lf.commons.unit;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import com.lf.commons.config.Config;
import com.lf.commons.swing.collapsible.CollapsiblePanel;

/**
 * Copies the state of a widget to and from a {@link Config}. Keys are
 * <code>prefix + ":" + key + "." + property</code>, e.g. <code>unit:checkBoxBeep.selected</code>.
 * Supported: collapsible panels (expanded), check boxes and toggle buttons (selected), other buttons (action command),
 * combo boxes (selection; editable ones also their history), text components (text), tables
 * (column widths and order), split panes (divider), tabbed panes (selected tab), sliders and spinners (value).
 * A container of another kind is handled through the first supported component inside it.
 * "load"/"restore" read the configuration, "store"/"save" write it.
 */
public final class ConfigBinder {

	private ConfigBinder() {
	}

	/**
	 * Restores the state of a widget from the configuration; nothing happens if it holds none.
	 */
	public static void restore(String prefix, Config config, Object component, String key) {
		if (config == null || component == null) {
			return;
		}
		Object target = resolve(component);
		String base = prefix + ":" + key + ".";
		try {
			if (target instanceof CollapsiblePanel) {
				if (config.contains(base + "expanded")) {
					((CollapsiblePanel) target).setExpanded(config.getBoolean(base + "expanded", true));
				}
			}
			else if (target instanceof JToggleButton) {
				if (config.contains(base + "selected")) {
					((JToggleButton) target).setSelected(config.getBoolean(base + "selected", false));
				}
			}
			else if (target instanceof AbstractButton) {
				String command = config.getString(base + "command");
				if (command != null) {
					((AbstractButton) target).setActionCommand(command);
				}
			}
			else if (target instanceof JComboBox) {
				restoreCombo(config, (JComboBox<?>) target, base);
			}
			else if (target instanceof JTextComponent) {
				String text = config.getString(base + "text");
				if (text != null) {
					((JTextComponent) target).setText(text);
				}
			}
			else if (target instanceof JTable) {
				restoreColumns(config, (JTable) target, base);
			}
			else if (target instanceof JSplitPane) {
				int divider = config.getInt(base + "divider", -1);
				if (divider >= 0) {
					((JSplitPane) target).setDividerLocation(divider);
				}
			}
			else if (target instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) target;
				int index = config.getInt(base + "index", -1);
				if (index >= 0 && index < tabs.getTabCount()) {
					tabs.setSelectedIndex(index);
				}
			}
			else if (target instanceof JSlider) {
				if (config.contains(base + "value")) {
					((JSlider) target).setValue(config.getInt(base + "value", 0));
				}
			}
			else if (target instanceof JSpinner) {
				String value = config.getString(base + "value");
				if (value != null) {
					JSpinner spinner = (JSpinner) target;
					Object current = spinner.getValue();
					if (current instanceof Integer) {
						spinner.setValue(Integer.valueOf(value));
					}
					else if (current instanceof Double) {
						spinner.setValue(Double.valueOf(value));
					}
					else if (current instanceof String) {
						spinner.setValue(value);
					}
				}
			}
		}
		catch (RuntimeException e) {
			// a stored value that does not fit the widget is ignored
		}
	}

	/**
	 * Stores the state of a widget in the configuration.
	 */
	public static void store(String prefix, Config config, Object component, String key) {
		if (config == null || component == null) {
			return;
		}
		Object target = resolve(component);
		String base = prefix + ":" + key + ".";
		if (target instanceof CollapsiblePanel) {
			config.setBoolean(base + "expanded", ((CollapsiblePanel) target).isExpanded());
		}
		else if (target instanceof JToggleButton) {
			config.setBoolean(base + "selected", ((JToggleButton) target).isSelected());
		}
		else if (target instanceof AbstractButton) {
			config.put(base + "command", ((AbstractButton) target).getActionCommand());
		}
		else if (target instanceof JComboBox) {
			storeCombo(config, (JComboBox<?>) target, base);
		}
		else if (target instanceof JTextComponent) {
			config.put(base + "text", ((JTextComponent) target).getText());
		}
		else if (target instanceof JTable) {
			storeColumns(config, (JTable) target, base);
		}
		else if (target instanceof JSplitPane) {
			config.setInt(base + "divider", ((JSplitPane) target).getDividerLocation());
		}
		else if (target instanceof JTabbedPane) {
			config.setInt(base + "index", ((JTabbedPane) target).getSelectedIndex());
		}
		else if (target instanceof JSlider) {
			config.setInt(base + "value", ((JSlider) target).getValue());
		}
		else if (target instanceof JSpinner) {
			config.put(base + "value", String.valueOf(((JSpinner) target).getValue()));
		}
	}

	private static boolean supported(Object c) {
		return c instanceof CollapsiblePanel || c instanceof AbstractButton || c instanceof JComboBox || c instanceof JTextComponent
				|| c instanceof JTable || c instanceof JSplitPane || c instanceof JTabbedPane
				|| c instanceof JSlider || c instanceof JSpinner;
	}

	/** Returns the component itself if supported, else the first supported component inside it. */
	private static Object resolve(Object component) {
		if (supported(component) || !(component instanceof Container)) {
			return component;
		}
		Component found = find((Container) component);
		return found != null ? found : component;
	}

	private static Component find(Container container) {
		// a table inside wins (table panels hold tool bar buttons as well)
		Component table = findTable(container);
		if (table != null) {
			return table;
		}
		for (Component child : container.getComponents()) {
			if (supported(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Component findTable(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JTable) {
				return child;
			}
			if (child instanceof Container) {
				Component found = findTable((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void restoreCombo(Config config, JComboBox combo, String base) {
		String history = config.getString(base + "history");
		if (history != null && combo.isEditable()) {
			ComboBoxModel model = combo.getModel();
			if (model instanceof DefaultComboBoxModel) {
				DefaultComboBoxModel dm = (DefaultComboBoxModel) model;
				for (String item : history.split("\n")) {
					if (!item.isEmpty() && dm.getIndexOf(item) < 0) {
						dm.addElement(item);
					}
				}
			}
		}
		String item = config.getString(base + "item");
		int index = config.getInt(base + "index", -1);
		if (item != null) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (item.equals(String.valueOf(combo.getItemAt(i)))) {
					combo.setSelectedIndex(i);
					return;
				}
			}
			if (combo.isEditable()) {
				combo.setSelectedItem(item);
				return;
			}
		}
		if (index >= 0 && index < combo.getItemCount()) {
			combo.setSelectedIndex(index);
		}
	}

	private static void storeCombo(Config config, JComboBox<?> combo, String base) {
		config.setInt(base + "index", combo.getSelectedIndex());
		Object selected = combo.getSelectedItem();
		config.put(base + "item", selected == null ? null : String.valueOf(selected));
		if (combo.isEditable()) {
			StringBuilder history = new StringBuilder();
			for (int i = 0; i < combo.getItemCount(); i++) {
				Object item = combo.getItemAt(i);
				if (item != null) {
					history.append(item).append('\n');
				}
			}
			config.put(base + "history", history.toString());
		}
	}

	private static void storeColumns(Config config, JTable table, String base) {
		TableColumnModel columns = table.getColumnModel();
		StringBuilder order = new StringBuilder();
		StringBuilder widths = new StringBuilder();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			if (i > 0) {
				order.append(',');
				widths.append(',');
			}
			order.append(column.getModelIndex());
			widths.append(column.getWidth());
		}
		config.put(base + "columns", order.toString());
		config.put(base + "widths", widths.toString());
	}

	private static void restoreColumns(Config config, JTable table, String base) {
		String order = config.getString(base + "columns");
		String widths = config.getString(base + "widths");
		if (order == null || widths == null || order.isEmpty()) {
			return;
		}
		String[] models = order.split(",");
		String[] sizes = widths.split(",");
		TableColumnModel columns = table.getColumnModel();
		if (models.length != columns.getColumnCount() || sizes.length != models.length) {
			return;
		}
		for (int target = 0; target < models.length; target++) {
			int modelIndex = Integer.parseInt(models[target].trim());
			for (int current = target; current < columns.getColumnCount(); current++) {
				if (columns.getColumn(current).getModelIndex() == modelIndex) {
					if (current != target) {
						columns.moveColumn(current, target);
					}
					break;
				}
			}
			TableColumn column = columns.getColumn(target);
			int width = Integer.parseInt(sizes[target].trim());
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
	}

	/** Same as {@link #restore(String, Config, Object, String)}. */
	public static void load(String prefix, Config config, Object component, String key) {
		restore(prefix, config, component, key);
	}

	/** Restores a button's state; same as {@link #restore(String, Config, Object, String)}. */
	public static void loadButton(String prefix, Config config, Object button, String key) {
		restore(prefix, config, button, key);
	}

	/** Restores a history field; same as {@link #restore(String, Config, Object, String)}. */
	public static void loadHistory(String prefix, Config config, Object field, String key) {
		restore(prefix, config, field, key);
	}

	/** Restores a table's columns; same as {@link #restore(String, Config, Object, String)}. */
	public static void loadTable(String prefix, Config config, Object table, String key) {
		restore(prefix, config, table, key);
	}

	/** Restores a button's state; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreButton(String prefix, Config config, Object button, String key) {
		restore(prefix, config, button, key);
	}

	/** Restores a check box; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreCheckBox(String prefix, Config config, Object checkBox, String key) {
		restore(prefix, config, checkBox, key);
	}

	/** Restores a combo box; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreComboBox(String prefix, Config config, Object comboBox, String key) {
		restore(prefix, config, comboBox, key);
	}

	/** Restores a history field; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreHistory(String prefix, Config config, Object field, String key) {
		restore(prefix, config, field, key);
	}

	/** Restores a selection; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreSelection(String prefix, Config config, Object component, String key) {
		restore(prefix, config, component, key);
	}

	/** Restores a table's columns; same as {@link #restore(String, Config, Object, String)}. */
	public static void restoreTable(String prefix, Config config, Object table, String key) {
		restore(prefix, config, table, key);
	}

	/** Same as {@link #store(String, Config, Object, String)}. */
	public static void save(String prefix, Config config, Object component, String key) {
		store(prefix, config, component, key);
	}

	/** Stores a selection; same as {@link #store(String, Config, Object, String)}. */
	public static void saveSelection(String prefix, Config config, Object component, String key) {
		store(prefix, config, component, key);
	}

	/** Stores a button's state; same as {@link #store(String, Config, Object, String)}. */
	public static void storeButton(String prefix, Config config, Object button, String key) {
		store(prefix, config, button, key);
	}

	/** Stores a check box; same as {@link #store(String, Config, Object, String)}. */
	public static void storeCheckBox(String prefix, Config config, Object checkBox, String key) {
		store(prefix, config, checkBox, key);
	}

	/** Stores a combo box; same as {@link #store(String, Config, Object, String)}. */
	public static void storeComboBox(String prefix, Config config, Object comboBox, String key) {
		store(prefix, config, comboBox, key);
	}

	/** Stores a history field; same as {@link #store(String, Config, Object, String)}. */
	public static void storeHistory(String prefix, Config config, Object field, String key) {
		store(prefix, config, field, key);
	}

	/** Stores a selection; same as {@link #store(String, Config, Object, String)}. */
	public static void storeSelection(String prefix, Config config, Object component, String key) {
		store(prefix, config, component, key);
	}

	/** Stores a table's columns; same as {@link #store(String, Config, Object, String)}. */
	public static void storeTable(String prefix, Config config, Object table, String key) {
		store(prefix, config, table, key);
	}
}
