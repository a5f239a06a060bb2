package com.lf.commons.gui.refresh;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.lf.commons.gui.DockablePanel;
import com.lf.commons.swing.RefreshTask;

/** The dock panel showing the filter view of the selected session tab: the
 * views of all tasks added are kept, the one of the shown task is visible.
 */
public class RefreshPanel extends JPanel implements DockablePanel {
    private static final long serialVersionUID = 1L;

    protected final CardLayout cards = new CardLayout();
    protected final JPanel content = new JPanel(cards);
    protected final List<RefreshTask> tasks = new ArrayList<>();

    /** Creates an empty panel. */
    public RefreshPanel() {
        super(new BorderLayout());
        content.add(new JPanel(), "none");
        add(content, BorderLayout.CENTER);
    }

    /** Adds a task (once) and returns it.
     * @param task the task whose view is shown
     * @return the task
     */
    public RefreshTask addTask(RefreshTask task) {
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
            JComponent view = task.getView();
            if (view != null) content.add(view, cardName(task));
            content.revalidate();
        }
        return task;
    }

    /** Removes a task and its view; the panel shows none if the view was shown.
     * @param task the task to remove
     */
    public void removeTask(RefreshTask task) {
        if (tasks.remove(task)) {
            JComponent view = task.getView();
            if (view != null) {
                boolean shown = view.isVisible();
                content.remove(view);
                if (shown) showTask(null);
            }
        }
    }

    /** Shows the view of a task (added before). */
    public void showTask(RefreshTask task) {
        cards.show(content, task != null && tasks.contains(task) ? cardName(task) : "none");
        content.repaint();
    }

    /** Returns the tasks added. */
    public RefreshTask[] getTasks() {
        return tasks.toArray(new RefreshTask[tasks.size()]);
    }

    private static String cardName(RefreshTask task) {
        return "task" + System.identityHashCode(task);
    }
}
