package com.lf.commons.table.renderer;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JTable;

/** Renders a date given as a date or as text in a stored format, in a display format.
 */
public class DateRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    protected final DateFormat storeFormat, displayFormat;

    /** Creates the renderer.
     * @param storeFormat the format of dates given as text
     * @param displayFormat the format shown
     */
    public DateRenderer(DateFormat storeFormat, DateFormat displayFormat) {
        this.storeFormat = storeFormat;
        this.displayFormat = displayFormat;
    }

    /** Returns the displayed text of a value. */
    protected String format(Object value) {
        if (value == null) return "";
        try {
            Date date = value instanceof Date ? (Date) value : storeFormat.parse(String.valueOf(value));
            return displayFormat.format(date);
        } catch (ParseException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, format(value), isSelected, hasFocus, row, column);
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        return format(value);
    }
}
