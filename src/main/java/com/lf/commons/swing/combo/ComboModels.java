package com.lf.commons.swing.combo;

import javax.swing.JComboBox;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.history.HistoryField;

/** The combo box utility {@link ComboUtil} under the names LocationEditor uses.
 */
@SuppressWarnings("rawtypes")
public class ComboModels extends ComboUtil {
    private ComboModels() {
    }

    /** Same as {@link ComboUtil#fillHistory(HistoryField, DatabaseRef, AbstractDatabaseManager, String, boolean, boolean, boolean)}. */
    public static void fillFromQuery(HistoryField field, DatabaseRef ref, AbstractDatabaseManager manager, String sql,
            boolean addEmpty, boolean keyAsText, boolean unused) {
        fillHistory(field, ref, manager, sql, addEmpty, keyAsText, unused);
    }

    /** Same as {@link ComboUtil#fillCountries(JComboBox, String, boolean)}. */
    public static void initCountryCombo(JComboBox combo, String selected, boolean addEmpty) {
        fillCountries(combo, selected, addEmpty);
    }

    /** Same as {@link ComboUtil#fillRowStates(JComboBox, String, int)}. */
    public static void initRowStateCombo(JComboBox combo, String selected, int mask) {
        fillRowStates(combo, selected, mask);
    }
}
