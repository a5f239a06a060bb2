package com.lf.commons.swing;

import com.lf.commons.swing.search.SearchField;

/** Asks for a search text when a list's search field is empty; the same as {@link FindDialog}.
 */
public class SearchDialog {

    /** Asks for the search text of the field and starts the search.
     * @param field the list's search field
     */
    public SearchDialog(SearchField field) {
        FindDialog.ask(field, field.getTextField(), field.getButton());
    }
}
