package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.swing.StatusBar;
import com.lf.commons.util.ValueMap;

/** A record form hosted by a {@link com.lf.commons.swing.form.FormDialog}. The dialog calls, in this order:
 * {@link #setTaskMonitor}, {@link #setButton} (once, when the form is set), then for each showing
 * {@link #open}, {@link #load}, {@link #fillFields}, {@link #commitRow}, {@link #onActivate}; on OK or Apply
 * {@link #validateInput} and {@link #saveRecord}; on closing {@link #onCancel} and {@link #clearFields}.
 * Modes: 1 add, 2 edit, 3 copy, 4 view.
 */
public interface RecordEditor {

    /** Button id of OK. */
    int BUTTON_OK = 17;
    /** Button id of Cancel. */
    int BUTTON_CANCEL = 23;
    /** Button id of Apply. */
    int BUTTON_APPLY = 47;

    /** Returns the form title.
     * @return the title
     */
    String getTitle();

    /** Returns the form icon.
     * @return the icon or null
     */
    ImageIcon getIcon();

    /** Gives the form the dialog's status bar.
     * @param status the status bar
     */
    void setTaskMonitor(StatusBar status);

    /** Gives the form one of the dialog's buttons.
     * @param id the button id (17 OK, 23 Cancel, 47 Apply)
     * @param button the button
     */
    void setButton(int id, JButton button);

    /** Enables or disables editing.
     * @param enabled the state
     */
    void setEnabled(boolean enabled);

    /** Starts a search: marks the fields that contain the text.
     * @param text the search text
     * @return the number of matches
     */
    int findMatches(String text);

    /** Ends the search started with {@link #findMatches(String)}.
     * @param text the search text
     */
    void finishSearch(String text);

    /** Returns the form's printable state (tab title to content).
     * @return the map
     */
    ValueMap buildFormatters();

    /** Prepares the form for the parameters and mode.
     * @param params the parameters (from the form's createParams)
     * @param mode 1 add, 2 edit, 3 copy, 4 view
     * @return the form component, or null when the parameters are not valid
     */
    Component open(Object params, int mode);

    /** Queries the record; the record's keys go into the properties.
     * @param params the parameters
     * @param keys receives the keys
     */
    void load(Object params, Properties keys);

    /** Fills the fields from the queried record.
     * @param params the parameters
     * @return true if done
     */
    boolean fillFields(Object params);

    /** Ends reading the record.
     * @param params the parameters
     * @return true if done
     */
    boolean commitRow(Object params);

    /** Called when the form is shown.
     * @param params the parameters
     */
    void onActivate(Object params);

    /** Validates the input (messages go to the status bar).
     * @param params the parameters
     * @return true if valid
     */
    boolean validateInput(Object params);

    /** Saves the record; its keys go into the properties.
     * @param params the parameters
     * @param keys the keys of {@link #load}, updated with the saved keys
     * @return true if saved
     */
    boolean saveRecord(Object params, Properties keys);

    /** Releases the record's resources when the dialog closes.
     * @param params the parameters
     */
    void onCancel(Object params);

    /** Clears the fields.
     * @param params the parameters
     */
    void clearFields(Object params);
}
