package com.lf.commons.swing.combo;

import java.util.Objects;

import com.lf.commons.db.DatabaseRef;

/** A combo box / list item: a value (the key) with the text shown for it.
 * Optionally remembers the database the item was read from.
 */
public class DeviceSelection {
    /** The value (key) of the item: a code, an id or a record. */
    protected Object value;

    /** The text shown in the combo box. */
    protected String text;

    /** The database the item comes from, or null. */
    protected DatabaseRef database;

    /** Creates an item.
     * @param value the value (key) of the item
     * @param text the text shown
     */
    public DeviceSelection(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    /** Returns the value of the item as text (null stays null). */
    public String getKey() {
        return value == null ? null : String.valueOf(value);
    }

    /** Returns the value object of the item. */
    public Object getValue() {
        return value;
    }

    /** Returns the text shown for the item. */
    public String getText() {
        return text;
    }

    /** Same as {@link #getText()}. */
    public String getName() {
        return text;
    }

    /** Returns the value object (pair view). */
    public Object getFirst() {
        return value;
    }

    /** Returns the second part of the pair: the database the item was read from, or the text if none was set. */
    public Object getSecond() {
        return database != null ? database : text;
    }

    /** Sets the database the item was read from. */
    public void setDatabase(DatabaseRef database) {
        this.database = database;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceSelection)) return false;
        DeviceSelection other = (DeviceSelection) obj;
        return Objects.equals(value, other.value) && Objects.equals(text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, text);
    }

    /** The text shown in the combo box. */
    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
