/*
 * Search panel that shows one list tab per database and narrows the visible tab's list by the text
 * in a filter field. addResultTab keeps each tab's full result vector under its title. On every
 * text change the listener calls applyFilter, which rebuilds the visible list from that stored
 * vector. getSelectedEntry reads the selection of whichever tab is showing, and the reset button
 * clears the field, which triggers a refilter.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.combo.DeviceSelection;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.Beans;
import java.util.HashMap;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class FilterTabPanel extends JPanel {
    /**
     * Unfiltered results keyed by the database display name that is also the tab title; two
     * databases with the same display name share one key, so the later vector replaces the
     * earlier.
     */
    private final HashMap resultsByTab = new HashMap();
    private JPanel topPanel;
    protected JPanel filterPanel;
    private JLabel labelFilter_I18N;
    protected JTextField filterField_I18N;
    private JToolBar toolBar;
    protected JButton buttonReset_I18N;
    private JTabbedPane tabbedPane;

    @TranslationTexts(entries = {})
    public FilterTabPanel() {
        initComponents();
        // In a GUI builder only the layout is built; the listeners and text counting are skipped.
        if (Beans.isDesignTime()) {
            return;
        }
        BatteryManager.countTexts(this, getClass());
        this.filterField_I18N.getDocument().addDocumentListener(new FilterDocumentListener(this));
        // Clearing the field fires a removal event, so the selected tab is refiltered with an
        // empty filter and shows every entry that has a name; a field that is already empty fires
        // nothing.
        this.buttonReset_I18N.addActionListener(e -> filterField_I18N.setText(null));
    }

    public void addResultTab(DatabaseRef db, AbstractButton icon, Vector results) {
        JList list = new JList();
        JScrollPane sp = new JScrollPane(list);
        // The same display name becomes the tab title and the map key that applyFilter uses later.
        String dbName = db.getManager().getDisplayName(db);
        this.tabbedPane.addTab(dbName, sp);
        // The double-click handler below checks the icon's enabled state, so a double click on a
        // disabled icon does nothing.
        ImageUtil.enableOnSelection(icon, new JList[]{list});
        // the chooser shows no OK button: a double click on an entry confirms it
        list.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2 && icon.isEnabled()) icon.doClick();
            }
        });
        list.setListData(results);
        // The stored vector is never changed by filtering, because applyFilter collects matches
        // into new vectors.
        this.resultsByTab.put(dbName, results);
    }

    /**
     * Needs at least one tab; returns null when the visible list has no selection, and the cast
     * expects DeviceSelection items.
     */
    public DeviceSelection getSelectedEntry() {
        JScrollPane scrollPane = (JScrollPane) this.tabbedPane.getSelectedComponent();
        return (DeviceSelection) ((JList) scrollPane.getViewport().getView()).getSelectedValue();
    }

    public void applyFilter() {
        // Title and component both come from the selected index, so only the visible tab is
        // filtered and other tabs keep the list they last showed.
        String dbName = this.tabbedPane.getTitleAt(this.tabbedPane.getSelectedIndex());
        JScrollPane scrollPane = (JScrollPane) this.tabbedPane.getSelectedComponent();
        // case-insensitive substring match on the entry names of the selected tab
        ((JList) scrollPane.getViewport().getView()).setListData((Vector) ((Vector<DeviceSelection>) this.resultsByTab.get(dbName)).stream().filter(e -> {
            // Entries with a null name are dropped even when the filter is empty. Example: filter
            // "ab" keeps "CAB-12" and drops "C-12".
            return e.getName() != null && e.getName().toLowerCase().contains(this.filterField_I18N.getText().toLowerCase());
        }).collect(Collectors.toCollection(Vector::new)));
    }

    private void initComponents() {
        this.topPanel = new JPanel();
        this.filterPanel = new JPanel();
        this.labelFilter_I18N = new JLabel();
        this.filterField_I18N = new JTextField();
        this.toolBar = new JToolBar();
        this.buttonReset_I18N = new JButton();
        this.tabbedPane = new JTabbedPane();
        setBorder(BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout(0, 5));
        this.topPanel.setName("panelTop");
        this.topPanel.setLayout(new TableLayout(new double[][]{new double[]{-2.0d, -2.0d}, new double[]{-2.0d}}));
        ((TableLayout) this.topPanel.getLayout()).setHGap(5);
        ((TableLayout) this.topPanel.getLayout()).setVGap(5);
        this.filterPanel.setBorder(new EmptyBorder(3, 3, 5, 3));
        this.filterPanel.setMinimumSize(new Dimension(0, 28));
        this.filterPanel.setName("panelFilter");
        // In TableLayout, -2 means preferred size and -1 fills, so the field stretches between the
        // label and the toolbar.
        this.filterPanel.setLayout(new TableLayout(new double[][]{new double[]{-2.0d, -1.0d, -2.0d}, new double[]{-2.0d}}));
        this.labelFilter_I18N.setText("Filter:  ");
        this.labelFilter_I18N.setName("labelFilter_I18N");
        this.filterPanel.add(this.labelFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 1));
        this.filterField_I18N.setColumns(15);
        this.filterField_I18N.setName("filterField_I18N");
        this.filterPanel.add(this.filterField_I18N, new TableLayoutConstraints(1, 0, 1, 0, 2, 1));
        this.toolBar.setFloatable(false);
        this.toolBar.setName("toolBar");
        this.buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/eraser_16.png")));
        this.buttonReset_I18N.setToolTipText("Reset filter expression");
        this.buttonReset_I18N.setActionCommand("close");
        this.buttonReset_I18N.setName("buttonReset_I18N");
        this.toolBar.add(this.buttonReset_I18N);
        this.filterPanel.add(this.toolBar, new TableLayoutConstraints(2, 0, 2, 0, 2, 1));
        this.topPanel.add(this.filterPanel, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
        add(this.topPanel, "North");
        this.tabbedPane.setName("tabbedPane");
        add(this.tabbedPane, "Center");
    }
}
