package com.lf.commons.swing.history;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A text field with a drop down list of earlier values.
 */
public class HistoryField extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The combo box. */
    private final JComboBox<String> combo = new JComboBox<>();

    /** Creates an empty field. */
    public HistoryField() {
        super(new BorderLayout());
        combo.setEditable(true);
        add(combo, BorderLayout.CENTER);
    }

    /** Sets the earlier values to choose from (the text stays).
     * @param history the values
     */
    public void setHistory(String[] history) {
        String text = getValue();
        combo.removeAllItems();
        if (history != null) {
            for (String h : history) {
                combo.addItem(h);
            }
        }
        setValue(text);
    }

    /** Sets the text.
     * @param value the text or null
     */
    public void setValue(String value) {
        getTextField().setText(value == null ? "" : value);
    }

    /** Returns the text.
     * @return the text
     */
    public String getValue() {
        return getTextField().getText();
    }

    /** Same as {@link #setValue(String)}.
     * @param text the text or null
     */
    public void setText(String text) {
        setValue(text);
    }

    /** Same as {@link #getValue()}.
     * @return the text
     */
    public String getText() {
        return getValue();
    }

    /** Returns the text field of the combo box.
     * @return the text field
     */
    public JTextField getTextField() {
        return (JTextField) combo.getEditor().getEditorComponent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
