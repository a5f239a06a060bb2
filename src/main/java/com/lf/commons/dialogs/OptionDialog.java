package com.lf.commons.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.widgets.panels.CheckBoxPanel;

/** A dialog with a message, a panel of check box options, a bar for extra buttons, and OK and Cancel buttons.
 */
public class OptionDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The option panel. */
    protected final CheckBoxPanel optionPanel = new CheckBoxPanel();

    /** The bar of extra buttons below the options (OK and Cancel are not in it). */
    protected final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));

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
        content.add(dialog.buttonBar, BorderLayout.SOUTH);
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

    /** Returns the bar of extra buttons below the options; removing it leaves OK and Cancel in place.
     * @return the button bar
     */
    public JComponent getButtonBar() {
        return buttonBar;
    }
}
