package com.lf.commons.gui.form;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import com.lf.commons.print.FieldRenderer;
import com.lf.commons.util.ValueMap;

/**
 * Collects the labelled fields of forms into printable texts.
 */
public final class FormPrinter {

	private FormPrinter() {
	}

	/**
	 * Creates the print map of forms: for each entry (title, form component) of the map, the result holds
	 * the title and a map from each field's label to the field's printed text. A label belongs to the
	 * field set with {@link JLabel#setLabelFor(Component)}.
	 *
	 * @param forms the titles and the form components
	 * @param renderers renderers by field, for fields whose text is not printed as shown; may be null
	 * @param defaultRenderer a renderer for all other fields, may be null
	 * @return the titles with their label-to-text maps
	 */
	public static ValueMap<String, ValueMap<String, String>> createPrintMap(ValueMap<?, ?> forms, Map<?, ?> renderers,
			FieldRenderer defaultRenderer) {
		ValueMap<String, ValueMap<String, String>> result = new ValueMap<>();
		for (Map.Entry<?, ?> form : forms.entrySet()) {
			ValueMap<String, String> fields = new ValueMap<>();
			if (form.getValue() instanceof Container) {
				collect((Container) form.getValue(), renderers, defaultRenderer, fields);
			}
			result.put(String.valueOf(form.getKey()), fields);
		}
		return result;
	}

	private static void collect(Container container, Map<?, ?> renderers, FieldRenderer defaultRenderer,
			ValueMap<String, String> fields) {
		for (Component child : container.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getLabelFor() != null) {
				JLabel label = (JLabel) child;
				Component field = label.getLabelFor();
				String name = label.getText() == null ? "" : label.getText().replaceAll("<[^>]*>", "").trim();
				if (name.endsWith(":")) {
					name = name.substring(0, name.length() - 1);
				}
				fields.put(name, textOf(field, renderers, defaultRenderer));
			}
			else if (child instanceof Container) {
				collect((Container) child, renderers, defaultRenderer, fields);
			}
		}
	}

	private static String textOf(Component field, Map<?, ?> renderers, FieldRenderer defaultRenderer) {
		Object value = valueOf(field);
		Object renderer = renderers != null ? renderers.get(field) : null;
		if (!(renderer instanceof FieldRenderer)) {
			renderer = defaultRenderer;
		}
		if (renderer != null) {
			return ((FieldRenderer) renderer).render(value, SwingConstants.CENTER, SwingConstants.LEADING, field);
		}
		return value == null ? "" : String.valueOf(value);
	}

	private static Object valueOf(Component field) {
		if (field instanceof JTextComponent) {
			return ((JTextComponent) field).getText();
		}
		if (field instanceof JComboBox) {
			return ((JComboBox<?>) field).getSelectedItem();
		}
		if (field instanceof AbstractButton) {
			return ((AbstractButton) field).isSelected();
		}
		if (field instanceof JLabel) {
			return ((JLabel) field).getText();
		}
		return null;
	}
}
