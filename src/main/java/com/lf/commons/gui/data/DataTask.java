package com.lf.commons.gui.data;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.lf.commons.units.search.DataStateBuilder;
import com.lf.commons.units.search.SearchUnit;
import com.lf.commons.views.search.SearchOptions;
import com.lf.commons.views.search.SearchPanel;

/** The search options of a list tab, shown in the {@link DataPanel}: a panel of column options with an
 * apply (search) button.
 */
public class DataTask {

    /** The title. */
    private final String title;
    /** The options panel. */
    private final DataStateBuilder options = new DataStateBuilder();

    /** Creates the task.
     * @param title the title
     */
    public DataTask(String title) {
        this.title = title;
    }

    /** Returns the title.
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /** Returns the view shown in the data panel.
     * @return the options panel
     */
    public JComponent getView() {
        return options;
    }

    /** Returns the options panel.
     * @return the panel
     */
    public SearchPanel getPanel() {
        return options;
    }

    /** Returns the options panel.
     * @return the panel
     */
    public SearchOptions getOptions() {
        return options;
    }

    /** Returns the options panel.
     * @return the panel
     */
    public SearchUnit getSearchUnit() {
        return options;
    }

    /** Returns the options panel.
     * @return the panel
     */
    public DataStateBuilder getBuilder() {
        return options;
    }

    /** Returns the button that starts the search.
     * @return the button
     */
    public JButton getSearchButton() {
        return options.getApplyButton();
    }

    /** Same as {@link #getSearchButton()}.
     * @return the button
     */
    public JButton getApplyButton() {
        return options.getApplyButton();
    }
}
