package com.lf.commons.gui.refresh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lf.commons.swing.combo.DeviceSelection;

/** The input of a {@link QueryFilter}: a selection (combo box), an editable
 * selection (text or a choice from a list), or a day / day range typed as text.
 */
public class FilterField extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The kinds of input. */
    public static final int SELECTION = 0, TEXT_SELECTION = 1, DAY = 2;

    protected final int kind;
    @SuppressWarnings("rawtypes")
    protected final JComboBox comboBox;
    protected final JTextField textField;
    protected String format, quickFormat, regex;

    /** The selection that means "no filter" (remembered by {@link #storeSelection()}). */
    protected Object storedSelection;

    /** Creates a selection field.
     * @param kind SELECTION or TEXT_SELECTION
     */
    @SuppressWarnings("rawtypes")
    public FilterField(int kind) {
        super(new BorderLayout());
        this.kind = kind;
        this.comboBox = new JComboBox();
        this.comboBox.setEditable(kind == TEXT_SELECTION);
        this.textField = null;
        add(comboBox, BorderLayout.CENTER);
    }

    /** Creates a day field.
     * @param format the date format of a day, e.g. yyyy-MM-dd
     * @param regex the pattern a valid entry matches (null: any)
     */
    public FilterField(String format, String regex) {
        super(new BorderLayout());
        this.kind = DAY;
        this.comboBox = null;
        this.textField = new JTextField(10);
        this.format = format;
        this.regex = regex;
        final Color normal = textField.getForeground();
        textField.getDocument().addDocumentListener(new DocumentListener() {
            private void check() {
                String t = textField.getText().trim();
                textField.setForeground(t.isEmpty() || getDays() != null ? normal : Color.RED);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                check();
            }
        });
        textField.setToolTipText(format + "  |  " + format + " - " + format);
        add(textField, BorderLayout.CENTER);
    }

    /** Returns the combo box of a selection field (null for a day field). */
    @SuppressWarnings("rawtypes")
    public JComboBox getComboBox() {
        return comboBox;
    }

    /** Returns the text field of a day field (null for a selection field). */
    public JTextField getTextField() {
        return textField;
    }

    /** Adds an item to the selection. */
    @SuppressWarnings("unchecked")
    public void addItem(Object item) {
        comboBox.addItem(item);
    }

    /** Same as {@link #addItem(Object)}. */
    public void addEntry(Object item) {
        addItem(item);
    }

    /** Selects an item. */
    public void selectItem(Object item) {
        if (item != null) comboBox.setSelectedItem(item);
    }

    /** Same as {@link #selectItem(Object)}. */
    public void selectEntry(Object item) {
        selectItem(item);
    }

    /** Same as {@link #selectItem(Object)}. */
    public void select(Object item) {
        selectItem(item);
    }

    /** Selects the item with the given value (key); an editable selection takes it as text. */
    public void selectValue(Object value) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            Object item = comboBox.getItemAt(i);
            Object v = item instanceof DeviceSelection ? ((DeviceSelection) item).getValue() : item;
            if (v == null ? value == null : value != null && String.valueOf(v).equals(String.valueOf(value))) {
                comboBox.setSelectedIndex(i);
                return;
            }
        }
        if (comboBox.isEditable() && value != null) comboBox.getEditor().setItem(String.valueOf(value));
    }

    /** Selects the item at an index (ignored if out of range). */
    public void selectIndex(int index) {
        if (index >= 0 && index < comboBox.getItemCount()) comboBox.setSelectedIndex(index);
    }

    /** Same as {@link #selectIndex(int)}. */
    public void setSelectedIndex(int index) {
        selectIndex(index);
    }

    /** Remembers the current selection as the "no filter" selection (used by {@link #clear()}). */
    public void storeSelection() {
        if (comboBox != null) storedSelection = comboBox.getSelectedItem();
        revalidate();
        repaint();
    }

    /** Same as {@link #storeSelection()}: to call after the items were (re)filled. */
    public void finishUpdate() {
        storeSelection();
    }

    /** Same as {@link #storeSelection()}. */
    public void update() {
        storeSelection();
    }

    /** Same as {@link #storeSelection()}. */
    public void refresh() {
        storeSelection();
    }

    /** Same as {@link #storeSelection()}. */
    public void fireDataChanged() {
        storeSelection();
    }

    /** Sets the short alternative date format (e.g. yyyyMMdd) accepted by a day field. */
    public void setQuickFormat(String quickFormat) {
        this.quickFormat = quickFormat;
    }

    /** Returns the text: the typed text, or the selected item's text. */
    public String getText() {
        if (textField != null) return textField.getText();
        if (comboBox.isEditable()) {
            Object item = comboBox.getEditor().getItem();
            return item == null ? "" : item.toString();
        }
        Object item = comboBox.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    /** Sets the text of a day or editable field. */
    public void setText(String text) {
        if (textField != null) textField.setText(text);
        else if (comboBox.isEditable()) comboBox.getEditor().setItem(text);
        else selectValue(text);
    }

    /** Returns the value filtered for: the selected item's value or the text; null or "" for none. */
    public Object getValue() {
        if (kind == DAY) return textField.getText().trim();
        if (kind == TEXT_SELECTION) {
            String text = getText().trim();
            Object item = comboBox.getSelectedItem();
            if (item instanceof DeviceSelection && text.equals(item.toString())) return ((DeviceSelection) item).getValue();
            return text;
        }
        Object item = comboBox.getSelectedItem();
        return item instanceof DeviceSelection ? ((DeviceSelection) item).getValue() : item;
    }

    /** Returns whether a filter value is entered or selected. */
    public boolean isSet() {
        Object v = getValue();
        if (v == null || String.valueOf(v).trim().isEmpty()) return false;
        return kind != DAY || getDays() != null;
    }

    /** Clears the field: the stored selection, or no text. */
    public void clear() {
        if (textField != null) textField.setText("");
        else if (storedSelection != null) comboBox.setSelectedItem(storedSelection);
        else if (comboBox.getItemCount() > 0) comboBox.setSelectedIndex(0);
        else if (comboBox.isEditable()) comboBox.getEditor().setItem("");
    }

    /** Returns the days of a day field: { first day, day after the last day }, or null if the text is no (valid) day or range. */
    public Date[] getDays() {
        if (textField == null) return null;
        String text = textField.getText().trim();
        if (text.isEmpty()) return null;
        String[] parts = text.split("\\s*(\\.\\.|\\s-\\s|\\s+to\\s+)\\s*", 2);
        Date from = parseDay(parts[0]);
        Date to = parts.length > 1 ? parseDay(parts[1]) : from;
        if (from == null || to == null) return null;
        return new Date[] { from, new Date(to.getTime() + 24L * 3600 * 1000) };
    }

    /** Parses a day with the format or the quick format; null if it is none. */
    protected Date parseDay(String text) {
        if (regex != null && !regex.isEmpty() && !Pattern.matches(regex, text)) return null;
        for (String f : new String[] { format, quickFormat }) {
            if (f == null || f.isEmpty()) continue;
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(text);
            } catch (ParseException | IllegalArgumentException e) {
                // try the next format
            }
        }
        return null;
    }
}
