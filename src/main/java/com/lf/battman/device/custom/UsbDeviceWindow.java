/*
 * Hosts one docked USB charger window: it ties a physical UsbDevice and its registry key to a
 * device record from the database and to a ChargerDriver that talks to the hardware. Choosing a
 * record in the device combo picks the matching type in the type combo. Choosing a type starts a
 * ConnectTask, and clearing it drops the driver and empties the panels. Docking callbacks keep the
 * main window's device menu and the USB registry in step, and configureUnit/storeUnit persist the
 * layout plus the selected record id. Static helpers scan every docked window of this class to
 * collect ids and feature codes across windows.
 */
package com.lf.battman.device.custom;

import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.ui.settings.UsbSettingsPanel;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceFeatures;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.docking.DockContainer;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockableConfig;
import com.lf.commons.docking.WindowSettings;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.StatusProgress;
import com.lf.commons.swing.TitleButton;
import com.lf.commons.swing.TitleButtonHandler;
import com.lf.commons.swing.collapsible.CollapsibleListener;
import com.lf.commons.swing.collapsible.CollapsiblePanel;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.usb.UsbDevice;

public class UsbDeviceWindow extends JPanel implements Dockable, TitleButtonHandler, CollapsibleListener, ConfigurableUnit, ActionListener {
	/**
	 * Holds all docking state read and written by the Dockable accessors below; the constructor
	 * fills it, and container is non-null only while the window is docked.
	 */
	protected WindowSettings settings;

	/**
	 * The USB device
	 */
	protected UsbDevice usbDevice = null;
	
	/**
	 * The device key
	 */
	protected String deviceKey = null;
	
	/**
	 * The currently configured device unit
	 */
	protected ChargerDriver deviceUnit = null;

	/**
	 * The ID of the current device
	 */	
	protected int deviceId = -1;
	
	/**
	 * A pointer into the panel for easy replacing if settings panels in the settings tab
	 */
	protected Component settingsComponent = null;
	
	/**
	 * The name of the currently active unit
	 */
	protected String unitName = null;
	
	/**
	 * The current configuration
	 */
	protected Config configuration = null;
	
	/**
	 * The last selected item
	 */
	protected Object lastSelected = null;
	
	/**
	 * The connection label
	 */
	protected JLabel connectionLabel = null;
	
	/**
	 * The backing database
	 */
	protected DatabaseRef database = null;

	private JPanel mainPanel;
	private JTabbedPane tabbedPane;
	private JPanel devicePanel;
	CollapsiblePanel figurePanel;
	CollapsiblePanel liveDataPanel;
	private JScrollPane settingsScrollPane;
	JPanel optionsPanel;
	private JPanel headerPanel;
	private JPanel typePanel;
	private JLabel labelDevice_I18N;
	JComboBox deviceComboBox;
	private JToolBar deviceToolBar;
	private JButton buttonRefresh_I18N;
	private JLabel labelType_I18N;
	private JPanel typeSelectPanel;
	JComboBox typeComboBox;
	private JToolBar typeToolBar;
	private JButton buttonReset_I18N;
	UsbSettingsPanel usbParamsPanel;
	private JPanel statusBarPanel;
	protected StatusBar statusBar;
	
	/**
	 * Creates the USB device window
	 */
	@TranslationTexts({
		@TranslationEntry(name = "TOOLTIP", text = "Displays the data received from a device"),
		@TranslationEntry(name = "BORDER_TITLE_MAIN", text = "USB [%device%]"),
		@TranslationEntry(name = "UNKNOWN", text = "Unknown Device"),
		@TranslationEntry(name = "DEV_RELOADED", text = "Devices have been reloaded from the database"),
		@TranslationEntry(name = "SETTING_DEVICE", text = "Configuring %type%..."),
		@TranslationEntry(name = "DEVICE_READY", text = "Device ready"),
		@TranslationEntry(name = "DEVICE_ERROR", text = "Device error, check setup and retry"),
		@TranslationEntry(name = "DEVICE_ALREADY_USED", text = "Device %device% already in use"),
		@TranslationEntry(name = "CONNECTED", text = "Data connection OK, receiving data from device"),
		@TranslationEntry(name = "DISCONNECTED", text = "This device is not connected"),
		@TranslationEntry(name = "TAB_TITLE_DEVICE", text = "Device"),
		@TranslationEntry(name = "TAB_TITLE_SETTINGS", text = "Settings"),
		@TranslationEntry(name = "BORDER_FIGURE", text = "Figure"),
		@TranslationEntry(name = "BORDER_LIVEDATA", text = "Live Data")
	})
	public UsbDeviceWindow() {
		initComponents();
		
		if(Beans.isDesignTime())
			return;
		
		// Everything after the design-time check needs the running BatteryManager, so GUI builders
		// only get the bare component tree.
		BatteryManager.countTexts(this, UsbDeviceWindow.class);
		tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(getClass(), "TAB_TITLE_DEVICE"));
		tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(getClass(), "TAB_TITLE_SETTINGS"));
		figurePanel.setTitle(BatteryManager.getLocalizedText(getClass(), "BORDER_FIGURE"));
		liveDataPanel.setTitle(BatteryManager.getLocalizedText(getClass(), "BORDER_LIVEDATA"));
		settings = new WindowSettings();
		settings.displayName = "";
		settings.tooltip = BatteryManager.getLocalizedText(UsbDeviceWindow.class, "TOOLTIP");
		settings.icon = BattmanConstants.mdaIcon;
		settings.width = 400;
		settings.height = 400;
		settings.resizeMode = 1;
		settings.autoHide = true;
		settings.pinned = false;
		settings.persistent = true;
		settings.locked = false;
		settings.hidden = false;
		settings.disabled = false;
		settings.posX = -1;
		settings.posY = -1;
		settings.sizeX = -1;
		settings.sizeY = -1;
		settings.dividerLocation = -1;
		settings.container = null;
		settings.buttonNames = new String[]{"Hide Window", "Help"};
		settings.buttons = null;
		settings.windowClassName = UsbDeviceWindow.class.getSimpleName();
		
		figurePanel.addCollapsibleListener(this);
		liveDataPanel.addCollapsibleListener(this);
		
		// The type combo is filled without selecting anything, so no type is connected until a
		// record or the user picks one.
		DeviceQueries.fillDeviceCombo(typeComboBox, null, false, false, true, false);
		typeComboBox.setSelectedIndex(-1);
		
		deviceComboBox.addActionListener(this);
		buttonRefresh_I18N.addActionListener(this);
		buttonReset_I18N.addActionListener(this);
		typeComboBox.addActionListener(this);
		usbParamsPanel.loadProperties(new Properties());
		
		StatusProgress progress = statusBar.getProgress();
		progress.setMaximum(100);
		// The progress bar is detached from the status bar's own layout and given a fixed
		// preferred size of 50 by 20.
		progress.getProgressBar().getParent().remove(progress.getProgressBar());
		progress.getProgressBar().setPreferredSize(new Dimension(50, 20));
		
		connectionLabel = new JLabel();
		// A null state shows the unknown-connection icon until a real state is reported.
		this.setConnectionState(null);
		statusBar.addComponent(connectionLabel);
		statusBar.setMessage(" ");
		
		// The main status bar's cancel action disconnects this window's driver; disconnect errors
		// are only printed.
		BatteryManager.getInstance().getMainWindow().getDockingManager().getStatusBar().setCancelAction(() -> {
			if(deviceUnit != null) {
				try {
					deviceUnit.disconnect();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Delegates to Object.finalize and passes any Throwable on unchanged through rethrow, so no
	 * checked exception has to be declared or wrapped.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch(Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Collects the feature codes of the device units in all USB device windows
	 * 
	 * @return the codes
	 */
	public static int[] getUsedDeviceIds() {
		int[] devIds = new int[0];
		try {
			BatteryManager bm = BatteryManager.getInstance();
			MainWindow mw = bm.getMainWindow();
			Dockable[] serialWindows = mw.getDockingManager().getDockables(UsbDeviceWindow.class);
			for(Dockable swx : serialWindows) {
				UsbDeviceWindow sw = (UsbDeviceWindow) swx;
				ChargerDriver du = sw.getDeviceUnit();
				if(du instanceof DeviceFeatures) {
					DeviceFeatures df = (DeviceFeatures) du;
					for(int dvFeature : df.getFeatureCodes()) {
						if(!ArrayUtils.contains(dvFeature, devIds))
							devIds = (int[]) ArrayUtils.append(devIds, Integer.valueOf(dvFeature));
					}
				}
			}
		} catch(Throwable e) {
		}
		return devIds;
	}
	
	/**
	 * Gets a list of device ids currently used by USB device windows
	 * 
	 * @param thisDvid the device id to leave out, -1 for none
	 * @return the device ids
	 */
	public static int[] getOtherDeviceIds(int thisDvid) {
		int[] devIds = new int[0];
		try {
			BatteryManager bm = BatteryManager.getInstance();
			MainWindow mw = bm.getMainWindow();
			Dockable[] serialWindows = mw.getDockingManager().getDockables(UsbDeviceWindow.class);
			for(Dockable swx : serialWindows) {
				UsbDeviceWindow sw = (UsbDeviceWindow) swx;
				ChargerDriver du = sw.getDeviceUnit();
				if(du != null) {
					int dvid = du.getDatabaseId();
					if(thisDvid != -1) { 
						if(dvid == thisDvid) {
							continue;
						}
					}
					if(dvid != -1) {
						if(!ArrayUtils.contains(dvid, devIds))
							devIds = (int[]) ArrayUtils.append(devIds, Integer.valueOf(dvid));
					}
				}
			}
		} catch(Throwable e) {
		}
		return devIds;
	}
	
	/**
	 * True as soon as one window's driver is a DeviceFeatures reporting readback support; false
	 * when none does or when the lookup throws.
	 */
	public static boolean isAnyDeviceSampling() {
		try {
			BatteryManager bm = BatteryManager.getInstance();
			MainWindow mw = bm.getMainWindow();
			Dockable[] serialWindows = mw.getDockingManager().getDockables(UsbDeviceWindow.class);
			for(Dockable swx : serialWindows) {
				UsbDeviceWindow sw = (UsbDeviceWindow) swx;
				ChargerDriver du = sw.getDeviceUnit();
				if(du instanceof DeviceFeatures) {
					DeviceFeatures df = (DeviceFeatures) du;
					if(df.supportsReadback())
						return true;
				}
			}
		} catch(Throwable e) {
		}
		return false;
	}
	
	/**
	 * Same readback test as isAnyDeviceSampling, limited to this window's driver.
	 */
	public boolean isSampling() {
		try {
			ChargerDriver du = this.getDeviceUnit();
			if(du instanceof DeviceFeatures) {
				DeviceFeatures df = (DeviceFeatures) du;
				if(df.supportsReadback())
					return true;
			}
		} catch(Throwable e) {
		}
		return false;
	}
	
	/**
	 * Sets the new device for this window
	 * 
	 * @param device the new device
	 * @param deviceKey the key of the device
	 */
	public void attachDevice(UsbDevice device, String deviceKey) {
		usbDevice = device;
		this.deviceKey = deviceKey;
		this.updateTitle();
		if(deviceUnit != null) {
			boolean sSet = deviceUnit.attachDevice(usbDevice);
			BatteryManager.log2(Level.INFO, "New USB device has been set for window " + deviceKey + " (success=" + sSet + ")");
		}
		this.setControlsEnabled(false);
	}
	
	/**
	 * Returns the currently attached device.
	 * 
	 * @return the currently attached device
	 */
	public UsbDevice getUsbDevice() {
		return usbDevice;
	}
	
	public String getDeviceName() {
		return deviceKey;
	}
	
	public ChargerDriver getDeviceUnit() {
		return deviceUnit;
	}

	/**
	 * Title failures are swallowed so a missing combo record or text cannot stop attachDevice.
	 */
	private void updateTitle() {
		try {
			String dvName = this.resolveDeviceName();
			// The resolved name replaces the device placeholder in the localized border title.
			String title = BatteryManager.getLocalizedText(UsbDeviceWindow.class, "BORDER_TITLE_MAIN", new String[] {"(%device%)"}, new String[] {dvName});
			mainPanel.setBorder(new TitledBorder(title));
		} catch(Throwable t) {
		}
	}
	
	/**
	 * Uses the selected record's DVNAME as the dock display name, or the device key when the name
	 * is empty, and asks the container to redraw this window. The returned text falls back to the
	 * localized unknown label when the name is blank, while the display name keeps the raw key.
	 */
	public String resolveDeviceName() {
		Object selected = deviceComboBox.getSelectedItem(); 
		DbRecord dbr = selected != null ? (DbRecord) ((DeviceSelection) selected).getValue() : null;
		String dvName = dbr != null ? (String) dbr.getValue("DVNAME", String.class, "") : "";
		if(!dvName.isEmpty())
			settings.displayName = dvName;
		else
			settings.displayName = deviceKey;
		DockContainer container = this.getParentContainer();
		if(container != null)
			container.refresh(this);
		if(dvName.trim().isEmpty())
			dvName = BatteryManager.getLocalizedText(UsbDeviceWindow.class, "UNKNOWN");
		return dvName;
	}
	
	@Override
	public String getWindowClassName() {
		return settings.windowClassName;
	}

	@Override
	public void setWindowClassName(String windowClassName) {
		settings.windowClassName = windowClassName;
	}

	@Override
	public String getDisplayName() {
		return settings.displayName;
	}

	@Override
	public String getTooltip() {
		return settings.tooltip;
	}

	@Override
	public ImageIcon getDeviceIcon() {
		ImageIcon i = null;
		if(deviceUnit != null) {
			i = Device.getTypeIcon(deviceUnit.getIconKey());
			if(i != null)
				return i;
		}
		return (ImageIcon) IconLoader.getInstance().get(settings.icon.toString());
	}

	@Override
	public Component getSelf() {
		return this;
	}

	@Override
	public int getWindowWidth() {
		return settings.width;
	}

	@Override
	public void setWindowWidth(int windowWidth) {
		settings.width = windowWidth;
	}

	@Override
	public int getWindowHeight() {
		return settings.height;
	}

	@Override
	public void setWindowHeight(int windowHeight) {
		settings.height = windowHeight;
	}

	@Override
	public int getResizeMode() {
		return settings.resizeMode;
	}

	@Override
	public void setResizeMode(int resizeMode) {
		settings.resizeMode = resizeMode;
	}

	@Override
	public boolean isAutoHide() {
		return settings.autoHide;
	}

	@Override
	public void setAutoHide(boolean autoHide) {
		settings.autoHide = autoHide;
	}

	@Override
	public boolean isPinned() {
		return settings.pinned;
	}

	@Override
	public void setPinned(boolean pinned) {
		settings.pinned = pinned;
	}

	@Override
	public boolean isPersistent() {
		return settings.persistent;
	}

	@Override
	public void setPersistent(boolean persistent) {
		settings.persistent = persistent;
	}

	@Override
	public boolean isLocked() {
		return settings.locked;
	}

	@Override
	public void setLocked(boolean locked) {
		settings.locked = locked;
	}

	@Override
	public boolean isHidden() {
		return settings.hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		settings.hidden = hidden;	
	}

	@Override
	public boolean isDisabled() {
		return settings.disabled;
	}

	@Override
	public void setDisabled(boolean disabled) {
		settings.disabled = disabled;
	}

	@Override
	public int getPosX() {
		return settings.posX;
	}

	@Override
	public void setPosX(int posX) {
		settings.posX = posX;
	}

	@Override
	public int getPosY() {
		return settings.posY;
	}

	@Override
	public void setPosY(int posY) {
		settings.posY = posY;
	}

	@Override
	public int getSizeX() {
		return settings.sizeX;
	}

	@Override
	public void setSizeX(int windowSizeX) {
		settings.sizeX = windowSizeX;
	}

	@Override
	public int getSizeY() {
		return settings.sizeY;
	}

	@Override
	public void setSizeY(int sizeY) {
		settings.sizeY = sizeY;
	}

	@Override
	public int getDividerLocation() {
		return settings.dividerLocation;
	}

	@Override
	public void setDividerLocation(int dividerLocation) {
		settings.dividerLocation = dividerLocation;
	}

	@Override
	public void setParentContainer(DockContainer container, int screenId) {
		settings.container = container;
	}

	/**
	 * Releases the claimed interfaces and then the registry entry for this key once the window
	 * leaves its container; failures are printed, not thrown.
	 */
	@Override
	public void onContainerRemoved(DockContainer container, int screenId) {
		settings.container = null;
		try {
			if(usbDevice != null) {
				UsbDeviceRegistry ur = UsbDeviceRegistry.getInstance();
				ur.releaseInterfaces(usbDevice);
				ur.releaseDevice(deviceKey);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unticks the device entry in the main window's USB menu that matches this window's key, if
	 * one exists.
	 */
	@Override
	public void onDeviceDetached(int screenId) {
		BatteryManager bm = BatteryManager.getInstance();
		MainWindow mw = bm.getMainWindow();
		JCheckBoxMenuItem itemToUpdate = mw.findDeviceItem("menuDevices_USB:", deviceKey);
		if(itemToUpdate != null)
			itemToUpdate.setSelected(false);
	}

	@Override
	public void onWindowDocked(int screenId) {
	}

	@Override
	public void onWindowUndocked(int screenId) {
	}

	/**
	 * Showing recomputes the panel rows from which panels currently have content and ticks the
	 * matching USB menu entry.
	 */
	@Override
	public void onWindowShown(int screenId) {
		MainWindow mw = BatteryManager.getInstance().getMainWindow();
		deviceComboBox.requestFocus(true);
		// Update the panel layout
		this.updateLayout(figurePanel.getContent() != null, liveDataPanel.getContent() != null);
		JCheckBoxMenuItem itemToUpdate = mw.findDeviceItem("menuDevices_USB:", deviceKey);
		if(itemToUpdate != null)
			itemToUpdate.setSelected(true);
	}
	
	@Override
	public void onWindowMaximized(int screenId) {
	}

	@Override
	public void onWindowRestored(int screenId) {
	}

	@Override
	public void onWindowClosed(int screenId) {
	}

	@Override
	public DockContainer getParentContainer() {
		return settings.container;
	}

	@Override
	public void onRelease() {
	}

	@Override
	public TitleButtonHandler getButtonHandler() {
		return this;
	}

	/**
	 * Returns the position reported by the container, or -1 when undocked.
	 */
	@Override
	public int getScreenIndex() {
		if(settings.container != null) {
			return settings.container.indexOf(this);
		}
		return -1;
	}
	
	@Override
	public String[] getButtonNames() {
		return settings.buttonNames;
	}
	
	/**
	 * Both title buttons named in settings are switched active whenever buttons are supplied; a
	 * null array only clears them.
	 */
	@Override
	public void setButtons(TitleButton[] buttons) {
		settings.buttons = buttons;
		if(settings.buttons == null)
			return;
		TitleButton btn = TitleButton.find(buttons, "Hide Window");
		if(btn != null)
			btn.setActive(true);
		btn = TitleButton.find(buttons, "Help");
		if(btn != null)
			btn.setActive(true);
	}
	
	@Override
	public void clearButtons() {
		settings.buttons = null;
	}
	
	/**
	 * Commands are matched by the same strings as settings.buttonNames; hiding needs a container,
	 * help opens the id looked up under the window help key.
	 */
	@Override
	public void onButtonClicked(TitleButton btn) {
		if(btn.getCommand().equals("Hide Window")) {
			if(settings.container != null)
				settings.container.hide((Dockable) this);
		}
		else if(btn.getCommand().equals("Help")) {
			ArrayUtils.openHelp(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
		}
	}

	/**
	 * Only selects when a database is set and the id is not -1; selecting an item fires the
	 * combo's action listener, which binds the record to the driver. No matching DVID leaves the
	 * selection unchanged.
	 */
	public void selectDeviceId(int deviceId2) {
		this.deviceId = deviceId2;
		if(deviceId != -1 && database != null) {
			int listSize = deviceComboBox.getItemCount();
			for(int idx = 0; idx < listSize; idx++) {
				DeviceSelection elem = (DeviceSelection) deviceComboBox.getItemAt(idx);
				DbRecord record = (DbRecord) elem.getValue();
				int dvid = record != null ? record.getInt("DVID", -1) : -1;
				if(dvid == deviceId) {
					deviceComboBox.setSelectedItem(elem);
					break;
				}
			}
		}
	}
	
	/**
	 * Restores dock state, tab and collapsible panel state, unbinds any database record and
	 * disables type selection before handing the same config to the driver.
	 */
	@Override
	public void configureUnit(String unitName, Config config) {
		this.unitName = unitName;
		this.configuration = config;
		DockableConfig.load(unitName, config, this);
		ConfigBinder.load(unitName, config, tabbedPane, "tabbedPane");
		ConfigBinder.load(unitName, config, figurePanel, "collapsiblePanelFigure");
		ConfigBinder.load(unitName, config, liveDataPanel, "collapsiblePanelLiveData");
		if(deviceUnit != null)
			deviceUnit.bindDatabaseDevice(-1, null);
		typeComboBox.setEnabled(false);
		// The reset button follows the type combo's enabled state, which was just set to false.
		buttonReset_I18N.setEnabled(typeComboBox.isEnabled());
		
		if(deviceUnit != null)
			deviceUnit.configureUnit(unitName, config);
	}
	
	/**
	 * Stores the same keys configureUnit loads plus the record id; createWindow reads the id back
	 * under realUnitName + ":dvid".
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
		DockableConfig.store(unitName, config, this);
		ConfigBinder.store(unitName, config, tabbedPane, "tabbedPane");
		ConfigBinder.store(unitName, config, figurePanel, "collapsiblePanelFigure");
		ConfigBinder.store(unitName, config, liveDataPanel, "collapsiblePanelLiveData");
		config.putInt(unitName + ":dvid", deviceId);
		if(deviceUnit != null)
			deviceUnit.storeUnit(unitName, config);
	}

	@Override
	public void unitRegistered(UnitRef unitRef, String unitName) {		
	}

	@Override
	public void unitUnregistered(UnitRef unitRef, String unitName) {
	}
	
	/**
	 * Returns all opened USB device windows.
	 * 
	 * @param container specifies where to search for
	 * @return the device windows
	 */
	public static UsbDeviceWindow[] findAllWindows(DockContainer container) {
		UsbDeviceWindow[] found = new UsbDeviceWindow[0];
		Dockable[] panels = container.getDockables(UsbDeviceWindow.class);
		if(panels.length >= 1)
			for(Dockable panel : panels)
				found = (UsbDeviceWindow[]) ArrayUtils.append(found, (UsbDeviceWindow) panel);
		return found;
	}

	/**
	 * Tries to find the USB device window of the given device key.
	 * 
	 * @param container specifies where to search for
	 * @param unitName the device key
	 * @param onlyInContainer true if the window to find must be a member of the specified container
	 * @return the window or null if none found
	 */
	public static UsbDeviceWindow findWindow(DockContainer container, String unitName, boolean onlyInContainer) {
		Dockable[] panels = container.getDockables(UsbDeviceWindow.class);
		if(panels.length >= 1)
			for(Dockable panel : panels)
				if(!onlyInContainer || container.refresh(panel)) {
					UsbDeviceWindow builtin = (UsbDeviceWindow) panel;
					String uName = builtin.getDeviceName();
					if(uName != null && uName.equals(unitName))
						return builtin;
				}
		return null;
	}

	/**
	 * Builds the component tree: a titled main panel with Device and Settings tabs over a status
	 * bar. The Device tab stacks the figure and live data panels in rows that updateLayout later
	 * resizes.
	 */
	private void initComponents() {
		setBorder(BorderFactory.createEtchedBorder());
		setName("this");
		setLayout(new BorderLayout(0, 4));

		JPanel panelSpacer = new JPanel();
		panelSpacer.setBorder(BorderFactory.createEmptyBorder());
		panelSpacer.setName("panelSpacer");
		panelSpacer.setLayout(new BorderLayout());
		add(panelSpacer, BorderLayout.NORTH);

		mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createTitledBorder("USB"));
		mainPanel.setName("panelMainTitled");
		mainPanel.setLayout(new TableLayout(new double[][] {
			{ -1.0 },
			{ -1.0 }
		}));

		tabbedPane = new JTabbedPane();
		tabbedPane.setName("tabbedPane");

		devicePanel = new JPanel();
		devicePanel.setName("tabDevice");
		// In TableLayout -1.0 is FILL and -2.0 is PREFERRED, so the figure row takes its preferred
		// height and live data fills the rest.
		devicePanel.setLayout(new TableLayout(new double[][] {
			{ -1.0 },
			{ -2.0, -1.0 }
		}));
		((TableLayout) devicePanel.getLayout()).setHGap(5);

		figurePanel = new CollapsiblePanel();
		figurePanel.setTitle("Figure");
		figurePanel.setName("collapsiblePanelFigure");
		devicePanel.add(figurePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		liveDataPanel = new CollapsiblePanel();
		liveDataPanel.setTitle("Live Data");
		liveDataPanel.setName("collapsiblePanelLiveData");
		devicePanel.add(liveDataPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
		
		tabbedPane.addTab("Device", devicePanel);

		settingsScrollPane = new JScrollPane();
		settingsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		settingsScrollPane.setName("tabSettings");

		optionsPanel = new JPanel();
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 15, 5));
		optionsPanel.setName("panelOptions");
		optionsPanel.setLayout(new BorderLayout(0, 5));

		headerPanel = new JPanel();
		headerPanel.setName("panelHeader");
		// Type selection on top at fill height, with USB parameters below at preferred height.
		headerPanel.setLayout(new TableLayout(new double[][] {
			{ -1.0 },
			{ -1.0, -2.0 }
		}));
		((TableLayout) headerPanel.getLayout()).setVGap(5);

		typePanel = new JPanel();
		typePanel.setName("panelType");
		typePanel.setLayout(new TableLayout(new double[][] {
			{ -2.0, -1.0 },
			{ -2.0, -2.0 }
		}));
		((TableLayout) typePanel.getLayout()).setHGap(5);

		labelDevice_I18N = new JLabel();
		labelDevice_I18N.setText("Device:");
		labelDevice_I18N.setName("labelDevice_I18N");
		typePanel.add(labelDevice_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		panel1.setName("panel1");
		panel1.setLayout(new TableLayout(new double[][] {
			{ -2.0, -2.0, -2.0 },
			{ -2.0 }
		}));
		((TableLayout) panel1.getLayout()).setHGap(5);
		((TableLayout) panel1.getLayout()).setVGap(5);

		deviceComboBox = new JComboBox<>();
		deviceComboBox.setName("comboBoxDevice");
		panel1.add(deviceComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

		deviceToolBar = new JToolBar();
		deviceToolBar.setFloatable(false);
		deviceToolBar.setRollover(true);
		deviceToolBar.setName("toolBarDevice");

		buttonRefresh_I18N = new JButton();
		buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
		buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases");
		buttonRefresh_I18N.setActionCommand("reloadDevices");
		buttonRefresh_I18N.setName("buttonRefresh_I18N");
		deviceToolBar.add(buttonRefresh_I18N);

		panel1.add(deviceToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
		typePanel.add(panel1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		labelType_I18N = new JLabel();
		labelType_I18N.setText("Type:");
		labelType_I18N.setName("labelType_I18N");
		typePanel.add(labelType_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.CENTER));

		typeSelectPanel = new JPanel();
		typeSelectPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		typeSelectPanel.setName("panel3");
		typeSelectPanel.setLayout(new TableLayout(new double[][] {
			{ -2.0, -1.0 },
			{ -2.0 }
		}));
		((TableLayout) typeSelectPanel.getLayout()).setHGap(8);

		typeComboBox = new JComboBox<>();
		typeComboBox.setName("comboBoxType");
		typeSelectPanel.add(typeComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

		typeToolBar = new JToolBar();
		typeToolBar.setFloatable(false);
		typeToolBar.setRollover(true);
		typeToolBar.setName("toolBarType");

		buttonReset_I18N = new JButton();
		buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
		buttonReset_I18N.setToolTipText("Reset the current device e.g. if a new USB device has been plugged in");
		buttonReset_I18N.setActionCommand("reset");
		buttonReset_I18N.setName("buttonReset_I18N");
		typeToolBar.add(buttonReset_I18N);

		typeSelectPanel.add(typeToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
		typePanel.add(typeSelectPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

		headerPanel.add(typePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		usbParamsPanel = new UsbSettingsPanel();
		usbParamsPanel.setName("usbParamsPanel");
		headerPanel.add(usbParamsPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		optionsPanel.add(headerPanel, BorderLayout.NORTH);

		settingsScrollPane.setViewportView(optionsPanel);

		tabbedPane.addTab("Settings", settingsScrollPane);
	
		mainPanel.add(tabbedPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		add(mainPanel, BorderLayout.CENTER);

		statusBarPanel = new JPanel();
		statusBarPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		statusBarPanel.setName("panelStatusBar");
		statusBarPanel.setLayout(new TableLayout(new double[][] {
			{ -1.0 },
			{ -2.0 }
		}));
		((TableLayout) statusBarPanel.getLayout()).setHGap(5);
		((TableLayout) statusBarPanel.getLayout()).setVGap(5);

		statusBar = new StatusBar();
		statusBar.setProgressVisible(false);
		statusBar.setIconVisible(false);
		statusBar.setBorder(null);
		statusBar.setName("statusBar");
		statusBarPanel.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		add(statusBarPanel, BorderLayout.SOUTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// All handling runs later on the event thread, and nothing is done while the window is not
		// docked; getParentContainer below therefore cannot be null.
		SwingUtilities.invokeLater(() -> {
			if(settings.container == null)
				return;
			
			DbRecord record;
			Object source = e.getSource();
			BatteryManager bm = BatteryManager.getInstance();
			StatusBar usbStatusBar = bm.getMainWindow().getDockingManager().getStatusBar();

			if(source == deviceComboBox) {
				boolean typeSet = false, setSettings = false;
				Object selected = deviceComboBox.getSelectedItem(); 
				record = selected != null ? (DbRecord) ((DeviceSelection) selected).getValue() : null;
				// A re-fired event for the same item is dropped so the driver is not rebound.
				if(selected == lastSelected)
					return;
				lastSelected = selected;
				if(record != null && !record.isEmpty()) {
					int newDvid = record.getInt("DVID", -1);
					String dvType = (String) record.getValue("DVTYPE", String.class, "");
					// A record without DVTYPE leaves typeSet false, so the type combo is cleared
					// below.
					if(!dvType.isEmpty()) {
						DeviceSelection typeItem = ComboUtil.findItem(typeComboBox, dvType);
						if(typeItem != null) {
							typeComboBox.setSelectedItem(typeItem);
							typeSet = true;
						}
						if(deviceUnit != null) {
							statusBar.setMessage(BatteryManager.getLocalizedText(UsbDeviceWindow.class, "SETTING_DEVICE", new String[] {"(%type%)"}, new String[] {dvType}), MessageType.INFO);
							// The status message is shown only while the bind call runs and is
							// cleared right after it.
							deviceUnit.bindDatabaseDevice(newDvid, this.getDatabase());
							setSettings = true;
							statusBar.setMessage("");
						}
					}
				}
				if(!typeSet)
					typeComboBox.setSelectedIndex(-1); // No selection
				// Any path that did not bind a record unbinds the driver, so it never keeps a
				// stale record.
				if(!setSettings && deviceUnit != null)
					deviceUnit.bindDatabaseDevice(-1, null);
				this.updateTitle();
				this.refreshSettings();
			}
			else if(source == typeComboBox) {
				// Index -1 (no selection) and index 0 are both treated as no type: the driver is
				// detached from the USB device and dropped.
				if(typeComboBox.getSelectedIndex() == -1 || typeComboBox.getSelectedIndex() == 0) {
					if(deviceUnit != null)
						deviceUnit.attachDevice((UsbDevice) null);
					deviceUnit = null;
					this.getParentContainer().refresh(this);
					resetDevice(false); // Reset panels
					statusBar.setMessage("");
					tabbedPane.setSelectedComponent(devicePanel);
				}
				else {
					// The indeterminate progress bar is shown while the ConnectTask runs; built-in
					// panel state is kept.
					statusBar.getProgress().getProgressBar().setIndeterminate(true);
					resetDevice(false); // do not reset build-in panels
					ConnectTask cdt = new ConnectTask(this, 1, bm);
					cdt.execute();
				}
			}
			else if(source == buttonRefresh_I18N) {
				// The driver's config is saved first so settings survive rebinding after the
				// reload.
				if(deviceUnit != null)
					deviceUnit.storeUnit(unitName, configuration);
				final Object selected = deviceComboBox.getSelectedItem(); 
				final DbRecord prevRecord = selected != null ? (DbRecord) ((DeviceSelection) selected).getValue() : null; 
				final DatabaseRef prevDatabase = this.getDatabase();
				int selectedDvid = -1;
				// Reload the device combo box
				if(prevRecord != null && !prevRecord.isEmpty()) {
					selectedDvid = prevRecord.getInt("DVID", -1);
				}
				// The listener is removed while items are cleared and refilled so those changes do
				// not rebind the driver; finally re-adds it even if the fill fails, and fill
				// errors are ignored.
				deviceComboBox.removeActionListener(this);
				deviceComboBox.removeAllItems();
				if(deviceUnit != null)
					deviceUnit.bindDatabaseDevice(-1, null);
				try {
					DeviceQueries.fillDbDeviceCombo(database, deviceComboBox, null, false, false, true, false);
					usbStatusBar.setMessage(BatteryManager.getLocalizedText(UsbDeviceWindow.class, "DEV_RELOADED"), MessageType.INFO, 5000);
				} catch(Exception ex) {
				} finally {
					deviceComboBox.addActionListener(this);
				}
				// Reselecting the old DVID fires the listener again, which rebinds the reloaded
				// record; a record missing after reload leaves nothing selected.
				if(selectedDvid != -1 && prevDatabase != null) { // set the selected item to fire the new record
					int listSize = deviceComboBox.getItemCount();
					for(int idx = 0; idx < listSize; idx++) {
						DeviceSelection elem = (DeviceSelection) deviceComboBox.getItemAt(idx);
						DbRecord record2 = (DbRecord) elem.getValue();
						int dvid = record2 != null ? record2.getInt("DVID", -1) : -1;
						if(dvid == selectedDvid) {
							deviceComboBox.setSelectedItem(elem);
							break;
						}
					}
				}
			}
			else if(source == buttonReset_I18N) {
				Object selectedItem = typeComboBox.getSelectedItem();
				typeComboBox.setSelectedItem(selectedItem); // triggers actionPerformed with device refresh
			}
		});
	}

	/**
	 * Expanding or collapsing either panel treats that panel as visible and keeps the other
	 * visible only if it has content.
	 */
	public void panelExpanded(CollapsiblePanel cp) {
		if(cp == figurePanel) {
			updateLayout(true, liveDataPanel.getContent() != null);
		}
		else if(cp == liveDataPanel) {
			updateLayout(figurePanel.getContent() != null, true);
		}
	}

	public void panelCollapsed(CollapsiblePanel cp) {
		// Same handling as expanding
		panelExpanded(cp);
	}

	public void panelContentChanged(CollapsiblePanel cp) {
	}
	
	/**
	 * Reconnects the device of this window using its device key.
	 * 
	 * @return true if the device has been attached again
	 */
	public boolean reconnect() {
		// Release errors are ignored, for example when nothing was claimed yet.
		UsbDeviceRegistry ur = UsbDeviceRegistry.getInstance();
		try {
			ur.releaseInterfaces(usbDevice);
			ur.releaseDevice(deviceKey);
		} catch(Exception e) {
		}
		// Without a key there is nothing to look up, so false is returned; otherwise the registry
		// is rescanned and the device for the key is attached, which also disables the controls.
		if(deviceKey != null) {
			try {
				ur.refresh();
				usbDevice = ur.getDevice(deviceKey);
				attachDevice(usbDevice, deviceKey);
				return true;
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Get a reference to the used database for internal usage
	 * 
	 * @return the ref or null
	 */
	public DatabaseRef getDatabase() {
		return database;
	}

	public String getUnitName() {
		return unitName;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
	public JLabel getConnectionLabel() {
		return connectionLabel;
	}
	
	/** 
	 * Returns the figure panel for external configuration
	 * 
	 * @return the figure panel
	 */
	public CollapsiblePanel getFigurePanel() {
		return figurePanel;
	}

	/** 
	 * Returns the live data panel for external configuration
	 * 
	 * @return the live data panel
	 */
	public CollapsiblePanel getLiveDataPanel() {
		return liveDataPanel;
	}
	
	public void showDevicePanel() {
		tabbedPane.setSelectedComponent(devicePanel);
	}

	public void showSettingsPanel() {
		tabbedPane.setSelectedComponent(settingsScrollPane);
	}
	
	/**
	 * Shows or hides the figure and live data panels and adjusts the row sizes accordingly.
	 *
	 * @param figureVisible true if the figure panel should be visible
	 * @param liveDataVisible true if the live data panel should be visible
	 */
	private void updateLayout(boolean figureVisible, boolean liveDataVisible) {
		if(figureVisible == false)
			figurePanel.setContent((Component) null);
		if(liveDataVisible == false)
			liveDataPanel.setContent((Component) null);
		boolean fpExpanded = figurePanel.isExpanded();
		BatteryManager.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": " + 
				"figurevisible=" + figureVisible + ", "+
				"livedatavisible=" + liveDataVisible + ", "+
				"figureexpanded=" + fpExpanded);	
		Dimension currentSize = figurePanel.getSize(); 
		Component comp = figurePanel.getContent();
		Dimension currentImageSize = comp != null ? comp.getPreferredSize() : null;
		if(currentImageSize != null)
			currentImageSize = ImageUtil.scaleToWidth(currentImageSize.width, currentImageSize.height, currentSize.width);
		double row1Size = figurePanel.getHeader().getSize().getHeight();
		// With no content the row height falls back to the figure panel's current width.
		double row2Size = currentImageSize != null ? currentImageSize.height + row1Size : currentSize.getWidth();
		((TableLayout) devicePanel.getLayout()).setRow(new double[] { figureVisible == true ? (fpExpanded ? row2Size : TableLayout.PREFERRED) : 0.0, liveDataVisible ? TableLayout.FILL : 0.0 });
		devicePanel.getLayout().layoutContainer(devicePanel);
		devicePanel.repaint();
		Frame container = DialogLocator.findFrame(this);
		if(container != null) {
			container.setPreferredSize(container.getSize());
			container.pack();
			container.repaint();
		}
	}
	
	/**
	 * Clears USB parameters, the extra settings component and both panel contents; resetState is
	 * only called when resetBuiltInPanels is true. The final updateLayout collapses both rows to
	 * zero.
	 */
	private void resetDevice(boolean resetBuiltInPanels) {
		// Reset the components
		usbParamsPanel.loadProperties(new Properties());
		// Reset the specific panels
		if(settingsComponent != null)
			optionsPanel.remove(settingsComponent);
		figurePanel.setContent((Component) null);
		if(resetBuiltInPanels == true)
			figurePanel.resetState();
		liveDataPanel.setContent((Component) null);
		if(resetBuiltInPanels == true)
			liveDataPanel.resetState();
		updateLayout(false, false);
	}
	
	/**
	 * The device combo, type combo and reset button are disabled for either value; only the
	 * refresh button follows enabled, and settings refresh only when enabling.
	 */
	private void setControlsEnabled(boolean enabled) {
		deviceComboBox.setEnabled(false);
		buttonRefresh_I18N.setEnabled(enabled);
		typeComboBox.setEnabled(false);
		buttonReset_I18N.setEnabled(false);
		if(enabled)
			this.refreshSettings();
	}
	
	public void refreshSettings() {
	}
	
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	/**
	 * Tri-state: null shows the unknown icon without tooltip, true and false show the connected or
	 * disconnected icon with a localized tooltip.
	 */
	public void setConnectionState(Boolean state) {
		if(state == null) { // Unknown
			URL unknownConnStatus = ImageUtil.UNKNOWN_ICON;
			ImageIcon icon = (ImageIcon) IconLoader.getInstance().get(unknownConnStatus.toString());
			connectionLabel.setIcon(icon);
			connectionLabel.setToolTipText(null);
		}
		else {
			if(state) {
				URL connectedStatus = SerialPortWindow.CONNECTED_ICON;
				ImageIcon icon = (ImageIcon) IconLoader.getInstance().get(connectedStatus.toString());
				connectionLabel.setIcon(icon);
				connectionLabel.setToolTipText(BatteryManager.getLocalizedText(UsbDeviceWindow.class, "CONNECTED"));
			}
			else {
				URL disconnectedStatus = SerialPortWindow.DISCONNECTED_ICON;
				ImageIcon icon = (ImageIcon) IconLoader.getInstance().get(disconnectedStatus.toString());
				connectionLabel.setIcon(icon);
				connectionLabel.setToolTipText(BatteryManager.getLocalizedText(UsbDeviceWindow.class, "DISCONNECTED"));
			}
		}
	}
	
	/**
	 * Builds, registers and docks a window for one USB device. The unit name joins
	 * "USBDeviceWindow", the database location name and the device key with underscores, so the
	 * same device in two databases gets separate persisted state.
	 */
	public static UsbDeviceWindow createWindow(DatabaseRef database, UsbDevice usbDevice, String deviceKey) {
		BatteryManager bm = BatteryManager.getInstance();
		MainWindow mw = bm.getMainWindow();
		AppPreferences op = bm.getOptions();
		
		String dbName = bm.getDatabaseManager().getLocation(database).getName(null);
		String realUnitName = StringMatcher.join(new String[] {"USBDeviceWindow", dbName, deviceKey}, "_");
		
		UsbDeviceWindow dw = new UsbDeviceWindow();
		dw.setResizeMode(1);
		dw.setAutoHide(true);
		
		dw.setWindowWidth(350);
		dw.setWindowHeight(350);
		dw.setPersistent(true);
		dw.setWindowClassName(realUnitName);
		dw.setHidden(true);
		dw.setDividerLocation(204);
		dw.setSizeX(350);
		// Height is 768 minus the main window's inset height.
		dw.setSizeY(768 - DialogLocator.getInsetHeight(mw));
		int dockPos = 4;

		// Panels are reset and the unit registered before the database and device are set, and the
		// stored record id is applied only after docking.
		dw.resetDevice(true);
		op.registerUnit(realUnitName, dw);
		dw.setDatabase(database);
		dw.attachDevice(usbDevice, deviceKey);

		mw.getDockingManager().dock(dw, dockPos);
		try {
			// configuration is assigned only by configureUnit; if it is still null here, the
			// exception is printed and the window stays without a selected record.
			dw.selectDeviceId(dw.configuration.getInt(realUnitName + ":dvid", -1));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return dw;
	}

	/**
	 * Changes the database to fill the device combo box
	 * 
	 * @param database the database to fill the box, not null
	 */
	public void setDatabase(DatabaseRef database) {
		// A null database is rejected before the combo is emptied, so the current list survives.
		if(database == null)
			throw new NullPointerException();
		this.database = database;
		deviceComboBox.removeAllItems();
		DeviceQueries.fillDbDeviceCombo(this.database, deviceComboBox, null, false, false, true, false);
	}

	/**
	 * The unchecked cast to T is erased, so the original Throwable is thrown unchanged while
	 * callers see an unchecked RuntimeException return type.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
