package com.lf.commons.units.search;

import javax.swing.JPanel;

import com.lf.commons.views.search.SearchOptions;

/** The search options of a search view under the names LocationSessionTab uses.
 */
public class SearchUnit extends SearchOptions {
    private static final long serialVersionUID = 1L;

    /** Same as {@link #getContent()}. */
    public JPanel getOptionPanel() {
        return getContent();
    }
}
