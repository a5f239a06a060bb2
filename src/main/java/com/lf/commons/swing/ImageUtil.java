package com.lf.commons.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import com.lf.commons.io.ExtensionFilter;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.validation.TextValidator;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

/** Static Swing helpers: images and icons, colors, field decoration, enabling rules, balloon tips,
 * clipboard and opening files with the desktop.
 */
public final class ImageUtil {

    /** The accent color of buttons and slot tiles. */
    public static final Color ACCENT_COLOR = new Color(0, 120, 215);
    /** The highlight color. */
    public static final Color HIGHLIGHT_COLOR = new Color(255, 140, 0);
    /** The highlight color for table cells. */
    public static final Color HIGHLIGHT = new Color(255, 255, 180);
    /** The highlight color for fields. */
    public static final Color highlightColor = new Color(255, 250, 205);
    /** The first chart color. */
    public static final Color primaryColor = new Color(31, 119, 180);
    /** The second chart color. */
    public static final Color secondaryColor = new Color(255, 127, 14);
    /** The third chart color. */
    public static final Color tertiaryColor = new Color(44, 160, 44);
    /** The fourth chart color. */
    public static final Color quaternaryColor = new Color(214, 39, 40);
    /** The color of the lifecycle phase DEPLOYED. */
    public static final Color COLOR_DEPLOYED = new Color(0, 153, 0);
    /** The color of the lifecycle phase IDLE. */
    public static final Color COLOR_IDLE = new Color(0, 102, 204);
    /** The color of the lifecycle phase DEFECT. */
    public static final Color COLOR_DEFECT = Color.RED;
    /** The color of the lifecycle phase RETOUR. */
    public static final Color COLOR_RETOUR = new Color(153, 102, 51);
    /** The color of the lifecycle phase DISPOSED. */
    public static final Color COLOR_DISPOSED = Color.GRAY;

    /** The icon of a connection being set up. */
    public static final URL BUSY_ICON = ImageUtil.class.getResource("/com/lf/commons/resource/busy_16.png");
    /** The icon of an unknown connection state. */
    public static final URL DEFAULT_ICON = ImageUtil.class.getResource("/com/lf/commons/resource/default_16.png");
    /** The icon of an unknown state. */
    public static final URL UNKNOWN_ICON = ImageUtil.class.getResource("/com/lf/commons/resource/unknown_16.png");

    /** The hint texts shown in empty fields. */
    private static final Set<String> HINTS = ConcurrentHashMap.newKeySet();
    /** The balloon keys already shown in this run. */
    private static final Set<String> SHOWN_BALLOONS = ConcurrentHashMap.newKeySet();
    /** Fields with an installed edit menu. */
    private static final Set<JTextComponent> MENU_FIELDS = Collections.newSetFromMap(new WeakHashMap<>());

    private ImageUtil() {
    }

    // ---------------------------------------------------------------- images

    /** Creates an icon from image file data.
     * @param data the image bytes (png, jpg, gif)
     * @return the icon or null when the data cannot be read
     */
    public static ImageIcon createIcon(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ImageIcon icon = new ImageIcon(data);
        return icon.getIconWidth() > 0 ? icon : null;
    }

    /** Reads an icon from a stream (the stream is read to its end, not closed).
     * @param in the image data
     * @return the icon or null when the data cannot be read
     */
    public static ImageIcon readIcon(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return createIcon(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /** Paints an icon into a new ARGB image.
     * @param icon the icon
     * @return the image or null for a null icon
     */
    public static BufferedImage toBufferedImage(Icon icon) {
        if (icon == null) {
            return null;
        }
        int w = Math.max(1, icon.getIconWidth());
        int h = Math.max(1, icon.getIconHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /** Scales an image to fit into the given box, keeping its aspect ratio.
     * @param image the image
     * @param observer the image observer (may be null)
     * @param width the box width
     * @param height the box height
     * @return the scaled image
     */
    public static Image scaleImage(Image image, Component observer, int width, int height) {
        int iw = image.getWidth(observer);
        int ih = image.getHeight(observer);
        if (iw <= 0 || ih <= 0 || width <= 0 || height <= 0) {
            return image;
        }
        double f = Math.min((double) width / iw, (double) height / ih);
        int w = Math.max(1, (int) Math.round(iw * f));
        int h = Math.max(1, (int) Math.round(ih * f));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, observer);
        g.dispose();
        return scaled;
    }

    /** Scales an icon to a square of the given size.
     * @param icon the icon
     * @param size the width and height
     * @return the scaled icon (null for a null icon)
     */
    public static ImageIcon scaleIcon(Icon icon, int size) {
        if (icon == null) {
            return null;
        }
        return new ImageIcon(scaleImage(toBufferedImage(icon), null, size, size));
    }

    /** Same as {@link #scaleIcon(Icon, int)}.
     * @param icon the icon
     * @param size the width and height
     * @return the scaled icon
     */
    public static ImageIcon scale(Icon icon, int size) {
        return scaleIcon(icon, size);
    }

    /** Computes the size of a width x height area scaled to the given width.
     * @param width the width
     * @param height the height
     * @param targetWidth the new width
     * @return the scaled size
     */
    public static Dimension scaleToWidth(int width, int height, int targetWidth) {
        if (width <= 0) {
            return new Dimension(targetWidth, height);
        }
        return new Dimension(targetWidth, (int) Math.round((double) height * targetWidth / width));
    }

    /** Same as {@link #scaleToWidth(int, int, int)}.
     * @param width the width
     * @param height the height
     * @param targetWidth the new width
     * @return the scaled size
     */
    public static Dimension fitToWidth(int width, int height, int targetWidth) {
        return scaleToWidth(width, height, targetWidth);
    }

    /** Returns the file filters of the image formats Java can read.
     * @return the filters
     */
    public static Vector<FileTypeFilter> getImageFilters() {
        return new Vector<>(getImageFileFilters());
    }

    /** Returns the file filters of the image formats Java can read.
     * @return the filters
     */
    public static Vector<ExtensionFilter> getImageFileFilters() {
        Vector<ExtensionFilter> filters = new Vector<>();
        filters.add(new ExtensionFilter("Images (*.png, *.jpg, *.jpeg, *.gif, *.bmp)",
                new String[] {"png", "jpg", "jpeg", "gif", "bmp"}));
        filters.add(new ExtensionFilter("PNG (*.png)", new String[] {"png"}));
        filters.add(new ExtensionFilter("JPEG (*.jpg, *.jpeg)", new String[] {"jpg", "jpeg"}));
        filters.add(new ExtensionFilter("GIF (*.gif)", new String[] {"gif"}));
        return filters;
    }

    // ---------------------------------------------------------------- components

    /** Collects the components below a container: those of the named class (or a subclass), or every
     * text component when the class name is null. A matching component is not searched further.
     * @param container the container
     * @param result receives the components
     * @param className the class name or null
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void collectComponents(Container container, Vector result, String className) {
        if (container == null) {
            return;
        }
        Class<?> type = JTextComponent.class;
        if (className != null) {
            try {
                type = Class.forName(className, false, ImageUtil.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        for (Component c : container.getComponents()) {
            boolean match = type != null ? type.isInstance(c) : c.getClass().getName().equals(className);
            if (match) {
                result.add(c);
            } else if (c instanceof Container) {
                collectComponents((Container) c, result, className);
            }
        }
    }

    /** Enables or disables a component and all components below it.
     * @param component the component
     * @param enabled the state
     */
    public static void setEnabledDeep(Component component, boolean enabled) {
        if (component == null) {
            return;
        }
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                setEnabledDeep(c, enabled);
            }
        }
    }

    /** Same as {@link #setEnabledDeep(Component, boolean)}.
     * @param component the component
     * @param enabled the state
     */
    public static void setEnabledRecursive(Component component, boolean enabled) {
        setEnabledDeep(component, enabled);
    }

    /** Same as {@link #setEnabledDeep(Component, boolean)}.
     * @param component the component
     * @param enabled the state
     */
    public static void setEnabled(Component component, boolean enabled) {
        setEnabledDeep(component, enabled);
    }

    /** Gives the components the preferred width of the widest one.
     * @param components the components (labels)
     */
    public static void alignLabels(Component[] components) {
        int width = 0;
        for (Component c : components) {
            if (c != null) {
                c.setPreferredSize(null);
                width = Math.max(width, c.getPreferredSize().width);
            }
        }
        for (Component c : components) {
            if (c != null) {
                c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
                c.setMinimumSize(new Dimension(width, c.getMinimumSize().height));
            }
        }
    }

    /** Same as {@link #alignLabels(Component[])}.
     * @param components the components
     */
    public static void adjustLabels(Component[] components) {
        alignLabels(components);
    }

    /** Aligns the labels directly inside a panel to one width.
     * @param panel the panel
     */
    public static void alignOptions(Container panel) {
        if (panel == null) {
            return;
        }
        Vector<Component> labels = new Vector<>();
        for (Component c : panel.getComponents()) {
            if (c instanceof JLabel) {
                labels.add(c);
            }
        }
        alignLabels(labels.toArray(new Component[0]));
        panel.revalidate();
    }

    /** Same as {@link #alignOptions(Container)}.
     * @param panel the panel
     */
    public static void fitColumns(Container panel) {
        alignOptions(panel);
    }

    /** Removes the outer border space of a panel.
     * @param panel the panel
     */
    public static void makeCompact(JComponent panel) {
        if (panel == null) {
            return;
        }
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.revalidate();
    }

    /** Shows optional fields' labels in plain italic type.
     * @param components the labels
     */
    public static void markOptional(Component[] components) {
        for (Component c : components) {
            if (c != null && c.getFont() != null) {
                c.setFont(c.getFont().deriveFont(Font.ITALIC));
            }
        }
    }

    // ---------------------------------------------------------------- text fields

    /** Installs the cut/copy/paste popup menu and select-all-on-focus on a field.
     * @param field the field
     */
    public static void decorateField(JTextField field) {
        installEditMenu(field);
        if (field == null || field.getClientProperty("commons.selectOnFocus") != null) {
            return;
        }
        field.putClientProperty("commons.selectOnFocus", Boolean.TRUE);
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (!e.isTemporary()) {
                    SwingUtilities.invokeLater(field::selectAll);
                }
            }
        });
    }

    /** Same as {@link #decorateField(JTextField)}.
     * @param field the field
     */
    public static void decorateTextField(JTextField field) {
        decorateField(field);
    }

    /** Same as {@link #decorateField(JTextField)}.
     * @param field the field
     */
    public static void prepareField(JTextField field) {
        decorateField(field);
    }

    /** Same as {@link #decorateField(JTextField)}.
     * @param field the field
     */
    public static void installFieldHandler(JTextField field) {
        decorateField(field);
    }

    /** Installs a popup menu with cut, copy, paste and select all on a text component.
     * @param field the field
     */
    public static void installEditMenu(JTextComponent field) {
        if (field == null || !MENU_FIELDS.add(field)) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        JMenuItem cut = new JMenuItem(new DefaultEditorKit.CutAction());
        cut.setText("Cut");
        JMenuItem copy = new JMenuItem(new DefaultEditorKit.CopyAction());
        copy.setText("Copy");
        JMenuItem paste = new JMenuItem(new DefaultEditorKit.PasteAction());
        paste.setText("Paste");
        JMenuItem all = new JMenuItem("Select All");
        all.addActionListener(e -> field.selectAll());
        menu.add(cut);
        menu.add(copy);
        menu.add(paste);
        menu.addSeparator();
        menu.add(all);
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    field.requestFocusInWindow();
                    boolean editable = field.isEditable() && field.isEnabled();
                    boolean selected = field.getSelectionStart() != field.getSelectionEnd();
                    cut.setEnabled(editable && selected);
                    copy.setEnabled(selected);
                    paste.setEnabled(editable);
                    menu.show(field, e.getX(), e.getY());
                }
            }
        });
    }

    /** Installs a document filter on a text field.
     * @param field the field
     * @param filter the filter
     */
    public static void setInputFilter(JTextComponent field, DocumentFilter filter) {
        if (field != null && field.getDocument() instanceof AbstractDocument) {
            ((AbstractDocument) field.getDocument()).setDocumentFilter(filter);
        }
    }

    /** Same as {@link #setInputFilter(JTextComponent, DocumentFilter)}.
     * @param field the field
     * @param filter the filter
     */
    public static void install(JTextComponent field, DocumentFilter filter) {
        setInputFilter(field, filter);
    }

    /** Allows or forbids decimal separators in a number field (a later input filter replaces this rule).
     * @param field the field
     * @param allowed false to reject '.' and ','
     */
    public static void setDecimalsAllowed(JTextComponent field, boolean allowed) {
        setInputFilter(field, allowed ? null : new RejectFilter(".,"));
    }

    /** Document filter that rejects the given characters.
     */
    static final class RejectFilter extends DocumentFilter {
        private final String rejected;

        RejectFilter(String rejected) {
            this.rejected = rejected;
        }

        private boolean ok(String text) {
            if (text == null) {
                return true;
            }
            for (char c : text.toCharArray()) {
                if (rejected.indexOf(c) >= 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            if (ok(text)) {
                super.insertString(fb, offset, text, attr);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (ok(text)) {
                super.replace(fb, offset, length, text, attrs);
            }
        }
    }

    /** Validates a field on each change and shows invalid text in red.
     * @param field the field
     * @param validator the validator
     */
    public static void setValidator(JTextComponent field, TextValidator validator) {
        if (field == null || validator == null) {
            return;
        }
        Color normal = field.getForeground();
        Runnable check = () -> field.setForeground(field.getText().isEmpty() || validator.validate(field) ? normal : Color.RED);
        onChange(field, check);
        check.run();
    }

    /** Shows a grey hint text in an empty, unfocused field.
     * @param field the field
     * @param hint the hint text
     */
    public static void setHint(JTextField field, String hint) {
        if (field == null || hint == null) {
            return;
        }
        HINTS.add(hint);
        Object old = field.getClientProperty("commons.hint");
        field.putClientProperty("commons.hint", hint);
        Color normal = field.getForeground();
        if (old == null) {
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (isHint(field.getText())) {
                        field.setText("");
                        field.setForeground(normal);
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    showHint(field, normal);
                }
            });
        } else if (String.valueOf(old).equals(field.getText())) {
            field.setText("");
        }
        if (!field.hasFocus()) {
            showHint(field, normal);
        }
    }

    private static void showHint(JTextField field, Color normal) {
        Object hint = field.getClientProperty("commons.hint");
        if (hint != null && field.getText().isEmpty()) {
            field.setForeground(Color.GRAY);
            field.setText(String.valueOf(hint));
        } else if (!isHint(field.getText())) {
            field.setForeground(normal);
        }
    }

    /** Same as {@link #setHint(JTextField, String)}.
     * @param field the field
     * @param hint the hint text
     */
    public static void setHintText(JTextField field, String hint) {
        setHint(field, hint);
    }

    /** Tells whether the text is a hint text shown in an empty field.
     * @param text the field text
     * @return true for a hint
     */
    public static boolean isHint(String text) {
        return text != null && HINTS.contains(text);
    }

    /** Same as {@link #isHint(String)}.
     * @param text the field text
     * @return true for a hint
     */
    public static boolean isHintText(String text) {
        return isHint(text);
    }

    // ---------------------------------------------------------------- enabling rules

    private static void onChange(JTextComponent field, Runnable action) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                action.run();
            }
        });
    }

    private static boolean anyFilled(JTextComponent[] fields) {
        for (JTextComponent f : fields) {
            if (f != null && !f.getText().trim().isEmpty() && !isHint(f.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Enables the button only while the form is not empty, i.e. one of the fields holds text
     * (which fields are really required is checked when the form is validated).
     * @param button the button
     * @param fields the fields
     */
    public static void bindMandatoryFields(AbstractButton button, JTextComponent[] fields) {
        bindSearchButton(button, fields);
    }

    /** Enables the (search) button while any field holds text.
     * @param button the button
     * @param fields the fields
     */
    public static void bindSearchButton(AbstractButton button, JTextComponent[] fields) {
        Runnable update = () -> button.setEnabled(anyFilled(fields));
        for (JTextComponent f : fields) {
            if (f != null) {
                onChange(f, update);
            }
        }
        // enabled from outside (e.g. by the dialog before a fresh form is loaded): checked again afterwards
        button.addPropertyChangeListener("enabled", e -> {
            if (button.isEnabled() && !anyFilled(fields)) {
                SwingUtilities.invokeLater(update);
            }
        });
        update.run();
    }

    /** Enables the button as soon as the user types into one of the fields: before the typed text reaches
     * the field, so that the form's own checks of the new text (its document listeners) have the last word.
     * @param button the button
     * @param fields the fields
     */
    public static void enableOnChange(AbstractButton button, JTextComponent[] fields) {
        for (JTextComponent f : fields) {
            if (f != null) {
                f.addKeyListener(new java.awt.event.KeyAdapter() {
                    @Override
                    public void keyTyped(java.awt.event.KeyEvent e) {
                        if (!Character.isISOControl(e.getKeyChar())) {
                            button.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /** Same as {@link #enableOnChange(AbstractButton, JTextComponent[])}.
     * @param button the button
     * @param fields the fields
     */
    public static void linkButton(AbstractButton button, JTextComponent[] fields) {
        enableOnChange(button, fields);
    }

    /** Makes the Enter key in each field press the button.
     * @param button the default button
     * @param fields the fields
     */
    public static void bindDefaultButton(AbstractButton button, JTextField[] fields) {
        for (JTextField f : fields) {
            if (f != null) {
                f.addActionListener(e -> {
                    if (button.isEnabled()) {
                        button.doClick();
                    }
                });
            }
        }
    }

    /** Enables the dependent components only while the toggle button is selected.
     * @param toggle the check box or radio button
     * @param dependents the dependent components
     */
    public static void bindEnabled(AbstractButton toggle, Component[] dependents) {
        Runnable update = () -> {
            for (Component c : dependents) {
                if (c != null) {
                    c.setEnabled(toggle.isSelected() && toggle.isEnabled());
                }
            }
        };
        toggle.addItemListener(e -> update.run());
        toggle.addPropertyChangeListener("enabled", e -> update.run());
        update.run();
    }

    /** Same as {@link #bindEnabled(AbstractButton, Component[])}.
     * @param toggle the check box
     * @param dependents the dependent components
     */
    public static void linkDependents(AbstractButton toggle, Component[] dependents) {
        bindEnabled(toggle, dependents);
    }

    /** Enables the button only while one of the lists has a selection.
     * @param button the button
     * @param lists the lists
     */
    public static void enableOnSelection(AbstractButton button, JList<?>[] lists) {
        Runnable update = () -> {
            boolean selected = false;
            for (JList<?> l : lists) {
                selected |= l != null && !l.isSelectionEmpty();
            }
            button.setEnabled(selected);
        };
        for (JList<?> l : lists) {
            if (l != null) {
                l.addListSelectionListener(e -> update.run());
            }
        }
        update.run();
    }

    // ---------------------------------------------------------------- windows, clipboard, desktop

    /** Adds a help menu with the given items (copies that forward to them) to a dialog or frame
     * that has no menu bar yet.
     * @param window the dialog or frame
     * @param items the menu items
     */
    public static void attachMenu(Window window, JMenuItem[] items) {
        if (window == null || items == null || items.length == 0) {
            return;
        }
        JMenuBar bar = window instanceof JDialog ? ((JDialog) window).getJMenuBar()
                : window instanceof JFrame ? ((JFrame) window).getJMenuBar() : null;
        if (bar != null) {
            return;
        }
        bar = new JMenuBar();
        JMenu menu = new JMenu("?");
        for (JMenuItem item : items) {
            if (item == null) {
                menu.addSeparator();
                continue;
            }
            JMenuItem copy = new JMenuItem(item.getText(), item.getIcon());
            copy.addActionListener(e -> item.doClick());
            menu.add(copy);
        }
        bar.add(menu);
        if (window instanceof JDialog) {
            ((JDialog) window).setJMenuBar(bar);
        } else if (window instanceof JFrame) {
            ((JFrame) window).setJMenuBar(bar);
        }
    }

    /** Returns the event dispatch thread.
     * @return the thread
     */
    public static Thread getEventThread() {
        if (SwingUtilities.isEventDispatchThread()) {
            return Thread.currentThread();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) { // found without waiting for it: it may hang
            if (thread.getName().startsWith("AWT-EventQueue")) {
                return thread;
            }
        }
        return null;
    }

    /** Puts a text on the system clipboard.
     * @param text the text
     */
    public static void copyToClipboard(String text) {
        StringSelection selection = new StringSelection(text == null ? "" : text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Tells whether the clipboard holds text.
     * @param clipboard the clipboard
     * @return true if text can be read
     */
    public static boolean hasContent(Clipboard clipboard) {
        try {
            return clipboard != null && (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
                    || clipboard.isDataFlavorAvailable(DataFlavor.getTextPlainUnicodeFlavor()));
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Same as {@link #hasContent(Clipboard)}.
     * @param clipboard the clipboard
     * @return true if text can be read
     */
    public static boolean hasClipboardData(Clipboard clipboard) {
        return hasContent(clipboard);
    }

    /** Opens a file with the desktop's program for it; failures go to the status bar.
     * @param file the file
     * @param parent the parent component
     * @param status the status bar or null
     */
    public static void openFile(File file, Component parent, StatusBar status) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            if (status != null) {
                status.showMessage(String.valueOf(e.getMessage()), MessageType.ERROR);
            }
        }
    }

    /** Opens a directory with the desktop's file manager.
     * @param dir the directory
     * @param parent the parent component
     * @param owner the owner frame
     */
    public static void openDirectory(File dir, Component parent, Component owner) {
        try {
            Desktop.getDesktop().open(dir);
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(parent != null ? parent : owner, dir.getAbsolutePath());
        }
    }

    // ---------------------------------------------------------------- balloon tips

    /** Shows a balloon tip at a component.
     * @param key the tip key (a tip shown once is not shown again in this run)
     * @param anchor the component
     * @param text the text (may be html)
     * @param seconds display time in seconds
     * @param once true to show it only once
     * @return the tip or null
     */
    public static BalloonTip showBalloon(String key, Component anchor, String text, int seconds, boolean once) {
        return showBalloon(key, anchor, text, seconds, once, null, null, null);
    }

    /** Shows a balloon tip at a component.
     * @param key the tip key
     * @param anchor the component
     * @param text the text
     * @param seconds display time in seconds
     * @param once true to show it only once
     * @param closeWhen closes the tip as soon as this is true (polled), or null
     * @param onClose called when the tip closes, or null
     * @return the tip or null
     */
    public static BalloonTip showBalloon(String key, Component anchor, String text, int seconds, boolean once,
            Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose) {
        return showBalloon(key, anchor, text, seconds, once, closeWhen, onClose, null);
    }

    /** Shows a balloon tip at a component, with an optional link component below the text.
     * @param key the tip key
     * @param anchor the component
     * @param text the text
     * @param seconds display time in seconds
     * @param once true to show it only once
     * @param closeWhen closes the tip as soon as this is true (polled), or null
     * @param onClose called when the tip closes, or null
     * @param link a component (link button) shown below the text, or null
     * @return the tip or null when not shown
     */
    public static BalloonTip showBalloon(String key, Component anchor, String text, int seconds, boolean once,
            Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, JComponent link) {
        while (anchor != null && !anchor.isShowing() && anchor.getParent() instanceof javax.swing.JPopupMenu) {
            anchor = ((javax.swing.JPopupMenu) anchor.getParent()).getInvoker(); // an item of a closed menu: at its menu
        }
        if (!(anchor instanceof JComponent) || !anchor.isShowing() || (once && key != null && !SHOWN_BALLOONS.add(key))) {
            return null;
        }
        JPanel content = new JPanel(new java.awt.BorderLayout(0, 4));
        content.setOpaque(false);
        String html = text == null ? "" : text.startsWith("<html>") ? text : "<html>" + text.replace("\n", "<br>") + "</html>";
        content.add(new JLabel(html), java.awt.BorderLayout.CENTER);
        if (link != null) {
            content.add(link, java.awt.BorderLayout.SOUTH);
        }
        Timer[] timers = new Timer[2];
        BalloonTip tip = new BalloonTip((JComponent) anchor, content,
                new RoundedBalloonStyle(5, 5, new Color(255, 255, 225), Color.DARK_GRAY), true) {
            private static final long serialVersionUID = 1L;
            private boolean closed;

            @Override
            public void closeBalloon() {
                if (closed) {
                    return;
                }
                closed = true;
                for (Timer t : timers) {
                    if (t != null) {
                        t.stop();
                    }
                }
                super.closeBalloon();
                if (onClose != null) {
                    onClose.accept(this);
                }
            }
        };
        if (seconds > 0) {
            timers[0] = new Timer(seconds * 1000, e -> tip.closeBalloon());
            timers[0].setRepeats(false);
            timers[0].start();
        }
        if (closeWhen != null) {
            timers[1] = new Timer(500, e -> {
                if (closeWhen.test(tip)) {
                    tip.closeBalloon();
                }
            });
            timers[1].start();
        }
        return tip;
    }

    /** Same as the eight-argument {@code showBalloon}.
     * @param key the tip key
     * @param anchor the component
     * @param text the text
     * @param seconds display time in seconds
     * @param once true to show it only once
     * @param closeWhen closes the tip as soon as this is true, or null
     * @param onClose called when the tip closes, or null
     * @param link a component (link button) shown below the text, or null
     * @return the tip or null
     */
    public static BalloonTip showLinkBalloon(String key, Component anchor, String text, int seconds, boolean once,
            Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, JComponent link) {
        return showBalloon(key, anchor, text, seconds, once, closeWhen, onClose, link);
    }
}
