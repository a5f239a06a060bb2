package com.lf.commons.swing;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.lf.commons.gui.refresh.FilterControl;
import com.lf.commons.gui.refresh.QueryFilter;

/** A task that refreshes a table. Run as a job (a table load, see
 * TablePanel.load), or as a filter view: a panel of filters with their
 * controls, shown in the filter dock; running it refills the filters.
 */
public class RefreshTask implements Runnable {
    /** The name (title) of the task. */
    protected final String title;

    /** The job, or null for a filter view. */
    protected final Runnable job;

    /** The filters by key. */
    protected final Map<String, QueryFilter> filters = new LinkedHashMap<>();

    /** The controls (combination, apply, reset). */
    protected final FilterControl control = new FilterControl();

    /** The view, made when first asked for. */
    protected JPanel view;
    protected JPanel filterGrid;

    /** Creates a filter view.
     * @param title the title
     */
    public RefreshTask(String title) {
        this(title, null);
    }

    /** Creates a task running a job.
     * @param title the title
     * @param job the job
     */
    public RefreshTask(String title, Runnable job) {
        this.title = title;
        this.job = job;
    }

    /** Returns the title. */
    public String getTitle() {
        return title;
    }

    /** Runs the task: the job, or (for a filter view) refills the filters. */
    public void execute() {
        if (job != null) job.run();
        else for (QueryFilter f : filters.values()) f.refresh();
    }

    @Override
    public void run() {
        execute();
    }

    /** Adds a filter to the view.
     * @param key the key (used to store its value)
     * @param filter the filter
     */
    public void addFilter(String key, QueryFilter filter) {
        filters.put(key, filter);
        control.addFilter(key, filter);
        getView();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = filters.size() - 1;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        filterGrid.add(new JLabel(filter.getTitle()), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filterGrid.add(filter.getComponent(), c);
        filterGrid.revalidate();
    }

    /** Returns the filters by key. */
    public Map<String, QueryFilter> getFilters() {
        return filters;
    }

    /** Returns the view: the filters and the controls. */
    public JComponent getView() {
        if (view == null) {
            filterGrid = new JPanel(new GridBagLayout());
            JPanel top = new JPanel(new BorderLayout());
            top.add(filterGrid, BorderLayout.NORTH);
            view = new JPanel(new BorderLayout());
            view.setBorder(BorderFactory.createTitledBorder(title));
            view.add(new JScrollPane(top), BorderLayout.CENTER);
            view.add(control, BorderLayout.SOUTH);
            view.setName(title);
        }
        return view;
    }

    /** Returns the controls (combination, apply, reset). */
    public FilterControl getOptions() {
        return control;
    }

    /** Same as {@link #getOptions()}. */
    public FilterControl getPanel() {
        return control;
    }

    /** Same as {@link #getOptions()}. */
    public FilterControl getFilterPanel() {
        return control;
    }

    /** Same as {@link #getOptions()}. */
    public FilterControl getControl() {
        return control;
    }

    /** Returns a description of the set filters, e.g. "Size: AA, Created: 2024-01-01". */
    public String getFilterText() {
        StringBuilder text = new StringBuilder();
        for (QueryFilter f : filters.values()) {
            if (!f.isSet()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(f.getTitle()).append(": ").append(f.getValueText());
        }
        return text.toString();
    }

    /** Returns the entered text of the first set day filter, or null. */
    public String getFilterDate() {
        for (QueryFilter f : filters.values()) {
            String day = f.getDayText();
            if (day != null) return day;
        }
        return null;
    }

    @Override
    public String toString() {
        return title;
    }
}
