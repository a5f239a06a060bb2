package com.lf.commons.dialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;

/** A modal login dialog: a description, the user name, the password, an optional "save password" check
 * box and a location line (e.g. the server). {@link #showDialog()} returns 1 for OK, 0 for Cancel.
 */
public class LoginDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The description label. */
    protected final JLabel descriptionLabel = new JLabel();
    /** The user name label. */
    protected final JLabel userLabel = new JLabel("User:");
    /** The user name field. */
    protected final JTextField userField = new JTextField(20);
    /** The password field. */
    protected final JPasswordField passwordField = new JPasswordField(20);
    /** The "save password" check box. */
    protected final JCheckBox saveBox = new JCheckBox("Save password");
    /** The location label. */
    protected final JLabel locationLabel = new JLabel();

    /** Creates a login dialog.
     * @param owner the owner component or null
     * @param title the title
     * @param showUserName whether the user name is shown
     * @param userNameEditable whether the user name can be edited
     * @param cancelable whether there is a Cancel button
     * @param description the text above the fields, or null
     * @param showSavePassword whether the "save password" check box is shown
     * @param location the location line (e.g. the server), or null
     */
    public LoginDialog(Component owner, String title, boolean showUserName, boolean userNameEditable,
            boolean cancelable, String description, boolean showSavePassword, String location) {
        super(DialogLocator.getOwner(owner));
        setTitle(title);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(descriptionLabel, c);
        c.gridwidth = 1;
        c.gridy = 1;
        c.weightx = 0;
        panel.add(userLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        panel.add(userField, c);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        panel.add(new JLabel("Password:"), c);
        c.gridx = 1;
        c.weightx = 1;
        panel.add(passwordField, c);
        c.gridy = 3;
        panel.add(saveBox, c);
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        panel.add(locationLabel, c);
        setContent(panel);
        okButton = addButton(UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        okButton.setName("BUTTON_OK");
        cancelButton = addButton(UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        cancelButton.setName("BUTTON_CANCEL");
        getRootPane().setDefaultButton(okButton);

        setDescription(description);
        setUserNameShown(showUserName);
        setUserNameEditable(userNameEditable);
        setCancelable(cancelable);
        setSavePasswordShown(showSavePassword);
        setLocationLine(location);
    }

    /** Sets the text above the fields.
     * @param text the text or null
     */
    protected void setDescription(String text) {
        descriptionLabel.setText(text == null ? null : text.startsWith("<html>") ? text : "<html>" + text + "</html>");
        descriptionLabel.setVisible(text != null && !text.isEmpty());
    }

    /** Shows or hides the user name.
     * @param shown true to show
     */
    protected void setUserNameShown(boolean shown) {
        userLabel.setVisible(shown);
        userField.setVisible(shown);
    }

    /** Makes the user name editable or read only.
     * @param editable true for editable
     */
    protected void setUserNameEditable(boolean editable) {
        userField.setEditable(editable);
    }

    /** Shows or removes the Cancel button.
     * @param cancelable true to keep it
     */
    protected void setCancelable(boolean cancelable) {
        cancelButton.setVisible(cancelable);
    }

    /** Shows or hides the "save password" check box.
     * @param shown true to show
     */
    protected void setSavePasswordShown(boolean shown) {
        saveBox.setVisible(shown);
    }

    /** Sets the location line.
     * @param location the text or null
     */
    protected void setLocationLine(String location) {
        locationLabel.setText(location);
        locationLabel.setVisible(location != null && !location.isEmpty());
    }

    /** Sets the user name.
     * @param name the name
     */
    public void setUserName(String name) {
        userField.setText(name);
    }

    /** Returns the entered user name.
     * @return the name
     */
    public String getUserName() {
        return userField.getText().trim();
    }

    /** Returns the entered password.
     * @return the password
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    @Override
    public int showDialog() {
        passwordField.setText("");
        javax.swing.SwingUtilities.invokeLater(() -> {
            if (userField.isVisible() && userField.isEditable() && userField.getText().isEmpty()) {
                userField.requestFocusInWindow();
            } else {
                passwordField.requestFocusInWindow();
            }
        });
        return super.showDialog();
    }
}
