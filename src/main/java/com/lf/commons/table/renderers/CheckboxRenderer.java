package com.lf.commons.table.renderers;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.lf.commons.table.PrintTextProvider;

/** Renders a yes/no value (Y, true, 1 / anything else) as a check box.
 */
public class CheckboxRenderer extends JCheckBox implements TableCellRenderer, PrintTextProvider {
    private static final long serialVersionUID = 1L;

    protected final String checkedTip, checkedPrint, uncheckedTip, uncheckedPrint;

    /** Creates the renderer.
     * @param checkedTip the tooltip of a yes (or null)
     * @param checkedPrint the printed text of a yes (null: "Yes")
     * @param uncheckedTip the tooltip of a no (or null)
     * @param uncheckedPrint the printed text of a no (null: "No")
     */
    public CheckboxRenderer(String checkedTip, String checkedPrint, String uncheckedTip, String uncheckedPrint) {
        this.checkedTip = checkedTip;
        this.checkedPrint = checkedPrint;
        this.uncheckedTip = uncheckedTip;
        this.uncheckedPrint = uncheckedPrint;
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        setOpaque(true);
    }

    /** Returns whether a value means yes. */
    protected static boolean isChecked(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        String s = value == null ? "" : String.valueOf(value).trim();
        return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equals("1");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        boolean checked = isChecked(value);
        setSelected(checked);
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setToolTipText(checked ? checkedTip : uncheckedTip);
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        if (isChecked(value)) return checkedPrint != null ? checkedPrint : "Yes";
        return uncheckedPrint != null ? uncheckedPrint : "No";
    }
}
