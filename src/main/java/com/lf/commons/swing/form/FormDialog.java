package com.lf.commons.swing.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.lf.commons.config.Config;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.forms.UniversalEntityForm;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.dialog.EditorDialog;
import com.lf.commons.ui.form.EditorForm;
import com.lf.commons.unit.ConfigurableUnit;

/** A modal dialog hosting one record form ({@link RecordEditor}) with OK, Cancel and Apply buttons and a
 * status bar. Modes: 1 add, 2 edit, 3 copy, 4 view (read only, only a Close button). The parameters are
 * those of one record, or an array of them (the forms' createParams): the records are then edited one
 * after the other. OK and Apply validate the input and save the record; OK then goes on to the next
 * record or closes, Apply stays on the record and reloads it (in add and copy mode: a fresh form for
 * another record). {@link #showDialog()} returns 1 when a record was saved, 2 when the dialog was
 * cancelled without saving, 0 when the form could not be opened.
 */
public class FormDialog extends JDialog
        implements ActionListener, ConfigurableUnit, EditorDialog, EditorForm, UniversalEntityForm {

    private static final long serialVersionUID = 1L;

    /** The hosted form. */
    protected RecordEditor form;
    /** The form component of the current showing. */
    protected Component formComponent;
    /** The mode. */
    protected int mode = 2;
    /** The form parameters (one record's or an array of them). */
    protected Object params;
    /** The parameters of the records to edit. */
    protected Object[] recordParams = new Object[0];
    /** The index of the record shown. */
    protected int recordIndex;
    /** The note shown above the form, for the next showing. */
    protected String note;
    /** A title set for the next showing. */
    protected String explicitTitle;
    /** The keys of the current record. */
    protected Properties keys = new Properties();
    /** The keys of the saved records. */
    protected final Vector<Properties> records = new Vector<>();
    /** The keys of the records as loaded. */
    protected final Vector<Properties> originals = new Vector<>();
    /** The result of the last showing. */
    protected int status;

    /** The OK button. */
    protected final JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
    /** The Cancel button. */
    protected final JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    /** The Apply button. */
    protected final JButton applyButton = new JButton("Apply");
    /** The status bar. */
    protected final StatusBar statusBar = new StatusBar();
    /** The note label. */
    protected final JLabel noteLabel = new JLabel();
    /** The panel holding the form component. */
    protected final JPanel formPanel = new JPanel(new BorderLayout());

    /** Creates the dialog.
     * @param owner the owner component (its window is used) or null
     */
    public FormDialog(Component owner) {
        super(DialogLocator.getOwner(owner), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        okButton.setName("BUTTON_OK");
        cancelButton.setName("BUTTON_CANCEL");
        applyButton.setName("BUTTON_APPLY");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        applyButton.addActionListener(this);
        okButton.addPropertyChangeListener("enabled", e -> applyButton.setEnabled(mode != 4 && okButton.isEnabled()));

        noteLabel.setFont(noteLabel.getFont().deriveFont(Font.BOLD));
        noteLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
        noteLabel.setVisible(false);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.add(okButton);
        buttons.add(cancelButton);
        buttons.add(applyButton);

        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        center.add(noteLabel, BorderLayout.NORTH);
        center.add(formPanel, BorderLayout.CENTER);
        center.add(buttons, BorderLayout.SOUTH);

        statusBar.setShowSeparators(false);
        JPanel root = new JPanel(new BorderLayout());
        root.add(center, BorderLayout.CENTER);
        root.add(statusBar, BorderLayout.SOUTH);
        setContentPane(root);
        getRootPane().setDefaultButton(okButton);
    }

    /** Sets the hosted form; it gets the status bar and the OK (17), Cancel (23) and Apply (47) buttons.
     * @param form the form
     */
    public void setForm(RecordEditor form) {
        this.form = form;
        form.setTaskMonitor(statusBar);
        form.setButton(RecordEditor.BUTTON_OK, okButton);
        form.setButton(RecordEditor.BUTTON_CANCEL, cancelButton);
        form.setButton(RecordEditor.BUTTON_APPLY, applyButton);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setRowState(int mode) {
        setMode(mode);
    }

    @Override
    public void setParameters(Object params) {
        this.params = params;
    }

    /** Same as {@link #setParameters(Object)}.
     * @param params the parameters
     */
    public void setParams(Object params) {
        setParameters(params);
    }

    @Override
    public void setRecords(Object params) {
        setParameters(params);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setSelectedId(String id) {
        Object[] all = params instanceof Object[] ? (Object[]) params : new Object[] {params};
        for (Object p : all) {
            if (p instanceof Map && id != null) {
                ((Map) p).put("selectedId", id);
            }
        }
    }

    /** Sets a text shown above the form for the next showing.
     * @param text the text
     */
    public void setNote(String text) {
        note = text;
    }

    @Override
    public void setDescription(String text) {
        setNote(text);
    }

    @Override
    public void setRestriction(String text) {
        setNote(text);
    }

    @Override
    public void setTitleText(String text) {
        setNote(text);
    }

    @Override
    public void setParent(Component parent) {
        if (parent != null && parent.isShowing()) {
            setLocation(DialogLocator.getCenteredLocation(parent, getWidth(), getHeight()));
        }
    }

    @Override
    public void setTitle(String title) {
        explicitTitle = title;
        super.setTitle(title);
    }

    /** Lets a key (e.g. 27, Escape) cancel the dialog.
     * @param keyCode the key code
     */
    public void setCloseKey(int keyCode) {
        String name = "FormDialog.close." + keyCode;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
        getRootPane().getActionMap().put(name, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
    }

    /** Returns the parameters of the record shown.
     * @return the parameters
     */
    protected Object current() {
        return recordIndex < recordParams.length ? recordParams[recordIndex] : null;
    }

    /** Opens and loads the form for the record shown; false when it cannot be opened.
     * @return true if the form is ready
     */
    protected boolean loadForm() {
        Object p = current();
        Component component;
        okButton.setEnabled(true);
        try {
            component = form.open(p, mode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        if (component == null) {
            return false;
        }
        if (component != formComponent) {
            formPanel.removeAll();
            formPanel.add(component, BorderLayout.CENTER);
            formComponent = component;
            formPanel.revalidate();
        }
        keys = new Properties();
        form.load(p, keys);
        boolean read = form.fillFields(p);
        read &= form.commitRow(p);
        originals.add((Properties) keys.clone());
        if (!read) {
            statusBar.showMessage("The record could not be read completely.", MessageType.WARNING);
        }
        boolean editable = mode != 4;
        form.setEnabled(editable);
        okButton.setVisible(editable || recordIndex + 1 < recordParams.length);
        okButton.setText(editable ? UIManager.getString("OptionPane.okButtonText") : "Next");
        applyButton.setVisible(editable);
        okButton.setEnabled(!editable || okButton.isEnabled());
        applyButton.setEnabled(editable && okButton.isEnabled());
        cancelButton.setText(editable ? UIManager.getString("OptionPane.cancelButtonText") : "Close");
        getRootPane().setDefaultButton(okButton.isVisible() ? okButton : cancelButton);
        String title = explicitTitle != null ? explicitTitle : form.getTitle();
        super.setTitle(recordParams.length > 1 ? title + " (" + (recordIndex + 1) + "/" + recordParams.length + ")" : title);
        return true;
    }

    /** Releases the form's record and clears it. */
    protected void unloadForm() {
        form.onCancel(current());
        form.clearFields(current());
    }

    /** Validates and saves the record.
     * @return true if saved
     */
    protected boolean save() {
        if (mode == 4) {
            return true;
        }
        if (!form.validateInput(current())) {
            return false;
        }
        if (!form.saveRecord(current(), keys)) {
            return false;
        }
        records.add((Properties) keys.clone());
        return true;
    }

    /** Shows the dialog with the form for the parameters and mode set before, and waits until it closes.
     * @return 1 saved, 2 cancelled, 0 the form could not be opened
     */
    @Override
    public int showDialog() {
        records.clear();
        originals.clear();
        status = 0;
        if (form == null) {
            return status;
        }
        recordParams = params instanceof Object[] ? (Object[]) params : new Object[] {params};
        recordIndex = 0;
        ImageIcon icon = form.getIcon();
        if (icon != null) {
            setIconImage(icon.getImage());
        }
        noteLabel.setText(note);
        noteLabel.setVisible(note != null && !note.isEmpty());
        statusBar.showMessage("");
        try {
            if (recordParams.length == 0 || !loadForm()) {
                if (recordParams.length > 0) {
                    unloadForm();
                }
                return status;
            }
            status = 2;
            SwingUtilities.invokeLater(() -> form.onActivate(current()));
            if (getWidth() < 50 || getHeight() < 50) {
                pack();
            }
            setVisible(true);
        } finally {
            explicitTitle = null;
            note = null;
        }
        return status;
    }

    @Override
    public int showForm() {
        return showDialog();
    }

    /** Closes the dialog without saving further. */
    protected void cancel() {
        if (isVisible()) {
            setVisible(false);
            unloadForm();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == cancelButton) {
            cancel();
        } else if (source == okButton) {
            if (save()) {
                if (mode != 4) {
                    status = 1;
                }
                unloadForm();
                recordIndex++;
                if (recordIndex < recordParams.length && loadForm()) {
                    SwingUtilities.invokeLater(() -> form.onActivate(current()));
                } else {
                    setVisible(false);
                }
            }
        } else if (source == applyButton) {
            if (save()) {
                status = 1;
                unloadForm();
                if (!loadForm()) {
                    setVisible(false);
                    unloadForm();
                    return;
                }
                statusBar.showMessage("Saved.", MessageType.OK, 5000);
                SwingUtilities.invokeLater(() -> form.onActivate(current()));
            }
        }
    }

    @Override
    public Vector<Properties> getRecords() {
        return new Vector<>(records);
    }

    @Override
    public Vector<Properties> getResult() {
        return getRecords();
    }

    @Override
    public Vector<Properties> getResults() {
        return getRecords();
    }

    @Override
    public Vector<Properties> getRows() {
        return getRecords();
    }

    @Override
    public Vector<Properties> getOriginalRows() {
        return new Vector<>(originals);
    }

    @Override
    public int getStatus() {
        return status;
    }

    /** Restores the dialog bounds stored under the unit name.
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
    }

    /** Stores the dialog bounds under the unit name.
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
    }
}
