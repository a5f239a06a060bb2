package com.lf.commons.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.lf.commons.swing.ImageUtil;

/** Component helpers of the record forms; they hand on to {@link ImageUtil}.
 */
public final class ComponentUtil {

    private ComponentUtil() {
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
    public static void setEnabledDeep(Component component, boolean enabled) {
        ImageUtil.setEnabledDeep(component, enabled);
    }

    /** See {@link ImageUtil#decorateField(JTextField)}.
     * @param field the field
     */
    public static void prepareTextField(JTextField field) {
        ImageUtil.decorateField(field);
    }

    /** See {@link ImageUtil#enableOnChange(AbstractButton, JTextComponent[])}.
     * @param button the button
     * @param fields the fields
     */
    public static void bindButton(AbstractButton button, JTextComponent[] fields) {
        ImageUtil.enableOnChange(button, fields);
    }

    /** Shows the labels of required fields in bold type.
     * @param labels the labels
     */
    public static void markRequired(Component[] labels) {
        for (Component c : labels) {
            if (c != null && c.getFont() != null) {
                c.setFont(c.getFont().deriveFont(Font.BOLD));
            }
        }
    }
}
