package com.lf.commons.swing.tab;

import java.util.Map;

import com.lf.commons.gui.form.FormPrinter;
import com.lf.commons.print.FieldRenderer;
import com.lf.commons.util.ValueMap;

/**
 * Builds the printable state of form tabs.
 */
public final class PanelFactory {

	private PanelFactory() {
	}

	/**
	 * Returns the state of forms: for each (title, form component) the map from each field's label to its
	 * text; see {@link FormPrinter#createPrintMap(ValueMap, Map, FieldRenderer)}.
	 */
	public static ValueMap<String, ValueMap<String, String>> createState(ValueMap<?, ?> forms, Map<?, ?> renderers,
			FieldRenderer defaultRenderer) {
		return FormPrinter.createPrintMap(forms, renderers, defaultRenderer);
	}
}
