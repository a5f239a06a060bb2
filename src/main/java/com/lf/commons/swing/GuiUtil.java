package com.lf.commons.swing;

import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

/** GUI helpers of the list tabs; they hand on to {@link ImageUtil}.
 */
public final class GuiUtil {

    private GuiUtil() {
    }

    /** See {@link ImageUtil#scaleIcon(Icon, int)}.
     * @param icon the icon
     * @param size the size
     * @return the scaled icon
     */
    public static ImageIcon scaleIcon(Icon icon, int size) {
        return ImageUtil.scaleIcon(icon, size);
    }

    /** See {@link ImageUtil#toBufferedImage(Icon)}.
     * @param icon the icon
     * @return the image
     */
    public static BufferedImage toBufferedImage(Icon icon) {
        return ImageUtil.toBufferedImage(icon);
    }

    /** See {@link ImageUtil#setHint(JTextField, String)}.
     * @param field the field
     * @param hint the hint
     */
    public static void setHint(JTextField field, String hint) {
        ImageUtil.setHint(field, hint);
    }

    /** See {@link ImageUtil#isHint(String)}.
     * @param text the text
     * @return true for a hint text
     */
    public static boolean isHintText(String text) {
        return ImageUtil.isHint(text);
    }

    /** Aligns the labels of an option panel and lays it out again.
     * @param panel the panel
     */
    public static void layoutPanel(Container panel) {
        ImageUtil.alignOptions(panel);
        if (panel != null) {
            panel.validate();
            panel.repaint();
        }
    }
}
