package com.lf.commons.gui.refresh;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** One filter of a filter view: a title and a {@link FilterField}. It adds its
 * SQL constraint to a WHERE clause ({@link #appendConstraint}) when it is set.
 * A refresher (e.g. refilling the selection from the database) can be attached; it runs when the choices are shown.
 */
public abstract class QueryFilter {
    /** The title shown beside the field. */
    protected final String title;

    /** The input. */
    protected final FilterField field;

    /** Refills the field, or null. */
    protected Runnable refresher;

    /** Creates a filter.
     * @param title the title shown beside the field
     * @param field the input
     */
    protected QueryFilter(String title, FilterField field) {
        this.title = title;
        this.field = field;
        if (field.getComboBox() != null) {
            // the choices are refilled when they are shown
            field.getComboBox().addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    refresh();
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
    }

    /** Returns the title. */
    public String getTitle() {
        return title;
    }

    /** Returns the input field. */
    public FilterField getField() {
        return field;
    }

    /** Returns the component shown in the filter view. */
    public JComponent getComponent() {
        return field;
    }

    /** Sets what refills the field (run by {@link #refresh()}). */
    public void setRefresher(Runnable refresher) {
        this.refresher = refresher;
    }

    /** Refills the field (runs the refresher, if any). */
    public void refresh() {
        if (refresher != null) refresher.run();
    }

    /** Returns whether the filter is set. */
    public boolean isSet() {
        return field.isSet();
    }

    /** Clears the filter. */
    public void clear() {
        field.clear();
    }

    /** Returns the text of the filter value ("" if not set). */
    public String getValueText() {
        return isSet() ? field.getText().trim() : "";
    }

    /** Returns the entered text of a day filter (null if this is no day filter or not set). */
    public String getDayText() {
        return field.kind == FilterField.DAY && isSet() ? field.getText().trim() : null;
    }

    /** Returns the state to store (the value as text). */
    public String getState() {
        return field.kind == FilterField.SELECTION ? String.valueOf(field.getValue()) : field.getText();
    }

    /** Restores a stored state. */
    public void setState(String state) {
        if (state == null) return;
        if (field.kind == FilterField.SELECTION) field.selectValue(state);
        else field.setText(state);
    }

    /** Appends the constraint of the filter (nothing if it is not set): the first one as "(...)",
     * the next ones as " operator (...)".
     * @param buffer the WHERE clause being built
     * @param operator "and" or "or"
     * @param quote whether the value is a text (quoted) rather than a number
     * @param columns the columns compared (any of them matching)
     */
    public void appendConstraint(StringBuilder buffer, String operator, boolean quote, String[] columns) {
        if (!isSet() || columns == null || columns.length == 0) return;
        StringBuilder c = new StringBuilder();
        for (String column : columns) {
            if (c.length() > 0) c.append(" or ");
            c.append(getCondition(column, quote));
        }
        if (buffer.length() > 0) buffer.append(' ').append(operator == null ? "and" : operator).append(' ');
        buffer.append('(').append(c).append(')');
    }

    /** Returns the condition on one column.
     * @param column the column
     * @param quote whether the value is a text
     * @return the SQL condition
     */
    protected String getCondition(String column, boolean quote) {
        if (field.kind == FilterField.DAY) {
            Date[] days = field.getDays();
            return column + " >= " + timestamp(days[0]) + " and " + column + " < " + timestamp(days[1]);
        }
        String value = String.valueOf(field.getValue()).trim();
        if (field.kind == FilterField.TEXT_SELECTION) {
            return "upper(" + column + ") like '%" + escape(value.toUpperCase()) + "%'";
        }
        return column + " = " + literal(value, quote);
    }

    /** Returns an SQL literal: quoted text, or the number (quoted if it is no number). */
    protected static String literal(String value, boolean quote) {
        if (!quote && value.matches("-?[0-9]+(\\.[0-9]+)?")) return value;
        return "'" + escape(value) + "'";
    }

    /** Doubles the single quotes of a text. */
    protected static String escape(String value) {
        return value.replace("'", "''");
    }

    /** Returns a JDBC timestamp literal. */
    protected static String timestamp(Date day) {
        return "{ts '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Timestamp(day.getTime())) + "'}";
    }
}
