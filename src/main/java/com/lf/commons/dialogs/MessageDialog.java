package com.lf.commons.dialogs;

import java.awt.Component;

import com.lf.commons.dialog.LoginDialog;

/** A login dialog built step by step (user name, password, options); see {@link LoginDialog}.
 */
public class MessageDialog extends LoginDialog {

    private static final long serialVersionUID = 1L;

    /** Creates the dialog with user name, password, OK and Cancel.
     * @param owner the owner component or null
     * @param title the title
     * @param description the text above the fields, or null
     */
    protected MessageDialog(Component owner, String title, String description) {
        super(owner, title, true, true, true, description, false, null);
    }

    /** Creates the dialog with user name, password, OK and Cancel.
     * @param owner the owner component or null
     * @param title the title
     * @param description the text above the fields, or null
     * @return the dialog
     */
    public static MessageDialog create(Component owner, String title, String description) {
        return new MessageDialog(owner, title, description);
    }

    /** Sets the location line (e.g. the server).
     * @param location the text or null
     */
    public void setLocationText(String location) {
        setLocationLine(location);
    }

    /** Shows or hides the user name.
     * @param shown true to show
     */
    public void setYesButton(boolean shown) {
        setUserNameShown(shown);
    }

    /** Makes the user name read only. */
    public void removeNoButton() {
        setUserNameEditable(false);
    }

    /** Removes the Cancel button. */
    public void removeCancelButton() {
        setCancelable(false);
    }

    /** Shows or hides the "save password" check box.
     * @param shown true to show
     */
    public void setMinus(boolean shown) {
        setSavePasswordShown(shown);
    }
}
