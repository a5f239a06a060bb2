package com.lf.commons.gui.refresh;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lf.commons.config.Config;
import com.lf.commons.unit.ConfigurableUnit;

/** The controls of a filter view: how the filters combine (AND / OR), and the
 * apply and reset buttons. Stores the filters' values as a configurable unit.
 */
public class FilterControl extends JPanel implements ConfigurableUnit {
    private static final long serialVersionUID = 1L;

    protected final JComboBox<String> combinationBox = new JComboBox<>(new String[] { "AND", "OR" });
    protected final JButton applyButton = new JButton("Apply");
    protected final JButton resetButton = new JButton("Reset");

    /** The filters by key (kept by the filter view). */
    protected final Map<String, QueryFilter> filters = new LinkedHashMap<>();

    /** Creates the controls. */
    public FilterControl() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 2));
        add(new JLabel("Combine:"));
        add(combinationBox);
        add(applyButton);
        add(resetButton);
        applyButton.setActionCommand("Refresh");
        resetButton.setActionCommand("ResetFilter");
        resetButton.addActionListener(e -> {
            for (QueryFilter f : filters.values()) f.clear();
        });
    }

    /** Sets how the filters combine ("AND" or "OR"; other values are ignored). */
    public void setMode(String mode) {
        if (mode == null) return;
        for (int i = 0; i < combinationBox.getItemCount(); i++) {
            if (combinationBox.getItemAt(i).equalsIgnoreCase(mode)) combinationBox.setSelectedIndex(i);
        }
    }

    /** Returns how the filters combine: "AND" or "OR". */
    public String getMode() {
        return String.valueOf(combinationBox.getSelectedItem());
    }

    /** Same as {@link #setMode(String)}. */
    public void setCombination(String mode) {
        setMode(mode);
    }

    /** Same as {@link #getMode()}. */
    public String getCombination() {
        return getMode();
    }

    /** Same as {@link #setMode(String)}. */
    public void setOperator(String mode) {
        setMode(mode);
    }

    /** Same as {@link #getMode()}. */
    public String getOperator() {
        return getMode();
    }

    /** Returns the combination selector. */
    public JComboBox<String> getCombinationBox() {
        return combinationBox;
    }

    /** Same as {@link #getCombinationBox()}. */
    public JComboBox<String> getOperatorSelector() {
        return combinationBox;
    }

    /** Returns the apply button (action command "Refresh"). */
    public JButton getApplyButton() {
        return applyButton;
    }

    /** Returns the reset button (it clears the filters). */
    public JButton getResetButton() {
        return resetButton;
    }

    /** Adds a filter whose value is stored with the controls. */
    public void addFilter(String key, QueryFilter filter) {
        filters.put(key, filter);
    }

    @Override
    public void configureUnit(String unitName, Config config) {
        setMode(config.getString(unitName + ".combination"));
        for (Map.Entry<String, QueryFilter> e : filters.entrySet()) {
            String state = config.getString(unitName + "." + e.getKey());
            if (state != null) e.getValue().setState(state);
        }
    }

    @Override
    public void storeUnit(String unitName, Config config) {
        config.setString(unitName + ".combination", getMode());
        for (Map.Entry<String, QueryFilter> e : filters.entrySet()) {
            config.setString(unitName + "." + e.getKey(), e.getValue().getState());
        }
    }
}
