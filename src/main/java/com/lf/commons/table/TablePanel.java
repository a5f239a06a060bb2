package com.lf.commons.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.lf.commons.config.Config;
import com.lf.commons.db.DbUtil;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.data.DataTask;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.search.SearchField;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.BackgroundLoader;
import com.lf.commons.ui.TableLoader;
import com.lf.commons.ui.TableRefresher;
import com.lf.commons.views.search.SearchPanel;

/** A paged table of database rows: a title, a tool bar of actions (enabled by
 * the selection), page navigation, a row state filter, an optional search
 * field and filter selection, and a popup menu with the same actions.
 * <p>
 * The rows come from up to three {@link RowSource}s: all rows, the rows
 * matching the search, and the rows matching the filter; the one in use
 * follows whether a search or a filter is active. Loading runs off the event
 * thread (see {@link #load(boolean)}) and puts the rows in on the event thread.
 */
public class TablePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Row state masks of the row state filter (1 active, 2 inactive, 4 trash). */
    protected static final int[] STATE_MASKS = { 3, 1, 2, 4, 7 };
    protected static final String[] STATE_TEXTS = { "Active and inactive", "Active", "Inactive", "Trash", "All" };
    /** The tool bar commands that change rows, disabled while the table is read only. */
    protected static final String[] CHANGING_COMMANDS = { "Add", "Edit", "Copy", "Active", "Inactive", "Trash", "Delete" };

    protected final JLabel titleLabel = new JLabel();
    protected final TableToolBar toolBar = new TableToolBar();
    protected final RowsModel model = new RowsModel();
    protected final BindTable table = new BindTable(this);
    protected final JScrollPane scrollPane = new JScrollPane(table);
    protected final JPanel headerPanel = new JPanel(new BorderLayout());
    protected final JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
    protected final SearchField searchField = new SearchField();
    protected final JComboBox<DeviceSelection> stateFilter = new JComboBox<>();
    protected final JComboBox<ComboItem> filterCombo = new JComboBox<>();
    protected final JButton filterApplyButton = new JButton("Apply");
    protected final JButton filterResetButton = new JButton("Reset");
    protected final JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    protected JButton refreshButton;

    protected ColumnDefinition[] columns = new ColumnDefinition[0];
    protected final Map<String, TableCellRenderer> renderers = new HashMap<>();

    protected RowSource allSource, searchSource, filterSource;
    protected RefreshTask filterView;
    protected DataTask searchView;
    protected SearchPanel searchPanel;
    protected StatusBar statusBar;
    protected AbstractButton defaultButton;

    protected boolean searchActive, filterActive;
    protected boolean readOnly, editable, popupEnabled = true, exportEnabled = true, autoRefresh = true;
    protected boolean attached = true, active = true;
    protected Point savedScrollPosition;

    /** Counts the loads started; only the latest one shows its rows. */
    protected final java.util.concurrent.atomic.AtomicInteger loadCount = new java.util.concurrent.atomic.AtomicInteger();

    /** Creates an empty table panel. */
    public TablePanel() {
        super(new BorderLayout());
        table.setModel(model);
        table.setDefaultRenderer(Object.class, new RowHighlighter());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) updateActions();
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                    int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
                    Object value = row >= 0 && column >= 0 ? table.getValueAt(row, column) : null;
                    if (value instanceof LinkCell && ((LinkCell) value).isLink()) {
                        ((LinkCell) value).activate();
                        table.repaint();
                        return;
                    }
                }
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && defaultButton != null
                        && defaultButton.isEnabled()) {
                    defaultButton.doClick();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });

        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 8));
        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.add(toolBar, BorderLayout.CENTER);
        toolBar.setPageHandler(this::pageChanged);

        for (int i = 0; i < STATE_MASKS.length; i++) {
            stateFilter.addItem(new DeviceSelection(Integer.valueOf(STATE_MASKS[i]), STATE_TEXTS[i]));
        }
        stateFilter.setToolTipText("Row states shown");
        stateFilter.addActionListener(e -> pageChanged());

        searchField.addActionListener(e -> {
            searchActive = !searchField.getText().isEmpty();
            if (searchActive) filterActive = false;
            toolBar.resetOffset();
            if (autoRefresh) reload();
        });

        filterPanel.add(filterCombo);
        filterPanel.add(filterApplyButton);
        filterPanel.add(filterResetButton);
        filterPanel.setVisible(false);

        barPanel.add(stateFilter);
        barPanel.add(filterPanel);
        barPanel.add(searchField);
        searchField.setVisible(false);

        JPanel north = new JPanel(new BorderLayout());
        north.add(headerPanel, BorderLayout.NORTH);
        north.add(barPanel, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        updateActions();
    }

    // ------------------------------------------------------------------ columns and cells

    /** Sets the columns of the table; invisible columns are kept in the rows but not shown. */
    public void setColumns(ColumnDefinition[] columns) {
        this.columns = columns == null ? new ColumnDefinition[0] : columns.clone();
        model.rows = new Object[0][];
        model.fireTableStructureChanged();
        rebuildColumns();
    }

    /** Removes the invisible columns from the view and puts the renderers back. */
    protected void rebuildColumns() {
        TableColumnModel cm = table.getColumnModel();
        for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = cm.getColumn(i);
            int index = tc.getModelIndex();
            if (index < columns.length) {
                tc.setIdentifier(columns[index].getName());
                if (!columns[index].isVisible()) {
                    cm.removeColumn(tc);
                    continue;
                }
                TableCellRenderer r = renderers.get(columns[index].getName());
                if (r != null) tc.setCellRenderer(r);
            }
        }
    }

    /** Sets the renderer of a column.
     * @param column the column name
     * @param renderer the renderer
     */
    public void setRenderer(String column, TableCellRenderer renderer) {
        renderers.put(column, renderer);
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            if (column.equals(cm.getColumn(i).getIdentifier())) cm.getColumn(i).setCellRenderer(renderer);
        }
        table.repaint();
    }

    /** Same as {@link #setRenderer(String, TableCellRenderer)}. */
    public void setColumnRenderer(String column, TableCellRenderer renderer) {
        setRenderer(column, renderer);
    }

    /** Same as {@link #setRenderer(String, TableCellRenderer)}. */
    public void setCellRenderer(String column, TableCellRenderer renderer) {
        setRenderer(column, renderer);
    }

    /** Returns the index of a column in the rows, or -1. */
    public int getColumnIndex(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(column)) return i;
        }
        return -1;
    }

    /** Returns a value of a row shown.
     * @param row the row as shown in the table (view index)
     * @param column the column name
     * @return the value or null
     */
    public Object getValueAt(int row, String column) {
        int c = getColumnIndex(column);
        if (row < 0 || c < 0) return null;
        int m = row < table.getRowCount() ? table.convertRowIndexToModel(row) : row;
        if (m >= model.rows.length || c >= model.rows[m].length) return null;
        return model.rows[m][c];
    }

    /** Same as {@link #getValueAt(int, String)}. */
    public Object getCellValue(int row, String column) {
        return getValueAt(row, column);
    }

    /** Returns the rows of the current page. */
    public Object[][] getRows() {
        return model.rows.clone();
    }

    /** Same as {@link #getRows()}. */
    public Object[][] getAllRows() {
        return getRows();
    }

    /** Same as {@link #getRows()}. */
    public Object[][] getRowData() {
        return getRows();
    }

    /** Same as {@link #getRows()}. */
    public Object[][] getEntries() {
        return getRows();
    }

    /** Returns the selected rows. */
    public Object[][] getSelectedRows() {
        int[] selected = table.getSelectedRows();
        Object[][] result = new Object[selected.length][];
        for (int i = 0; i < selected.length; i++) result[i] = model.rows[table.convertRowIndexToModel(selected[i])];
        return result;
    }

    // ------------------------------------------------------------------ sources and loading

    /** Sets the row sources.
     * @param all all rows
     * @param search the rows matching the search, or null
     * @param filter the rows matching the filter, or null
     * @param keepRows whether to keep the rows shown (else they are cleared)
     */
    public void setRowSource(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        this.allSource = all;
        this.searchSource = search;
        this.filterSource = filter;
        toolBar.resetOffset();
        if (!keepRows) clearRows();
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setRowSources(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setModel(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setModels(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setSources(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setDataSource(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Same as {@link #setRowSource(RowSource, RowSource, RowSource, boolean)}. */
    public void setDataModel(RowSource all, RowSource search, RowSource filter, boolean keepRows) {
        setRowSource(all, search, filter, keepRows);
    }

    /** Returns the source of all rows, null if none is set yet. */
    public RowSource getRowSource() {
        return allSource;
    }

    /** Same as {@link #getRowSource()}. */
    public RowSource getModel() {
        return allSource;
    }

    /** Same as {@link #getRowSource()}. */
    public RowSource getDataModel() {
        return allSource;
    }

    /** Same as {@link #getRowSource()}. */
    public RowSource getTableModel() {
        return allSource;
    }

    /** Returns the source in use: search, filter or all rows. */
    protected RowSource getActiveSource() {
        if (searchActive && searchSource != null) return searchSource;
        if (filterActive && filterSource != null) return filterSource;
        return allSource;
    }

    /** Creates the load job of the current page, or null without a row source. */
    protected Runnable createLoadJob(final boolean restoreScroll) {
        final RowSource source = getActiveSource();
        if (source == null || !attached) return null;
        if (SwingUtilities.isEventDispatchThread()) saveScrollPosition();
        final int load = loadCount.incrementAndGet();
        return () -> loadNow(source, restoreScroll, load);
    }

    /** Loads the current page from a source (off the event thread) and shows it (if no later load was started). */
    protected void loadNow(RowSource source, boolean restoreScroll, int load) {
        final int pageSize = toolBar.getPageSize();
        int offset = toolBar.getOffset();
        try {
            final int total = source.count();
            if (pageSize > 0 && offset >= total) offset = total > 0 ? ((total - 1) / pageSize) * pageSize : 0;
            final Object[][] rows = source.read(offset, pageSize, columns);
            final int first = offset;
            onEventThread(() -> {
                if (load == loadCount.get()) showRows(source, rows, total, first, restoreScroll);
            });
        } catch (Exception e) {
            e.printStackTrace();
            onEventThread(() -> {
                showRows(source, new Object[0][], 0, 0, false);
                if (statusBar != null) statusBar.showMessage(String.valueOf(e.getMessage()), MessageType.ERROR);
            });
        }
    }

    /** Runs a job on the event thread and waits for it. */
    protected static void onEventThread(Runnable job) {
        if (SwingUtilities.isEventDispatchThread()) {
            job.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(job);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts loaded rows into the table. */
    protected void showRows(RowSource source, Object[][] rows, int total, int offset, boolean restoreScroll) {
        model.rows = rows;
        model.fireTableDataChanged();
        toolBar.setOffset(offset);
        toolBar.setPageInfo(total, rows.length);
        source.setPageInfo(total, toolBar.getFirstIndex(), toolBar.getLastIndex());
        if (restoreScroll) restoreScrollPosition(true);
        else scrollPane.getViewport().setViewPosition(new Point(0, 0));
        updateActions();
    }

    /** Starts loading the current page in the background and returns a task that loads it again (run it off
     * the event thread to wait for the rows, e.g. before disabling a read-only table), or null without a row source.
     * @param restoreScroll whether to keep the scroll position
     * @return the task or null
     */
    public RefreshTask load(boolean restoreScroll) {
        Runnable job = createLoadJob(restoreScroll);
        if (job != null) new Thread(job, "[table] " + getName()).start();
        return job == null ? null : new RefreshTask(getName(), job);
    }

    /** Same as {@link #load(boolean)}. */
    public RefreshTask refresh(boolean restoreScroll) {
        return load(restoreScroll);
    }

    /** Returns a task that loads the current page (run it off the event thread), or null without a row source. */
    public RefreshTask createRefreshTask(boolean restoreScroll) {
        Runnable job = createLoadJob(restoreScroll);
        return job == null ? null : new RefreshTask(getName(), job);
    }

    /** Returns a loader of the current page (call load() off the event thread), or null. */
    public TableLoader createLoader(boolean restoreScroll) {
        Runnable job = createLoadJob(restoreScroll);
        return job == null ? null : new TableLoader(job);
    }

    /** Returns a refresher of the current page (call execute() off the event thread), or null. */
    public TableRefresher createRefresher(boolean restoreScroll) {
        Runnable job = createLoadJob(restoreScroll);
        return job == null ? null : new TableRefresher(job);
    }

    /** Starts loading the current page in the background; the returned loader waits for it (waitFor()), or null. */
    public BackgroundLoader reload(boolean restoreScroll) {
        Runnable job = createLoadJob(restoreScroll);
        if (job == null) return null;
        final Thread thread = new Thread(job, "[table] " + getName());
        thread.start();
        return new BackgroundLoader() {
            @Override
            public void waitFor() {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    /** Loads the current page in the background, keeping the scroll position. */
    public void reload() {
        Runnable job = createLoadJob(true);
        if (job != null) new Thread(job, "[table] " + getName()).start();
    }

    /** Called on a page or row state change: reloads (auto refresh) or tells the listeners. */
    protected void pageChanged() {
        if (autoRefresh) {
            Runnable job = createLoadJob(false);
            if (job != null) new Thread(job, "[table] " + getName()).start();
        } else {
            toolBar.fireAction(toolBar, TableToolBar.NAVIGATE);
        }
    }

    /** Removes the rows shown. */
    public void clearRows() {
        model.rows = new Object[0][];
        model.fireTableDataChanged();
        updateActions();
    }

    /** Same as {@link #clearRows()}. */
    public void clear() {
        clearRows();
    }

    /** Same as {@link #clearRows()}. */
    public void reset() {
        clearRows();
    }

    /** Same as {@link #clearRows()}. */
    public void resetData() {
        clearRows();
    }

    /** Same as {@link #clearRows()}. */
    public void resetView() {
        clearRows();
    }

    /** Remembers the scroll position. */
    public void saveScrollPosition() {
        savedScrollPosition = scrollPane.getViewport().getViewPosition();
    }

    /** Scrolls back to the remembered position (if restore is true). */
    public void restoreScrollPosition(boolean restore) {
        if (restore && savedScrollPosition != null) {
            final Point p = savedScrollPosition;
            SwingUtilities.invokeLater(() -> scrollPane.getViewport().setViewPosition(p));
        }
    }

    /** Marks the table as attached to its data (loads are done). */
    public void attach() {
        attached = true;
    }

    /** Detaches the table from its data: rows are cleared and loads do nothing. */
    public void detach() {
        attached = false;
        clearRows();
    }

    /** Returns whether the table is attached. */
    public boolean isAttached() {
        return attached;
    }

    /** Same as {@link #attach()}. */
    public void activate() {
        active = true;
        attach();
    }

    /** Same as {@link #detach()}. */
    public void deactivate() {
        active = false;
        detach();
    }

    /** Returns whether the table is active (attached). */
    public boolean isActive() {
        return active && attached;
    }

    /** Sets whether page and row state changes reload the table itself (else the listeners are told). */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Same as {@link #setAutoRefresh(boolean)}. */
    public void setAutoLoad(boolean autoLoad) {
        setAutoRefresh(autoLoad);
    }

    // ------------------------------------------------------------------ row states, search, filter

    /** Returns the row states selected, as an SQL list such as ('A','I'). */
    public String getRowStates() {
        return DbUtil.getRowStates(getRowStateMask());
    }

    /** Same as {@link #getRowStates()}. */
    public String getRowStateFilter() {
        return getRowStates();
    }

    /** Returns the mask of the selected row states (1 active, 2 inactive, 4 trash). */
    protected int getRowStateMask() {
        Object item = stateFilter.getSelectedItem();
        return item instanceof DeviceSelection ? ((Integer) ((DeviceSelection) item).getValue()).intValue() : 3;
    }

    /** Returns the row state selector. */
    public JComboBox<DeviceSelection> getStateFilter() {
        return stateFilter;
    }

    /** Returns the search field. */
    public SearchField getSearchField() {
        return searchField;
    }

    /** Returns the search button. */
    public JButton getSearchButton() {
        return searchField.getButton();
    }

    /** Returns the search options panel (of the search view if one is set), linked to the search field. */
    public SearchPanel getSearchPanel() {
        if (searchPanel == null) {
            searchPanel = new SearchPanel();
            searchPanel.setSearchField(searchField);
        }
        return searchPanel;
    }

    /** Returns the search text ("" if none). */
    public String getSearchText() {
        return searchField.getText();
    }

    /** Returns whether the rows shown match the search. */
    public boolean isSearchActive() {
        return searchActive && !searchField.getText().isEmpty();
    }

    /** Same as {@link #isSearchActive()}. */
    public boolean isSearching() {
        return isSearchActive();
    }

    /** Returns whether the rows shown match the filter. */
    public boolean isFilterActive() {
        return filterActive && !isSearchActive();
    }

    /** Same as {@link #isFilterActive()}. */
    public boolean isFiltering() {
        return isFilterActive();
    }

    /** Returns a description of the active filter. */
    public String getFilterText() {
        if (filterView != null) return filterView.getFilterText();
        Object item = filterCombo.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    /** Returns whether the active filter has a date. */
    public boolean hasFilterDate() {
        return isFilterActive() && filterView != null && filterView.getFilterDate() != null;
    }

    /** Returns the date of the active filter (as entered), or null. */
    public String getFilterDate() {
        return hasFilterDate() ? filterView.getFilterDate() : null;
    }

    /** Shows or hides the search field. */
    public void setSearchEnabled(boolean enabled) {
        searchField.setVisible(enabled);
    }

    /** Sets the search view: its search button starts a search with the search field's text. */
    public void setSearchView(DataTask view) {
        this.searchView = view;
        searchField.setVisible(true);
        if (view != null) {
            searchPanel = view.getPanel();
            if (searchPanel != null) searchPanel.setSearchField(searchField);
            if (view.getSearchButton() != null) {
                view.getSearchButton().addActionListener(e -> {
                    searchActive = !searchField.getText().isEmpty();
                    if (searchActive) filterActive = false;
                    toolBar.resetOffset();
                });
            }
        }
    }

    /** Same as {@link #setSearchView(DataTask)}. */
    public void setSearchPanel(DataTask view) {
        setSearchView(view);
    }

    /** Sets the filter view: its apply button activates the filter, its reset button deactivates it (each reloads). */
    public void setFilterView(RefreshTask view) {
        this.filterView = view;
        if (view != null) {
            view.getOptions().getApplyButton().addActionListener(e -> {
                filterActive = true;
                searchActive = false;
                toolBar.resetOffset();
                if (autoRefresh) reload();
            });
            view.getOptions().getResetButton().addActionListener(e -> {
                filterActive = false;
                toolBar.resetOffset();
                if (autoRefresh) reload();
            });
        }
    }

    /** Same as {@link #setFilterView(RefreshTask)}. */
    public void setFilterPanel(RefreshTask view) {
        setFilterView(view);
    }

    /** Shows a filter selection (apply and reset buttons) above the table.
     * @param filters the selectable filters
     * @param listener told when the filter is applied or reset
     */
    public void setFilters(ComboItem[] filters, ActionListener listener) {
        filterCombo.removeAllItems();
        for (ComboItem item : filters) filterCombo.addItem(item);
        if (listener != null) {
            filterApplyButton.addActionListener(listener);
            filterResetButton.addActionListener(listener);
        }
        // added after the listener, so it is told first
        filterApplyButton.addActionListener(e -> {
            filterActive = true;
            searchActive = false;
            toolBar.resetOffset();
        });
        filterResetButton.addActionListener(e -> {
            filterActive = false;
            toolBar.resetOffset();
        });
        filterPanel.setVisible(filters.length > 0);
    }

    /** Returns the filter selection. */
    public JComboBox<ComboItem> getFilterCombo() {
        return filterCombo;
    }

    /** Returns the apply button of the filter selection. */
    public JButton getFilterApplyButton() {
        return filterApplyButton;
    }

    /** Returns the reset button of the filter selection. */
    public JButton getFilterResetButton() {
        return filterResetButton;
    }

    /** Shows or hides the row state filter and the filter selection. */
    public void setFilterVisible(boolean visible) {
        stateFilter.setVisible(visible);
        filterPanel.setVisible(visible && filterCombo.getItemCount() > 0);
    }

    /** Same as {@link #setFilterVisible(boolean)}. */
    public void setFilterEnabled(boolean enabled) {
        setFilterVisible(enabled);
    }

    // ------------------------------------------------------------------ tool bar and actions

    /** Returns the tool bar (actions and page navigation). */
    public TableToolBar getToolBar() {
        return toolBar;
    }

    /** Same as {@link #getToolBar()}. */
    public TableToolBar getToolbar() {
        return toolBar;
    }

    /** Same as {@link #getToolBar()}. */
    public TableToolBar getActionBar() {
        return toolBar;
    }

    /** Same as {@link #getToolBar()}: the tool bar holds the page navigation. */
    public TableToolBar getPager() {
        return toolBar;
    }

    /** Same as {@link #getPager()}. */
    public TableToolBar getNavigationBar() {
        return toolBar;
    }

    /** Same as {@link #getPager()}. */
    public TableToolBar getNavigator() {
        return toolBar;
    }

    /** Same as {@link #getPager()}. */
    public TableToolBar getPageInfo() {
        return toolBar;
    }

    /** Returns the "Refresh" button (the action's, or a built-in one that fires "Refresh"). */
    public JButton getRefreshButton() {
        JComponent c = toolBar.getButton("Refresh");
        if (c instanceof JButton) return (JButton) c;
        if (refreshButton == null) {
            refreshButton = new JButton("Refresh");
            refreshButton.setActionCommand("Refresh");
            refreshButton.setFocusable(false);
            toolBar.add(refreshButton);
        }
        return refreshButton;
    }

    /** Enables the actions for the current selection. */
    public void updateActions() {
        toolBar.updateActions(isEnabled() ? table.getSelectedRowCount() : 0, this);
        for (String command : readOnly ? CHANGING_COMMANDS : new String[0]) {
            JComponent button = toolBar.getButton(command);
            if (button != null) button.setEnabled(false);
        }
    }

    /** Sets the button clicked by a double click on a row (null for none). */
    public void setDefaultButton(AbstractButton button) {
        this.defaultButton = button;
    }

    /** Same as {@link #setDefaultButton(AbstractButton)}. */
    public void setDoubleClickButton(AbstractButton button) {
        setDefaultButton(button);
    }

    /** Same as {@link #setDefaultButton(AbstractButton)}. */
    public void setButton(AbstractButton button) {
        setDefaultButton(button);
    }

    /** Shows or hides the tool bar. */
    public void setShowToolBar(boolean show) {
        toolBar.setVisible(show);
    }

    /** Shows or hides the page navigation. */
    public void setPagerVisible(boolean visible) {
        toolBar.setPagerVisible(visible);
    }

    /** Shows or hides the "from - to / total" label. */
    public void setStatusVisible(boolean visible) {
        toolBar.setStatusVisible(visible);
    }

    /** Enables the popup menu of the actions. */
    public void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    /** Enables the "Copy rows" entry of the popup menu (tab separated text to the clipboard). */
    public void setExportEnabled(boolean enabled) {
        this.exportEnabled = enabled;
    }

    /** Shows the popup menu of the actions for a popup trigger. */
    protected void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !isEnabled()) return;
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0 && !table.isRowSelected(row)) table.setRowSelectionInterval(row, row);
        JPopupMenu menu = new JPopupMenu();
        if (popupEnabled) {
            boolean separator = false;
            for (ToolbarAction action : toolBar.getActions()) {
                if (action.isSeparator()) {
                    separator = menu.getComponentCount() > 0;
                    continue;
                }
                final JComponent c = toolBar.getButton(action.getCommand());
                if (!(c instanceof AbstractButton) || !c.isVisible()) continue;
                if (separator) menu.addSeparator();
                separator = false;
                JMenuItem item = new JMenuItem(action.getPopupText() != null ? action.getPopupText() : action.getCommand());
                item.setEnabled(c.isEnabled());
                item.addActionListener(ev -> ((AbstractButton) c).doClick());
                menu.add(item);
            }
        }
        if (exportEnabled && table.getSelectedRowCount() > 0) {
            if (menu.getComponentCount() > 0) menu.addSeparator();
            JMenuItem copy = new JMenuItem("Copy rows");
            copy.addActionListener(ev -> copySelectedRows());
            menu.add(copy);
        }
        if (menu.getComponentCount() > 0) menu.show(table, e.getX(), e.getY());
    }

    /** Copies the visible columns of the selected rows to the clipboard (tab separated). */
    protected void copySelectedRows() {
        StringBuilder text = new StringBuilder();
        for (int viewRow : table.getSelectedRows()) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (c > 0) text.append('\t');
                Object value = table.getValueAt(viewRow, c);
                text.append(value == null ? "" : value);
            }
            text.append('\n');
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
    }

    // ------------------------------------------------------------------ look

    /** Sets the title. */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /** Sets the title icon. */
    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    /** Same as {@link #setIcon(Icon)}. */
    public void setTitleIcon(Icon icon) {
        setIcon(icon);
    }

    /** Shows or hides the title. */
    public void setTitleVisible(boolean visible) {
        titleLabel.setVisible(visible);
    }

    /** Returns the table. */
    public BindTable getTable() {
        return table;
    }

    /** Same as {@link #getTable()}. */
    public BindTable getTableComponent() {
        return table;
    }

    /** Sets the status bar that shows load errors. */
    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    /** Sets whether the rows can be sorted by a click on a column header. */
    public void setSortable(boolean sortable) {
        table.setAutoCreateRowSorter(sortable);
        if (!sortable) table.setRowSorter(null);
    }

    /** Sets whether the cells can be edited. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Sets whether the columns fill the width of the table (else they keep their widths and scroll). */
    public void setAutoResizeColumns(boolean autoResize) {
        table.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
    }

    /** Shows or hides the row numbers beside the rows. */
    public void setRowNumbersVisible(boolean visible) {
        if (!visible) {
            scrollPane.setRowHeaderView(null);
            return;
        }
        JList<String> numbers = new JList<>(new javax.swing.AbstractListModel<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getSize() {
                return table.getRowCount();
            }

            @Override
            public String getElementAt(int index) {
                return String.valueOf(toolBar.getOffset() + index + 1);
            }
        });
        numbers.setFixedCellHeight(table.getRowHeight());
        numbers.setFixedCellWidth(40);
        numbers.setEnabled(false);
        model.addTableModelListener(e -> numbers.repaint());
        scrollPane.setRowHeaderView(numbers);
    }

    /** Shows or hides the grid lines. */
    public void setPaintingEnabled(boolean enabled) {
        table.setShowGrid(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        toolBar.setEnabled(enabled);
        stateFilter.setEnabled(enabled);
        searchField.setEnabled(enabled);
        updateActions();
    }

    /** Sets whether the table is read only: editors open in view mode, the commands that change rows and the
     * cut (trash) and copy shortcuts are disabled. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateActions();
        for (String key : new String[] { "cut", "copy" }) { // the keys of the units' trash and copy shortcuts
            javax.swing.Action shortcut = table.getActionMap().get(key);
            if (shortcut != null) shortcut.setEnabled(!readOnly);
        }
    }

    /** Returns whether the table is read only. */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** Same as {@link #isReadOnly()}. */
    public boolean isViewOnly() {
        return readOnly;
    }

    /** Same as {@link #isReadOnly()} (the callers open the view mode when it is true). */
    public boolean isEditMode() {
        return readOnly;
    }

    // ------------------------------------------------------------------ settings

    /** Restores the row state filter and the column widths.
     * @param prefix the key prefix
     * @param config the settings
     */
    public void configureUnit(String prefix, Config config) {
        int mask = config.getInt(prefix + ".rowStates", getRowStateMask());
        for (int i = 0; i < stateFilter.getItemCount(); i++) {
            if (((Integer) stateFilter.getItemAt(i).getValue()).intValue() == mask) {
                if (stateFilter.getSelectedIndex() != i) {
                    boolean auto = autoRefresh;
                    autoRefresh = false;
                    ActionListener[] ls = stateFilter.getActionListeners();
                    for (ActionListener l : ls) stateFilter.removeActionListener(l);
                    stateFilter.setSelectedIndex(i);
                    for (ActionListener l : ls) stateFilter.addActionListener(l);
                    autoRefresh = auto;
                }
            }
        }
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            int width = config.getInt(prefix + ".width." + cm.getColumn(i).getIdentifier(), -1);
            if (width > 0) cm.getColumn(i).setPreferredWidth(width);
        }
    }

    /** Stores the row state filter and the column widths.
     * @param prefix the key prefix
     * @param config the settings
     */
    public void storeUnit(String prefix, Config config) {
        config.setInt(prefix + ".rowStates", getRowStateMask());
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            config.setInt(prefix + ".width." + cm.getColumn(i).getIdentifier(), cm.getColumn(i).getWidth());
        }
    }

    // ------------------------------------------------------------------ model

    /** The table model: the rows of the current page, one value per column definition. */
    protected class RowsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        protected Object[][] rows = new Object[0][];

        @Override
        public int getRowCount() {
            return rows.length;
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column].getTitle();
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object[] r = rows[row];
            return column < r.length ? r[column] : null;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return editable && !readOnly;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column < rows[row].length) {
                rows[row][column] = value;
                fireTableCellUpdated(row, column);
            }
        }
    }
}
