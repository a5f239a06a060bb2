package com.lf.commons.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Renders a row state (A active, I inactive, D in the trash) as an icon with its name as tooltip.
 */
public class StateRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    /** A warning icon (e.g. for references to inactive rows). */
    public static final URL WARNING_ICON_URL = StateRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");

    /** Creates the renderer. */
    public StateRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Returns the name of a row state: Active, Inactive, Trash (else the state itself). */
    public static String getLabel(String state) {
        if ("A".equals(state)) return "Active";
        if ("I".equals(state)) return "Inactive";
        if ("D".equals(state)) return "Trash";
        return state == null ? "" : state;
    }

    /** Returns the icon of a row state (a green, grey or red dot), or null. */
    protected static Icon getStateIcon(String state) {
        Color color = "A".equals(state) ? new Color(40, 160, 40) : "I".equals(state) ? Color.GRAY : "D".equals(state) ? new Color(200, 40, 40) : null;
        return color == null ? null : new DotIcon(color);
    }

    /** A filled circle. */
    protected static class DotIcon implements Icon {
        private final Color color;

        DotIcon(Color color) {
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.fillOval(x + 3, y + 3, 10, 10);
            g2.setColor(color.darker());
            g2.drawOval(x + 3, y + 3, 10, 10);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String state = value == null ? null : String.valueOf(value);
        Icon icon = getStateIcon(state);
        setIcon(icon);
        setText(icon == null ? getLabel(state) : null);
        setToolTipText(getLabel(state));
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        return getLabel(value == null ? null : String.valueOf(value));
    }
}
