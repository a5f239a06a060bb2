package com.lf.commons.swing.combo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.JComboBox;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.history.HistoryField;

/** Fills combo boxes with {@link DeviceSelection} items (value and text): from a
 * query (first column the value, second the text), or with row states, yes/no,
 * currencies, warranty periods, countries; and finds items by value.
 * <p>
 * ComboLoader, ComboFiller, ComboBoxUtil, ComboItems, ComboModels and
 * DeviceSelections are the same utility under other names (subclasses).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ComboUtil {
    /** The row states and their names (mask 1, 2, 4). */
    protected static final String[][] ROW_STATES = { { "A", "Active" }, { "I", "Inactive" }, { "D", "Trash" } };

    /** The warranty periods and their names. */
    protected static final String[][] WARRANTY_PERIODS = { { "6M", "6 months" }, { "1Y", "1 year" }, { "2Y", "2 years" },
            { "3Y", "3 years" }, { "4Y", "4 years" }, { "5Y", "5 years" }, { "LT", "Lifetime" } };

    protected ComboUtil() {
    }

    // ------------------------------------------------------------------ from a query

    /** Fills a combo box from a query: the first column is the value, the second (if any) the text.
     * @param combo the combo box (items are added)
     * @param ref the database
     * @param conn the connection to use
     * @param sql the query
     * @param selected the value to select, or null
     * @param addEmpty whether to add an empty item first
     * @param keyAsText whether to show the value instead of the text
     * @param release whether to give the connection back to the database afterwards
     */
    public static void fill(JComboBox combo, DatabaseRef ref, Connection conn, String sql, String selected, boolean addEmpty,
            boolean keyAsText, boolean release) {
        List<DeviceSelection> items = new ArrayList<>();
        try {
            items = query(ref, conn, sql, keyAsText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (release && ref != null) ref.releaseConnection(conn, ref.getConnectionKey());
        }
        if (addEmpty) combo.addItem(new DeviceSelection("", ""));
        for (DeviceSelection item : items) {
            item.setDatabase(ref);
            combo.addItem(item);
        }
        if (selected != null) {
            DeviceSelection item = findItem(combo, selected);
            if (item != null) combo.setSelectedItem(item);
        }
    }

    /** Same as {@link #fill(JComboBox, DatabaseRef, Connection, String, String, boolean, boolean, boolean)}. */
    public static void fillFromQuery(JComboBox combo, DatabaseRef ref, Connection conn, String sql, String selected,
            boolean addEmpty, boolean keyAsText, boolean release) {
        fill(combo, ref, conn, sql, selected, addEmpty, keyAsText, release);
    }

    /** Same as {@link #fill(JComboBox, DatabaseRef, Connection, String, String, boolean, boolean, boolean)}. */
    public static void loadModel(JComboBox combo, DatabaseRef ref, Connection conn, String sql, String selected,
            boolean addEmpty, boolean keyAsText, boolean release) {
        fill(combo, ref, conn, sql, selected, addEmpty, keyAsText, release);
    }

    /** Fills a combo box from a query, with a connection taken from the database and given back.
     * @param combo the combo box
     * @param ref the database
     * @param manager the database manager (unused: the connection comes from the database)
     * @param sql the query
     * @param selected the value to select, or null
     * @param addEmpty whether to add an empty item first
     * @param keyAsText whether to show the value instead of the text
     * @param unused not used
     */
    public static void fillFromQuery(JComboBox combo, DatabaseRef ref, AbstractDatabaseManager manager, String sql,
            String selected, boolean addEmpty, boolean keyAsText, boolean unused) {
        Connection conn;
        try {
            conn = ref.getConnection(ref.getConnectionKey());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        fill(combo, ref, conn, sql, selected, addEmpty, keyAsText, true);
    }

    /** Sets the history (choices) of a history field from a query (the first column).
     * @param field the field
     * @param ref the database
     * @param manager the database manager (unused: the connection comes from the database)
     * @param sql the query
     * @param addEmpty whether an empty choice comes first
     * @param keyAsText not used
     * @param unused not used
     */
    public static void fillHistory(HistoryField field, DatabaseRef ref, AbstractDatabaseManager manager, String sql,
            boolean addEmpty, boolean keyAsText, boolean unused) {
        List<String> values = new ArrayList<>();
        if (addEmpty) values.add("");
        Connection conn = null;
        try {
            conn = ref.getConnection(ref.getConnectionKey());
            for (DeviceSelection item : query(ref, conn, sql, true)) {
                String v = item.getKey();
                if (v != null && !values.contains(v)) values.add(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) ref.releaseConnection(conn, ref.getConnectionKey());
        }
        field.setHistory(values.toArray(new String[values.size()]));
    }

    /** Runs a query and returns its rows as items. */
    protected static List<DeviceSelection> query(DatabaseRef ref, Connection conn, String sql, boolean keyAsText) throws Exception {
        List<DeviceSelection> items = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String value = rs.getString(1);
                String text = columns > 1 && !keyAsText ? rs.getString(2) : value;
                items.add(new ComboItem(value == null ? "" : value.trim(), text == null ? "" : text.trim()));
            }
        }
        return items;
    }

    // ------------------------------------------------------------------ fixed lists

    /** Fills a combo box with row states: A active (mask 1), I inactive (2), D trash (4).
     * @param combo the combo box
     * @param selected the state to select, or null
     * @param mask which states
     */
    public static void fillRowStates(JComboBox combo, String selected, int mask) {
        for (int i = 0; i < ROW_STATES.length; i++) {
            if ((mask & (1 << i)) != 0) combo.addItem(new ComboItem(ROW_STATES[i][0], ROW_STATES[i][1]));
        }
        select(combo, selected);
    }

    /** Same as {@link #fillRowStates(JComboBox, String, int)}. */
    public static void fillRowStateCombo(JComboBox combo, String selected, int mask) {
        fillRowStates(combo, selected, mask);
    }

    /** Fills a combo box with yes (Y) and no (N).
     * @param combo the combo box
     * @param selected the value to select, or null
     * @param addEmpty whether to add an empty item first
     */
    public static void fillYesNo(JComboBox combo, String selected, boolean addEmpty) {
        if (addEmpty) combo.addItem(new DeviceSelection("", ""));
        combo.addItem(new DeviceSelection("Y", "Yes"));
        combo.addItem(new DeviceSelection("N", "No"));
        select(combo, selected);
    }

    /** Same as {@link #fillYesNo(JComboBox, String, boolean)}. */
    public static void fillBoolean(JComboBox combo, String selected, boolean addEmpty) {
        fillYesNo(combo, selected, addEmpty);
    }

    /** Fills a combo box with warranty periods (6M, 1Y ... 5Y, LT lifetime).
     * @param combo the combo box
     * @param selected the value to select, or null
     * @param addEmpty whether to add an empty item first
     */
    public static void fillWarrantyPeriods(JComboBox combo, String selected, boolean addEmpty) {
        if (addEmpty) combo.addItem(new DeviceSelection("", ""));
        for (String[] period : WARRANTY_PERIODS) combo.addItem(new DeviceSelection(period[0], period[1]));
        select(combo, selected);
    }

    /** Fills a combo box with the currencies (ISO 4217 codes), sorted by code.
     * @param combo the combo box
     * @param selected the code to select, or null
     * @param addEmpty whether to add an empty item first
     */
    public static void fillCurrencies(JComboBox combo, String selected, boolean addEmpty) {
        if (addEmpty) combo.addItem(new DeviceSelection("", ""));
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Currency c : Currency.getAvailableCurrencies()) sorted.put(c.getCurrencyCode(), c.getDisplayName());
        for (java.util.Map.Entry<String, String> e : sorted.entrySet()) {
            combo.addItem(new DeviceSelection(e.getKey(), e.getKey() + " - " + e.getValue()));
        }
        select(combo, selected);
    }

    /** Fills a combo box with the countries (ISO 3166 alpha-2 codes), sorted by code.
     * @param combo the combo box
     * @param selected the code to select, or null
     * @param addEmpty whether to add an empty item first
     */
    public static void fillCountries(JComboBox combo, String selected, boolean addEmpty) {
        if (addEmpty) combo.addItem(new DeviceSelection("", ""));
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String code : Locale.getISOCountries()) sorted.put(code, new Locale("", code).getDisplayCountry());
        for (java.util.Map.Entry<String, String> e : sorted.entrySet()) {
            combo.addItem(new DeviceSelection(e.getKey(), e.getKey() + " - " + e.getValue()));
        }
        select(combo, selected);
    }

    /** Same as {@link #fillCountries(JComboBox, String, boolean)}. */
    public static void fillCountryCodes(JComboBox combo, String selected, boolean addEmpty) {
        fillCountries(combo, selected, addEmpty);
    }

    // ------------------------------------------------------------------ finding

    /** Selects the item with the given value (if any). */
    protected static void select(JComboBox combo, String selected) {
        if (selected == null) return;
        DeviceSelection item = findItem(combo, selected);
        if (item != null) combo.setSelectedItem(item);
    }

    /** Returns the item whose value (as text) equals the given key, or null.
     * @param combo the combo box
     * @param key the value
     * @return the item
     */
    public static DeviceSelection findItem(JComboBox combo, Object key) {
        int index = indexOf(combo, key);
        return index < 0 ? null : (DeviceSelection) combo.getItemAt(index);
    }

    /** Returns the index of the item whose value (as text) equals the given key, or -1. */
    public static int indexOf(JComboBox combo, Object key) {
        if (combo == null || key == null) return -1;
        String k = String.valueOf(key).trim();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof DeviceSelection) {
                String v = ((DeviceSelection) item).getKey();
                if (v != null && v.trim().equals(k)) return i;
            }
        }
        return -1;
    }

    /** Returns the index of the item with the given value object (equal, or equal as text), or -1. */
    public static int indexOfValue(JComboBox combo, Object value) {
        if (combo == null) return -1;
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof DeviceSelection && java.util.Objects.equals(((DeviceSelection) item).getValue(), value)) return i;
        }
        return indexOf(combo, value);
    }

    /** Returns the item with the given value, else the item with the given text, or null. */
    public static DeviceSelection find(JComboBox combo, Object key) {
        DeviceSelection item = findItem(combo, key);
        if (item != null || key == null) return item;
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object o = combo.getItemAt(i);
            if (o instanceof DeviceSelection && String.valueOf(key).equals(((DeviceSelection) o).getText())) return (DeviceSelection) o;
        }
        return null;
    }

    /** Same as {@link #findItem(JComboBox, Object)}. */
    public static DeviceSelection findByKey(JComboBox combo, Object key) {
        return findItem(combo, key);
    }
}
