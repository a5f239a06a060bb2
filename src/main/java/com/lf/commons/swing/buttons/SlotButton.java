package com.lf.commons.swing.buttons;

import java.awt.Color;

import javax.swing.JButton;

import com.lf.commons.laf.button.SlotButtonUI;

/** A flat button drawn by {@link SlotButtonUI} (the slot and socket buttons over the device pictures);
 * its colors are changed through {@code ((SlotButtonUI) getUI()).setColors(...)}.
 */
public class SlotButton extends JButton {

    private static final long serialVersionUID = 1L;

    /** The button's UI (kept across look and feel changes). */
    private SlotButtonUI slotUI;

    /** Creates a slot button with the look and feel colors. */
    public SlotButton() {
        super();
    }

    /** Creates a slot button with colors.
     * @param background the background
     * @param foreground the text color
     * @param shadow the shadow color
     * @param highlight the highlight color
     * @param disabledBackground the background when disabled
     * @param disabledForeground the text color when disabled
     * @param focus the focus color
     * @param border the border color
     */
    public SlotButton(Color background, Color foreground, Color shadow, Color highlight, Color disabledBackground,
            Color disabledForeground, Color focus, Color border) {
        super();
        slotUI.setColors(this, background, foreground, shadow, highlight, disabledBackground, disabledForeground,
                focus, border);
    }

    @Override
    public void updateUI() {
        if (slotUI == null) {
            slotUI = new SlotButtonUI();
        }
        setUI(slotUI);
    }
}
