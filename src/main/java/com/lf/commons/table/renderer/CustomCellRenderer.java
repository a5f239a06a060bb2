package com.lf.commons.table.renderer;

import java.awt.Component;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTable;

/** A renderer whose cells are set up by a customizer (it sets the text, icon, tooltip of this
 * renderer for the cell) and printed through a print text function.
 */
public class CustomCellRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    /** The cell being rendered, given to the customizer. */
    public static class Cell {
        /** The table. */
        public final JTable table;
        /** The value. */
        public final Object value;
        /** The row and column (view indexes). */
        public final int row, column;
        /** Whether the cell is selected. */
        public final boolean selected;

        Cell(JTable table, Object value, int row, int column, boolean selected) {
            this.table = table;
            this.value = value;
            this.row = row;
            this.column = column;
            this.selected = selected;
        }
    }

    protected Predicate<Cell> customizer;
    protected Function<Object, String> printTextProvider;

    /** Creates the renderer. */
    public CustomCellRenderer() {
    }

    /** Sets the customizer: it sets up this renderer for a cell; if it returns false the value is shown as text. */
    public void setCellCustomizer(Predicate<Cell> customizer) {
        this.customizer = customizer;
    }

    /** Sets the function giving the printed text of a value. */
    public void setPrintTextProvider(Function<Object, String> provider) {
        this.printTextProvider = provider;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(null);
        setToolTipText(null);
        if (customizer != null && !customizer.test(new Cell(table, value, row, column, isSelected))) {
            setText(value == null ? "" : String.valueOf(value));
        }
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        return printTextProvider != null ? printTextProvider.apply(value) : super.getPrintText(value, row, column, component);
    }
}
