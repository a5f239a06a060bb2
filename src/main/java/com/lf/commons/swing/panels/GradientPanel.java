package com.lf.commons.swing.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/** A panel whose background is a vertical gradient from a start to an end color.
 */
public class GradientPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The top color. */
    private Color startColor = Color.WHITE;
    /** The bottom color. */
    private Color endColor = Color.WHITE;

    /** Creates the panel. */
    public GradientPanel() {
        setOpaque(true);
    }

    /** Sets the top color.
     * @param color the color
     */
    public void setStartColor(Color color) {
        startColor = color;
        repaint();
    }

    /** Sets the bottom color.
     * @param color the color
     */
    public void setEndColor(Color color) {
        endColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, startColor, 0, getHeight(), endColor));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
