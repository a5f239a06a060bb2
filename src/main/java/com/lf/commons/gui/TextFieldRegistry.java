package com.lf.commons.gui;

import java.util.Vector;

import com.lf.commons.swing.SearchHighlighter;

/** Registers the text fields of a form that contain a search text; hands on to {@link SearchHighlighter}.
 */
public final class TextFieldRegistry {

    private TextFieldRegistry() {
    }

    /** Keeps the components whose text contains the search text and highlights them.
     * @param components the components; afterwards only the matches
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void register(Vector components, String text) {
        SearchHighlighter.highlight(components, text);
    }

    /** Restores the components highlighted before.
     * @param components the components
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void unregister(Vector components, String text) {
        SearchHighlighter.unhighlight(components, text);
    }
}
