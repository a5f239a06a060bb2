package com.lf.commons.widgets.panels;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** A panel of check boxes in a grid.
 */
public class CheckBoxPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final Map<String, JCheckBox> boxes = new LinkedHashMap<>();

    /** Creates an empty panel (one column). */
    public CheckBoxPanel() {
        super(new GridLayout(0, 1));
    }

    /** Sets the number of columns of the grid. */
    public void setColumnCount(int columns) {
        setLayout(new GridLayout(0, Math.max(1, columns)));
        revalidate();
    }

    /** Sets the grid layout. */
    public void setGridLayout(GridLayout layout) {
        setLayout(layout);
        revalidate();
    }

    /** Adds a check box.
     * @param key the key (the check box name and action command)
     * @param text the text
     * @return the check box
     */
    public JCheckBox addCheckBox(String key, String text) {
        JCheckBox box = new JCheckBox(text);
        box.setName(key);
        box.setActionCommand(key);
        boxes.put(key, box);
        add(box);
        revalidate();
        return box;
    }

    /** Returns the keys of the checked boxes. */
    public String[] getSelectedKeys() {
        return boxes.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).toArray(String[]::new);
    }
}
