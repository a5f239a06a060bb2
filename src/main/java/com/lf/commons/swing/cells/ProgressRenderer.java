package com.lf.commons.swing.cells;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import com.lf.commons.table.PrintTextProvider;

/** Renders a percentage (0..100) as a progress bar; the tooltip is a template
 * in which %value% stands for the percentage.
 */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer, PrintTextProvider {
    private static final long serialVersionUID = 1L;

    protected String toolTipTemplate;

    /** Creates the renderer. */
    public ProgressRenderer() {
        super(0, 100);
        setStringPainted(true);
        setBorderPainted(false);
    }

    /** Sets the tooltip template (%value% stands for the percentage). */
    public void setToolTipTemplate(String template) {
        this.toolTipTemplate = template;
    }

    /** Same as {@link #setToolTipTemplate(String)}. */
    public void setToolTipPattern(String template) {
        setToolTipTemplate(template);
    }

    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
        setBorderPainted(border != null);
    }

    /** Returns the percentage of a value, or -1 if it is none. */
    protected static int percent(Object value) {
        if (value == null) return -1;
        try {
            double d = value instanceof Number ? ((Number) value).doubleValue()
                    : Double.parseDouble(String.valueOf(value).replace("%", "").replace(',', '.').trim());
            return (int) Math.round(Math.max(0, Math.min(100, d)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        int p = percent(value);
        setValue(Math.max(p, 0));
        setString(p < 0 ? "" : p + " %");
        setToolTipText(p < 0 || toolTipTemplate == null ? null : toolTipTemplate.replace("%value%", String.valueOf(p)));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        int p = percent(value);
        return p < 0 ? "" : p + " %";
    }
}
