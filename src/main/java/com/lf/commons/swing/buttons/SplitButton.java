package com.lf.commons.swing.buttons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** A button with a menu of variants: the small arrow part opens the menu; choosing an entry makes its
 * action command the button's command and presses the button. A click on the main part repeats the
 * chosen variant.
 */
public class SplitButton extends JButton {

    private static final long serialVersionUID = 1L;

    /** The width of the arrow part. */
    private static final int ARROW = 12;

    /** The menu or null. */
    private JPopupMenu menu;

    /** Creates the button.
     * @param icon the icon or null
     * @param tooltip the tool tip or null
     * @param menu the menu of variants or null
     */
    public SplitButton(Icon icon, String tooltip, JPopupMenu menu) {
        super(icon);
        setToolTipText(tooltip);
        setMenu(menu);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SplitButton.this.menu != null && isEnabled() && e.getX() >= getWidth() - ARROW) {
                    e.consume();
                    getModel().setArmed(false);
                    getModel().setPressed(false);
                    SplitButton.this.menu.show(SplitButton.this, 0, getHeight());
                }
            }
        });
    }

    /** Sets the menu of variants.
     * @param menu the menu or null
     */
    public void setMenu(JPopupMenu menu) {
        this.menu = menu;
        if (menu == null) {
            return;
        }
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) c;
                item.addActionListener(e -> {
                    setActionCommand(item.getActionCommand());
                    doClick();
                });
            }
        }
        setMargin(new java.awt.Insets(getMargin().top, getMargin().left, getMargin().bottom, getMargin().right + ARROW));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (menu != null) {
            int x = getWidth() - ARROW + 2;
            int y = getHeight() / 2 - 1;
            Polygon arrow = new Polygon(new int[] {x, x + 7, x + 3}, new int[] {y, y, y + 4}, 3);
            g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
            g.fillPolygon(arrow);
        }
    }
}
