package com.lf.commons.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import com.lf.commons.io.FileTypeFilter;

/** Swing helpers of the record forms; they hand on to {@link ImageUtil}.
 */
public final class SwingUtil {

    private SwingUtil() {
    }

    /** See {@link ImageUtil#collectComponents(Container, Vector, String)}.
     * @param container the container
     * @param result receives the components
     * @param className the class name or null for all text components
     */
    @SuppressWarnings("rawtypes")
    public static void collectComponents(Container container, Vector result, String className) {
        ImageUtil.collectComponents(container, result, className);
    }

    /** See {@link ImageUtil#setEnabledDeep(Component, boolean)}.
     * @param component the component
     * @param enabled the state
     */
    public static void setEnabledRecursive(Component component, boolean enabled) {
        ImageUtil.setEnabledDeep(component, enabled);
    }

    /** Forbids or allows a minus sign in a number field (a later input filter replaces this rule).
     * @param field the field
     * @param allowed false to reject '-'
     */
    public static void setNegativeAllowed(JTextComponent field, boolean allowed) {
        ImageUtil.setInputFilter(field, allowed ? null : new ImageUtil.RejectFilter("-"));
    }

    /** See {@link ImageUtil#setInputFilter(JTextComponent, DocumentFilter)}.
     * @param field the field
     * @param filter the filter
     */
    public static void installFilter(JTextComponent field, DocumentFilter filter) {
        ImageUtil.setInputFilter(field, filter);
    }

    /** Prepares a field for editing (edit menu, select all on focus).
     * @param field the field
     */
    public static void trackChanges(JTextField field) {
        ImageUtil.decorateField(field);
    }

    /** See {@link ImageUtil#enableOnChange(AbstractButton, JTextComponent[])}.
     * @param button the button
     * @param fields the fields
     */
    public static void bindChangeButton(AbstractButton button, JTextComponent[] fields) {
        ImageUtil.enableOnChange(button, fields);
    }

    /** See {@link ImageUtil#alignLabels(Component[])}.
     * @param components the components
     */
    public static void equalizeWidths(Component[] components) {
        ImageUtil.alignLabels(components);
    }

    /** See {@link ImageUtil#createIcon(byte[])}.
     * @param data the image bytes
     * @return the icon or null
     */
    public static ImageIcon createIcon(byte[] data) {
        return ImageUtil.createIcon(data);
    }

    /** See {@link ImageUtil#scaleImage(Image, Component, int, int)}.
     * @param image the image
     * @param observer the observer
     * @param width the box width
     * @param height the box height
     * @return the scaled image
     */
    public static Image scaleImage(Image image, Component observer, int width, int height) {
        return ImageUtil.scaleImage(image, observer, width, height);
    }

    /** See {@link ImageUtil#getImageFilters()}.
     * @return the image file filters
     */
    public static Vector<FileTypeFilter> getImageFilters() {
        return ImageUtil.getImageFilters();
    }
}
