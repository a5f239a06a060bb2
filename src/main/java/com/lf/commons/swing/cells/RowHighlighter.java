package com.lf.commons.swing.cells;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

import com.lf.commons.gui.table.StrikeChecker;
import com.lf.commons.table.renderer.BaseCellRenderer;

/** Renders a cell as text or as a link ({@link LinkCell}); cells for which the
 * condition holds (e.g. the row refers to an inactive record) are shown greyed and struck through.
 */
public class RowHighlighter extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    protected static final Color LINK = new Color(0, 70, 200), VISITED = new Color(110, 40, 160);

    protected StrikeChecker condition;
    protected boolean strike;

    /** Creates the renderer (no condition). */
    public RowHighlighter() {
    }

    /** Sets the condition of highlighted cells. */
    public void setCondition(StrikeChecker condition) {
        this.condition = condition;
    }

    /** Same as {@link #setCondition(StrikeChecker)}. */
    public void setHighlightCheck(StrikeChecker condition) {
        setCondition(condition);
    }

    /** Same as {@link #setCondition(StrikeChecker)}. */
    public void setHighlightCondition(StrikeChecker condition) {
        setCondition(condition);
    }

    /** Same as {@link #setCondition(StrikeChecker)}. */
    public void setHighlighter(StrikeChecker condition) {
        setCondition(condition);
    }

    /** Same as {@link #setCondition(StrikeChecker)}. */
    public void setInactiveCheck(StrikeChecker condition) {
        setCondition(condition);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        strike = false;
        try {
            strike = condition != null && condition.displayStrike(table, row, column);
        } catch (RuntimeException e) {
            strike = false;
        }
        setToolTipText(null);
        if (value instanceof LinkCell && ((LinkCell) value).isLink()) {
            LinkCell link = (LinkCell) value;
            if (!isSelected) setForeground(link.isVisited() ? VISITED : LINK);
            setToolTipText(link.getUrl());
        } else if (!isSelected) {
            setForeground(table.getForeground());
        }
        if (strike && !isSelected) setForeground(Color.GRAY);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (strike && getText() != null && !getText().isEmpty()) {
            int width = Math.min(getWidth() - 4, g.getFontMetrics().stringWidth(getText()));
            int x = getHorizontalAlignment() == RIGHT ? getWidth() - 2 - width : 2;
            int y = getHeight() / 2;
            g.setColor(getForeground());
            g.drawLine(x, y, x + width, y);
        }
    }
}
