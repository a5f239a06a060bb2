package com.lf.commons.table;

/** Describes one column of a {@link TablePanel}: the header text, the
 * result set column it shows and whether it is visible.
 */
public class ColumnDefinition {
    /** The header text. */
    protected String title;

    /** The (result set) column name. */
    protected String name;

    /** Whether the column is shown. */
    protected boolean visible;

    /** Creates a column definition.
     * @param title the header text
     * @param name the result set column name
     * @param visible whether the column is shown
     */
    public ColumnDefinition(String title, String name, boolean visible) {
        this.title = title;
        this.name = name;
        this.visible = visible;
    }

    /** Returns the header text. */
    public String getTitle() {
        return title;
    }

    /** Returns the result set column name. */
    public String getName() {
        return name;
    }

    /** Returns whether the column is shown. */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return name;
    }
}
