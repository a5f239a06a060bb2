package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.JComponent;

import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;

/** A non-modal dialog around a content component with OK and Cancel buttons (a tool window that stays
 * open beside the main window).
 */
public class UnitDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** Creates the dialog.
     * @param owner the owner component or null
     * @param title the title
     * @param content the content
     */
    public UnitDialog(Component owner, String title, JComponent content) {
        super(DialogLocator.getOwner(owner));
        setModalityType(ModalityType.MODELESS);
        setTitle(title);
        setContent(content);
        okButton = addButton(javax.swing.UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        okButton.setName("BUTTON_OK");
        cancelButton = addButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        cancelButton.setName("BUTTON_CANCEL");
    }

    /** Shows the dialog without waiting. */
    public void open() {
        if (!sized && autoPack) {
            pack();
        }
        setVisible(true);
    }
}
