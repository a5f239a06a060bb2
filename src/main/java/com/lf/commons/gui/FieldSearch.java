package com.lf.commons.gui;

import java.util.Vector;

import com.lf.commons.swing.SearchHighlighter;

/** Starts and ends a search for a text in the fields of a form; hands on to {@link SearchHighlighter}.
 */
public final class FieldSearch {

    private FieldSearch() {
    }

    /** Keeps the components whose text contains the search text and highlights them.
     * @param components the components; afterwards only the matches
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void begin(Vector components, String text) {
        SearchHighlighter.highlight(components, text);
    }

    /** Restores the components highlighted before.
     * @param components the components
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void end(Vector components, String text) {
        SearchHighlighter.unhighlight(components, text);
    }
}
