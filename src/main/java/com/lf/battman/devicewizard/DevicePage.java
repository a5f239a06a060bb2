/*
 * Builds the first wizard page, a list of connection choices: each serial port the port registry
 * reports as available, each available USB device (optionally only those with a matching charger
 * driver), and a network device entry that is always last. The selected choice's type string is
 * what getSelectedType and getUnits hand on. Every completed selection change re-runs
 * showDefaultPage, which switches the card, enables Next and sets the status text. When Next is
 * pressed while this page is showing, the following DeviceSelectionPanel is reloaded in a later
 * event, so it sees the new choice.
 */
package com.lf.battman.devicewizard;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.commons.config.Config;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.wizard.ParentUnit;
import com.lf.commons.wizard.WizardDialog;

import com.fazecast.jSerialComm.SerialPort;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.usb.UsbDevice;

/**
 * The first page of the device wizard: choose a free serial port, a USB device or a network (custom)
 * device. The selected type is the port name, "USB &lt;key&gt;" (the key of the {@link UsbDeviceRegistry})
 * or "CUSTOM_DEVICE".
 */
public class DevicePage extends JPanel implements ConfigurableUnit, ParentUnit {

	/** The type of a network (custom) device. */
	public static final String CUSTOM_DEVICE = "CUSTOM_DEVICE";

	/**
	 * Loaded from the classpath; getIcon calls toString on it, so the resource must exist for the
	 * icon to load.
	 */
	protected final static URL iconUrl = DevicePage.class.getResource("/com/lf/battman/resource/mda_16.png");

	/** One choice of the list: the type returned and the text shown. */
	private static final class Choice {
		/**
		 * The value getSelectedType returns: a port name, a USB registry key or CUSTOM_DEVICE;
		 * text is only displayed.
		 */
		final String type;
		final String text;

		Choice(String type, String text) {
			this.type = type;
			this.text = text;
		}

		/**
		 * JList renders an element by its toString, so the list shows the text while the type
		 * stays hidden.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	WizardDialog taskHandler = null;
	private DeviceSelectionPanel selectionPanel = null;
	private final DriverInstallListener listener;
	/**
	 * The wizard whose Next button already carries this page's listener, so setTaskHandler
	 * attaches it at most once per wizard even when it is called again with the same one.
	 */
	private WizardDialog hookedWizard = null;

	private JPanel cardPanel;
	private JList<Choice> deviceList;
	private DefaultListModel<Choice> deviceModel;
	private JPanel nonePanel;
	private JLabel labelNone_I18N;
	private JPanel buttonPanel;
	JButton buttonRescan_I18N;
	JCheckBox checkBoxFilter_I18N;
	JPanel driverPanel;
	private JLabel labelDriver_I18N;
	private LinkButton linkDriver_I18N;

	/**
	 * Creates the page.
	 */
	@TranslationTexts(value = { @TranslationEntry(key = "TITLE", value = "Please choose a port or device"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Choose port"),
			@TranslationEntry(key = "SERIAL_PORT", value = "Serial port %name%"),
			@TranslationEntry(key = "CUSTOM", value = "Network device (power switch)"),
			@TranslationEntry(key = "ERROR_MSG", value = "Please select a port or device"), })
	public DevicePage() {
		initComponents();
		// One listener serves the rescan button, the filter check box and the driver link; it gets
		// its back reference to the page before any of them can fire.
		listener = new DriverInstallListener();
		listener.setPage(this);
		buttonRescan_I18N.addActionListener(listener);
		checkBoxFilter_I18N.addActionListener(listener);
		linkDriver_I18N.addActionListener(listener);
		// In a GUI designer the constructor stops here, after the components and listeners exist
		// but before the localized texts are counted and the operating system is queried.
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, DevicePage.class);
		// The driver row is visible only when the os.name property starts with "windows", ignoring
		// case; a missing property reads as empty and hides the row.
		driverPanel.setVisible(System.getProperty("os.name", "").toLowerCase().startsWith("windows"));
	}

	/**
	 * Sets the page that follows (the choice of the database device).
	 * @param panel the page
	 */
	public void setSelectionPanel(DeviceSelectionPanel panel) {
		selectionPanel = panel;
	}

	public String getTitle() {
		return BatteryManager.getLocalizedText(DevicePage.class, "TITLE");
	}

	public String getOverviewText() {
		return BatteryManager.getLocalizedText(DevicePage.class, "OVERVIEW_TEXT");
	}

	public ImageIcon getIcon() {
		return (ImageIcon) IconLoader.getInstance().load(iconUrl.toString());
	}

	public Component asComponent() {
		return this;
	}

	public void setTaskHandler(WizardDialog taskHandler) {
		this.taskHandler = taskHandler;
		// The following page gets the same wizard, so both pages report to one dialog.
		if (selectionPanel != null)
			selectionPanel.setTaskHandler(taskHandler);
		// Attached once per distinct wizard. The listener fires on every Next click, so it checks
		// that this page is showing and that a type is chosen. It defers the reload with
		// invokeLater so the reload runs after the wizard has handled the click.
		if (taskHandler != null && hookedWizard != taskHandler) {
			hookedWizard = taskHandler;
			// the devices of the next page depend on the type chosen here: load them once it is shown
			taskHandler.getNextButton().addActionListener(e -> {
				if (isShowing() && selectionPanel != null && getSelectedType() != null)
					SwingUtilities.invokeLater(() -> selectionPanel.reload());
			});
		}
	}

	public void onEnter() {
		// Only the first entry scans ports and devices. Later entries keep the list, so the
		// selection survives going back, and only update the card and the buttons.
		if (deviceModel.isEmpty())
			reloadDevices();
		else
			showDefaultPage();
	}

	public void onClose() {
	}

	public ParentUnit[] getChildUnits() {
		// Returns null rather than an empty array when no following page is set.
		return (selectionPanel != null) ? new ParentUnit[] { selectionPanel } : null;
	}

	/**
	 * Returns the selected type: a serial port name, "USB &lt;key&gt;" or "CUSTOM_DEVICE".
	 * @return the type or null
	 */
	public String getSelectedType() {
		Choice choice = deviceList.getSelectedValue();
		return choice != null ? choice.type : null;
	}

	/**
	 * Same as {@link #getSelectedType()}.
	 * @return the type or null
	 */
	public String getSelectedDeviceType() {
		return getSelectedType();
	}

	/**
	 * Returns the settings of the page (the type selected).
	 * @return the settings
	 */
	public Config getUnits() {
		Config config = new Config();
		String type = getSelectedType();
		// Nothing is written when no choice is selected, so readers find the key missing rather
		// than empty.
		if (type != null)
			config.setString("DevicePage:selectedType", type);
		return config;
	}

	public void configureUnit(String key, Config config) {
		// Only the filter check box is persisted; the chosen device itself is not restored from
		// the config.
		ConfigBinder.load(key, config, checkBoxFilter_I18N, "checkBoxFilter");
	}

	public void storeUnit(String key, Config config) {
		ConfigBinder.store(key, config, checkBoxFilter_I18N, "checkBoxFilter");
	}

	public void unitRegistered(UnitRef ref, String key) {
	}

	public void unitUnregistered(UnitRef ref, String key) {
	}

	/**
	 * Reads the ports and devices again.
	 */
	public void reload() {
		reloadDevices();
	}

	/**
	 * Scans the free serial ports and the USB devices (only those a driver supports while the filter is
	 * ticked) and lists them with the network device choice; the previous selection is kept if present.
	 */
	public void reloadDevices() {
		// Read before the model is cleared, because clearing the model drops the list's selection.
		String selected = getSelectedType();
		deviceModel.clear();
		SerialPortRegistry ports = SerialPortRegistry.getInstance();
		// The registry is refreshed before scanning, so the scan reflects current port
		// availability; ports reported as unavailable are left out.
		ports.refresh();
		for (Object o : ports.scanPorts()) {
			SerialPort port = (SerialPort) o;
			String name = port.getSystemPortName();
			if (!ports.isAvailable(name))
				continue;
			// The port name replaces the %name% placeholder of the localized text, and the
			// system's descriptive port name follows after a dash.
			String text = BatteryManager.getLocalizedText(DevicePage.class, "SERIAL_PORT", new String[] { "(%name%)" },
					new String[] { name }) + " - " + port.getDescriptivePortName();
			deviceModel.addElement(new Choice(name, text));
		}
		UsbDeviceRegistry usb = UsbDeviceRegistry.getInstance();
		// USB devices are listed only when the registry exists and reports USB support; otherwise
		// the list holds the serial ports and the network entry.
		if (usb != null && usb.isUsbSupported()) {
			usb.refresh();
			List<?> names = usb.getDeviceNames();
			// Sorts the name list in place, so USB entries appear in key order.
			java.util.Collections.sort((List<String>) names);
			for (Object o : names) {
				String key = (String) o;
				if (!usb.isAvailable(key))
					continue;
				UsbDevice dev = usb.getDevice(key);
				// With the filter ticked, a key without a device object or without a matching
				// charger driver is skipped; with it unticked, such keys are still listed under
				// their bare key.
				if (checkBoxFilter_I18N.isSelected() && (dev == null || ChargerDriver.find(dev) == null))
					continue;
				String product = dev != null ? usb.getProductName(dev) : null;
				String vendor = dev != null ? usb.getVendorName(dev) : null;
				// Example: key k with vendor V and no product gives "k - V ", which is trimmed to
				// "k - V"; with neither name the text is just k.
				String text = key + (vendor != null || product != null
						? " - " + (vendor != null ? vendor + " " : "") + (product != null ? product : "") : "");
				deviceModel.addElement(new Choice(key, text.trim()));
			}
		}
		// Added after every scan, so the model is never empty afterwards and the "nothing found"
		// card can only show before the first scan.
		deviceModel.addElement(new Choice(CUSTOM_DEVICE, BatteryManager.getLocalizedText(DevicePage.class, "CUSTOM")));
		// Re-selects the remembered type if it is still listed; a null or vanished type leaves
		// nothing selected. Selecting an index fires the selection listener, which also calls
		// showDefaultPage.
		for (int i = 0; i < deviceModel.size(); i++)
			if (deviceModel.get(i).type.equals(selected))
				deviceList.setSelectedIndex(i);
		// Called again so the card and buttons match even when no selection was restored.
		showDefaultPage();
	}

	/**
	 * Shows the list (or the "nothing found" text) and updates the wizard's buttons.
	 */
	public void showDefaultPage() {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, deviceModel.isEmpty() ? "label" : "list");
		String type = getSelectedType();
		// Without a wizard attached, only the card is switched.
		if (taskHandler != null) {
			// Next needs both a chosen type and a following page; Finish stays off on this page.
			taskHandler.setNextEnabled(type != null && selectionPanel != null);
			taskHandler.setFinishEnabled(false);
			// The status bar asks for a choice while none is selected and is cleared otherwise.
			if (type == null)
				taskHandler.getStatusBar().setMessage(BatteryManager.getLocalizedText(DevicePage.class, "ERROR_MSG"));
			else
				taskHandler.getStatusBar().setMessage((String) null);
		}
	}

	private void initComponents() {
		cardPanel = new JPanel();
		deviceModel = new DefaultListModel<>();
		deviceList = new JList<>(deviceModel);
		nonePanel = new JPanel();
		labelNone_I18N = new JLabel();
		buttonPanel = new JPanel();
		buttonRescan_I18N = new JButton();
		checkBoxFilter_I18N = new JCheckBox();
		driverPanel = new JPanel();
		labelDriver_I18N = new JLabel();
		linkDriver_I18N = LinkButton.create("Download the CP210x USB serial driver");

		//======== this ========
		setBorder(null);
		setName("this");
		// One column: the list row takes the remaining height, and the button row and driver row
		// get their preferred heights.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

		//======== cardPanel ========
		{
			cardPanel.setName("panelSurrounder");
			// The card names "list" and "label" added below must match the names showDefaultPage
			// switches between.
			cardPanel.setLayout(new CardLayout());

			//---- deviceList ----
			deviceList.setName("listDevices");
			deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			deviceList.addListSelectionListener(e -> {
				// Events fired while the selection is still adjusting are ignored, so the buttons
				// update once per completed change.
				if (!e.getValueIsAdjusting())
					showDefaultPage();
			});
			cardPanel.add(new JScrollPane(deviceList), "list");

			//======== nonePanel ========
			{
				nonePanel.setBorder(new EmptyBorder(35, 35, 35, 35));
				nonePanel.setName("panelNone");
				nonePanel.setLayout(new BorderLayout());

				//---- labelNone_I18N ----
				labelNone_I18N.setText("<html><b>&lt;No port or device found&gt;</b></html>");
				labelNone_I18N.setVerticalAlignment(SwingConstants.TOP);
				labelNone_I18N.setName("labelNone_I18N");
				nonePanel.add(labelNone_I18N, BorderLayout.CENTER);
			}
			cardPanel.add(nonePanel, "label");
		}
		add(cardPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== buttonPanel ========
		{
			buttonPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
			buttonPanel.setName("panelButtons");
			// Check box at the left, a filling gap in the middle, and the rescan button at the
			// right.
			buttonPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}}));

			//---- checkBoxFilter_I18N ----
			checkBoxFilter_I18N.setText("Show supported USB devices only");
			// Ticked by default; configureUnit may then replace this with the stored state.
			checkBoxFilter_I18N.setSelected(true);
			checkBoxFilter_I18N.setName("checkBoxFilter_I18N");
			buttonPanel.add(checkBoxFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

			//---- buttonRescan_I18N ----
			buttonRescan_I18N.setText("Rescan");
			buttonRescan_I18N.setName("buttonRescan_I18N");
			buttonPanel.add(buttonRescan_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		add(buttonPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== driverPanel ========
		{
			driverPanel.setBackground(Color.white);
			driverPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
			driverPanel.setName("panelDriver");
			// Five-pixel margins around a label that fills the width and the link at its preferred
			// width.
			driverPanel.setLayout(new TableLayout(new double[][] {
				{5, TableLayout.FILL, TableLayout.PREFERRED, 5},
				{5, TableLayout.PREFERRED, 5}}));

			//---- labelDriver_I18N ----
			labelDriver_I18N.setText("Charger on USB not listed?");
			labelDriver_I18N.setName("labelDriver_I18N");
			driverPanel.add(labelDriver_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

			//---- linkDriver_I18N ----
			linkDriver_I18N.setActionCommand("CP210xUARTBridge");
			linkDriver_I18N.setName("linkDriver_I18N");
			driverPanel.add(linkDriver_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		add(driverPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
