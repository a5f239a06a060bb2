package com.lf.commons.swing;

import java.util.Vector;

/** Locks the components of a form that contain a search text as the current matches; hands on to {@link SearchHighlighter}.
 */
public final class VectorHelper {

    private VectorHelper() {
    }

    /** Keeps the components whose text contains the search text and highlights them.
     * @param components the components; afterwards only the matches
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void lock(Vector components, String text) {
        SearchHighlighter.highlight(components, text);
    }

    /** Restores the components highlighted before.
     * @param components the components
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void unlock(Vector components, String text) {
        SearchHighlighter.unhighlight(components, text);
    }
}
