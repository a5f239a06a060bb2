package com.lf.commons.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.swing.StatusBar;

/** A question dialog built step by step: a message with an icon, an optional header and check box, and
 * buttons. Buttons are text buttons or standard buttons given by code (0 OK, 1 Yes, 2 Cancel, 3 OK,
 * 4 No, 8 Continue, 9 Retry, 11 Close); the code 27 (Escape) is no button but makes Escape close the
 * dialog. {@link #showDialog()} returns the index of the pressed button in the order they were added,
 * or -1 when the dialog was closed otherwise.
 */
public class QuestionDialog extends ModalDialog {

    private static final long serialVersionUID = 1L;

    /** The buttons in the order they were added. */
    protected final List<JButton> buttons = new ArrayList<>();
    /** The standard code of each button (-1 for text buttons). */
    protected final List<Integer> codes = new ArrayList<>();
    /** The message label. */
    protected final JLabel messageLabel = new JLabel();
    /** The icon label. */
    protected final JLabel iconLabel = new JLabel();
    /** The header label. */
    protected final JLabel headerLabel = new JLabel();
    /** The check box or null. */
    protected JCheckBox checkBox;
    /** The index of the default button. */
    protected int defaultIndex = -1;

    /** Creates a question dialog.
     * @param owner the owner window or null
     * @param messageType the JOptionPane message type of the icon
     */
    protected QuestionDialog(Window owner, int messageType) {
        super(owner);
        closeResult = -1;
        JPanel panel = new JPanel(new BorderLayout(12, 6));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        headerLabel.setVisible(false);
        panel.add(iconLabel, BorderLayout.WEST);
        panel.add(headerLabel, BorderLayout.NORTH);
        panel.add(messageLabel, BorderLayout.CENTER);
        setContent(panel);
        setIconType(messageType);
        setTitle(defaultTitle(messageType));
    }

    private static String defaultTitle(int messageType) {
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                return "Error";
            case JOptionPane.WARNING_MESSAGE:
                return "Warning";
            case JOptionPane.INFORMATION_MESSAGE:
                return "Information";
            default:
                return "Question";
        }
    }

    /** Finds the window of an owner: a component, or an object with a getFrame() method (a docking manager).
     * @param owner the owner or null
     * @return the window or null
     */
    protected static Window ownerWindow(Object owner) {
        if (owner == null || owner instanceof Component) {
            return DialogLocator.getOwner((Component) owner);
        }
        try {
            Method m = owner.getClass().getMethod("getFrame");
            Object frame = m.invoke(owner);
            return DialogLocator.getOwner(frame instanceof Component ? (Component) frame : null);
        } catch (Exception e) {
            return DialogLocator.getOwner(null);
        }
    }

    /** Creates a question dialog.
     * @param owner the owner (component or docking manager) or null
     * @return the dialog
     */
    public static QuestionDialog create(Object owner) {
        return new QuestionDialog(ownerWindow(owner), JOptionPane.QUESTION_MESSAGE);
    }

    /** Creates a question dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog createQuestion(Object owner) {
        return create(owner);
    }

    /** Creates a confirmation (question) dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog createConfirmation(Object owner) {
        return create(owner);
    }

    /** Creates an option (question) dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog createOptionDialog(Object owner) {
        return create(owner);
    }

    /** Creates an error dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog createError(Object owner) {
        return new QuestionDialog(ownerWindow(owner), JOptionPane.ERROR_MESSAGE);
    }

    /** Same as {@link #createError(Object)}.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog forError(Object owner) {
        return createError(owner);
    }

    /** Creates a warning dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog forWarning(Object owner) {
        return new QuestionDialog(ownerWindow(owner), JOptionPane.WARNING_MESSAGE);
    }

    /** Creates an information dialog.
     * @param owner the owner or null
     * @return the dialog
     */
    public static QuestionDialog createInformation(Object owner) {
        return new QuestionDialog(ownerWindow(owner), JOptionPane.INFORMATION_MESSAGE);
    }

    /** Asks whether to exit although background tasks are still running.
     * @param owner the owner (component or docking manager)
     * @param tasks the task manager (shown for information only)
     * @param status the status bar that gets a note when the user stays, or null
     * @return true to exit
     */
    public static boolean confirmExit(Object owner, Object tasks, StatusBar status) {
        QuestionDialog dialog = forWarning(owner);
        dialog.setMessage("Background tasks are still running. Exit anyway?");
        dialog.addButton("Exit").setName("BUTTON_EXIT");
        dialog.addStandardButton(2).setName("BUTTON_CANCEL");
        dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setDefaultButton(1);
        dialog.setSize(440, 200);
        boolean exit = dialog.showDialog() == 0;
        if (!exit && status != null) {
            status.showMessage("Exit cancelled: background tasks are still running.");
        }
        return exit;
    }

    // ---------------------------------------------------------------- message

    /** Sets the message (plain text or html).
     * @param message the message
     */
    public void setMessage(String message) {
        String text = message == null ? "" : message;
        messageLabel.setText(text.startsWith("<html>") ? text : "<html>" + text.replace("\n", "<br>") + "</html>");
    }

    /** Same as {@link #setMessage(String)}.
     * @param message the message
     */
    public void setQuestion(String message) {
        setMessage(message);
    }

    /** Sets a bold header above the message (null hides it).
     * @param header the header
     */
    public void setHeader(String header) {
        headerLabel.setText(header);
        headerLabel.setVisible(header != null && !header.isEmpty());
    }

    /** Sets the icon by JOptionPane message type (0 error, 1 information, 2 warning, 3 question);
     * the code 27 instead makes Escape close the dialog.
     * @param type the type
     */
    public void setIconType(int type) {
        if (type == KeyEvent.VK_ESCAPE) {
            registerCloseKey(type);
            return;
        }
        String key;
        switch (type) {
            case JOptionPane.ERROR_MESSAGE:
                key = "OptionPane.errorIcon";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                key = "OptionPane.informationIcon";
                break;
            case JOptionPane.WARNING_MESSAGE:
                key = "OptionPane.warningIcon";
                break;
            case JOptionPane.QUESTION_MESSAGE:
                key = "OptionPane.questionIcon";
                break;
            default:
                key = null;
        }
        Icon icon = key == null ? null : UIManager.getIcon(key);
        iconLabel.setIcon(icon);
    }

    /** Same as {@link #setIconType(int)}.
     * @param type the type or 27
     */
    public void setMessageType(int type) {
        setIconType(type);
    }

    /** Same as {@link #setIconType(int)}.
     * @param type the type or 27
     */
    public void setDialogType(int type) {
        setIconType(type);
    }

    /** Same as {@link #setIconType(int)}.
     * @param type the type or 27
     */
    public void setFlags(int type) {
        setIconType(type);
    }

    // ---------------------------------------------------------------- check box

    /** Adds a check box below the message.
     * @param text the text
     * @param selected the initial state
     */
    public void addCheckBox(String text, boolean selected) {
        if (checkBox == null) {
            checkBox = new JCheckBox();
            ((JPanel) getContent()).add(checkBox, BorderLayout.SOUTH);
        }
        checkBox.setText(text);
        checkBox.setSelected(selected);
    }

    /** Same as {@link #addCheckBox(String, boolean)}.
     * @param text the text
     * @param selected the initial state
     */
    public void setCheckBox(String text, boolean selected) {
        addCheckBox(text, selected);
    }

    /** Tells whether the check box is selected.
     * @return true if there is a selected check box
     */
    public boolean isCheckBoxSelected() {
        return checkBox != null && checkBox.isSelected();
    }

    // ---------------------------------------------------------------- buttons

    private static String standardText(int code) {
        switch (code) {
            case 1:
                return UIManager.getString("OptionPane.yesButtonText");
            case 2:
                return UIManager.getString("OptionPane.cancelButtonText");
            case 4:
                return UIManager.getString("OptionPane.noButtonText");
            case 8:
                return "Continue";
            case 9:
                return "Retry";
            case 11:
                return "Close";
            default:
                return UIManager.getString("OptionPane.okButtonText");
        }
    }

    private JButton add(String text, int code) {
        JButton button = new JButton(text);
        int index = buttons.size();
        button.putClientProperty(RESULT_KEY, Integer.valueOf(index));
        button.addActionListener(this);
        buttons.add(button);
        codes.add(Integer.valueOf(code));
        buttonPanel.add(button);
        buttonPanel.revalidate();
        if (code == 2) {
            cancelButton = button;
        } else if (okButton == null && (code == 0 || code == 3)) {
            okButton = button;
        }
        return button;
    }

    /** Adds a button with the given text.
     * @param text the text
     * @return the button
     */
    public JButton addButton(String text) {
        return add(text, -1);
    }

    /** Same as {@link #addButton(String)}.
     * @param text the text
     * @return the button
     */
    public JButton addTextButton(String text) {
        return addButton(text);
    }

    /** Adds a standard button by code; 27 makes Escape close the dialog and returns null.
     * @param code the button code
     * @return the button or null for 27
     */
    public JButton addStandardButton(int code) {
        if (code == KeyEvent.VK_ESCAPE) {
            registerCloseKey(code);
            return null;
        }
        return add(standardText(code), code);
    }

    /** Same as {@link #addStandardButton(int)}.
     * @param code the button code
     * @return the button or null for 27
     */
    public JButton addButton(int code) {
        return addStandardButton(code);
    }

    /** Same as {@link #addStandardButton(int)}.
     * @param code the button code
     * @return the button or null for 27
     */
    public JButton addOptionButton(int code) {
        return addStandardButton(code);
    }

    /** Same as {@link #addStandardButton(int)}.
     * @param code the button code
     * @return the button or null for 27
     */
    public JButton addOption(int code) {
        return addStandardButton(code);
    }

    /** Same as {@link #addStandardButton(int)}.
     * @param code the button code
     */
    @Override
    public void setButtons(int code) {
        addStandardButton(code);
    }

    /** Same as {@link #addStandardButton(int)}.
     * @param code the button code
     */
    @Override
    public void setOptions(int code) {
        addStandardButton(code);
    }

    /** Returns the standard button of the given code, adding it when missing.
     * @param code the button code
     * @return the button
     */
    public JButton getStandardButton(int code) {
        int i = codes.indexOf(Integer.valueOf(code));
        return i >= 0 ? buttons.get(i) : addStandardButton(code);
    }

    /** Same as {@link #getStandardButton(int)}.
     * @param code the button code
     * @return the button
     */
    public JButton getButton(int code) {
        return getStandardButton(code);
    }

    /** Sets the button (by index) that Enter presses.
     * @param index the button index
     */
    public void setDefaultButton(int index) {
        defaultIndex = index;
    }

    /** Same as {@link #setDefaultButton(int)}.
     * @param index the button index
     */
    public void setDefaultOption(int index) {
        setDefaultButton(index);
    }

    @Override
    public int showDialog() {
        if (buttons.isEmpty()) {
            addStandardButton(0);
        }
        if (defaultIndex >= 0 && defaultIndex < buttons.size()) {
            getRootPane().setDefaultButton(buttons.get(defaultIndex));
            JButton b = buttons.get(defaultIndex);
            javax.swing.SwingUtilities.invokeLater(b::requestFocusInWindow);
        }
        return super.showDialog();
    }

    /** Same as {@link #showDialog()}.
     * @return the index of the pressed button or -1
     */
    public int showChoice() {
        return showDialog();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        Object source = e.getSource();
        int index = buttons.indexOf(source);
        if (index >= 0) {
            close(index);
        }
    }
}
