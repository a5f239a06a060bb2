package com.lf.battman.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.JTextComponent;

import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.io.FileSettings;

/**
 * Scenarios of the application menus, run inside the program's JVM by {@link ProgramDriver}
 * ("call:com.lf.battman.gui.MenuJobsScenario#method"): each clicks menu items as a user does, acts on the
 * dialogs that open and prints what it sees as "DRIVER key=value" lines for {@link MenuJobsTest}.
 */
public class MenuJobsScenario {

	/**
	 * This is cached for the whole scenario. waitFor skips it, so waiting for any Window or
	 * JDialog never returns the main frame.
	 */
	private static MainWindow window;

	// ---------------------------------------------------------------- helpers

	private static MainWindow window() {
		if (window == null) {
			window = ProgramDriver.waitForWindow();
			// This pause happens only on the first call. It lets the start-up work settle before
			// any menu is clicked.
			sleep(1500);
		}
		return window;
	}

	private static void click(AbstractButton button) {
		// invokeLater instead of invokeAndWait: a click that opens a modal dialog would otherwise
		// block this thread until the dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Runs the call on the event dispatch thread and waits for its result. Any exception becomes a
	 * RuntimeException, so a failing step ends the scenario.
	 */
	private static <T> T onEdt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set, so later sleeps and waits still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for a showing window of the type (and, if given, whose title starts with the text). */
	private static <T extends Window> T waitFor(Class<T> type, String title, int seconds) {
		// Polls every 100 ms, so the loop makes seconds × 10 tries. It returns null on timeout,
		// and close(null) ignores that.
		for (int i = 0; i < seconds * 10; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && w != window
						&& (title == null || (w instanceof java.awt.Dialog && String.valueOf(((java.awt.Dialog) w).getTitle()).startsWith(title))
								|| (w instanceof java.awt.Frame && String.valueOf(((java.awt.Frame) w).getTitle()).startsWith(title)))) {
					return type.cast(w);
				}
			}
			sleep(100);
		}
		return null;
	}

	/** Finds a showing component of the type in the container whose text or name starts with the text. */
	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		collect(in, type, found);
		for (T c : found) {
			String t = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
			// A null text matches the first showing component. Text is compared only for buttons
			// and labels; any other component matches only by its exact name.
			if (text == null || (t != null && t.startsWith(text)) || text.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	private static <T> void collect(Container in, Class<T> type, List<T> found) {
		for (Component c : in.getComponents()) {
			// Only showing components are collected. Content of hidden tabs or pages is not found
			// until it has been shown.
			if (type.isInstance(c) && c.isShowing()) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	private static String status() {
		return onEdt(() -> window().statusBar.getMessage());
	}

	/** Waits until the status bar shows a message starting with the text; returns the message. */
	private static String waitStatus(String start, int seconds) {
		String message = status();
		// The last message is returned even on timeout, so the printed value shows what the status
		// bar said instead.
		for (int i = 0; i < seconds * 10 && !message.startsWith(start); i++) {
			sleep(100);
			message = status();
		}
		return message;
	}

	/**
	 * Clearing first means waitStatus cannot mistake a message left by an earlier action for the
	 * one expected next.
	 */
	private static void clearStatus() {
		onEdt(() -> {
			window().statusBar.setMessage("");
			return null;
		});
	}

	/** Clicks a button of a dialog (by text or name) and waits for the dialog to close. */
	private static boolean press(Window dialog, String button) {
		AbstractButton b = onEdt(() -> find(dialog, AbstractButton.class, button));
		if (b == null) {
			// Returns false when no such button exists. Otherwise it waits up to 10 s (100 × 100
			// ms) for the dialog to close.
			return false;
		}
		click(b);
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			sleep(100);
		}
		return !dialog.isShowing();
	}

	private static void close(Window dialog) {
		if (dialog != null) {
			onEdt(() -> {
				dialog.dispose();
				return null;
			});
		}
	}

	/** Chooses the file in the file chooser that the last click opened. */
	private static boolean choose(File file) {
		// Takes the first showing dialog other than the main window, so no other dialog may be
		// open when this runs.
		JDialog dialog = waitFor(JDialog.class, null, 20);
		if (dialog == null) {
			return false;
		}
		JFileChooser chooser = onEdt(() -> find(dialog, JFileChooser.class, null));
		if (chooser == null) {
			return false;
		}
		onEdt(() -> {
			// Selecting and approving on the chooser acts like a user typing the name and pressing
			// its approve button.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		return true;
	}

	/** Saves a screen shot into the folder of the system property menujobs.shots, if set. */
	private static void shot(String name) {
		String dir = System.getProperty("menujobs.shots");
		if (dir != null) {
			try {
				new File(dir).mkdirs();
				javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(
						new java.awt.Rectangle(Toolkit.getDefaultToolkit().getScreenSize())), "png", new File(dir, name + ".png"));
			} catch (Exception e) {
				// A failed screen shot is only printed, so the scenario goes on.
				e.printStackTrace();
			}
		}
	}

	private static int fontScale() {
		// 100 is the scale used when none is stored.
		return GuiOptions.getFontScale("OptionsGUI", BatteryManager.getInstance().getOptions().getConfig(), 100);
	}

	// ---------------------------------------------------------------- Help menu

	/** Help: About, help window, release notes, update schedule, update check, Register, Support. */
	public static void helpMenu() throws Exception {
		MainWindow w = window();

		// About: the status dialog on its About tab
		click(w.menuItemAbout_I18N);
		com.lf.commons.gui.StatusDialog about = waitFor(com.lf.commons.gui.StatusDialog.class, null, 20);
		JTabbedPane tabs = onEdt(() -> find(about, JTabbedPane.class, null));
		ProgramDriver.print("about.tab", onEdt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
		ProgramDriver.print("about.tabs", onEdt(() -> tabs.getTabCount()));
		ProgramDriver.print("about.edition", onEdt(() -> {
			JTextArea text = find(about, JTextArea.class, null);
			return text != null && text.getText().contains("Community Edition");
		}));

		// its Help button opens the help window on the page of the About dialog
		press(about, "Help");
		Window help = waitFor(Window.class, "Battery Manager Help", 20);
		ProgramDriver.print("help.about", help != null);
		close(help);
		close(about);

		// Help > Help: the help window on the main window page
		click(w.menuItemHelp_I18N);
		help = waitFor(Window.class, "Battery Manager Help", 20);
		ProgramDriver.print("help.menu", help != null);
		close(help);

		// Release notes
		click(w.menuItemNotes_I18N);
		Window notes = waitFor(com.lf.commons.gui.ReleaseNotesDialog.class, null, 20);
		ProgramDriver.print("notes", notes != null && onEdt(() -> find(notes, JTextComponent.class, null) != null));
		close(notes);

		// Update schedule: weekly, kept by the install4j stand-in, shown by the menu
		click(w.menuItemUpdateCheckWeekly_I18N);
		// The menu action runs later on the event thread, so the schedule is read only after this
		// pause.
		sleep(1000);
		ProgramDriver.print("schedule", UpdateScheduleRegistry.getUpdateSchedule() + "," + onEdt(() -> w.menuItemUpdateCheckWeekly_I18N.isSelected()));

		// Register: a key that cannot be verified is refused
		click(w.menuItemRegister_I18N);
		JDialog register = waitFor(com.lf.commons.gui.RegisterDialog.class, null, 20);
		onEdt(() -> {
			find(register, JTextArea.class, null).setText("product_type=Enterprise\nkey=0123-4567-89AB-CDEF\n");
			return null;
		});
		AbstractButton registerButton = onEdt(() -> find(register, AbstractButton.class, "Register"));
		click(registerButton);
		sleep(1500);
		ProgramDriver.print("register.refused", onEdt(() -> {
			JLabel message = find(register, JLabel.class, "The product key was refused");
			return register.isShowing() && message != null;
		}));
		// This must happen before Cancel, so the "License" message waited for below is the one
		// closing the dialog produces.
		clearStatus();
		press(register, "Cancel");
		ProgramDriver.print("register.status", waitStatus("License", 10));
		ProgramDriver.print("register.file", BatteryManager.getInstance().getLicenseFile().exists());
		ProgramDriver.print("register.edition", BatteryManager.getInstance().getLicense().getEditionName());

		// Homepage and Buy open the product's addresses in the browser (none on this machine: the attempt is logged)
		click(w.menuItemHomepage_I18N);
		sleep(1000);
		click(w.menuItemBuy_I18N);
		sleep(1000);

		// Support: the Community Edition sends no support report (SupportDialogs returns when unlicensed)
		click(w.menuItemSupport_I18N);
		// The dialog is given 2 s to appear and is then looked for for only 1 s, because the
		// expected result is that it never opens.
		sleep(2000);
		ProgramDriver.print("support.dialog", waitFor(com.lf.commons.gui.SupportDataChooser.class, null, 1) != null);
	}

	/** Options > Status Report: the support data chooser, submitted to the report receiver. */
	public static void statusReport() throws Exception {
		MainWindow w = window();
		click(w.menuItemStatusReport_I18N);
		Window chooser = waitFor(com.lf.commons.gui.SupportDataChooser.class, null, 20);
		ProgramDriver.print("report.chooser", chooser != null);
		press(chooser, "Submit");
		sleep(3000);
		// what the receiver got: the parts of the report (decrypted with the program's key)
		java.util.Set<String> parts = new java.util.TreeSet<String>();
		for (File report : new File(System.getProperty("user.home"), "reports").listFiles((dir, name) -> name.endsWith(".report"))) {
			byte[] zip = BatteryManager.getInstance().getKeyCipher().decrypt(Files.readAllBytes(report.toPath()));
			try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
				for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					// Keeps only the top-level folder of each entry, for example "logs/a/b.txt"
					// becomes "logs/". The TreeSet drops duplicates and sorts them, so the printed
					// list is stable.
					parts.add(e.getName().replaceAll("/.*", "/"));
				}
			}
		}
		ProgramDriver.print("report.parts", parts);
	}

	// ---------------------------------------------------------------- Window menu

	/** Window: look and feel page, fonts, tooltips, reset windows, copy/save/print, capture. */
	public static void windowMenu() throws Exception {
		MainWindow w = window();

		click(w.menuItemLookAndFeel_I18N);
		com.lf.commons.gui.StatusDialog status = waitFor(com.lf.commons.gui.StatusDialog.class, null, 20);
		JTabbedPane tabs = onEdt(() -> find(status, JTabbedPane.class, null));
		ProgramDriver.print("laf.tab", onEdt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
		close(status);

		click(w.menuItemLargerFonts_I18N);
		ProgramDriver.print("fonts.larger", waitStatus("Font size has been increased", 10) + " " + fontScale());
		click(w.menuItemSmallerFonts_I18N);
		ProgramDriver.print("fonts.smaller", waitStatus("Application displays smaller fonts", 10) + " " + fontScale());
		click(w.menuItemLargerFonts_I18N);
		waitStatus("Font size", 10);
		click(w.menuItemResetFonts_I18N);
		ProgramDriver.print("fonts.reset", waitStatus("The application displays the default font sizes", 10) + " " + fontScale());

		click(w.menuItemTooltips_I18N);
		sleep(1000);
		ProgramDriver.print("tooltips.off", !ToolTipManager.sharedInstance().isEnabled());
		click(w.menuItemTooltips_I18N);
		sleep(1000);
		ProgramDriver.print("tooltips.on", ToolTipManager.sharedInstance().isEnabled());

		click(w.menuResetWindows_I18N);
		JDialog reset = waitFor(JDialog.class, null, 20);
		clearStatus();
		press(reset, "BUTTON_RESET");
		ProgramDriver.print("reset.status", waitStatus("The docking windows have been reset", 10));

		// Putting text on the clipboard first means an image flavour afterwards can only come from
		// the copy.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("x"), null);
		click(w.menuItemWindowClipboard_I18N);
		ProgramDriver.print("copy.window", waitStatus("Image data copied", 10) + " "
				+ Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));

		File shot = new File(System.getProperty("user.home"), "window.png");
		click(w.menuItemWindowSave_I18N);
		ProgramDriver.print("save.chooser", choose(shot));
		// length() is 0 for a file that was never written.
		ProgramDriver.print("save.window", waitStatus("Successfully stored image data", 20) + " " + (shot.length() > 0));

		click(w.menuItemWindowPrint_I18N);
		JDialog print = waitFor(JDialog.class, null, 20);
		ProgramDriver.print("print.window", print != null ? onEdt(() -> {
			JLabel label = find(print, JLabel.class, "No print service");
			return label != null ? label.getText() : print.getTitle();
		}) : "none");
		close(print);

		click(w.menuItemCapture_I18N);
		Window capture = waitFor(com.lf.commons.gui.CaptureDialog.class, null, 20);
		ProgramDriver.print("capture", capture != null);
		close(capture);
	}

	// ---------------------------------------------------------------- docking dividers

	/** The split pane whose left (or bottom) side is the docking area of the name (on the event dispatch thread). */
	private static JSplitPane split(String area) {
		for (JSplitPane split : ProgramDriver.find(JSplitPane.class)) {
			// A horizontal split holds its area on the left, a vertical one at the bottom. The
			// areas are told apart by component name.
			Component side = split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? split.getLeftComponent() : split.getRightComponent();
			if (side != null && area.equals(side.getName())) {
				return split;
			}
		}
		return null;
	}

	/** The divider locations of the left and the bottom docking area. */
	private static String dividers() {
		// Gives the result as "left,bottom", for example "250,480". It fails if either area is
		// missing.
		return onEdt(() -> split("dockLeft").getDividerLocation() + "," + split("dockBottom").getDividerLocation());
	}

	/** Waits until the divider locations differ from the given ones; returns them. */
	private static String dividersOtherThan(String before) {
		String now = dividers();
		// The divider moves after the drag or reset has been handled, so this polls for up to 10
		// s.
		for (int i = 0; i < 100 && now.equals(before); i++) {
			sleep(100);
			now = dividers();
		}
		return now;
	}

	/** Drags the divider of a split pane with the mouse, by the distance (pixels right or down). */
	private static void drag(JSplitPane split, int distance) throws Exception {
		Point start = onEdt(() -> {
			// Starts at the divider's centre on screen. Real mouse events from Robot go through
			// the same drag handling as a user's mouse.
			Component divider = ((BasicSplitPaneUI) split.getUI()).getDivider();
			Point p = divider.getLocationOnScreen();
			return new Point(p.x + divider.getWidth() / 2, p.y + divider.getHeight() / 2);
		});
		boolean horizontal = split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;
		Robot robot = new Robot();
		// 50 ms between events, so one drag takes about 0.6 s.
		robot.setAutoDelay(50);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Ten steps to the full distance: 150 gives 15, 30, … 150. -120 moves up by 12 each step,
		// which makes the bottom area taller.
		for (int i = 1; i <= 10; i++) {
			robot.mouseMove(start.x + (horizontal ? distance * i / 10 : 0), start.y + (horizontal ? 0 : distance * i / 10));
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** First start: the dividers of the left and bottom areas in their default places, then dragged with the mouse. */
	public static void dragDividers() throws Exception {
		window();
		String defaults = dividers();
		ProgramDriver.print("dividers.default", defaults);
		drag(onEdt(() -> split("dockLeft")), 150);
		drag(onEdt(() -> split("dockBottom")), -120);
		dividersOtherThan(defaults);
		// This extra pause lets the last moves settle before the final locations are printed.
		sleep(1000);
		ProgramDriver.print("dividers.dragged", dividers());
	}

	/** After a restart: the dividers where they were left, then Window > Reset Windows... > Reset Now. */
	public static void resetWindows() throws Exception {
		MainWindow w = window();
		String restored = dividers();
		ProgramDriver.print("dividers.restored", restored);
		click(w.menuResetWindows_I18N);
		JDialog reset = waitFor(JDialog.class, null, 20);
		// The reset dialog should open over the main window, inside its bounds.
		ProgramDriver.print("reset.dialogOverWindow", onEdt(() -> w.getBounds().contains(reset.getBounds())));
		clearStatus();
		press(reset, "BUTTON_RESET");
		waitStatus("The docking windows have been reset", 10);
		dividersOtherThan(restored);
		sleep(1000);
		ProgramDriver.print("dividers.reset", dividers());
	}

	// ---------------------------------------------------------------- File menu

	/** File: export preferences, change them, import them back, save preferences, restart without installation. */
	public static void fileMenu() throws Exception {
		MainWindow w = window();
		File exported = new File(System.getProperty("user.home"), "exported.conf");

		// Larger fonts first, so the exported file holds a scale other than the default. Importing
		// it after the reset must bring that scale back.
		click(w.menuItemLargerFonts_I18N);
		waitStatus("Font size", 10);
		click(w.menuItemExportPreferences_I18N);
		ProgramDriver.print("export.chooser", choose(exported));
		ProgramDriver.print("export.status", waitStatus("Preferences exported", 10));
		ProgramDriver.print("export.file", exported.isFile() && Files.readString(exported.toPath()).contains("OptionsGUI"));

		click(w.menuItemResetFonts_I18N);
		waitStatus("The application displays the default", 10);
		ProgramDriver.print("import.before", fontScale());
		click(w.menuItemImportPreferences_I18N);
		choose(exported);
		ProgramDriver.print("import.status", waitStatus("Preferences imported", 10));
		ProgramDriver.print("import.after", fontScale());

		clearStatus();
		click(w.menuItemSavePreferences_I18N);
		ProgramDriver.print("save.status", waitStatus("Successfully saved", 10));

		clearStatus();
		click(w.menuItemRestart_I18N);
		// With no installation folder there is no restart helper, so the restart ends as
		// cancelled.
		ProgramDriver.print("restart.status", waitStatus("Restart was cancelled", 10));
	}

	// ---------------------------------------------------------------- file system and network windows

	/** Searches the pattern in a file window (its Find field and button); returns the window's status text. */
	private static String search(Container unit, String pattern) {
		onEdt(() -> {
			// The unit is shown first because find only sees showing components.
			window().getDockingManager().showUnit(unit);
			return null;
		});
		sleep(500);
		onEdt(() -> {
			find(unit, JTextField.class, null).setText(pattern);
			return null;
		});
		click(onEdt(() -> find(unit, AbstractButton.class, "Find")));
		// Polls for up to 30 s (300 × 100 ms) for the result label.
		for (int i = 0; i < 300; i++) {
			JLabel found = onEdt(() -> {
				List<JLabel> labels = new ArrayList<JLabel>();
				collect(unit, JLabel.class, labels);
				for (JLabel label : labels) {
					if (label.getText() != null && label.getText().contains("files found for")) {
						return label;
					}
				}
				return null;
			});
			if (found != null) {
				return found.getText();
			}
			sleep(100);
		}
		return "none";
	}

	/** The file system window and (after Options > VFS Defaults) the network window: searching files by name. */
	public static void fileWindows() throws Exception {
		MainWindow w = window();
		com.lf.battman.core.AppPreferences prefs = BatteryManager.getInstance().getOptions();
		prefs.save();

		Container files = (Container) w.getDockingManager().getUnits(com.lf.commons.docking.files.FileSystemUnit.class)[0];
		ProgramDriver.print("fs.search", search(files, "battman.c?nf"));
		List<Object> results = prefs.getEntry("FindResults");
		ProgramDriver.print("fs.results", results.size() + " " + ((com.lf.commons.search.files.FindResult) results.get(0)).getFiles());
		// the found files are listed in the window, and offered the menu of a browsed file
		ProgramDriver.print("fs.listed", onEdt(() -> {
			javax.swing.JTree tree = find(files, javax.swing.JTree.class, null);
			javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
			// The search result list is the root's last child, and its first child is the first
			// file found.
			javax.swing.tree.DefaultMutableTreeNode list = (javax.swing.tree.DefaultMutableTreeNode) root.getChildAt(root.getChildCount() - 1);
			tree.setSelectionPath(new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) list.getFirstChild()).getPath()));
			java.awt.Rectangle row = tree.getPathBounds(tree.getSelectionPath());
			// A synthetic released event with the popup-trigger flag and button 3 opens the
			// context menu without a real mouse.
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					row.x + 5, row.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
			return list.getUserObject() + "|" + list.getChildCount() + "|"
					+ ((org.apache.commons.vfs2.FileObject) ((javax.swing.tree.DefaultMutableTreeNode) list.getFirstChild()).getUserObject()).getName().getBaseName();
		}));
		sleep(500);
		ProgramDriver.print("fs.menu", onEdt(() -> {
			List<javax.swing.JPopupMenu> menus = ProgramDriver.find(javax.swing.JPopupMenu.class);
			String text = menus.isEmpty() ? "none" : ((javax.swing.JMenuItem) menus.get(0).getComponent(0)).getText();
			// Every popup is hidden again so it cannot catch later clicks.
			menus.forEach(m -> m.setVisible(false));
			return text;
		}));

		click(w.menuItemVFSDefaults_I18N);
		JDialog question = waitFor(JDialog.class, null, 20);
		press(question, "DELETE_CONNECTIONS");
		sleep(1500);
		Container network = null;
		// Skips any FileSystemUnit among the units. The last other unit found is the network
		// window.
		for (Object unit : w.getDockingManager().getUnits(com.lf.commons.docking.vfs.VfsUnit.class)) {
			if (!(unit instanceof com.lf.commons.docking.files.FileSystemUnit)) {
				network = (Container) unit;
			}
		}
		// This is an effectively final copy, so the lambdas below can use it.
		Container vfs = network;
		onEdt(() -> {
			w.getDockingManager().showUnit(vfs);
			return null;
		});
		sleep(500);
		ProgramDriver.print("vfs.connections", onEdt(() -> {
			JComboBox<?> box = find(vfs, JComboBox.class, null);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < box.getItemCount(); i++) {
				names.append(box.getItemAt(i)).append('|');
			}
			return names;
		}));
		ProgramDriver.print("vfs.search", search(vfs, "battman.log"));
		results = prefs.getEntry("VFSFindResults");
		ProgramDriver.print("vfs.results", results.size() + " " + ((com.lf.commons.search.events.SearchResult) results.get(0)).getMatches());
	}

	// ---------------------------------------------------------------- install4j installation

	/** Makes the installation folder (system property install4j.appDir): launcher options and helper scripts that leave a mark. */
	private static File installation() throws Exception {
		// The install4j.appDir property must be set: new File(null) throws a NullPointerException.
		File dir = new File(System.getProperty("install4j.appDir"));
		dir.mkdirs();
		// The file starts with -Xmx512m, so a changed memory value is visible in it afterwards.
		Files.writeString(new File(dir, "battman.vmoptions").toPath(), "-Dfile.encoding=UTF-8\n-Xmx512m\n");
		for (String helper : new String[] {"restart", "checkforupdates"}) {
			File script = new File(dir, helper);
			// Each helper only appends its own name to helpers.txt, which lets the test see which
			// helpers ran.
			Files.writeString(script.toPath(), "#!/bin/sh\necho " + helper + " >> " + new File(dir, "helpers.txt") + "\n");
			script.setExecutable(true);
		}
		return dir;
	}

	/** Options > Maximum Memory in an installation: the launcher's -Xmx is set and a restart is offered. */
	public static void maxMemoryInstalled() throws Exception {
		MainWindow w = window();
		File dir = installation();
		click(w.menuItemMaxMem_I18N);
		com.lf.commons.gui.InputDialog memory = waitFor(com.lf.commons.gui.InputDialog.class, null, 20);
		onEdt(() -> {
			find(memory, JComboBox.class, null).setSelectedItem("256");
			return null;
		});
		press(memory, "OK");
		JDialog restart = waitFor(JDialog.class, null, 20);
		ProgramDriver.print("maxmem.restartAsked", restart != null && onEdt(() -> find(restart, AbstractButton.class, "BUTTON_RESTART") != null));
		clearStatus();
		press(restart, "BUTTON_CANCEL");
		// Newlines become spaces so the file fits on one DRIVER line.
		ProgramDriver.print("maxmem.vmoptions", Files.readString(new File(dir, "battman.vmoptions").toPath()).replace('\n', ' ').trim());
		sleep(1000);
		ProgramDriver.print("maxmem.status", status());
	}

	/** File > Language in an installation: the new locale is kept and the program restarts (the restart helper runs). */
	public static void languageInstalled() throws Exception {
		MainWindow w = window();
		installation();
		AbstractButton german = onEdt(() -> {
			for (int i = 0; i < w.menuLanguage_I18N.getItemCount(); i++) {
				if ("languageger_DE".equals(w.menuLanguage_I18N.getItem(i).getActionCommand())) {
					return w.menuLanguage_I18N.getItem(i);
				}
			}
			return null;
		});
		ProgramDriver.print("language.item", german != null);
		click(german);
		JDialog restart = waitFor(JDialog.class, null, 20);
		ProgramDriver.print("language.restartAsked", restart != null);
		click(onEdt(() -> find(restart, AbstractButton.class, "BUTTON_RESTART")));
		// The restart is expected to end this JVM well before 60 s have passed.
		sleep(60000);
	}

	/** Help > Check for Updates in an installation: the updater helper runs and the program closes. */
	public static void updateInstalled() throws Exception {
		MainWindow w = window();
		installation();
		click(w.menuItemUpdate_I18N);
		sleep(60000);
	}

	// ---------------------------------------------------------------- Options menu

	/** Options: release caches, garbage collection, maximum memory (refused below 64), preferences applied on OK. */
	public static void optionsMenu() throws Exception {
		MainWindow w = window();
		click(w.menuItemRelease_I18N);
		ProgramDriver.print("caches", waitStatus("Caches have been released", 10));
		click(w.menuItemGC_I18N);
		ProgramDriver.print("gc", waitStatus("Garbage has been collected", 10));

		click(w.menuItemMaxMem_I18N);
		com.lf.commons.gui.InputDialog memory = waitFor(com.lf.commons.gui.InputDialog.class, null, 20);
		ProgramDriver.print("maxmem.dialog", memory != null);
		ProgramDriver.print("maxmem.choices", onEdt(() -> {
			JComboBox<?> box = find(memory, JComboBox.class, null);
			StringBuilder choices = new StringBuilder(box.isEditable() ? "editable:" : "fixed:");
			for (int i = 0; i < box.getItemCount(); i++) {
				choices.append(box.getItemAt(i)).append('|');
			}
			return choices;
		}));
		// 32 and 63 lie below the lowest accepted 64, 64 is the edge, and "abc" is not a number.
		// Each prints the dialog's value and whether OK is enabled.
		for (String value : new String[] {"32", "63", "64", "256", "abc"}) {
			ProgramDriver.print("maxmem." + value, onEdt(() -> {
				JComboBox<?> box = find(memory, JComboBox.class, null);
				if (box.isEditable()) {
					((JTextComponent) box.getEditor().getEditorComponent()).setText(value);
				} else {
					box.setSelectedItem(value);
				}
				return memory.getValue() + "," + memory.getOkButton().isEnabled();
			}));
		}
		press(memory, "Cancel");

		// Preferences: the settings dialog; a changed page is applied on OK
		click(w.menuItemPreferences_I18N);
		JDialog settings = waitFor(JDialog.class, "Battery Manager Settings", 20);
		ProgramDriver.print("prefs.dialog", settings != null);
		JCheckBox showFiles = onEdt(() -> find(settings, JCheckBox.class, "List files besides folders"));
		ProgramDriver.print("prefs.showFiles", onEdt(() -> showFiles.isSelected()));
		onEdt(() -> {
			showFiles.setSelected(false);
			return null;
		});
		press(settings, "OK");
		ProgramDriver.print("prefs.status", waitStatus("New preferences have been applied", 10));
		ProgramDriver.print("prefs.applied", !FileSettings.getInstance().isShowFiles());
	}

	/**
	 * Options &gt; Preferences &gt; Devices &amp; Batteries: the device data logging threshold shows the stored value,
	 * Cancel leaves it (the page shows it again), OK stores the value set.
	 */
	public static void deviceLogging() throws Exception {
		window();
		// The second pass shows what Cancel left, then stores 7500 with OK. The stored key reads
		// -1 when it is missing.
		ProgramDriver.print("logging.shown", loggingSlider(7500, "Cancel"));
		ProgramDriver.print("logging.cancelled", loggingSlider(7500, "OK") + ","
				+ BatteryManager.getInstance().getOptions().getConfig().getInt("OptionsDevices:sliderController.value", -1));
	}

	/** The next start: the page and the file logging use the value stored before. */
	public static void deviceLoggingRestart() throws Exception {
		window();
		// The page must show the 7500 stored in the previous run. 5000 is the default used only
		// when nothing is stored.
		ProgramDriver.print("logging.restarted", loggingSlider(2500, "Cancel") + ","
				+ com.lf.battman.logging.DeviceLoggingPanel.loadThreshold("OptionsDevices", BatteryManager.getInstance().getOptions().getConfig(), 5000));
	}

	/** Opens the Devices &amp; Batteries page, sets the slider and closes with the button; returns the value shown first. */
	private static int loggingSlider(int value, String button) {
		click(window().menuItemPreferences_I18N);
		JDialog settings = waitFor(JDialog.class, "Battery Manager Settings", 20);
		javax.swing.JSlider slider = onEdt(() -> {
			javax.swing.JTree tree = find(settings, javax.swing.JTree.class, null);
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Selecting the tree row shows the page, so its slider becomes findable.
				if ("Devices & Batteries".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
					tree.setSelectionRow(row);
				}
			}
			return find(settings, javax.swing.JSlider.class, null);
		});
		int shown = onEdt(() -> slider.getValue());
		onEdt(() -> {
			slider.setValue(value);
			return null;
		});
		press(settings, button);
		return shown;
	}

	/** Memory running low (run with a small -Xmx): the status bar's memory monitor tells OutOfMemoryHandler, which offers to free memory. */
	public static void memoryLow() throws Exception {
		window();
		List<byte[]> ballast = new ArrayList<byte[]>();
		Runtime rt = Runtime.getRuntime();
		// Fills the heap in 1 MiB blocks up to 93 % of the maximum. With 64 MiB the limit is
		// 671088 × 93 = 62411184 bytes.
		while (rt.totalMemory() - rt.freeMemory() < rt.maxMemory() / 100 * 93) {
			ballast.add(new byte[1 << 20]);
		}
		JDialog question = null;
		for (int i = 0; i < 100 && question == null; i++) {
			for (JDialog d : openDialogs()) {
				if (onEdt(() -> find(d, AbstractButton.class, "BUTTON_MEMORY")) != null) {
					question = d;
				}
			}
			sleep(100);
		}
		// The ballast is released only after the dialog has been seen, so that freeing memory can
		// bring the use below 90 %.
		ballast.clear();
		ProgramDriver.print("memory.dialog", question != null);
		if (question != null) {
			shot("memory-low");
			ProgramDriver.print("memory.freed", press(question, "BUTTON_MEMORY"));
		}
		ProgramDriver.print("memory.used", (rt.totalMemory() - rt.freeMemory()) * 100 / rt.maxMemory() < 90);
	}

	private static List<JDialog> openDialogs() {
		List<JDialog> dialogs = new ArrayList<JDialog>();
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				dialogs.add((JDialog) w);
			}
		}
		return dialogs;
	}

	// ---------------------------------------------------------------- Database menu

	/** Database: stop/start, edit and default connections, initial datasets, tables, sequences, password. */
	public static void databaseMenu() throws Exception {
		MainWindow w = window();

		clearStatus();
		click(w.menuItemStopEmbedded_I18N);
		ProgramDriver.print("db.stop", waitStatus("Embedded database has been stopped", 20));
		sleep(1000);
		shot("db-stopped");
		ProgramDriver.print("db.startEnabled", onEdt(() -> w.menuItemStartEmbedded_I18N.isEnabled()));
		// The embedded database is looked up by its class name.
		ProgramDriver.print("db.runningAfterStop", BatteryManager.getInstance().getDatabaseManager().isDatabaseRunning(com.lf.commons.db.embedded.EmbeddedDatabase.class.getName()));
		click(w.menuItemStartEmbedded_I18N);
		ProgramDriver.print("db.start", waitStatus("Embedded database has been started", 20));
		ProgramDriver.print("db.running", BatteryManager.getInstance().getDatabaseManager().isDatabaseRunning(com.lf.commons.db.embedded.EmbeddedDatabase.class.getName()));
		sleep(2000);

		click(w.menuItemInitialDatasets_I18N);
		ProgramDriver.print("db.datasets", waitStatus("12 devices added", 20));

		click(w.menuItemManageTables_I18N);
		JDialog tables = waitFor(JDialog.class, "Database Tables Management", 20);
		sleep(1500);
		shot("db-tables");
		ProgramDriver.print("db.tables", tables != null ? onEdt(() -> find(tables, JTable.class, null).getRowCount()) : -1);
		press(tables, "Close");

		click(w.menuItemManageSequences_I18N);
		JDialog sequences = waitFor(JDialog.class, "Database Sequences Management", 20);
		sleep(1500);
		shot("db-sequences");
		ProgramDriver.print("db.sequences", sequences != null ? onEdt(() -> find(sequences, JTable.class, null).getRowCount()) : -1);
		press(sequences, "Close");

		clearStatus();
		click(w.menuItemPassword_I18N);
		ProgramDriver.print("db.password", waitStatus("Password", 10));

		// Create Backup: the wizard writes a backup of the connected database into the chosen folder
		File backup = new File(System.getProperty("user.home"), "backup");
		click(w.menuItemCreateBackup_I18N);
		JDialog wizard = waitFor(com.lf.commons.wizard.BackupCreateWizard.class, null, 20);
		onEdt(() -> {
			find(wizard, javax.swing.JList.class, null).setSelectedIndex(0);
			return null;
		});
		click(onEdt(() -> find(wizard, AbstractButton.class, "Next")));
		sleep(1000);
		onEdt(() -> {
			find(wizard, JTextField.class, null).setText(backup.getPath());
			return null;
		});
		ProgramDriver.print("db.backup", press(wizard, "Finish") + " " + new File(backup, "battman-try").isDirectory());

		// New Session on the connection of the open session: one session per connection
		clearStatus();
		click(w.menuItemNewSession_I18N);
		ProgramDriver.print("db.newSession", waitStatus("Session for", 10));

		// the database wizard
		click(w.menuItemDatabaseWizard_I18N);
		JDialog dbWizard = waitFor(com.lf.commons.wizard.DatabaseWizard.class, null, 20);
		ProgramDriver.print("db.wizard", dbWizard != null);
		press(dbWizard, "Cancel");

		click(w.menuItemEditConnections_I18N);
		JDialog connections = waitFor(com.lf.commons.gui.DatabaseConnectionDialog.class, null, 20);
		ProgramDriver.print("db.connections", connections != null);
		clearStatus();
		press(connections, "Cancel");
		ProgramDriver.print("db.connections.status", waitStatus("Connection settings have not been changed", 10));

		// closing the question with the window's close button keeps the connections
		click(w.menuItemDefaultConnections_I18N);
		JDialog asked = waitFor(JDialog.class, null, 20);
		clearStatus();
		onEdt(() -> {
			// A WINDOW_CLOSING event acts like the window's close button. No "Default…" message
			// may appear within 3 s, so false is the expected value.
			asked.dispatchEvent(new java.awt.event.WindowEvent(asked, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		ProgramDriver.print("db.defaults.closed", waitStatus("Default database connections have been created", 3).startsWith("Default"));
		click(w.menuItemDefaultConnections_I18N);
		JDialog defaults = waitFor(JDialog.class, null, 20);
		press(defaults, "DELETE_CONNECTIONS");
		ProgramDriver.print("db.defaults", waitStatus("Default database connections have been created", 10));
	}

	/** Prints the connection of the session shown and its tab count (waiting for the named one with its 5 tabs). */
	private static void printSession(String key, String name) {
		com.lf.battman.dbactions.SessionAwareUnit view = (com.lf.battman.dbactions.SessionAwareUnit) window().getDockingManager()
				.getUnits(com.lf.battman.dbactions.SessionAwareUnit.class)[0];
		com.lf.battman.core.DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
		String found = "none";
		// Waits up to 60 s for exactly one connected session whose connection is the one named and
		// which has its 5 tabs.
		for (int i = 0; i < 600 && !found.equals(name + " 5"); i++) {
			sleep(100);
			com.lf.commons.unit.session.Session[] sessions = view.getSessions();
			if (sessions.length == 1 && sessions[0].getConnector().isConnected()) {
				found = dbm.getConnectionName(sessions[0].getConnector()) + " "
						+ ((com.lf.commons.unit.session.TabbedSession) sessions[0]).getTabs().length;
			}
		}
		ProgramDriver.print(key, found);
	}

	/** Edit Connections: a copy of the embedded connection saved as "Second Connection"; New Session on it (switching). */
	public static void newSessionOnSecondConnection() throws Exception {
		MainWindow w = window();
		click(w.menuItemEditConnections_I18N);
		JDialog connections = waitFor(com.lf.commons.gui.DatabaseConnectionDialog.class, null, 20);
		click(onEdt(() -> find(connections, AbstractButton.class, "Copy")));
		sleep(1000);
		onEdt(() -> {
			// A text field matches only by component name, so this is the field's name, not its
			// text.
			find(connections, JTextField.class, "textField_VAR_CONNECTION_NAME").setText("Second Connection");
			return null;
		});
		press(connections, "BUTTON_OK");
		sleep(1000);
		onEdt(() -> {
			w.getConnectionCombo().selectByName("Second Connection");
			return null;
		});
		click(w.menuItemNewSession_I18N);
		// The question offers to switch to the new connection, and this chooses that.
		press(waitFor(JDialog.class, null, 20), "SWITCH_BUTTON");
		printSession("second.session", "Second Connection");
	}

	/** The next start: the session of the previous run is restored. */
	public static void sessionRestored() throws Exception {
		// Depends on a previous run having ended with the session on "Second Connection".
		printSession("restored.session", "Second Connection");
	}
}
