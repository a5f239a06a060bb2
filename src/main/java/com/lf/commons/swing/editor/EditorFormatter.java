package com.lf.commons.swing.editor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import com.lf.commons.gui.form.FormPrinter;
import com.lf.commons.print.FieldRenderer;
import com.lf.commons.table.ValueFormatter;
import com.lf.commons.util.ValueMap;

/** Builds the printable state of a record form (see {@link FormPrinter#createPrintMap}): for each tab
 * title the fields' labels and texts, with special formatters for some fields and some labels left out.
 */
public final class EditorFormatter {

    private EditorFormatter() {
    }

    /** Builds the printable state of a form.
     * @param tabs the tab titles with their panels
     * @param formatters formatters by field ({@link FieldRenderer} or {@link ValueFormatter}), or null
     * @param excluded labels (or their fields) to leave out, or null
     * @return the tab titles with their label-to-text maps
     */
    @SuppressWarnings("rawtypes")
    public static ValueMap format(ValueMap tabs, Map formatters, Collection excluded) {
        Map<Object, FieldRenderer> renderers = new HashMap<>();
        if (formatters != null) {
            for (Object o : formatters.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                Object f = e.getValue();
                if (f instanceof FieldRenderer) {
                    renderers.put(e.getKey(), (FieldRenderer) f);
                } else if (f instanceof ValueFormatter) {
                    ValueFormatter vf = (ValueFormatter) f;
                    renderers.put(e.getKey(), (value, v, h, c) -> vf.format(value, -1, -1, c));
                }
            }
        }
        ValueMap<String, ValueMap<String, String>> result = FormPrinter.createPrintMap(tabs, renderers, null);
        if (excluded != null) {
            for (Object o : excluded) {
                String name = labelText(o);
                if (name != null) {
                    for (ValueMap<String, String> fields : result.values()) {
                        fields.remove(name);
                    }
                }
            }
        }
        return result;
    }

    private static String labelText(Object o) {
        if (!(o instanceof JLabel)) {
            return null;
        }
        String text = ((JLabel) o).getText();
        if (text == null) {
            return null;
        }
        text = text.replaceAll("<[^>]*>", "").trim();
        return text.endsWith(":") ? text.substring(0, text.length() - 1) : text;
    }
}
