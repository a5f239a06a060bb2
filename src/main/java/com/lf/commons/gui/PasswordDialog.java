package com.lf.commons.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lf.commons.validation.TextValidator;

/** A modal dialog to set a new password: optionally the old password (checked), the new one and its
 * confirmation. OK is enabled while the old password is right, the new one passes the validator and
 * both entries agree. {@link #showDialog()} returns 1 for OK, 0 for Cancel.
 */
public class PasswordDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The old password field (used when there is a checker). */
    protected final JPasswordField oldField = new JPasswordField(20);
    /** The new password field. */
    protected final JPasswordField newField = new JPasswordField(20);
    /** The confirmation field. */
    protected final JPasswordField confirmField = new JPasswordField(20);
    /** The subtitle label. */
    protected final JLabel subtitleLabel = new JLabel();
    /** The hint label. */
    protected final JLabel hintLabel = new JLabel();
    /** The checker of the old password, or null. */
    protected final Predicate<char[]> oldCheck;
    /** Whether the new password must be entered twice. */
    protected boolean confirmation;
    /** The validator of the new password, or null. */
    protected TextValidator validator;

    /** Creates the dialog.
     * @param owner the owner component or null
     * @param title the title
     * @param hint the hint text or null
     * @param oldCheck the checker of the old password, or null when there is none
     */
    protected PasswordDialog(Component owner, String title, String hint, Predicate<char[]> oldCheck) {
        super(DialogLocator.getOwner(owner));
        this.oldCheck = oldCheck;
        setTitle(title);
        hintLabel.setText(hint == null ? null : "<html>" + hint + "</html>");
        okButton = addButton(UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        okButton.setName("BUTTON_OK");
        cancelButton = addButton(UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        cancelButton.setName("BUTTON_CANCEL");
        getRootPane().setDefaultButton(okButton);
        DocumentListener listener = new DocumentListener() {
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
        };
        oldField.getDocument().addDocumentListener(listener);
        newField.getDocument().addDocumentListener(listener);
        confirmField.getDocument().addDocumentListener(listener);
        layoutDialog();
    }

    /** Creates a dialog for a first password (no old password).
     * @param owner the owner component or null
     * @param title the title
     * @param hint the hint text or null
     * @return the dialog
     */
    public static PasswordDialog create(Component owner, String title, String hint) {
        return new PasswordDialog(owner, title, hint, null);
    }

    /** Creates a dialog that asks for the old password first.
     * @param owner the owner component or null
     * @param title the title
     * @param hint the hint text or null
     * @param oldCheck tells whether an entered old password is right
     * @return the dialog
     */
    public static PasswordDialog create(Component owner, String title, String hint, Predicate<char[]> oldCheck) {
        return new PasswordDialog(owner, title, hint, oldCheck);
    }

    /** Sets a bold line above the fields.
     * @param subtitle the text or null
     */
    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle);
        subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(java.awt.Font.BOLD));
    }

    /** Requires the new password to be entered twice.
     * @param confirmation true to ask twice
     */
    public void setConfirmation(boolean confirmation) {
        this.confirmation = confirmation;
        layoutDialog();
    }

    /** Sets the validator of the new password.
     * @param validator the validator or null
     */
    public void setValidator(TextValidator validator) {
        this.validator = validator;
        check();
    }

    /** Lays out the fields for the current settings. */
    public void layoutDialog() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.weightx = 1;
        panel.add(subtitleLabel, c);
        c.gridwidth = 1;
        int row = 1;
        if (oldCheck != null) {
            row = addRow(panel, c, row, "Old password:", oldField);
        }
        row = addRow(panel, c, row, "New password:", newField);
        if (confirmation) {
            row = addRow(panel, c, row, "Repeat password:", confirmField);
        }
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        panel.add(hintLabel, c);
        JPanel content = new JPanel(new java.awt.BorderLayout());
        content.add(panel, java.awt.BorderLayout.NORTH);
        setContent(content);
        content.revalidate();
        check();
    }

    private static int addRow(JPanel panel, GridBagConstraints c, int row, String label, JPasswordField field) {
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        panel.add(field, c);
        return row + 1;
    }

    /** Enables OK while the entries are acceptable. */
    protected void check() {
        if (okButton == null) {
            return;
        }
        char[] newPassword = newField.getPassword();
        boolean ok = newPassword.length > 0;
        if (ok && oldCheck != null) {
            char[] old = oldField.getPassword();
            ok = oldCheck.test(old);
            Arrays.fill(old, ' ');
        }
        if (ok && validator != null) {
            ok = validator.validate(newField);
        }
        if (ok && confirmation) {
            ok = Arrays.equals(newPassword, confirmField.getPassword());
        }
        Arrays.fill(newPassword, ' ');
        okButton.setEnabled(ok);
    }

    /** Returns the new password.
     * @return the password
     */
    public String getPassword() {
        return new String(newField.getPassword());
    }
}
