package com.lf.commons.gui.data;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.lf.commons.gui.DockablePanel;

/** The dockable panel showing the search options ({@link DataTask}) of the active list tab.
 */
public class DataPanel extends JPanel implements DockablePanel {

    private static final long serialVersionUID = 1L;

    /** The card layout. */
    private final CardLayout cards = new CardLayout();
    /** The cards. */
    private final JPanel content = new JPanel(cards);
    /** The tasks. */
    private final List<DataTask> tasks = new ArrayList<>();

    /** Creates the empty panel. */
    public DataPanel() {
        super(new BorderLayout());
        content.add(new JPanel(), "none");
        add(content, BorderLayout.CENTER);
    }

    /** Adds a task (once).
     * @param task the task
     * @return the task
     */
    public DataTask addTask(DataTask task) {
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
            JComponent view = task.getView();
            if (view != null) {
                content.add(view, cardName(task));
            }
            content.revalidate();
        }
        return task;
    }

    /** Shows a task added before (or nothing).
     * @param task the task
     */
    public void showTask(DataTask task) {
        cards.show(content, task != null && tasks.contains(task) ? cardName(task) : "none");
        content.repaint();
    }

    private static String cardName(DataTask task) {
        return "task" + System.identityHashCode(task);
    }
}
