package com.lf.commons.gui.form;

import java.util.Collection;
import java.util.Map;

import com.lf.commons.swing.editor.EditorFormatter;
import com.lf.commons.util.ValueMap;

/** Builds the printable state of a record form; hands on to {@link EditorFormatter}.
 */
public final class FormValues {

    private FormValues() {
    }

    /** See {@link EditorFormatter#format(ValueMap, Map, Collection)}.
     * @param tabs the tab titles with their panels
     * @param formatters formatters by field, or null
     * @param excluded labels to leave out, or null
     * @return the tab titles with their label-to-text maps
     */
    @SuppressWarnings("rawtypes")
    public static ValueMap collect(ValueMap tabs, Map formatters, Collection excluded) {
        return EditorFormatter.format(tabs, formatters, excluded);
    }
}
