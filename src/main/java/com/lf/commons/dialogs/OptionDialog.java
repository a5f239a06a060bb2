package com.lf.commons.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.widgets.panels.CheckBoxPanel;

/** A dialog with a message and a panel of check box options, and OK and Cancel buttons.
 */
public class OptionDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The option panel. */
    protected final CheckBoxPanel optionPanel = new CheckBoxPanel();

    /** Creates the dialog.
     * @param owner the owner component or null
     */
    protected OptionDialog(Component owner) {
        super(DialogLocator.getOwner(owner));
    }

    /** Creates an option dialog.
     * @param owner the owner component or null
     * @param title the title
     * @param message the message above the options, or null
     * @param confirmText the text of the OK button, or null for the default
     * @return the dialog
     */
    public static OptionDialog createDialog(Component owner, String title, String message, String confirmText) {
        OptionDialog dialog = new OptionDialog(owner);
        dialog.setTitle(title);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        if (message != null) {
            content.add(new JLabel(message), BorderLayout.NORTH);
        }
        content.add(dialog.optionPanel, BorderLayout.CENTER);
        dialog.setContent(content);
        dialog.okButton = dialog.addButton(confirmText != null ? confirmText
                : javax.swing.UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        dialog.cancelButton = dialog.addButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        dialog.getRootPane().setDefaultButton(dialog.okButton);
        return dialog;
    }

    /** Returns the panel of check box options.
     * @return the option panel
     */
    public CheckBoxPanel getContentPanel() {
        return optionPanel;
    }

    /** Returns the bar of buttons.
     * @return the button bar
     */
    public JComponent getButtonBar() {
        return buttonPanel;
    }
}
