package com.lf.commons.swing.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JPanel;

/** A panel showing an image scaled to fit (keeping its aspect ratio) at its top left corner; child
 * components can be placed over the image relative to {@link #getImageSize()}.
 */
public class ImagePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The image or null. */
    private Image image;

    /** Creates an empty panel. */
    public ImagePanel() {
        setOpaque(false);
    }

    /** Sets the image.
     * @param image the image or null
     */
    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    /** Returns the size of the image as drawn (scaled into the area inside the insets).
     * @return the size (0 x 0 without image)
     */
    public Dimension getImageSize() {
        if (image == null) {
            return new Dimension(0, 0);
        }
        int iw = image.getWidth(this);
        int ih = image.getHeight(this);
        Insets in = getInsets();
        int aw = getWidth() - in.left - in.right;
        int ah = getHeight() - in.top - in.bottom;
        if (iw <= 0 || ih <= 0 || aw <= 0 || ah <= 0) {
            return new Dimension(Math.max(iw, 0), Math.max(ih, 0));
        }
        double f = Math.min((double) aw / iw, (double) ah / ih);
        return new Dimension((int) Math.round(iw * f), (int) Math.round(ih * f));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Dimension d = getImageSize();
            Insets in = getInsets();
            g.drawImage(image, in.left, in.top, d.width, d.height, this);
        }
    }
}
