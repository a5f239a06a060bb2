package com.lf.commons.views.search;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** The search options of a search view (see {@link SearchPanel}) under the names
 * MeasurementTab uses.
 */
public class SearchOptions extends SearchPanel {
    private static final long serialVersionUID = 1L;

    /** Same as {@link #addOption(String, boolean, String)}. */
    public JCheckBox addSearchField(String text, boolean selected, String column) {
        return addOption(text, selected, column);
    }

    /** Same as {@link #getContent()}. */
    public JPanel getPanel() {
        return getContent();
    }
}
