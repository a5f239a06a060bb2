package com.lf.commons.swing.search;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.lf.commons.swing.ImageUtil;

/** A search text field with a search button. Enter in the field or a click on
 * the button tells the listeners (source: this field), in the order they were added.
 */
public class SearchField extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final JTextField textField = new JTextField(20);
    protected final JButton button = new JButton("Search");
    protected final List<ActionListener> listeners = new ArrayList<>();

    /** Creates the field. */
    public SearchField() {
        super(new BorderLayout(2, 0));
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setActionCommand("Search");
        button.setFocusable(false);
        textField.addActionListener(e -> fire());
        button.addActionListener(e -> fire());
    }

    /** Tells the listeners. */
    protected void fire() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Search");
        for (ActionListener l : new ArrayList<>(listeners)) l.actionPerformed(event);
    }

    /** Adds a listener told on Enter and on a click on the search button. */
    public void addActionListener(ActionListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Removes a listener. */
    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /** Returns the search text ("" when the field shows its hint). */
    public String getText() {
        String text = textField.getText();
        return ImageUtil.isHint(text) && text.equals(textField.getClientProperty("commons.hint")) ? "" : text;
    }

    /** Sets the search text. */
    public void setText(String text) {
        textField.setText(text);
    }

    /** Returns the text field. */
    public JTextField getTextField() {
        return textField;
    }

    /** Returns the search button. */
    public JButton getButton() {
        return button;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
