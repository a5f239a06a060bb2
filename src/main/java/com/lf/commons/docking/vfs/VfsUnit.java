/*
 * Browses a virtual file system through a Commons VFS manager and searches it by file name.
 * Choosing a connection rebuilds the tree with one top folder node whose children are read only
 * when a node is expanded, each unread folder holding a "..." placeholder. A search runs on a
 * daemon thread under the folder from searchFolder, adds matches to a SearchResult, reports to the
 * search listeners on the event thread, and on success lists the found files as a String-titled
 * node under the root. Subclasses can swap the manager, the connections, the result type and the
 * match objects through the protected methods.
 */
package com.lf.commons.docking.vfs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;

import com.lf.commons.docking.Dockable;
import com.lf.commons.net.NetworkConnections;
import com.lf.commons.plugin.file.FileMenuProvider;
import com.lf.commons.search.events.SearchListener;
import com.lf.commons.search.events.SearchResult;
import com.lf.commons.search.events.SearchTask;
import com.lf.commons.search.vfs.VfsFindResult;
import com.lf.vfslib.core.VFSLibSettings;

/** A docking window browsing a virtual file system (Commons VFS): a choice of connections (the network
 * connections of the VFS manager), a folder tree, and a file search under the selected folder
 * ('*' and '?' wildcards) whose results go to the search listeners and are listed below the folders.
 */
public class VfsUnit extends JPanel implements Dockable {

    private static final long serialVersionUID = 1L;

    /** A connection entry of the combo box. */
    protected static final class Connection {
        final String name;
        /**
         * The url, not the name, identifies a connection when reloadConnections keeps the
         * selection.
         */
        final String url;

        Connection(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            // The combo box renders an entry by this text, so only the name is shown.
            return name;
        }
    }

    /** The connections. */
    protected final JComboBox<Connection> connectionBox = new JComboBox<>();
    /** The folder tree. */
    protected final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    /** The search pattern field. */
    protected final JTextField findField = new JTextField();
    /** The status line. */
    protected final JLabel statusLabel = new JLabel(" ");
    /** The search listeners. */
    protected final List<SearchListener> listeners = new CopyOnWriteArrayList<>();
    /** The providers of the files' context menu items. */
    protected final List<FileMenuProvider> menuProviders = new CopyOnWriteArrayList<>();
    /** The running search or null. */
    protected volatile SearchTask running;

    /** Creates the window with the network connections. */
    public VfsUnit() {
        super(new BorderLayout(0, 4));
        setName(getDisplayName());
        JButton refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(e -> refresh());
        JPanel north = new JPanel(new BorderLayout(4, 0));
        north.add(connectionBox, BorderLayout.CENTER);
        north.add(refreshButton, BorderLayout.EAST);
        add(north, BorderLayout.NORTH);

        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean focus) {
                // The "..." placeholders, the search title nodes and the empty root hold no
                // FileObject and are drawn with String.valueOf.
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                String text = o instanceof FileObject ? nameOf((FileObject) o) : String.valueOf(o);
                return super.getTreeCellRendererComponent(t, text, sel, expanded, leaf, row, focus);
            }
        });
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                // Expanding replaces the placeholder with the folder's real children before the
                // tree shows them.
                loadChildren((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        tree.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                // Popup triggers come on press on some platforms and on release on others, so both
                // events run the same check.
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (e.isPopupTrigger() && path != null) {
                    // Right-clicking an unselected row selects only that row; on a selected row
                    // the whole selection is kept for the menu.
                    if (!tree.isPathSelected(path)) {
                        tree.setSelectionPath(path);
                    }
                    JPopupMenu menu = createFileMenu(selectedFiles());
                    // An empty menu is not shown, as when no provider is added or no selected node
                    // maps to a File.
                    if (menu.getComponentCount() > 0) {
                        menu.show(tree, e.getX(), e.getY());
                    }
                }
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);

        JButton findButton = new JButton("Find");
        // The button and Enter in the field both search the trimmed text; find ignores an empty
        // pattern.
        findButton.addActionListener(e -> find(findField.getText().trim()));
        findField.addActionListener(e -> find(findField.getText().trim()));
        JPanel findRow = new JPanel(new BorderLayout(4, 0));
        findRow.add(findField, BorderLayout.CENTER);
        findRow.add(findButton, BorderLayout.EAST);
        JPanel south = new JPanel(new BorderLayout(0, 2));
        south.add(findRow, BorderLayout.NORTH);
        south.add(statusLabel, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);

        // Choosing another connection rebuilds the tree; reloadConnections then fills the box and
        // draws the first tree.
        connectionBox.addActionListener(e -> refresh());
        reloadConnections();
    }

    @Override
    public String getDisplayName() {
        return "Network";
    }

    /** Returns the file system manager used by the window.
     * @return the manager
     */
    protected FileSystemManager getManager() {
        // Override point: refresh, loadChildren and find resolve files only through this manager.
        return VFSLibSettings.getManagerNetwork();
    }

    /** Returns the connections (name to URL) offered by the window.
     * @return the connections
     */
    protected Map<String, String> loadConnections() {
        return NetworkConnections.of(getManager()).getConnections();
    }

    /** Creates the result set of a search.
     * @param pattern the pattern
     * @param location where the search runs
     * @return the result set
     */
    protected SearchResult createResult(String pattern, String location) {
        return new VfsFindResult(pattern, location);
    }

    /** Converts a found file into the match stored in the result set.
     * @param file the file
     * @return the match
     */
    protected Object toMatch(FileObject file) {
        return file;
    }

    private static String nameOf(FileObject f) {
        // A root such as a server's top folder has an empty base name, so its whole URI is shown
        // instead.
        String base = f.getName().getBaseName();
        return base.isEmpty() ? f.getName().getURI() : base;
    }

    /** Reads the connections again (keeping the selection when possible). */
    public void reloadConnections() {
        // The selected url is remembered before the model is replaced.
        Object selected = connectionBox.getSelectedItem();
        String selectedUrl = selected instanceof Connection ? ((Connection) selected).url : null;
        DefaultComboBoxModel<Connection> model = new DefaultComboBoxModel<>();
        for (Map.Entry<String, String> e : loadConnections().entrySet()) {
            Connection c = new Connection(e.getKey(), e.getValue());
            model.addElement(c);
            // If the old url is still offered it is reselected; otherwise DefaultComboBoxModel
            // selects the first element added.
            if (c.url.equals(selectedUrl)) {
                model.setSelectedItem(c);
            }
        }
        connectionBox.setModel(model);
        refresh();
    }

    /** Shows the folder tree of the selected connection anew. */
    public void refresh() {
        // A fresh root also drops the node of an earlier search.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        Object selected = connectionBox.getSelectedItem();
        if (selected instanceof Connection) {
            try {
                FileObject top = getManager().resolveFile(((Connection) selected).url);
                // The "..." child gives the node an expand handle without reading the folder yet.
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(top, true);
                node.add(new DefaultMutableTreeNode("..."));
                root.add(node);
                statusLabel.setText(" ");
            } catch (Exception e) {
                // When the url cannot be resolved the root stays empty and only the message is
                // shown.
                statusLabel.setText("Cannot open " + ((Connection) selected).url + ": " + e.getMessage());
            }
        }
        ((DefaultTreeModel) tree.getModel()).setRoot(root);
        if (root.getChildCount() > 0) {
            // Expanding the top node fires treeWillExpand, which loads its children at once.
            tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
        }
    }

    private void loadChildren(DefaultMutableTreeNode node) {
        // Placeholders and search title nodes have nothing to load.
        if (!(node.getUserObject() instanceof FileObject)) {
            return;
        }
        // Clearing first drops the placeholder and any earlier listing, so each expansion reads
        // the folder again.
        node.removeAllChildren();
        try {
            FileObject folder = (FileObject) node.getUserObject();
            FileObject[] children = folder.getChildren();
            // Children are ordered by their shown name, ignoring case, e.g. "b.txt" after "A.txt".
            java.util.Arrays.sort(children, (a, b) -> nameOf(a).compareToIgnoreCase(nameOf(b)));
            for (FileObject child : children) {
                // Folders get a placeholder so they can be expanded; other entries become leaves.
                boolean isFolder = child.getType().hasChildren();
                DefaultMutableTreeNode c = new DefaultMutableTreeNode(child, isFolder);
                if (isFolder) {
                    c.add(new DefaultMutableTreeNode("..."));
                }
                node.add(c);
            }
        } catch (Exception e) {
            // Nodes added before the failure stay in the tree.
            statusLabel.setText(e.getMessage());
        }
        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
    }

    /** Adds a provider of the context menu items of the selected (local) files.
     * @param provider the provider
     */
    public void addMenuProvider(FileMenuProvider provider) {
        menuProviders.add(provider);
    }

    /** Creates the context menu of files from the items of the menu providers.
     * @param files the files
     * @return the menu
     */
    public JPopupMenu createFileMenu(File[] files) {
        JPopupMenu menu = new JPopupMenu();
        // Items appear in the order the providers were added, then in each provider's own order.
        for (FileMenuProvider provider : menuProviders) {
            for (javax.swing.JMenuItem item : provider.createMenuItems(files)) {
                menu.add(item);
            }
        }
        return menu;
    }

    private File[] selectedFiles() {
        List<File> files = new ArrayList<>();
        TreePath[] paths = tree.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected.
        for (TreePath path : paths == null ? new TreePath[0] : paths) {
            Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            // Only nodes whose toMatch yields a java.io.File are passed on; the default toMatch
            // returns the FileObject itself, so then the array is empty.
            Object match = o instanceof FileObject ? toMatch((FileObject) o) : null;
            if (match instanceof File) {
                files.add((File) match);
            }
        }
        return files.toArray(new File[0]);
    }

    /** Turns dragging files out of the tree on or off.
     * @param enabled true to allow dragging
     */
    public void setDragEnabled(boolean enabled) {
        tree.setDragEnabled(enabled);
    }

    /** Adds a search listener.
     * @param listener the listener
     */
    public void addSearchListener(SearchListener listener) {
        listeners.add(listener);
    }

    private FileObject searchFolder() {
        TreePath path = tree.getSelectionPath();
        // With no selection the search falls back to the top connection node.
        if (path == null && ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount() > 0) {
            path = new TreePath(((DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0)).getPath());
        }
        if (path == null) {
            return null;
        }
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (!(o instanceof FileObject)) {
            return null;
        }
        FileObject f = (FileObject) o;
        try {
            return f.getType().hasChildren() ? f : f.getParent();
        } catch (Exception e) {
            // A type or parent that cannot be read means there is no folder to search.
            return null;
        }
    }

    /** Searches the files whose names match the pattern under the selected folder, in the background.
     * @param pattern the name pattern ('*' and '?' wildcards; without them: part of the name)
     */
    protected void find(String pattern) {
        // An empty pattern starts nothing and keeps the current search.
        if (pattern.isEmpty()) {
            return;
        }
        FileObject folder = searchFolder();
        if (folder == null) {
            statusLabel.setText("Select a folder to search in.");
            return;
        }
        // Cancelling the earlier search stops its traversal and makes its final callbacks report
        // cancellation.
        if (running != null) {
            running.cancel();
        }
        // Pattern.quote wraps the text in \Q...\E and each wildcard closes and reopens the quote,
        // e.g. "a*.txt" becomes \Qa\E.*\Q.txt\E; without wildcards "log" becomes .*\Qlog\E.* so
        // any name containing it matches.
        String regex = pattern.contains("*") || pattern.contains("?")
                ? Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")
                : ".*" + Pattern.quote(pattern) + ".*";
        // Matching is case-insensitive and matches() must cover the whole base name.
        Pattern names = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        SearchResult result = createResult(pattern, folder.getName().getURI());
        SearchTask task = new SearchTask(result);
        // running is set before any callback so a following find cancels this task.
        running = task;
        // Each listener hears of the start and the new result before any update for it.
        for (SearchListener l : listeners) {
            l.onResultStarted(result);
            l.onResultAdded(task, pattern, result);
        }
        statusLabel.setText("Searching " + pattern + " ...");
        Thread worker = new Thread(() -> {
            List<FileObject> batch = new ArrayList<>();
            List<FileObject> found = new ArrayList<>();
            String[] failure = new String[1];
            try {
                folder.findFiles(new FileSelector() {
                    @Override
                    public boolean includeFile(FileSelectInfo info) throws Exception {
                        FileObject f = info.getFile();
                        // Only plain files are matched; folders are only traversed.
                        if (f.getType() == FileType.FILE && names.matcher(f.getName().getBaseName()).matches()) {
                            result.addMatch(toMatch(f));
                            found.add(f);
                            batch.add(f);
                            // The batch only counts matches: every 50th match posts one update to
                            // the event thread.
                            if (batch.size() >= 50) {
                                batch.clear();
                                SwingUtilities.invokeLater(() -> fireUpdated(task, pattern, result));
                            }
                        }
                        // Returning false keeps findFiles from collecting anything itself, since
                        // matches are gathered in result and found.
                        return false;
                    }

                    @Override
                    public boolean traverseDescendents(FileSelectInfo info) {
                        // Once the task is cancelled no further folder is entered.
                        return !task.isCancelled();
                    }
                });
            } catch (Exception e) {
                // The message is kept in a one-element array because the final lambda can only
                // read effectively final locals.
                failure[0] = "Search failed: " + e.getMessage();
            }
            // The result is marked complete on the worker thread before the last update is posted.
            result.setComplete();
            SwingUtilities.invokeLater(() -> {
                fireUpdated(task, pattern, result);
                for (SearchListener l : listeners) {
                    // A failed search is reported to listeners as cancelled as well.
                    if (task.isCancelled() || failure[0] != null) {
                        l.onResultCancelled(result);
                    } else {
                        l.onResultCompleted(result);
                    }
                }
                // The count comes from the result's matches.
                statusLabel.setText(failure[0] != null ? failure[0]
                        : result.getMatches().size() + " files found for " + pattern);
                // Only a search that neither failed nor was cancelled lists its files in the tree.
                if (!task.isCancelled() && failure[0] == null) {
                    showFound(statusLabel.getText(), found);
                }
            });
        }, "VFS search");
        // As a daemon the search does not keep the JVM running when the program exits.
        worker.setDaemon(true);
        worker.start();
    }

    /** Lists the found files in the tree below the folders, under a node naming the search (replacing the
     * list of an earlier search); they are selected and used like browsed files.
     * @param title the text of the node
     * @param files the found files
     */
    private void showFound(String title, List<FileObject> files) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // Removing from the end keeps the indexes still to visit valid; only search nodes hold a
        // String, as the connection node holds a FileObject.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject() instanceof String) {
                model.removeNodeFromParent((DefaultMutableTreeNode) root.getChildAt(i));
            }
        }
        DefaultMutableTreeNode list = new DefaultMutableTreeNode(title, true);
        for (FileObject f : files) {
            // Found files are added as leaves that cannot be expanded.
            list.add(new DefaultMutableTreeNode(f, false));
        }
        // The list is appended after the connection node, so the folder tree stays first.
        model.insertNodeInto(list, root, root.getChildCount());
        TreePath path = new TreePath(list.getPath());
        tree.expandPath(path);
        tree.scrollPathToVisible(path);
    }

    /**
     * Listeners are called in the order they were added, on the calling thread.
     */
    private void fireUpdated(SearchTask task, String pattern, SearchResult result) {
        for (SearchListener l : listeners) {
            l.onResultUpdated(task, pattern, result);
        }
    }
}
