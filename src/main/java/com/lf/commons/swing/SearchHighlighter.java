package com.lf.commons.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/** Finds text in a form: keeps the components whose text contains the search text and highlights
 * them; {@link #unhighlight(Vector, String)} restores them.
 */
public final class SearchHighlighter {

    /** The client property holding the background before highlighting. */
    private static final String KEY = "SearchHighlighter.background";
    /** The highlight background. */
    private static final Color MARK = new Color(255, 255, 120);

    private SearchHighlighter() {
    }

    /** Returns the text a component shows.
     * @param c the component
     * @return the text or null
     */
    private static String textOf(Component c) {
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        } else if (c instanceof JComboBox) {
            Object item = ((JComboBox<?>) c).getSelectedItem();
            return item == null ? null : String.valueOf(item);
        } else if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        } else if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        return null;
    }

    /** Removes the components that do not contain the text (ignoring case) and highlights the others.
     * @param components the components; afterwards only the matches
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void highlight(Vector components, String text) {
        if (components == null) {
            return;
        }
        String query = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (Iterator it = components.iterator(); it.hasNext();) {
            Object o = it.next();
            String value = o instanceof Component ? textOf((Component) o) : null;
            if (query.isEmpty() || value == null || !value.toLowerCase(Locale.ROOT).contains(query)) {
                it.remove();
                continue;
            }
            JComponent c = o instanceof JComponent ? (JComponent) o : null;
            if (c != null && c.getClientProperty(KEY) == null) {
                c.putClientProperty(KEY, new Object[] {c.getBackground(), Boolean.valueOf(c.isOpaque())});
                c.setBackground(MARK);
                c.setOpaque(true);
                c.repaint();
            }
        }
    }

    /** Restores the highlighted components.
     * @param components the components
     * @param text the search text (not used)
     */
    @SuppressWarnings("rawtypes")
    public static void unhighlight(Vector components, String text) {
        if (components == null) {
            return;
        }
        for (Object o : components) {
            if (o instanceof JComponent) {
                JComponent c = (JComponent) o;
                Object saved = c.getClientProperty(KEY);
                if (saved instanceof Object[]) {
                    c.setBackground((Color) ((Object[]) saved)[0]);
                    c.setOpaque(((Boolean) ((Object[]) saved)[1]).booleanValue());
                    c.putClientProperty(KEY, null);
                    c.repaint();
                }
            }
        }
    }

    /** Same as {@link #highlight(Vector, String)}.
     * @param components the components
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void mark(Vector components, String text) {
        highlight(components, text);
    }

    /** Same as {@link #unhighlight(Vector, String)}.
     * @param components the components
     * @param text the search text
     */
    @SuppressWarnings("rawtypes")
    public static void unmark(Vector components, String text) {
        unhighlight(components, text);
    }
}
