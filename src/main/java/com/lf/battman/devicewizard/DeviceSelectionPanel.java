/*
 * A wizard page that shows the devices of every connected, active database in one tab per database
 * and checks the user's single-row choice before the wizard may go on. loadDevices fills the tabs
 * on a BackgroundTask, with one DeviceEditPanel per database built by createTab. It then switches
 * the card panel to "tabs" or "label" and calls updateState. updateState turns the selected row
 * into a device id and enables Next when a parent unit is set, or Finish when none is. Until
 * setTaskHandler is called, loadDevices and updateState do nothing. The getters read the selected
 * row of the current tab.
 */
package com.lf.battman.devicewizard;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.devices.DeviceEditPanel;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.gui.BackgroundTask;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.wizard.ParentUnit;
import com.lf.commons.wizard.WizardDialog;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class DeviceSelectionPanel extends JPanel implements ConfigurableUnit, ParentUnit {

	protected final static URL iconUrl = DeviceSelectionPanel.class.getResource("/com/lf/battman/resource/mda_16.png");

	/**
	 * Package-private so DoubleClickListener can press Next or Finish. It stays null until
	 * setTaskHandler is called, and until then updateState and loadDevices return at once.
	 */
	WizardDialog taskHandler = null;
	/**
	 * When set, this page hands over to that unit through Next. When null, this is the last step
	 * and Finish is used instead.
	 */
	private ParentUnit parentUnit = null;
	/**
	 * Refers to the load in progress. Both showTabs and the end of loadDevices clear it.
	 */
	private BackgroundTask loadTask=null;
	private JPanel cardPanel;
	private JTabbedPane tabbedPane;
	private JPanel nonePanel;
	private JLabel labelNone_I18N;
	private JPanel hintPanel;
	private JLabel iconLabel;
	private JTextPane textPaneHint_I18N;

	@TranslationTexts(value = { @TranslationEntry(key = "TITLE", value = "Please choose a device from a database"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Choose device"),
			@TranslationEntry(key = "LOADING", value = "Loading devices from database..."),
			@TranslationEntry(key = "ERROR_ACTIVE", value = "Please select an active device"),
			@TranslationEntry(key = "ERROR_TYPE", value = "Please select a device of a supported type"),
			@TranslationEntry(key = "ERROR_USED", value = "Please select a free device not used by any port window"),
			@TranslationEntry(key = "ERROR_MSG", value = "Please select a device"), })
	public DeviceSelectionPanel() {
		// Components are built before the design-time check, so GUI builders still get the full
		// layout. Text counting runs only at runtime.
		initComponents();
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, DeviceSelectionPanel.class);
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public String getTitle() {
		return BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "TITLE");
	}

	public String getOverviewText() {
		return BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "OVERVIEW_TEXT");
	}

	public ImageIcon getIcon() {
		return (ImageIcon) IconLoader.getInstance().load(iconUrl.toString());
	}

	public Component asComponent() {
		return this;
	}

	public void setTaskHandler(WizardDialog taskHandler) {
		this.taskHandler = taskHandler;
	}

	public void refresh() {
		updateState();
	}

	/**
	 * Checks run in order and the first failure wins: the row state must be "A", the type must be
	 * non-blank, and the id must not be in use. Example: a row with DVROWSTATE "A", DVTYPE
	 * non-blank and DVID "7", where 7 is not in use and parentUnit is null, gives devid 7: Finish
	 * is enabled, Next is disabled, and the status is cleared. If a tab is shown but zero or
	 * several rows are selected, error stays null and devid stays -1, so both buttons are disabled
	 * and no warning appears.
	 */
	final void updateState() {
		if (taskHandler == null)
			return;
		int devid = -1;
		String error = null;
		int selectionIndex = tabbedPane.getSelectedIndex();
		if (selectionIndex != -1) {
			DeviceEditPanel edit = (DeviceEditPanel) tabbedPane.getComponentAt(selectionIndex);
			Object[][] rows = edit.getTable().getSelectedRows();
			if (rows.length == 1) {
				Hashtable map = TableUtil.toMap(rows[0], DeviceEditPanel.COLUMNS);
				int[] usedids = getUsedDeviceIds();
				// The id goes through its string form, so an Integer or a String cell parses the
				// same way. A non-numeric value throws NumberFormatException.
				int deviceid = Integer.parseInt(String.valueOf(map.get("DVID")));
				if (!map.get("DVROWSTATE").equals("A")) {
					error = BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "ERROR_ACTIVE");
				} else if (map.get("DVTYPE") == null || ((String) map.get("DVTYPE")).trim().isEmpty()) {
					error = BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "ERROR_TYPE");
				} else if (ArrayUtils.contains(deviceid, usedids)) {
					error = BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "ERROR_USED");
				} else {
					devid = deviceid;
				}
			}
		} else
			error = BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "ERROR_MSG");
		// Next and Finish can never both be enabled, because parentUnit decides which one a valid
		// selection turns on.
		taskHandler.setNextEnabled(parentUnit != null && devid != -1);
		taskHandler.setFinishEnabled(parentUnit == null && devid != -1);
		if (error != null)
			taskHandler.getStatusBar().setMessage(error, MessageType.WARNING, 15000);
		else
			taskHandler.getStatusBar().setMessage((String) null);
	}

	/**
	 * Collects the ids of devices already open in serial, USB and custom windows, with -1 passed
	 * as the id to leave out. Ids are kept in that order and duplicates are not removed. Example:
	 * serial [3], USB [5], custom [] gives [3, 5].
	 */
	private int[] getUsedDeviceIds() {
		int[] serialIds = SerialPortWindow.getDeviceIdsExcept(-1);
		int[] usbids = UsbDeviceWindow.getOtherDeviceIds(-1);
		int[] customids = CustomDeviceWindow.getDeviceIdsExcluding(-1);
		// merge all
		AtomicReference<int[]> merged = new AtomicReference<int[]>(serialIds);
		Arrays.stream(usbids).forEach(id -> {
			merged.set((int[]) ArrayUtils.append(merged.get(), id));
		});
		Arrays.stream(customids).forEach(id -> {
			merged.set((int[]) ArrayUtils.append(merged.get(), id));
		});
		return merged.get();
	}

	public void onEnter() {
	}

	public void reload() {
		loadDevices();
	}

	public void onClose() {
	}

	public ParentUnit getParentUnit() {
		return parentUnit;
	}

	/**
	 * Returns null rather than an empty array when there is no parent unit.
	 */
	public ParentUnit[] getChildUnits() {
		return (parentUnit != null)?(new ParentUnit[] { parentUnit }):null;
	}

	public Config createUnitConfig() {
		return new Config();
	}

	public void configureUnit(String key, Config config) {
	}

	public void storeUnit(String key, Config config) {
	}

	public void unitRegistered(UnitRef ref, String key) {
	}

	public void unitUnregistered(UnitRef ref, String key) {
	}

	public void setParentUnit(ParentUnit caller) {
		parentUnit = caller;
	}

	/**
	 * Shows the tab card even if it has no tabs, and drops the reference to the load task.
	 * DeviceWizard.reloadPages calls it.
	 */
	public void showTabs() {
		loadTask=null;
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "tabs");
	}

	/**
	 * Next and Finish are disabled while loading. The tabs are rebuilt from scratch, one for each
	 * database that is both connected and active. Errors are only printed. The finally block
	 * always picks a card, stops the progress bar, runs updateState and clears the status line.
	 * That clearing also replaces any warning updateState has just set, as long as a status bar
	 * was found.
	 */
	protected void loadDevices() {
		if (taskHandler == null)
			return;
		loadTask = BackgroundTask.create(1, null, () -> {
			StatusBar statusBar = null;
			MainWindow mainWindow = BatteryManager.getInstance().getMainWindow();
			Vector<DatabaseRef> tabbar = new Vector<DatabaseRef>(0);
			try {
				statusBar = taskHandler.getStatusBar();
				taskHandler.setNextEnabled(false);
				taskHandler.setFinishEnabled(false);
				if (statusBar != null) {
					statusBar.getProgress().getBar().setIndeterminate(true);
					statusBar.setMessage(BatteryManager.getLocalizedText(DeviceSelectionPanel.class, "LOADING"), MessageType.INFO);
				}//if
				// show device table of each db
				SessionAwareUnit pane = (SessionAwareUnit) mainWindow.getDockingManager().find(SessionAwareUnit.class);
				// When the docking manager finds no SessionAwareUnit, tabbar stays empty and the
				// "label" card is shown.
				if (pane != null) {
					for(DatabaseRef ref: pane.getDatabaseRefs()) {
						if (ref.isConnected() && ref.isActive())
							tabbar.addElement(ref);
					}//for refs
					tabbedPane.removeAll();
					for(int i=0, size=tabbar.size(); i<size; i++) {
						String title;
						DeviceEditPanel editor;
						DatabaseRef ref = (DatabaseRef) tabbar.elementAt(i);
						title = ref.getName();
						editor = createTab(ref);
						tabbedPane.addTab(title, ref.getIcon(), editor);
					}//for
				}//if
			} catch (Throwable err) {
				err.printStackTrace();
			} finally {
				// An empty list, including after an exception, shows the "connect to a database
				// first" card instead of the tabs.
				if (!tabbar.isEmpty())
					((CardLayout) cardPanel.getLayout()).show(cardPanel, "tabs");
				else
					((CardLayout) cardPanel.getLayout()).show(cardPanel, "label");
				loadTask=null;
				if (statusBar != null)
					statusBar.getProgress().getBar().setIndeterminate(false);
				updateState();
				if (statusBar != null)
					taskHandler.getStatusBar().setMessage((String) null);
				tabbar.removeAllElements();
			}//final
		}, null);
		loadTask.start();
	}

	/**
	 * Chooses the model names for the table from the type picked on the first page. A type
	 * starting with "USB " uses ChargerDriver names, "CUSTOM_DEVICE" uses CustomDevice models, and
	 * any other type uses SerialDevice models. The names are sorted alphabetically. The table is
	 * read-only when the user's role is "USER_RO". Its button is removed, and a
	 * DoubleClickListener lets a double click move the wizard on.
	 */
	public DeviceEditPanel createTab(DatabaseRef device) {
		boolean forSerialPort;
		DeviceEditPanel editor;
		editor = new DeviceEditPanel();
		// Requires taskHandler to be set and its first page to be a DevicePage.
		DevicePage wiz = (DevicePage) taskHandler.getFirstPage();
		forSerialPort = !wiz.getSelectedDeviceType().startsWith("USB ");
		// "CUSTOM_DEVICE" does not start with "USB ", so forSerialPort is true here and the custom
		// branch below applies.
		boolean customDevice = wiz.getSelectedDeviceType().equals("CUSTOM_DEVICE");
		String[] slotNames;
		if (!forSerialPort)
			slotNames = ChargerDriver.listDeviceNames(false);
		else
			slotNames = (customDevice ? CustomDevice.getModelNames(false) : SerialDevice.getModelNames(false));
		Vector<String> slots = new Vector<String>(0);
		for(String slotName: slotNames) {
			slots.addElement(slotName);
		}//for
		Collections.sort(slots);
		editor.setDataSource(device, slots);
		editor.getTable().setReadOnly("USER_RO".equals(((DatabaseManager) device.getManager()).getUserRole(device)));
		{
			TablePanel table = editor.getTable();
			table.setButton((JButton) null); // remove button
			table.getTable().addMouseListener(new DoubleClickListener(this));
		}// block
		{
			String unitName = "DeviceCustom";
			BatteryManager.registerUnit(unitName, editor);
			BatteryManager.removeUnit(unitName);
		}//block
		return editor;
	}

	/**
	 * Returns the database of the current tab whether or not a row is selected. Returns null only
	 * when there is no tab.
	 */
	public DatabaseRef getSelectedDevice() {
		int selectionIndex = tabbedPane.getSelectedIndex();
		if (selectionIndex != -1)
			return ((DeviceEditPanel) tabbedPane.getComponentAt(selectionIndex)).getDataSource();
		return null;
	}

	/**
	 * Parses the id the same way updateState does, but skips the state, type and in-use checks.
	 * Returns -1 when there is no tab or not exactly one selected row.
	 */
	public int getSelectedDeviceId() {
		int selectionIndex = tabbedPane.getSelectedIndex();
		if (selectionIndex != -1) {
			DeviceEditPanel edit = (DeviceEditPanel) tabbedPane.getComponentAt(selectionIndex);
			Object[][] rows = edit.getTable().getSelectedRows();
			if (rows.length == 1) {
				Hashtable map = TableUtil.toMap(rows[0], DeviceEditPanel.COLUMNS);
				return Integer.parseInt(String.valueOf(map.get("DVID")));
			}
		}
		return -1;
	}

	public String getSelectedDeviceType() {
		int selectionIndex = tabbedPane.getSelectedIndex();
		if (selectionIndex != -1) {
			DeviceEditPanel edit = (DeviceEditPanel) tabbedPane.getComponentAt(selectionIndex);
			Object[][] rows = edit.getTable().getSelectedRows();
			if (rows.length == 1) {
				Hashtable map = TableUtil.toMap(rows[0], DeviceEditPanel.COLUMNS);
				// map.get returns Object, so String.valueOf(Object) is called, and a null DVTYPE
				// comes back as the text "null".
				return String.valueOf(map.get("DVTYPE"));
			}
		}
		return null;
	}

	/**
	 * The panel is one column with two rows. The top row fills with a card panel that switches
	 * between the "tabs" and "label" cards. The bottom row, at its preferred height, holds a hint
	 * bar: a 5-pixel gap, an icon, a 15-pixel gap and the hint text, over rows of 5 and 70 pixels.
	 */
	private void initComponents() {
		cardPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		nonePanel = new JPanel();
		labelNone_I18N = new JLabel();
		hintPanel = new JPanel();
		iconLabel = new JLabel();
		textPaneHint_I18N = new JTextPane();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}}));

		//======== cardPanel ========
		{
			cardPanel.setName("panelSurrounder");
			cardPanel.setLayout(new CardLayout());

			//======== tabbedPane ========
			{
				tabbedPane.setName("tabbedPane");
			}
			cardPanel.add(tabbedPane, "tabs");

			//======== nonePanel ========
			{
				nonePanel.setBorder(new EmptyBorder(35, 35, 35, 35));
				nonePanel.setName("panelNone");
				nonePanel.setLayout(new BorderLayout());

				//---- labelNone_I18N ----
				labelNone_I18N.setText("<html><b>&lt;Please connect to a database first&gt;</b></html>");
				labelNone_I18N.setVerticalAlignment(SwingConstants.TOP);
				labelNone_I18N.setToolTipText("Sorry, not a single serial port could be found on this computer. Consider attaching a supported USB serial port.");
				labelNone_I18N.setName("labelNone_I18N");
				nonePanel.add(labelNone_I18N, BorderLayout.CENTER);
			}
			cardPanel.add(nonePanel, "label");
		}
		add(cardPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== hintPanel ========
		{
			hintPanel.setBackground(Color.white);
			hintPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
			hintPanel.setName("panelHint");
			hintPanel.setLayout(new TableLayout(new double[][] {
				{5, TableLayout.PREFERRED, 15, TableLayout.FILL},
				{5, 70}}));

			//---- iconLabel ----
			iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_32.png")));
			iconLabel.setVerticalAlignment(SwingConstants.TOP);
			iconLabel.setBorder(new EmptyBorder(5, 0, 0, 0));
			iconLabel.setName("labelIcon");
			hintPanel.add(iconLabel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- textPaneHint_I18N ----
			textPaneHint_I18N.setText("The tabs present all devices from the connected databases. Please choose a device of a supported type by selecting the device from the list, then continue with \"Next\" (or double-click the device name).");
			textPaneHint_I18N.setEditable(false);
			textPaneHint_I18N.setName("textPaneHint_I18N");
			hintPanel.add(textPaneHint_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(hintPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Type erasure makes this cast do nothing at runtime, so the original throwable propagates
		// unchanged. The RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

}
