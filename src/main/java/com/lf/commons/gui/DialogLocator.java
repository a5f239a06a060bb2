package com.lf.commons.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Static window helpers: finding the window or frame of a component, centering a window over
 * another one, decoration sizes, and capturing, printing, saving and copying screen images.
 */
public final class DialogLocator {

    /** The last directories of the image save dialogs, by dialog key. */
    private static final Map<String, File> LAST_DIRS = new ConcurrentHashMap<>();

    private DialogLocator() {
    }

    /** Returns the window that contains the component (or the component itself if it is a window).
     * @param component the component, may be null
     * @return the window or null
     */
    public static Window getWindow(Component component) {
        if (component == null) {
            return null;
        }
        return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }

    /** Same as {@link #getWindow(Component)}.
     * @param component the component
     * @return the window or null
     */
    public static Window findWindow(Component component) {
        return getWindow(component);
    }

    /** Returns the window to use as owner of a dialog: the component's window, else the active window.
     * @param component the component, may be null
     * @return the owner window or null
     */
    public static Window getOwner(Component component) {
        Window window = getWindow(component);
        return window != null ? window : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    /** Returns the frame that (directly or through its owners) holds the component.
     * @param component the component, may be null
     * @return the frame or null
     */
    public static Frame getFrame(Component component) {
        Window window = getWindow(component);
        while (window != null && !(window instanceof Frame)) {
            window = window.getOwner();
        }
        return (Frame) window;
    }

    /** Same as {@link #getFrame(Component)}.
     * @param component the component
     * @return the frame or null
     */
    public static Frame findFrame(Component component) {
        return getFrame(component);
    }

    /** Same as {@link #getFrame(Component)}.
     * @param component the component
     * @return the frame or null
     */
    public static Frame getOwnerFrame(Component component) {
        return getFrame(component);
    }

    /** Returns the active window, or the component's window when none is active.
     * @param component the fall back component
     * @return the window
     */
    public static Window getActiveWindow(Component component) {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return active != null ? active : getWindow(component);
    }

    /** Returns the location that centers a window of the given size over the parent (or the screen).
     * The location is kept on the parent's screen.
     * @param parent the parent component, may be null
     * @param width the window width
     * @param height the window height
     * @return the top left location
     */
    public static Point getCenteredLocation(Component parent, int width, int height) {
        Rectangle screen;
        Rectangle base;
        if (parent != null && parent.isShowing()) {
            GraphicsConfiguration gc = parent.getGraphicsConfiguration();
            screen = gc != null ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            base = new Rectangle(parent.getLocationOnScreen(), parent.getSize());
        } else {
            screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, 1024, 768)
                    : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            base = screen;
        }
        int x = base.x + (base.width - width) / 2;
        int y = base.y + (base.height - height) / 2;
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
        return new Point(x, y);
    }

    /** Same as {@link #getCenteredLocation(Component, int, int)}.
     * @param parent the parent
     * @param width the window width
     * @param height the window height
     * @return the top left location
     */
    public static Point computeLocation(Component parent, int width, int height) {
        return getCenteredLocation(parent, width, height);
    }

    /** Same as {@link #getCenteredLocation(Component, int, int)}.
     * @param parent the parent
     * @param width the window width
     * @param height the window height
     * @return the top left location
     */
    public static Point centerOn(Component parent, int width, int height) {
        return getCenteredLocation(parent, width, height);
    }

    /** Returns the height of the window decorations (title bar and bottom border).
     * @param window the window
     * @return the height in pixels
     */
    public static int getDecorationHeight(Component window) {
        Window w = getWindow(window);
        if (w == null) {
            return 0;
        }
        Insets insets = w.getInsets();
        return insets.top + insets.bottom;
    }

    /** Same as {@link #getDecorationHeight(Component)}.
     * @param window the window
     * @return the height in pixels
     */
    public static int getInsetHeight(Component window) {
        return getDecorationHeight(window);
    }

    /** Same as {@link #getDecorationHeight(Component)}.
     * @param window the window
     * @return the height in pixels
     */
    public static int getBottomInset(Component window) {
        return getDecorationHeight(window);
    }

    /** Returns a key for a dialog class, used for "do not show again" entries.
     * @param dialogClass the dialog class
     * @return the key
     */
    public static String locate(Class<?> dialogClass) {
        return dialogClass.getName();
    }

    /** Captures the window of the component, or the whole screen for null.
     * @param component the component or null
     * @return the image or null if it cannot be captured
     */
    public static BufferedImage capture(Component component) {
        try {
            Window window = getWindow(component);
            if (window != null) {
                if (!window.isShowing()) {
                    return null;
                }
                BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                window.paintAll(g);
                g.dispose();
                return image;
            }
            Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            return new Robot().createScreenCapture(screen);
        } catch (Exception e) {
            return null;
        }
    }

    /** Prints an image on one page, scaled to fit; without a print service the print dialog asks.
     * @param image the image
     * @param title the job name
     * @param service the printer or null
     */
    public static void print(Image image, String title, PrintService service) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(title);
        job.setPrintable(new ImagePrintable(image));
        try {
            if (service != null) {
                job.setPrintService(service);
            } else if (!job.printDialog()) {
                return;
            }
            job.print();
        } catch (PrinterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as {@link #print(Image, String, PrintService)}.
     * @param image the image
     * @param title the job name
     * @param service the printer or null
     */
    public static void printImage(Image image, String title, PrintService service) {
        print(image, title, service);
    }

    /** Printable of one image, scaled into the imageable area. */
    private static final class ImagePrintable implements Printable {
        private final Image image;

        ImagePrintable(Image image) {
            this.image = image;
        }

        @Override
        public int print(Graphics graphics, PageFormat pf, int page) {
            if (page > 0) {
                return NO_SUCH_PAGE;
            }
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            double f = Math.min(1.0, Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h));
            Graphics2D g = (Graphics2D) graphics;
            g.translate(pf.getImageableX(), pf.getImageableY());
            g.scale(f, f);
            g.drawImage(image, 0, 0, null);
            return PAGE_EXISTS;
        }
    }

    /** Asks for a file name and stores the image as PNG.
     * @param image the image
     * @param parent the dialog parent
     * @param key the key under which the dialog remembers its directory
     * @param settings the caller's settings (not used)
     * @param fileName the suggested file name or null
     * @return the file written, or null when cancelled or failed
     */
    public static File saveImage(BufferedImage image, Component parent, String key, Object settings, String fileName) {
        JFileChooser chooser = new JFileChooser(LAST_DIRS.get(String.valueOf(key)));
        chooser.setFileFilter(new FileNameExtensionFilter("PNG (*.png)", "png"));
        chooser.setSelectedFile(new File(fileName != null ? fileName : "screenshot.png"));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".png")) {
            file = new File(file.getParentFile(), file.getName() + ".png");
        }
        try {
            ImageIO.write(image, "png", file);
            LAST_DIRS.put(String.valueOf(key), file.getParentFile());
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies an image to the system clipboard.
     * @param image the image
     */
    public static void copyToClipboard(Image image) {
        Transferable t = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return image;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
    }
}
