package com.lf.commons.ui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import com.lf.commons.table.renderer.BaseCellRenderer;

/** Renders cells for which a predicate holds with other colours.
 */
public class HighlightRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    protected final CellPredicate predicate;
    protected final Color background, foreground;

    /** Creates the renderer.
     * @param predicate which cells are highlighted
     * @param background the background of highlighted cells
     * @param foreground the foreground of highlighted cells
     */
    public HighlightRenderer(CellPredicate predicate, Color background, Color foreground) {
        this.predicate = predicate;
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        boolean highlight = false;
        try {
            highlight = predicate != null && predicate.test(table, row, column);
        } catch (RuntimeException e) {
            highlight = false;
        }
        if (!isSelected) {
            setBackground(highlight ? background : table.getBackground());
            setForeground(highlight ? foreground : table.getForeground());
        }
        return this;
    }
}
