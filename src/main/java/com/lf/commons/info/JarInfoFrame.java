package com.lf.commons.info;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** The window of {@link JarInfo}: the jar's file name, its manifest, its entries as a tree with an
 * Extract action, an optional notice, the copyright and a status line.
 */
public class JarInfoFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /** Color of a status text reporting success. */
    private static final Color SUCCESS_COLOR = new Color(0, 128, 0);

    /** Color of a status text reporting a failure. */
    private static final Color ERROR_COLOR = new Color(192, 0, 0);

    /** The program whose information is shown. */
    final JarInfo jarInfo;

    /** The root node of the entries tree (the jar file). */
    DefaultMutableTreeNode rootNode;

    /** The model of the entries tree. */
    private DefaultTreeModel treeModel;

    /** The entries tree. */
    private JTree tree;

    /** The status line. */
    private JLabel statusLabel;

    /** Constructor.
     * @param jarInfo the program whose settings and jar are shown
     */
    public JarInfoFrame(JarInfo jarInfo)
    {
        super();
        this.jarInfo = jarInfo;
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    } // JarInfoFrame

    /** Builds the window's content for a jar and shows the window (on the event dispatch thread).
     * @param jarfileName the fully qualified path of the jar file
     * @param bundle the texts
     */
    public void populate(final String jarfileName, final ResourceBundle bundle)
    {
        SwingUtilities.invokeLater(() -> buildContent(jarfileName, bundle));
    } // populate

    /** Builds the content and shows the window. */
    private void buildContent(String jarfileName, ResourceBundle bundle)
    {
        String plaf = setting("JAVAINFO_PLAF", "auto");
        try
        {
            UIManager.setLookAndFeel(plaf.equals("auto") ? UIManager.getSystemLookAndFeelClassName() : plaf);
        } // try
        catch(Exception e) {}

        File file = new File(jarfileName == null ? "" : jarfileName);

        setTitle(setting("JAVAINFO_WINDOW_TITLE", "JarInfo"));
        String iconName = setting("JAVAINFO_WINDOW_ICON", "");
        if(iconName.length() > 0)
        {
            URL iconUrl = JarInfo.class.getResource("resource/" + iconName);
            if(iconUrl != null)
                setIconImage(new ImageIcon(iconUrl).getImage());
        } // if

        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        // file name
        if(setting("JAVAINFO_SHOW_FILENAME", "true").equals("true"))
        {
            boolean nameOnly = setting("JAVAINFO_FILENAME_MODE", "fullpath").equals("nameonly");
            JLabel fileLabel = new JLabel(nameOnly ? file.getName() : file.getAbsolutePath());
            fileLabel.setFont(fileLabel.getFont().deriveFont(Font.BOLD));
            content.add(fileLabel, BorderLayout.NORTH);
        } // if

        JTabbedPane tabs = new JTabbedPane();

        // notice
        if(setting("JAVAINFO_SHOW_TAB_NOTICE", "false").equals("true"))
        {
            String notice = jarInfo.expandPlaceholders(setting("JAVAINFO_NOTICE", ""));
            if(notice.trim().length() == 0)
                notice = bundle.getString("JarInfo.notice");
            tabs.addTab(bundle.getString("JarInfo.tab.notice"), new JScrollPane(textArea(notice)));
        } // if

        // manifest
        String manifest = readManifest();
        String manifestMode = setting("JAVAINFO_SHOW_TAB_MANIFEST", "auto");
        if(manifestMode.equals("true") || (manifestMode.equals("auto") && manifest != null))
        {
            if(manifest != null && setting("JAVAINFO_MANIFEST_MODE", "plain_unwrapped").equals("plain_unwrapped"))
                manifest = manifest.replaceAll("(([\r][\n]|[\n]|[\r])[ ])", "");
            tabs.addTab(bundle.getString("JarInfo.tab.manifest"),
                new JScrollPane(textArea(manifest != null ? manifest : bundle.getString("JarInfo.manifest.none"))));
        } // if

        // entries
        if(setting("JAVAINFO_SHOW_TAB_ENTRIES", "true").equals("true"))
        {
            rootNode = new DefaultMutableTreeNode(file.getName());
            treeModel = new DefaultTreeModel(rootNode);
            tree = new JTree(treeModel);
            tree.setShowsRootHandles(true);
            JPanel entriesPanel = new JPanel(new BorderLayout(4, 4));
            entriesPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
            if(setting("JAVAINFO_ENTRIES_SHOW_EXTRACT", "false").equals("true") && file.isFile())
            {
                JButton extractButton = new JButton(bundle.getString("JarInfo.extract.button"));
                final ExtractListener listener = new ExtractListener(this, file.getAbsolutePath(), bundle);
                extractButton.addActionListener(event -> new ExtractJarTask(listener).run());
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
                buttonPanel.add(extractButton);
                entriesPanel.add(buttonPanel, BorderLayout.SOUTH);
            } // if
            tabs.addTab(bundle.getString("JarInfo.tab.entries"), entriesPanel);
            SwingUtilities.invokeLater(new ExpandTreeTask(this, readEntryNames(file)));
        } // if

        String initialTab = setting("JAVAINFO_INITIAL_TAB", "");
        for(int i = 0; i < tabs.getTabCount(); i++)
            if(tabs.getTitleAt(i).equals(initialTab))
                tabs.setSelectedIndex(i);
        content.add(tabs, BorderLayout.CENTER);

        // copyright and status
        JPanel southPanel = new JPanel(new BorderLayout(4, 2));
        if(setting("JAVAINFO_SHOW_COPYRIGHT", "true").equals("true"))
        {
            String copyright = jarInfo.expandPlaceholders(setting("JAVAINFO_COPYRIGHT", ""));
            if(copyright.trim().length() == 0)
                copyright = bundle.getString("JarInfo.copyright");
            southPanel.add(new JLabel(copyright), BorderLayout.NORTH);
        } // if
        statusLabel = new JLabel(" ");
        statusLabel.setName("statusLabel");
        southPanel.add(statusLabel, BorderLayout.SOUTH);
        content.add(southPanel, BorderLayout.SOUTH);

        setContentPane(content);
        int width = intSetting("JAVAINFO_WINDOW_WIDTH", 580);
        int height = intSetting("JAVAINFO_WINDOW_HEIGHT", 420);
        setSize(new Dimension(width, height));
        Point center = centeredPoint(null, width, height);
        String x = setting("JAVAINFO_WINDOW_LOCATION_X", "center");
        String y = setting("JAVAINFO_WINDOW_LOCATION_Y", "center");
        setLocation(x.equals("center") ? center.x : intSetting("JAVAINFO_WINDOW_LOCATION_X", center.x),
                    y.equals("center") ? center.y : intSetting("JAVAINFO_WINDOW_LOCATION_Y", center.y));
        setVisible(true);

        if(tree != null)
            showStatus(statusLabel, bundle.getString("JarInfo.entries.count").replace("%count%", String.valueOf(countEntries(file))), null, 10000);
    } // buildContent

    /** Adds the entry names below a node, one tree node per path element, and expands the tree if wanted.
     * @param root the node (the jar)
     * @param entries the entry names (Strings, '/' separated)
     * @param expand true to expand all nodes
     */
    void buildTree(DefaultMutableTreeNode root, Vector entries, boolean expand)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            String name = (String) entries.elementAt(i);
            DefaultMutableTreeNode parent = root;
            for(String element : name.split("/"))
            {
                if(element.length() == 0)
                    continue;
                DefaultMutableTreeNode child = findChild(parent, element);
                if(child == null)
                {
                    child = new DefaultMutableTreeNode(element);
                    parent.add(child);
                } // if
                parent = child;
            } // for
        } // for
        if(treeModel != null)
            treeModel.nodeStructureChanged(root);
        if(tree != null)
        {
            tree.expandPath(new TreePath(root.getPath()));
            if(expand)
                for(int row = 0; row < tree.getRowCount(); row++)
                    tree.expandRow(row);
        } // if
    } // buildTree

    /** Extracts all entries of a jar into a directory.
     * @param jar the jar file
     * @param targetDir the directory
     * @param bundle the texts
     * @return true if all entries were written
     */
    boolean extractJar(File jar, File targetDir, ResourceBundle bundle)
    {
        try(ZipFile zip = new ZipFile(jar))
        {
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while(entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File target = new File(targetDir, entry.getName());
                if(! target.getCanonicalPath().startsWith(targetPath))
                    return false; // entry would leave the target directory
                if(entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                } // if
                target.getParentFile().mkdirs();
                try(InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target))
                {
                    int length;
                    while((length = in.read(buffer)) != -1)
                        out.write(buffer, 0, length);
                } // try
            } // while
            return true;
        } // try
        catch(Exception e)
        {
            return false;
        } // catch
    } // extractJar

    /** Returns the point where a window of a size is centered on a component (on the screen if null).
     * @param owner the component, or null
     * @param width the window's width
     * @param height the window's height
     * @return the upper left corner
     */
    static Point centeredPoint(Component owner, int width, int height)
    {
        Rectangle bounds;
        if(owner != null && owner.isShowing())
            bounds = new Rectangle(owner.getLocationOnScreen(), owner.getSize());
        else
            bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        return new Point(bounds.x + Math.max(0, (bounds.width - width) / 2), bounds.y + Math.max(0, (bounds.height - height) / 2));
    } // centeredPoint

    /** Shows a text on a status label and clears it after a delay.
     * @param label the label
     * @param text the text
     * @param success TRUE for a success (green), FALSE for a failure (red), null for plain information
     * @param delayMillis the milliseconds until the label is cleared
     */
    static void showStatus(final JLabel label, final String text, final Boolean success, int delayMillis)
    {
        if(label == null)
            return;
        SwingUtilities.invokeLater(() -> {
            label.setForeground(success == null ? UIManager.getColor("Label.foreground") : (success.booleanValue() ? SUCCESS_COLOR : ERROR_COLOR));
            label.setText(text);
        });
        Thread clear = new Thread(new DelayedLabelClear(delayMillis, label), "JarInfo status");
        clear.setDaemon(true);
        clear.start();
    } // showStatus

    /** Returns the status label of a window.
     * @param frame the window
     * @return the label, or null before the window was populated
     */
    static JLabel statusLabel(JarInfoFrame frame)
    {
        return frame.statusLabel;
    } // statusLabel

    // UTILITY

    private String setting(String key, String def)
    {
        return jarInfo.settings.getProperty(key, def).trim();
    } // setting

    private int intSetting(String key, int def)
    {
        try
        {
            return Integer.parseInt(setting(key, String.valueOf(def)));
        } // try
        catch(NumberFormatException e)
        {
            return def;
        } // catch
    } // intSetting

    /** Reads the manifest: of the jar given by path, else of the jar the program runs from. */
    private String readManifest()
    {
        if(jarInfo.jarFile != null)
            return JarInfo.readEntry(jarInfo.jarFile, "META-INF/MANIFEST.MF");
        if(jarInfo.manifestUrl != null)
            return JarInfo.readUrlText(jarInfo.manifestUrl);
        return null;
    } // readManifest

    /** Reads the entry names of the jar, sorted by the jar's order. */
    private Vector readEntryNames(File file)
    {
        Vector names = new Vector(0);
        try(ZipFile zip = new ZipFile(file))
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while(entries.hasMoreElements())
                names.addElement(entries.nextElement().getName());
        } // try
        catch(Exception e) {}
        return names;
    } // readEntryNames

    private static int countEntries(File file)
    {
        try(ZipFile zip = new ZipFile(file))
        {
            return zip.size();
        } // try
        catch(Exception e)
        {
            return 0;
        } // catch
    } // countEntries

    private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode parent, String name)
    {
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            TreeNode child = parent.getChildAt(i);
            if(name.equals(((DefaultMutableTreeNode) child).getUserObject()))
                return (DefaultMutableTreeNode) child;
        } // for
        return null;
    } // findChild

    private static JTextArea textArea(String text)
    {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
        area.setCaretPosition(0);
        return area;
    } // textArea
} // JarInfoFrame
