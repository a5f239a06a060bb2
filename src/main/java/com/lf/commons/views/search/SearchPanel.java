package com.lf.commons.views.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.lf.commons.config.Config;
import com.lf.commons.swing.search.SearchField;
import com.lf.commons.unit.ConfigurableUnit;

/** The search options of a search view: one check box per searchable column and
 * a search button (its action command is "Refresh"). Linked to the search field
 * of a table panel, whose text it gives. Stores the check boxes as a unit.
 */
public class SearchPanel extends JPanel implements ConfigurableUnit {
    private static final long serialVersionUID = 1L;

    protected final JPanel content = new JPanel(new GridLayout(0, 1));
    protected final JButton applyButton = new JButton("Search");
    protected final Map<String, JCheckBox> options = new LinkedHashMap<>();
    protected SearchField searchField;

    /** Creates an empty options panel. */
    public SearchPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(content, BorderLayout.NORTH);
        add(top, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        applyButton.setActionCommand("Refresh");
        buttons.add(applyButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Adds a check box for a column.
     * @param text the check box text
     * @param selected whether it is checked
     * @param column the column searched when checked (the check box name)
     * @return the check box
     */
    public JCheckBox addOption(String text, boolean selected, String column) {
        JCheckBox box = new JCheckBox(text, selected);
        box.setName(column);
        options.put(column, box);
        content.add(box);
        content.revalidate();
        return box;
    }

    /** Returns the panel holding the check boxes. */
    public JPanel getContent() {
        return content;
    }

    /** Returns the columns whose check box is checked. */
    public String[] getSelectedColumns() {
        return options.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).toArray(String[]::new);
    }

    /** Returns the search button (action command "Refresh"). */
    public JButton getApplyButton() {
        return applyButton;
    }

    /** Adds a listener of the search button. */
    public void addActionListener(ActionListener listener) {
        applyButton.addActionListener(listener);
    }

    /** Links the search field whose text is searched. */
    public void setSearchField(SearchField field) {
        this.searchField = field;
    }

    /** Returns the search text of the linked field ("" without one). */
    public String getText() {
        return searchField == null ? "" : searchField.getText();
    }

    /** Returns the text field of the linked search field (null without one). */
    public JTextField getTextField() {
        return searchField == null ? null : searchField.getTextField();
    }

    @Override
    public void configureUnit(String unitName, Config config) {
        for (Map.Entry<String, JCheckBox> e : options.entrySet()) {
            String key = unitName + "." + e.getKey();
            if (config.containsKey(key)) e.getValue().setSelected(config.getBoolean(key, e.getValue().isSelected()));
        }
    }

    @Override
    public void storeUnit(String unitName, Config config) {
        for (Map.Entry<String, JCheckBox> e : options.entrySet()) {
            config.setBoolean(unitName + "." + e.getKey(), e.getValue().isSelected());
        }
    }
}
