package com.lf.commons.table;

import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** Helpers for table panels: the print menu, rows as maps, reloading tables.
 */
public final class TableUtil {
    private TableUtil() {
    }

    /** Creates the drop down menu of a print action: portrait ("printPortrait") and landscape ("printLandscape").
     * @param table the table panel printed
     * @return the menu
     */
    public static JPopupMenu createPrintMenu(TablePanel table) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem portrait = new JMenuItem("Portrait");
        portrait.setActionCommand("printPortrait");
        menu.add(portrait);
        JMenuItem landscape = new JMenuItem("Landscape");
        landscape.setActionCommand("printLandscape");
        menu.add(landscape);
        return menu;
    }

    /** Same as {@link #createPrintMenu(TablePanel)}. */
    public static JPopupMenu createPrintOptions(TablePanel table) {
        return createPrintMenu(table);
    }

    /** Maps the values of a row by column name (null values are left out).
     * @param row the row values, one per column definition
     * @param columns the column definitions
     * @return the map
     */
    public static Hashtable<String, Object> toMap(Object[] row, ColumnDefinition[] columns) {
        Hashtable<String, Object> map = new Hashtable<>();
        for (int i = 0; i < columns.length && i < row.length; i++) {
            if (row[i] != null) map.put(columns[i].getName(), row[i]);
        }
        return map;
    }

    /** Same as {@link #toMap(Object[], ColumnDefinition[])}. */
    public static Hashtable<String, Object> toRowMap(Object[] row, ColumnDefinition[] columns) {
        return toMap(row, columns);
    }

    /** Reloads the tables (in the background).
     * @param states the tables
     */
    public static void refresh(TableState[] states) {
        if (states == null) return;
        for (TableState state : states) {
            if (state != null && state.getTablePanel() != null) state.getTablePanel().reload();
        }
    }
}
