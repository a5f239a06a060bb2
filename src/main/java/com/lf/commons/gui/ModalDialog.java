package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.lf.commons.config.Config;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;

/** A modal dialog around a content component: an optional header (subtitle, description), the content,
 * a flag check box, a row of buttons (OK and Cancel by default) and a message bar.
 * {@link #showDialog()} blocks until the dialog closes and returns the code of the pressed button
 * (OK 1, Cancel 0, added buttons their own code; closing the window gives the cancel code).
 */
public class ModalDialog extends JDialog implements ActionListener, ConfigurableUnit {

    private static final long serialVersionUID = 1L;

    /** The client property holding a button's result code. */
    protected static final String RESULT_KEY = "ModalDialog.result";

    /** The content component. */
    protected JComponent content;
    /** The panel holding the buttons. */
    protected final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    /** The panel below the content (flag, buttons, messages). */
    protected final JPanel southPanel = new JPanel(new BorderLayout(6, 4));
    /** The OK button or null. */
    protected JButton okButton;
    /** The Cancel button or null. */
    protected JButton cancelButton;
    /** The flag check box or null. */
    protected JCheckBox flagBox;
    /** The message bar or null. */
    protected StatusBar messagePanel;
    /** The result of the last showing. */
    protected int result;
    /** The result given when the window is closed without a button. */
    protected int closeResult = 0;
    /** Whether buttons other than Cancel close the dialog. */
    protected boolean autoClose = true;
    /** Whether the dialog packs itself when no size was set. */
    protected boolean autoPack = true;
    /** Whether the content is validated on OK. */
    protected boolean validating = true;
    /** Whether a size was set. */
    protected boolean sized;
    /** The help id. */
    protected String helpId;

    /** Creates an empty dialog without buttons.
     * @param owner the owner window or null
     */
    protected ModalDialog(Window owner) {
        super(owner, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(closeResult);
            }
        });
        JPanel root = new JPanel(new BorderLayout(0, 8));
        root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        southPanel.add(buttonPanel, BorderLayout.EAST);
        root.add(southPanel, BorderLayout.SOUTH);
        setContentPane(root);
    }

    /** Creates a dialog with OK and Cancel buttons around a content component.
     * @param owner the owner component (its window is used) or null
     * @param title the window title
     * @param subtitle a bold header line or null
     * @param description a text below the header or null
     * @param content the content
     * @return the dialog
     */
    public static ModalDialog create(Component owner, String title, String subtitle, String description, JComponent content) {
        ModalDialog dialog = new ModalDialog(DialogLocator.getOwner(owner));
        dialog.setTitle(title);
        dialog.setHeader(subtitle, description);
        dialog.setContent(content);
        dialog.okButton = dialog.addButton(UIManager.getString("OptionPane.okButtonText"), null, 1, 0);
        dialog.okButton.setName("BUTTON_OK");
        dialog.cancelButton = dialog.addButton(UIManager.getString("OptionPane.cancelButtonText"), null, 0, 0);
        dialog.cancelButton.setName("BUTTON_CANCEL");
        dialog.getRootPane().setDefaultButton(dialog.okButton);
        return dialog;
    }

    /** Creates a dialog showing a scrollable text area (get it through {@link #getContentComponent()}).
     * @param owner the owner component or null
     * @param title the window title
     * @param subtitle a bold header line or null
     * @param description a text below the header or null
     * @return the dialog
     */
    public static ModalDialog createTextDialog(Component owner, String title, String subtitle, String description) {
        JTextArea area = new JTextArea();
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        return create(owner, title, subtitle, description, new JScrollPane(area));
    }

    /** Sets the header above the content.
     * @param subtitle a bold line or null
     * @param description a text or null
     */
    protected void setHeader(String subtitle, String description) {
        if (subtitle == null && description == null) {
            return;
        }
        JPanel header = new JPanel(new BorderLayout(0, 4));
        if (subtitle != null) {
            JLabel label = new JLabel(subtitle);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            header.add(label, BorderLayout.NORTH);
        }
        if (description != null) {
            header.add(new JLabel(description.startsWith("<html>") ? description : "<html>" + description + "</html>"),
                    BorderLayout.CENTER);
        }
        getContentPane().add(header, BorderLayout.NORTH);
    }

    /** Sets the content component.
     * @param component the content
     */
    protected void setContent(JComponent component) {
        if (content != null) {
            getContentPane().remove(content);
        }
        content = component;
        if (component != null) {
            getContentPane().add(component, BorderLayout.CENTER);
        }
    }

    /** Returns the content component.
     * @return the content
     */
    public JComponent getContent() {
        return content;
    }

    /** Same as {@link #getContent()}.
     * @return the content
     */
    public JComponent getContentComponent() {
        return content;
    }

    /** Adds a button that ends the dialog with the given code (before the Cancel button).
     * @param text the text
     * @param tooltip the tool tip or null
     * @param code the result code
     * @param mnemonic the mnemonic key or 0
     * @return the button
     */
    public JButton addButton(String text, String tooltip, int code, int mnemonic) {
        JButton button = new JButton(text);
        button.setToolTipText(tooltip);
        if (mnemonic != 0) {
            button.setMnemonic(mnemonic);
        }
        button.putClientProperty(RESULT_KEY, Integer.valueOf(code));
        button.addActionListener(this);
        int index = cancelButton != null && cancelButton.getParent() == buttonPanel
                ? buttonPanel.getComponentZOrder(cancelButton) : -1;
        buttonPanel.add(button, index);
        buttonPanel.revalidate();
        return button;
    }

    /** Returns the OK button.
     * @return the button or null
     */
    public JButton getOkButton() {
        return okButton;
    }

    /** Same as {@link #getOkButton()}.
     * @return the button or null
     */
    public JButton getConfirmButton() {
        return okButton;
    }

    /** Same as {@link #getOkButton()}.
     * @return the button or null
     */
    public JButton getActionButton() {
        return okButton;
    }

    /** Returns the Cancel button.
     * @return the button or null
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    /** Adds a check box left of the buttons.
     * @param text the text
     * @param selected the initial state
     */
    public void addFlag(String text, boolean selected) {
        if (flagBox == null) {
            flagBox = new JCheckBox();
            southPanel.add(flagBox, BorderLayout.WEST);
        }
        flagBox.setText(text);
        flagBox.setSelected(selected);
    }

    /** Tells whether the check box is selected.
     * @return true if there is a selected check box
     */
    public boolean isFlagSelected() {
        return flagBox != null && flagBox.isSelected();
    }

    /** Returns the message bar at the bottom of the dialog (created on first use).
     * @return the message bar
     */
    public StatusBar getMessagePanel() {
        if (messagePanel == null) {
            messagePanel = new StatusBar();
            messagePanel.setShowSeparators(false);
            southPanel.add(messagePanel, BorderLayout.SOUTH);
            southPanel.revalidate();
        }
        return messagePanel;
    }

    /** Lets a key (e.g. 27, Escape) close the dialog with the cancel code.
     * @param keyCode the key code
     */
    public void registerCloseKey(int keyCode) {
        String name = "ModalDialog.close." + keyCode;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
        getRootPane().getActionMap().put(name, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                close(closeResult);
            }
        });
    }

    /** Same as {@link #registerCloseKey(int)}.
     * @param keyCode the key code
     */
    public void setCloseKey(int keyCode) {
        registerCloseKey(keyCode);
    }

    /** Same as {@link #registerCloseKey(int)}.
     * @param keyCode the key code
     */
    public void setCancelKey(int keyCode) {
        registerCloseKey(keyCode);
    }

    /** Same as {@link #registerCloseKey(int)}.
     * @param keyCode the key code
     */
    public void addEscapeListener(int keyCode) {
        registerCloseKey(keyCode);
    }

    /** Same as {@link #registerCloseKey(int)}.
     * @param keyCode the key code
     */
    public void setOptions(int keyCode) {
        registerCloseKey(keyCode);
    }

    /** Same as {@link #registerCloseKey(int)}.
     * @param keyCode the key code
     */
    public void setButtons(int keyCode) {
        registerCloseKey(keyCode);
    }

    /** Sets whether buttons other than Cancel close the dialog.
     * @param autoClose true to close
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /** Sets whether the dialog packs itself on showing when no size was set.
     * @param autoPack true to pack
     */
    public void setAutoPack(boolean autoPack) {
        this.autoPack = autoPack;
    }

    /** Sets whether OK validates the content (a content that is a {@link java.util.function.BooleanSupplier}
     * must return true before the dialog closes).
     * @param validating true to validate
     */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    /** Sets the help id of the dialog (kept as root pane client property "helpId").
     * @param helpId the id
     */
    public void setHelpId(String helpId) {
        this.helpId = helpId;
        getRootPane().putClientProperty("helpId", helpId);
    }

    @Override
    public void setSize(int width, int height) {
        sized = true;
        super.setSize(width, height);
    }

    @Override
    public void setSize(Dimension size) {
        sized = true;
        super.setSize(size);
    }

    /** Returns the code of the button that closed the dialog last.
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /** Shows the dialog and waits until it closes.
     * @return the result code
     */
    public int showDialog() {
        result = closeResult;
        if (!sized && autoPack) {
            pack();
        }
        Rectangle b = getBounds();
        if (b.x == 0 && b.y == 0) {
            setLocation(DialogLocator.getCenteredLocation(getOwner(), b.width, b.height));
        }
        setVisible(true);
        return result;
    }

    /** Same as {@link #showDialog()}.
     * @return the result code
     */
    public int showModal() {
        return showDialog();
    }

    /** Ends the dialog with a result.
     * @param code the result code
     */
    protected void close(int code) {
        result = code;
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (!(source instanceof JComponent)) {
            return;
        }
        Object code = ((JComponent) source).getClientProperty(RESULT_KEY);
        if (!(code instanceof Integer)) {
            return;
        }
        int value = ((Integer) code).intValue();
        if (source == cancelButton) {
            close(value);
        } else if (source == okButton) {
            if (validating && content instanceof java.util.function.BooleanSupplier
                    && !((java.util.function.BooleanSupplier) content).getAsBoolean()) {
                return;
            }
            if (autoClose) {
                close(value);
            } else {
                result = value;
            }
        } else if (autoClose) {
            close(value);
        } else {
            result = value;
        }
    }

    /** Restores the dialog bounds stored under the unit name; a content that is a unit itself is configured too.
     * @param unitName the unit name
     * @param config the configuration
     */
    @Override
    public void configureUnit(String unitName, Config config) {
        if (config == null) {
            return;
        }
        int w = config.getInt(unitName + ".width", -1);
        int h = config.getInt(unitName + ".height", -1);
        if (w > 50 && h > 50) {
            setSize(w, h);
        }
        if (config.contains(unitName + ".x") && config.contains(unitName + ".y")) {
            setLocation(config.getInt(unitName + ".x", 0), config.getInt(unitName + ".y", 0));
        }
        if (content instanceof ConfigurableUnit) {
            ((ConfigurableUnit) content).configureUnit(unitName, config);
        }
    }

    /** Stores the dialog bounds under the unit name, and the state of a content that is a unit.
     * @param unitName the unit name
     * @param config the configuration
     */
    @Override
    public void storeUnit(String unitName, Config config) {
        if (config == null) {
            return;
        }
        Rectangle b = getBounds();
        config.setInt(unitName + ".x", b.x);
        config.setInt(unitName + ".y", b.y);
        config.setInt(unitName + ".width", b.width);
        config.setInt(unitName + ".height", b.height);
        if (content instanceof ConfigurableUnit) {
            ((ConfigurableUnit) content).storeUnit(unitName, config);
        }
    }
}
