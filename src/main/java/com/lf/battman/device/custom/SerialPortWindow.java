/*
 * Ties one serial port to a database device record and a device type inside a dockable panel, with
 * a figure and live-data area on one tab and the device and serial options on another.
 * createWindow builds the panel, binds its database and port, adds it to the docking manager and
 * reselects the device id stored under its window name. Picking a record in deviceCombo selects
 * the matching type and binds the current device to that record. Picking a type starts a
 * SerialConnectTask, while no type or index 0 drops the device. Static helpers scan every open
 * window of this class to collect feature codes or database ids or to detect readback support, and
 * every Dockable accessor reads or writes the one shared WindowSettings instance.
 */
package com.lf.battman.device.custom;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.ui.settings.SerialSettingsPanel2;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceFeatures;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.config.Config;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.docking.DockableConfig;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockContainer;
import com.lf.commons.docking.WindowSettings;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusProgress;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.TitleButton;
import com.lf.commons.swing.TitleButtonHandler;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.combo.DeviceSelections;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.collapsible.CollapsiblePanel;
import com.lf.commons.swing.collapsible.CollapsibleListener;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigBinder;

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
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own listener for the combos, the buttons, both collapsible panels and the title
 * bar buttons, so every UI event for the window arrives in this instance.
 */
public class SerialPortWindow extends JPanel implements Dockable, TitleButtonHandler, CollapsibleListener, ConfigurableUnit, ActionListener
{
	/**
	 * Icons for connectionLabel, resolved through MainWindow's class; setConnectionState passes
	 * their string form to IconLoader as the lookup key.
	 */
	public static final URL CONNECTED_ICON    = MainWindow.class.getResource("/com/lf/battman/resource/plug_16.png");
	public static final URL DISCONNECTED_ICON = MainWindow.class.getResource("/com/lf/battman/resource/plug_delete_16.png");

	/**
	 * Created in the constructor only after the design-time check, so at design time it stays null
	 * and the Dockable accessors must not be called.
	 */
	protected WindowSettings windowSettings;
	
	
	/**
	 * Set by setPort or reopenPort; onContainerRemoved closes it and hands portName back to the
	 * registry.
	 */
	protected SerialPort serialPort = null;
	/**
	 * Registry key for the port, part of the menu item lookup key and the display name used when
	 * no device name is set.
	 */
	protected String     portName   = null;
	
	/**
	 * Every use in this class checks for null first; the type combo branch of actionPerformed
	 * resets it to null when no real type is chosen.
	 */
	protected SerialDevice device    = null;
	/**
	 * Last id passed to selectDeviceById, -1 for none; storeUnit persists this value, not the
	 * current combo selection.
	 */
	protected int          deviceId  = -1;
	
	/**
	 * When non-null, clearDevice removes it from optionsPanel.
	 */
	protected Component optionsComponent = null;
	
	/**
	 * Captured by configureUnit; the refresh button stores the device state back through these,
	 * and createWindow reads the saved device id from unitConfig.
	 */
	protected String unitName = null;
	protected Config unitConfig = null;
	/**
	 * Compared by identity in actionPerformed so that repeated action events for the same combo
	 * item are handled once.
	 */
	protected Object lastSelectedItem = null;
	
	protected JLabel connectionLabel = null;
	
	/**
	 * Set only through setDatabase, which rejects null; used to fill deviceCombo and to bind the
	 * device to a record.
	 */
	protected DatabaseRef database = null;
	
	private JPanel portPanel;
	private JTabbedPane tabbedPane;
	private JPanel devicePanel;
	/**
	 * figurePanel, liveDataPanel, optionsPanel, both combos and serialParams have package access,
	 * so other code in this package can reach them directly.
	 */
	CollapsiblePanel figurePanel;
	CollapsiblePanel liveDataPanel;
	private JScrollPane settingsScroll;
	JPanel optionsPanel;
	private JPanel headerPanel;
	private JPanel typePanel;
	private JLabel labelDevice_I18N;
	JComboBox deviceCombo;
	private JToolBar deviceToolBar;
	private JButton buttonRefresh_I18N;
	private JLabel labelType_I18N;
	private JPanel typeComboPanel;
	JComboBox typeCombo;
	private JToolBar typeToolBar;
	private JButton buttonReset_I18N;
	SerialSettingsPanel2 serialParams;
	private JPanel statusPanel;
	/**
	 * Window-local status bar, separate from the main window's status bar that actionPerformed
	 * uses for the timed reload message.
	 */
	protected StatusBar statusBar;

	/**
	 * Builds the components, then, outside design time, localizes titles, fills WindowSettings
	 * with defaults, fills the type combo with nothing selected, wires the listeners and registers
	 * a shutdown task. Listeners are attached only after the type combo is filled and cleared, so
	 * filling it cannot reach actionPerformed.
	 */
	@SuppressWarnings("unchecked")
    @TranslationTexts(entries = {
			/* Statusbar tooltip */
			@TranslationEntry(key="TOOLTIP"                      , text="Displays the data received from a device"),
			/* References a device on a given port */
			@TranslationEntry(key="BORDER_TITLE_MAIN"            , text="Port %port%  [%device%]"),
			/* Default window title */
			@TranslationEntry(key="UNKNOWN"                      , text="Unknown Device"),
			/* Devices were reloaded from the database */
			@TranslationEntry(key="DEV_RELOADED"                 , text="Devices have been reloaded from the database"),
			/* Statusbar text that is shown while a device is configured */
			@TranslationEntry(key="SETTING_DEVICE"               , text="Configuring %type%..."),
			/* Statusbar: device is ready to receive data */
			@TranslationEntry(key="DEVICE_READY"                 , text="Device ready"),
			/* Statusbar: device error */
			@TranslationEntry(key="DEVICE_ERROR"                 , text="Device error, check setup and retry"),
			/* Statusbar: device is already being used */
			@TranslationEntry(key="DEVICE_ALREADY_USED"          , text="Device %device% already in use"),
			/* Statusbar: data connection established */
			@TranslationEntry(key="CONNECTED"                    , text="Data connection OK, receiving data from device"),
			/* Statusbar: device not connected */
			@TranslationEntry(key="DISCONNECTED"                 , text="This device is not connected"),
			/* Tab title: Device */
			@TranslationEntry(key="TAB_TITLE_DEVICE"             , text="Device"),
			/* Tab title: Settings */
			@TranslationEntry(key="TAB_TITLE_SETTINGS"           , text="Settings"),
			/* Title of figure panel */
			@TranslationEntry(key="BORDER_FIGURE"                , text="Figure"),
			/* Title of live data panel */
			@TranslationEntry(key="BORDER_LIVEDATA"              , text="Live Data"),
	})
	public SerialPortWindow()
	{
		// Must run first, since every later step uses the fields it creates.
		initComponents();
		
		// A GUI builder only needs the component tree; everything below relies on the running
		// application.
		if(Beans.isDesignTime()) return;
		
		BatteryManager.countTexts(this,SerialPortWindow.class);		
	
		/* Apply to the tab names */
		tabbedPane.setTitleAt(0,BatteryManager.getLocalizedText(getClass(),"TAB_TITLE_DEVICE"));
		// Index 0 is the Device tab and 1 the Settings tab, in the order initComponents adds them.
		tabbedPane.setTitleAt(1,BatteryManager.getLocalizedText(getClass(),"TAB_TITLE_SETTINGS"));

		/* Set titles of the panels */
		figurePanel.setTitle(BatteryManager.getLocalizedText(getClass(),"BORDER_FIGURE"));
		liveDataPanel.setTitle(BatteryManager.getLocalizedText(getClass(),"BORDER_LIVEDATA"));

		// displayName starts empty; getDeviceName later fills it with the device name or, failing
		// that, the port name.
		windowSettings = new WindowSettings();

		windowSettings.displayName   = "";
		windowSettings.tooltip       = BatteryManager.getLocalizedText(SerialPortWindow.class, "TOOLTIP");
		windowSettings.icon          = BattmanConstants.mdaIcon;
		windowSettings.windowWidth   = 400;
		windowSettings.windowHeight  = 400;
		// createWindow overrides several of these defaults afterwards, among them size,
		// collapsible, z-order, right, bottom and the class name.
		windowSettings.windowState   = Frame.ICONIFIED;
		windowSettings.persistent    = true;
		windowSettings.resizable     = false;
		windowSettings.showInMenu    = true;
		windowSettings.floating      = false;
		windowSettings.collapsible   = false;
		windowSettings.dockable      = false;
		windowSettings.left          = -1;
		windowSettings.top           = -1;
		windowSettings.right         = -1;
		windowSettings.bottom        = -1;
		windowSettings.zOrder        = -1;
		windowSettings.host          = null;
		// These two strings are returned by getButtonNames and matched again in setButtons and
		// onButtonClicked, so they must stay identical in all three places.
		windowSettings.menuItems     = new String[]{"Hide Window","Help"};
		windowSettings.buttons       = null;
		// createWindow replaces this with a name built from the database and port, which then
		// serves as the preferences unit name.
		windowSettings.windowName    = SerialPortWindow.class.getSimpleName();

		// Expanding, collapsing or changing the content of either panel calls panelContentChanged,
		// which recomputes the row heights.
		figurePanel.addCollapsiblePanelListener(this);
		liveDataPanel.addCollapsiblePanelListener(this);

		DeviceQueries.fillDeviceCombo(typeCombo,null,false,true,false,false);
		// With index -1 no type is selected at startup, so no connection is attempted before a
		// record or type is chosen.
		typeCombo.setSelectedIndex(-1);

		deviceCombo.addActionListener(this);
		buttonRefresh_I18N.addActionListener(this);
		buttonReset_I18N.addActionListener(this);
		typeCombo.addActionListener(this);
		// Starts the serial settings panel from an empty property set, the same reset clearDevice
		// performs.
		serialParams.loadProperties(new Properties());
		
		// Maximum 100 allows percentage values; the progress bar is detached from its parent in
		// the status bar and given a fixed preferred size of 50 by 20.
		StatusProgress pg = statusBar.getProgress();
		pg.setMaximumValue(100);
		pg.getProgressBar().getParent().remove(pg.getProgressBar());
		pg.getProgressBar().setPreferredSize(new Dimension(50,20));
		
		connectionLabel = new JLabel();
		// null selects the neutral busy icon with no tooltip before any connection exists.
		setConnectionState(null);
		statusBar.addComponent(connectionLabel);
		statusBar.setMessage(" ");

		
		// The lambda reads the device field when shutdown runs, so it disconnects whatever device
		// is current at that moment; exceptions are ignored and the task ends quietly.
		BatteryManager.getInstance().getMainWindow().getDockingManager().getStatusBar().addShutdownTask(()->{
			if(device != null)
			{
				try
				{
					device.disconnect();
				}
				catch(Exception e) {}
			}
		});
	}
	
	/**
	 * Only delegates to Object.finalize; a Throwable from it is rethrown unchecked through
	 * sneakyThrow because this override declares no checked exceptions.
	 */
	@Override
	protected void finalize()
	{
		try
		{
			super.finalize();
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Returns the union of feature codes of all open windows whose device implements
	 * DeviceFeatures, in first-seen order without duplicates; for example codes {3,5} and {5,7}
	 * give [3,5,7]. Any Throwable ends the scan and returns what was gathered so far, which is an
	 * empty array when no main window exists yet.
	 */
	public static int[] getAllSupportedIds()
	{
		int[] ret = new int[0];
		
		try
		{
			MainWindow mw = BatteryManager.getInstance().getMainWindow();
			
			/* First, get ALL currently used devices */
			Dockable[] wnds = mw.getDockingManager().getWindows(SerialPortWindow.class);
			for(Dockable w : wnds)
			{
				SerialDevice device2check = ((SerialPortWindow)w).getDevice();
	
				// instanceof is false for null, so windows without a device are skipped.
				if(device2check instanceof DeviceFeatures)
				{
					for(int id : ((DeviceFeatures)device2check).getFeatureCodes())
					{
						if(!ArrayUtils.contains(id, ret))
						{
							// append returns a grown array, which is cast back and reassigned each
							// time.
							ret = (int[])ArrayUtils.append(ret, id);
						}
					}
				}
			}

		}
		catch(Throwable t) { /* swallow */ }
		
		return ret;
	}
	
	/**
	 * Get all device ids connected to all SerialPortWindows,
	 * excludes <code>excludeId</code> since we may just want to get
	 * info from other devices but not the current one
	 * @param excludeId Id to exclude leave <code>-1</code> if none to exclude
	 * @return Matching ids
	 */
	public static int[] getDeviceIdsExcept(int excludeId)
	{
		int[] ret = new int[0];
		
		try
		{
			MainWindow mw = BatteryManager.getInstance().getMainWindow();
			
			/* First, get ALL currently used devices */
			Dockable[] wnds = mw.getDockingManager().getWindows(SerialPortWindow.class);
			for(Dockable w : wnds)
			{
				SerialDevice device2check = ((SerialPortWindow)w).getDevice();
				// Windows without a device contribute nothing.
				if(device2check != null)
				{
					int id = device2check.getDatabaseId();
					// With excludeId -1 nothing is excluded here; ids of -1 are dropped by the
					// next check anyway. Example: ids 4, 4, 9 and -1 with excludeId 9 give [4].
					if((excludeId != -1) && (id == excludeId)) continue;
					
					if(id != -1)
					{
						if(ArrayUtils.contains(id, ret)) continue;
						
						ret = (int[])ArrayUtils.append(ret, id);
					}
				}
			}

		}
		catch(Throwable t) { /* swallow */ }
		
		return ret;
	}
	
	/**
	 * Returns true as soon as one open window's device implements DeviceFeatures and reports
	 * readback support; a Throwable during the scan yields false.
	 */
	public static boolean isAnyDeviceStreaming()
	{
		try
		{
			MainWindow mw = BatteryManager.getInstance().getMainWindow();
			
			/* First, get ALL currently used devices */
			Dockable[] wnds = mw.getDockingManager().getWindows(SerialPortWindow.class);
			for(Dockable w : wnds)
			{
				SerialDevice device2check = ((SerialPortWindow)w).getDevice();
				
				if((device2check instanceof DeviceFeatures) && ((DeviceFeatures)device2check).supportsReadback()) return true;
			}

		}
		catch(Throwable t) { /* swallow */ }
		
		return false;
	}

	/**
	 * Same test as isAnyDeviceStreaming, but only for this window's device; the local variable
	 * shadows the field with the same value.
	 */
	public boolean isDeviceStreaming()
	{
		try
		{
			SerialDevice device = getDevice();
			if((device instanceof DeviceFeatures) && ((DeviceFeatures)device).supportsReadback()) return true;
		}
		catch(Throwable t) { /* swallow */ }
		
		return false;		
	}
	
	/**
	 * Stores the port, refreshes the border title, reconnects an existing device to the new port
	 * and logs the outcome. updateControls(false) then disables both combos and both buttons and
	 * skips onSettingsChanged.
	 */
	public void setPort(SerialPort serialPort, String portName)
	{
		this.serialPort = serialPort;
		this.portName   = portName;
		
		updateBorderTitle();
		
		if(device != null)
		{
			boolean status = device.connectPort(this.serialPort);
			BatteryManager.log2(Level.CONFIG,"New serial port has been set for window "+portName+" (success="+status+")");
		}
		
		updateControls(false);		
	}
	
	public SerialPort getSerialPort()
	{
		return serialPort;
	}
	
	public SerialDevice getDevice()
	{
		return device;
	}

	
	/**
	 * Update border to include device name
	 */
	private void updateBorderTitle()
	{
		try
		{
			String     deviceName = getDeviceName();
			// The placeholders are replaced by port and device name, so port COM3 with device name
			// Charger gives "Port COM3  [Charger]", and a window without a record shows the
			// localized unknown text.
			String     title      = BatteryManager.getLocalizedText(SerialPortWindow.class,"BORDER_TITLE_MAIN",new String[]{"(%port%)","(%device%)"},new String[]{portName,deviceName});
			TitledBorder border   = new TitledBorder(title);
			
			portPanel.setBorder(border);
		}
		catch(Throwable t) {}
	}

	/**
	 * Reads DVNAME from the selected record, sets the window display name to it or to portName
	 * when it is empty, and asks the host to refresh the window. The display name test is
	 * untrimmed while the return value is trimmed, so a name of only spaces becomes the display
	 * name but the localized unknown text is returned.
	 */
	public String getDeviceName()
	{
		String        deviceName = "";
		Object        obj        = deviceCombo.getSelectedItem();
		// Every combo item is cast to DeviceSelection holding a DbRecord; a null selection gives
		// an empty name.
		DbRecord      dvr        = obj != null ? (DbRecord)((DeviceSelection)obj).getValue() : null;
		
		deviceName = dvr != null ? (String)dvr.get("DVNAME",String.class,"") : "";
		
		/* Use the device name as display name, the port name otherwise */
		if(!deviceName.isEmpty())
		{
			windowSettings.displayName = deviceName;
		}
		else
		{
			windowSettings.displayName = portName;
		}
		
		/* Display name changed, notify host */
		DockContainer             host       = getParentContainer();
		if(host != null) host.updateWindow(this);
		
		if(deviceName.trim().isEmpty()) deviceName = BatteryManager.getLocalizedText(SerialPortWindow.class,"UNKNOWN");

		return deviceName;
	}

	@Override
	public String getWindowClassName() 
	{
		return windowSettings.windowName;
	}

	@Override
	public void setWindowClassName(String name) 
	{
		windowSettings.windowName = name;
	}

	@Override
	public String getDisplayName() 
	{
		return windowSettings.displayName;
	}
	
	@Override
	public String getTooltip() 
	{
		return windowSettings.tooltip;
	}

	/**
	 * Prefers the icon for the device's type key and falls back to the window's default icon when
	 * there is no device or no type icon.
	 */
	@Override
	public ImageIcon getDeviceIcon() 
	{
		ImageIcon icon = null;
		
		if(device != null)
		{
			icon = Device.getTypeIcon(device.getIconKey());
		}		
		if(icon == null)
		{
			// windowSettings.icon is turned into a string to serve as the IconLoader key.
			icon = (ImageIcon)IconLoader.getInstance().getIcon(windowSettings.icon.toString());
		}
		
		return icon;
	}

	@Override
	public Component getSelf() 
	{
		return this;
	}

	@Override
	public int getWindowWidth() 
	{
		return windowSettings.windowWidth;
	}

	@Override
	public void setWindowWidth(int width) 
	{
		windowSettings.windowWidth = width;
	}

	@Override
	public int getWindowHeight() 
	{
		return windowSettings.windowHeight;
	}

	@Override
	public void setWindowHeight(int height) 
	{
		windowSettings.windowHeight = height;
	}

	public int getWindowState() 
	{
		return windowSettings.windowState;
	}

	public void setWindowState(int state) 
	{
		windowSettings.windowState = state;
	}

	@Override
	public boolean isPersistent() 
	{
		return windowSettings.persistent;
	}

	@Override
	public void setPersistent(boolean persistent) 
	{
		windowSettings.persistent = persistent;
	}

	public boolean isResizable() 
	{
		return windowSettings.resizable;
	}

	public void setResizable(boolean resizable) 
	{
		windowSettings.resizable = resizable;
	}

	public boolean isShowInMenu() 
	{
		return windowSettings.showInMenu;
	}

	public void setShowInMenu(boolean showInMenu) 
	{
		windowSettings.showInMenu = showInMenu;
	}

	public boolean isFloating() 
	{
		return windowSettings.floating;
	}

	public void setFloating(boolean floating) 
	{
		windowSettings.floating = floating;
	}

	public boolean isCollapsible() 
	{
		return windowSettings.collapsible;
	}

	public void setCollapsible(boolean collapsible) 
	{
		windowSettings.collapsible = collapsible;
	}

	public boolean isDockable() 
	{
		return windowSettings.dockable;
	}

	public void setDockable(boolean dockable) 
	{
		windowSettings.dockable = dockable;
	}

	@Override
	public int getPosX() 
	{
		return windowSettings.left;
	}

	@Override
	public void setPosX(int left) 
	{
		windowSettings.left = left;
	}

	@Override
	public int getPosY() 
	{
		return windowSettings.top;
	}

	@Override
	public void setPosY(int top) 
	{
		windowSettings.top = top;
	}

	public int getRight() 
	{
		return windowSettings.right;
	}

	public void setRight(int right) 
	{
		windowSettings.right = right;
	}

	public int getBottom() 
	{
		return windowSettings.bottom;
	}

	public void setBottom(int bottom) 
	{
		windowSettings.bottom = bottom;
	}

	public int getZOrder() 
	{
		return windowSettings.zOrder;
	}

	public void setZOrder(int zOrder) 
	{
		windowSettings.zOrder = zOrder;
	}

	/**
	 * The anchor is ignored; only the host is kept, and getParentContainer, getScreenIndex and
	 * actionPerformed depend on it.
	 */
	@Override
	public void setParentContainer(DockContainer host, int anchor) 
	{
		windowSettings.host = host;
	}

	/**
	 * Clears the host first, so any actionPerformed work queued afterwards returns immediately,
	 * then closes the port and returns portName to the registry. Errors while closing are ignored;
	 * registry errors are printed.
	 */
	@Override
	public void onContainerRemoved(DockContainer host, int anchor) 
	{
		windowSettings.host = null;
		
       	/* Close serial port if we can still access it */
        try
        {
			if(serialPort != null) serialPort.closePort();
        }
        catch(Throwable e) { /* swallow */ }
        
        /* Free the serial port back to the registry */
        try
        {
        	SerialPortRegistry.getInstance().releasePort(portName);
        } 
        catch (Exception e) 
        { 
        	e.printStackTrace();
        }
	}

	@Override
	public void onWindowClosed(int anchor) 
	{
		/* Uncheck respective menu */
		MainWindow mw = BatteryManager.getInstance().getMainWindow();
		// The menu item is located by the fixed menu key and the port name; onWindowShown checks
		// the same item, keeping the menu in step with visibility.
		JCheckBoxMenuItem menuItem = mw.findMenuItem("menuDevices_Serial:",portName);
		if(menuItem != null) 
		{
			menuItem.setSelected(false);
		}			
	}

	public void onWindowOpened(int anchor) 
	{
		
	}

	public void onWindowActivated(int anchor) 
	{
	}

	/**
	 * Focuses the device combo, recomputes the layout from which panels currently have content and
	 * checks the matching menu item.
	 */
	@Override
	public void onWindowShown(int anchor) 
	{
		MainWindow mw = BatteryManager.getInstance().getMainWindow();

		/* Focus the device combo */
		deviceCombo.requestFocus(true);
		
		updateLayout(figurePanel.getContent() != null,liveDataPanel.getContent() != null);

		/* Check respective menu */
		JCheckBoxMenuItem menuItem = mw.findMenuItem("menuDevices_Serial:",portName);
		if(menuItem != null) menuItem.setSelected(true);		
	}

	public void onWindowMinimized(int anchor) 
	{
	}

	@Override
	public void onWindowRestored(int anchor) 
	{
	}
	
	public void onWindowIconified(int anchor)
	{
	}

	@Override
	public DockContainer getParentContainer() 
	{
		return windowSettings.host;
	}

	@Override
	public void onRelease() 
	{
	}

	@Override
	public TitleButtonHandler getButtonHandler() 
	{
		return this;
	}

	/**
	 * Position of this window in its host, or -1 while no host is set.
	 */
	@Override
	public int getScreenIndex() 
	{
		return (windowSettings.host != null) ? windowSettings.host.indexOf(this) : -1;
	}

	@Override
	public String[] getButtonNames() 
	{
		return windowSettings.menuItems;
	}

	/**
	 * Stores the buttons and makes the two named ones available if present; null only clears the
	 * stored array.
	 */
	@Override
	public void setButtons(TitleButton[] buttons) 
	{
		windowSettings.buttons = buttons;
		
		if(windowSettings.buttons == null) return;
		
		TitleButton btnHide = TitleButton.find(buttons,"Hide Window");
		if(btnHide != null) btnHide.setAvailable(true);

		TitleButton btnHelp = TitleButton.find(buttons,"Help");
		if(btnHelp != null) btnHelp.setAvailable(true);
	}

	@Override
	public void clearButtons() 
	{
		windowSettings.buttons = null;
	}

	@Override
	public void onButtonClicked(TitleButton button) 
	{
		// Commands are compared with the same strings that getButtonNames returns.
		if(button.getCommand().equals("Hide Window"))
		{
			if(windowSettings.host != null) windowSettings.host.hideWindow(this);
		}
		else if(button.getCommand().equals("Help"))
		{
			/* Show help for this window */
			ArrayUtils.openHelp(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
		}	
	}
	
	/**
	 * Remembers name and config for later storeUnit calls, restores placement and the tab, figure
	 * and live-data panel state, unbinds the device from any record and disables type selection
	 * before passing the same config to the device. The saved device id is not read here;
	 * createWindow reads name+":dvid" after the window is added.
	 */
	@Override
	public void configureUnit(String name, Config config)
	{
		unitName = name;
		unitConfig = config;

		DockableConfig.load(name,config,this);
		
		/* Load the state of our controls */
		ConfigBinder.load(name,config,tabbedPane,"tabbedPane");
		ConfigBinder.load(name,config,figurePanel,"collapsiblePanelFigure");
		ConfigBinder.load(name,config,liveDataPanel,"collapsiblePanelLiveData");
		
		/* Unbind the device from any database record */
		if(device != null) device.bindDatabaseDevice(-1,null);

		typeCombo.setEnabled(false);
		// Mirrors the type combo, which was just disabled, so both end up disabled.
		buttonReset_I18N.setEnabled(typeCombo.isEnabled());

		if(device != null) device.configureUnit(name,config);
	}

	/**
	 * The keys match those read by configureUnit and createWindow, so renaming one side requires
	 * the same change on the other.
	 */
	@Override
	public void storeUnit(String name, Config config)
	{
		DockableConfig.store(name,config,this);
		
		/* Store the state of our controls */
		ConfigBinder.store(name,config,tabbedPane,"tabbedPane");
		ConfigBinder.store(name,config,figurePanel,"collapsiblePanelFigure");
		ConfigBinder.store(name,config,liveDataPanel,"collapsiblePanelLiveData");
		config.setInt(name+":dvid",deviceId);

		if(device != null) device.storeUnit(name,config);
	}

	@Override
	public void unitRegistered(UnitRef ref, String name)
	{			
	}

	@Override
	public void unitUnregistered(UnitRef ref, String name)
	{			
	}
	
	/**
	 * Returns an empty array when the host has no window of this class; otherwise each one is cast
	 * and appended in host order.
	 */
	public static SerialPortWindow[] getWindows(DockContainer host)
	{
		SerialPortWindow[] ret = new SerialPortWindow[0];
		Dockable[]       w   = host.getWindows(SerialPortWindow.class);
		
		if(w.length < 1) return ret;
		
		for(Dockable _w : w) ret = (SerialPortWindow[])ArrayUtils.append(ret, (SerialPortWindow)_w);
		
		return ret;
	}
	
	/**
	 * Returns the first window on the host whose port's system name equals portName, or null. With
	 * check4closed, windows for which host.updateWindow returns false are skipped; windows without
	 * a port never match.
	 */
	public static SerialPortWindow findWindow(DockContainer host, String portName, boolean check4closed)
	{
		Dockable[] w = host.getWindows(SerialPortWindow.class);
		
		if(w.length >= 1)
		{
			for(Dockable _w : w)
			{
				SerialPortWindow spw = (SerialPortWindow)_w;
				
				if(check4closed && !host.updateWindow(spw)) continue;
				
				SerialPort spo = spw.getSerialPort();
				if(spo != null)
				{
					if(spo.getSystemPortName().equals(portName)) return spw;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Rewrites the two rows of devicePanel: a panel not shown gets height 0 and loses its content,
	 * the figure row gets figureHeight when expanded and its preferred height otherwise, and the
	 * live-data row fills the rest. Then it lays out, repaints and repacks the enclosing frame.
	 */
	private void updateLayout(boolean updateFigure, boolean updateLivedata)
	{
		if(!updateFigure) figurePanel.setContent(null);
		if(!updateLivedata) liveDataPanel.setContent(null);
		
		// Holds whether the figure panel is expanded, which chooses between figureHeight and
		// PREFERRED for the first row.
		boolean hasFigureComponent = figurePanel.isExpanded();
		
		BatteryManager.log2(Level.CONFIG,ArrayUtils.getCallerName(false)+": figurevisible="+updateFigure+", livedatavisible="+updateLivedata+", figureexpanded="+hasFigureComponent);

		Dimension figureDims                        = figurePanel.getSize();
		Component figureComponent                   = figurePanel.getContent();
		Dimension fittedFigureComponentDims         = figureComponent != null ? figureComponent.getPreferredSize() : null;

		if(fittedFigureComponentDims != null)
		{
			// Scales the content's preferred size to the panel's current width.
			fittedFigureComponentDims = ImageUtil.fitToWidth(fittedFigureComponentDims.width, fittedFigureComponentDims.height, figureDims.width);
		}
		
		double    headerPanelHeight                 = figurePanel.getHeaderPanel().getSize().getHeight();

		// With a content component the row is header height plus fitted height, e.g. a 20 pixel
		// header and a fitted height of 150 give 170. Without one, the panel's current width is
		// used as its height.
		double    figureHeight                      = fittedFigureComponentDims != null ? (headerPanelHeight+fittedFigureComponentDims.height) : figureDims.getWidth();

		double[][] layout = {
				{TableLayout.FILL}, 
				{!updateFigure ? 0.0 : hasFigureComponent ? figureHeight : TableLayout.PREFERRED,
					!updateLivedata ? 0.0 : TableLayout.FILL}
			};

		((TableLayout)devicePanel.getLayout()).setRow(layout[1]);
		
		devicePanel.getLayout().layoutContainer(devicePanel);
		devicePanel.repaint();
		
		/* Repack the parent frame to the new layout */ 
		Frame parent = DialogLocator.getFrame(this);		
		if(parent != null)
		{
			// Pinning the preferred size to the current size makes pack keep the frame at its
			// present size while its contents are laid out again.
			parent.setPreferredSize(parent.getSize());
			parent.pack();
			parent.repaint();
		}
	}
	
	/**
	 * Resets the serial settings, removes the options component and clears both panel contents,
	 * then hides both rows. removePanels also resets the panels' own state, which createWindow
	 * requests and the type combo paths do not.
	 */
	private void clearDevice(boolean removePanels)
	{
		serialParams.loadProperties(new Properties());

		if(optionsComponent != null) optionsPanel.remove(optionsComponent);
		figurePanel.setContent(null);
		if(removePanels) figurePanel.reset();
		liveDataPanel.setContent(null);
		if(removePanels) liveDataPanel.reset();
		
		/* Hide both panels in the layout */
		updateLayout(false,false);
		
	}
	
	/**
	 * Both combos and the reset button are disabled in every case; only the refresh button follows
	 * status, and only true runs onSettingsChanged.
	 */
	private void updateControls(boolean status)
	{
		deviceCombo.setEnabled(false);
		buttonRefresh_I18N.setEnabled(status);
		typeCombo.setEnabled(false);
		buttonReset_I18N.setEnabled(false);
		
		if(status)
		{
			onSettingsChanged();
		}
	}
	
	/**
	 * Called to treat serial settings and/or device changes
	 */
	public void onSettingsChanged()
	{
	}
	
	public StatusBar getStatusBar()
	{
		return statusBar;
	}
	
	/**
	 * Display the status of the current serial connection
	 * @param status Status to display, <code>true</code> means data is being received from the device,
	 * <code>false</code> means the device is not connected, <code>null</code> shows
	 * the neutral state
	 */
	public void setConnectionState(Boolean status)
	{
		if(status == null)
		{
			// The busy icon is looked up by its string form, like the connected and disconnected
			// icons below.
			ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon(ImageUtil.BUSY_ICON.toString());
			connectionLabel.setIcon(icon);
			connectionLabel.setToolTipText(null);
		}
		else if(status.booleanValue())
		{
			ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon(CONNECTED_ICON.toString());
			connectionLabel.setIcon(icon);
			connectionLabel.setToolTipText(BatteryManager.getLocalizedText(SerialPortWindow.class, "CONNECTED"));
		}
		else
		{
			ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon(DISCONNECTED_ICON.toString());
			connectionLabel.setIcon(icon);
			connectionLabel.setToolTipText(BatteryManager.getLocalizedText(SerialPortWindow.class, "DISCONNECTED"));
		}
	}
	
	/**
	 * Builds and docks a window for one database and port. The window name joins a fixed prefix,
	 * the database name and the port name with underscores, e.g. a database named Main and port
	 * COM3 give SerialPortWindow_Main_COM3; it is both the preferences unit name and the prefix of
	 * the stored device id key.
	 */
	public static SerialPortWindow createWindow(DatabaseRef ref, SerialPort serialPort, String serialPortName)
	{
        BatteryManager ctx      = BatteryManager.getInstance();
        MainWindow     mw       = ctx.getMainWindow();
        AppPreferences prefs    = ctx.getOptions();
        
        String      dvName = ctx.getDatabaseManager().getDatabase(ref).getName(null);
        String   windowName = StringMatcher.join(new String[]{"SerialPortWindow",dvName,serialPortName},"_");		
        
		int windowWidth  = 350;
		int windowHeight = 350;
        
        SerialPortWindow spw = new SerialPortWindow();
        
		int anchor = 4;
	
		spw.setWindowState(Frame.ICONIFIED);
		spw.setPersistent(true);
		spw.setWindowWidth(windowWidth);
		spw.setWindowHeight(windowHeight);
		spw.setShowInMenu(true);
		spw.setWindowClassName(windowName);
		spw.setCollapsible(true);
		spw.setZOrder(204);
		// The right edge equals the width set just above, 350.
		spw.setRight(spw.getWindowWidth());
		spw.setBottom(768 - DialogLocator.getBottomInset(mw));
		// Clears the device area and resets both panels before the window is registered with the
		// preferences.
		spw.clearDevice(true);
		prefs.registerWindow(windowName,spw);

		// Runs before addWindow, so action events fired while deviceCombo is refilled find no host
		// and actionPerformed ignores them.
		spw.setDatabase(ref);
		spw.setPort(serialPort,serialPortName);
		
		mw.getDockingManager().addWindow(spw,anchor);

		/* Select the device stored for this window */
		try
		{
			// Any exception here, including a missing unitConfig, is printed and leaves the combo
			// selection unchanged.
			spw.selectDeviceById(spw.unitConfig.getInt(windowName+":dvid",-1));
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return spw;
	}

	/**
	 * Rejects null with a NullPointerException, then replaces all items of the device combo with
	 * the records from the given database.
	 */
	public void setDatabase(DatabaseRef ref)
	{
		if(ref == null) throw new NullPointerException();
		
		database = ref;
		deviceCombo.removeAllItems();
		DeviceQueries.fillDbDeviceCombo(database,deviceCombo,null,false,true,false,false);
	}
	
	/**
	 * Records the id even when it is -1, no database is set or no item matches, so storeUnit
	 * persists it regardless. A match is selected through the combo, whose action listener then
	 * binds the device on a later event dispatch pass.
	 */
	public void selectDeviceById(int deviceId)
	{
		this.deviceId = deviceId;

		if(deviceId != -1 && database != null)
		{
			int         deviceNo = deviceCombo.getItemCount();
			
			for(int i = 0; i < deviceNo; i++)
			{
				Object o  = deviceCombo.getItemAt(i);
				
				DbRecord dr   = (DbRecord)((DeviceSelection)o).getValue();
				int      dvid = dr != null ? dr.getInt("DVID",-1) : -1;
				
				if(dvid == deviceId)
				{
					deviceCombo.setSelectedItem(o);
					break;
				}
			}
		}
	}
	
	/**
	 * Releases the serial port and claims it again from the registry
	 * @return <code>true</code> if the the serial port could be reopened, <code>false</code> otherwise
	 */
	public boolean reopenPort()
	{
		// Release errors, such as a port never claimed, are ignored so that reclaiming can still
		// be tried.
		SerialPortRegistry reg = SerialPortRegistry.getInstance();
		try 
		{
			/* release the port */
			reg.releasePort(portName);
		}
		catch(Exception e) 
		{
			/* swallow */
		}
		
		// Checked after the release attempt; without a port name there is nothing to reclaim.
		if(portName == null) return false;
		
		try 
		{
			/* reclaim the port */
			reg.refresh();
			// The registry is refreshed first, then the port is claimed again; setPort reconnects
			// any device to it. If claiming throws, the trace is printed, false is returned and
			// the field keeps its previous port.
			serialPort = reg.claimPort(portName);
			setPort(serialPort, portName);
			return true;
		} 
		catch (Exception re) 
		{
			re.printStackTrace();
			return false;
		}
	}

	public DatabaseRef getDatabase()
	{
		return database;
	}

	public String getUnitName()
	{
		return unitName;
	}

	public JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}

	public CollapsiblePanel getFigurePanel()
	{
		return figurePanel;
	}

	public CollapsiblePanel getLiveDataPanel()
	{
		return liveDataPanel;
	}

	public JLabel getConnectionLabel()
	{
		return connectionLabel;
	}

	public void showDevicePanel()
	{
		tabbedPane.setSelectedComponent(devicePanel);
	}
	
	public void showSettingsTab()
	{
		tabbedPane.setSelectedComponent(settingsScroll);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		JPanel panelSpacer = new JPanel();
		portPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		devicePanel = new JPanel();
		figurePanel = new CollapsiblePanel();
		liveDataPanel = new CollapsiblePanel();
		settingsScroll = new JScrollPane();
		optionsPanel = new JPanel();
		headerPanel = new JPanel();
		typePanel = new JPanel();
		labelDevice_I18N = new JLabel();
		JPanel panel1 = new JPanel();
		deviceCombo = new JComboBox();
		deviceToolBar = new JToolBar();
		buttonRefresh_I18N = new JButton();
		labelType_I18N = new JLabel();
		typeComboPanel = new JPanel();
		typeCombo = new JComboBox();
		typeToolBar = new JToolBar();
		buttonReset_I18N = new JButton();
		serialParams = new SerialSettingsPanel2();
		statusPanel = new JPanel();
		statusBar = new StatusBar();

		//======== this ========
		setBorder(new EtchedBorder());
		setName("this");
		setLayout(new BorderLayout(0, 4));

		//======== panelSpacer ========
		{
			panelSpacer.setBorder(BorderFactory.createEmptyBorder());
			panelSpacer.setName("panelSpacer");
			panelSpacer.setLayout(new BorderLayout());
		}
		add(panelSpacer, BorderLayout.NORTH);

		//======== portPanel ========
		{
			// This placeholder title is replaced by updateBorderTitle once a port is set.
			portPanel.setBorder(new TitledBorder("Port"));
			portPanel.setName("panelMainTitled");
			portPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.FILL}}));

			//======== tabbedPane ========
			{
				tabbedPane.setName("tabbedPane");

				//======== devicePanel ========
				{
					devicePanel.setName("tabDevice");
					// Row 0 holds the figure panel and row 1 the live-data panel; updateLayout
					// later rewrites both row sizes.
					devicePanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.FILL}}));
					((TableLayout)devicePanel.getLayout()).setHGap(5);

					//---- figurePanel ----
					figurePanel.setTitle("Figure");
					figurePanel.setName("collapsiblePanelFigure");
					devicePanel.add(figurePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

					//---- liveDataPanel ----
					liveDataPanel.setTitle("Live Data");
					liveDataPanel.setName("collapsiblePanelLiveData");
					devicePanel.add(liveDataPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
				}
				tabbedPane.addTab("Device", devicePanel);

				//======== settingsScroll ========
				{
					// Only vertical scrolling is allowed, so the options content must fit the
					// window width.
					settingsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					settingsScroll.setName("tabSettings");

					//======== optionsPanel ========
					{
						optionsPanel.setBorder(new EmptyBorder(10, 5, 15, 5));
						optionsPanel.setName("panelOptions");
						optionsPanel.setLayout(new BorderLayout(0, 5));

						//======== headerPanel ========
						{
							headerPanel.setName("panelHeader");
							headerPanel.setLayout(new TableLayout(new double[][] {
								{TableLayout.FILL},
								{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
							((TableLayout)headerPanel.getLayout()).setVGap(5);

							//======== typePanel ========
							{
								typePanel.setName("panelType");
								typePanel.setLayout(new TableLayout(new double[][] {
									{TableLayout.PREFERRED, TableLayout.FILL},
									{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
								((TableLayout)typePanel.getLayout()).setHGap(5);

								//---- labelDevice_I18N ----
								labelDevice_I18N.setText("Device:");
								labelDevice_I18N.setName("labelDevice_I18N");
								typePanel.add(labelDevice_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

								//======== panel1 ========
								{
									panel1.setBorder(new EmptyBorder(0, 0, 5, 0));
									panel1.setName("panel1");
									panel1.setLayout(new TableLayout(new double[][] {
										{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
										{TableLayout.PREFERRED}}));
									((TableLayout)panel1.getLayout()).setHGap(5);
									((TableLayout)panel1.getLayout()).setVGap(5);

									//---- deviceCombo ----
									deviceCombo.setName("comboBoxDevice");
									panel1.add(deviceCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

									//======== deviceToolBar ========
									{
										deviceToolBar.setFloatable(false);
										deviceToolBar.setRollover(true);
										deviceToolBar.setName("toolBarDevice");

										//---- buttonRefresh_I18N ----
										buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
										buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases");
										// actionPerformed tells the two buttons apart by event
										// source, not by this command string.
										buttonRefresh_I18N.setActionCommand("reloadDevices");
										buttonRefresh_I18N.setName("buttonRefresh_I18N");
										deviceToolBar.add(buttonRefresh_I18N);
									}
									panel1.add(deviceToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
								}
								typePanel.add(panel1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

								//---- labelType_I18N ----
								labelType_I18N.setText("Type:");
								labelType_I18N.setName("labelType_I18N");
								typePanel.add(labelType_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.CENTER));

								//======== typeComboPanel ========
								{
									typeComboPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
									typeComboPanel.setName("panel3");
									typeComboPanel.setLayout(new TableLayout(new double[][] {
										{TableLayout.PREFERRED, TableLayout.FILL},
										{TableLayout.PREFERRED}}));
									((TableLayout)typeComboPanel.getLayout()).setHGap(8);

									//---- typeCombo ----
									typeCombo.setName("comboBoxType");
									typeComboPanel.add(typeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

									//======== typeToolBar ========
									{
										typeToolBar.setFloatable(false);
										typeToolBar.setRollover(true);
										typeToolBar.setName("toolBarType");

										//---- buttonReset_I18N ----
										buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
										buttonReset_I18N.setToolTipText("Reset the current device e.g. if an USB COM port has been plugged in");
										buttonReset_I18N.setActionCommand("reset");
										buttonReset_I18N.setName("buttonReset_I18N");
										typeToolBar.add(buttonReset_I18N);
									}
									typeComboPanel.add(typeToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
								}
								typePanel.add(typeComboPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));
							}
							headerPanel.add(typePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							//---- serialParams ----
							serialParams.setName("serialParamsPanel");
							headerPanel.add(serialParams, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
						}
						optionsPanel.add(headerPanel, BorderLayout.NORTH);
					}
					settingsScroll.setViewportView(optionsPanel);
				}
				tabbedPane.addTab("Settings", settingsScroll);
			}
			portPanel.add(tabbedPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(portPanel, BorderLayout.CENTER);

		//======== statusPanel ========
		{
			statusPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
			statusPanel.setName("panel2");
			statusPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}}));
			((TableLayout)statusPanel.getLayout()).setHGap(5);
			((TableLayout)statusPanel.getLayout()).setVGap(5);

			//---- statusBar ----
			statusBar.setShowIcon(false);
			// Separators and the icon are switched off; the constructor later adds connectionLabel
			// to this bar.
			statusBar.setShowSeparators(false);
			statusBar.setBorder(null);
			statusBar.setName("statusBar");
			statusPanel.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(statusPanel, BorderLayout.SOUTH);
	}

	/**
	 * All handling is deferred to the event dispatch queue, and the event is dropped if the window
	 * has no host by the time it runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
        SwingUtilities.invokeLater(()->{
        	if(windowSettings.host == null) return;

			Object         source = e.getSource();
			BatteryManager bm     = BatteryManager.getInstance();
			StatusBar      bar    = bm.getMainWindow().getDockingManager().getStatusBar();
	
			if(source == deviceCombo)
			{
				Object        o             = deviceCombo.getSelectedItem();
				DbRecord      dvr           = o != null ? (DbRecord)((DeviceSelection)o).getValue() : null;
				
				// Identity comparison filters repeated events for the same item, including a
				// repeated null selection.
				if(o == lastSelectedItem) return;

				lastSelectedItem = o;
				
				boolean       deviceBound   = false;
				boolean       typeSelected  = false;
				String        deviceTypeName;

				// A null or empty record skips type selection and binding, so the device is
				// unbound below.
				if((dvr != null) && !dvr.isEmpty())
				{
					int    dvid          = dvr.getInt("DVID",-1);
					
					/* Retrieve and assign the current device type to the available device types
					 * to select the currently used device in the device type combo */
					deviceTypeName = (String)dvr.get("DVTYPE",String.class,"");
					
					if(!deviceTypeName.isEmpty())
					{
						/* Check if the current device type is available in the list of 
						 * available devices */
						DeviceSelection selected = DeviceSelections.find(typeCombo,deviceTypeName);
						if(selected != null)
						{
							// Selecting an item fires the type combo's own action event, which
							// queues the branch that starts a connection for that type.
							typeCombo.setSelectedItem(selected);
							typeSelected = true;
						}
							

						if(device != null)
						{
							String str = BatteryManager.getLocalizedText(SerialPortWindow.class,"SETTING_DEVICE",new String[]{"(%type%)"},new String[]{deviceTypeName});
							
							statusBar.showMessage(str,MessageType.INFO);

	                        // Binding only happens when a device already exists; the status
	                        // message is shown during the call and cleared afterwards.
	                        device.bindDatabaseDevice(dvid,getDatabase());
	                        deviceBound = true;
	                        
	                        statusBar.setMessage("");
						}
					}
				}
				
				// Clearing the selection also fires the type combo event, whose else branch
				// disconnects and drops the device.
				if(!typeSelected) typeCombo.setSelectedIndex(-1);
				
				/* Unbind the device if it was not bound to the selected record */
				if(!deviceBound && (device != null)) device.bindDatabaseDevice(-1,null);
				
				updateBorderTitle();
				onSettingsChanged();
			}
			else if(source == typeCombo)
			{
				// Index 0 is treated like no selection; only index 1 and above start a connection.
				if((typeCombo.getSelectedIndex() != -1) && (typeCombo.getSelectedIndex() != 0))
				{
					StatusProgress pg = statusBar.getProgress();
					pg.getProgressBar().setIndeterminate(true);
	
					// Keeps the panels' own state while their contents are cleared for the new
					// device.
					clearDevice(false);
					
				    /* Connect in the background */
					SerialConnectTask bgTask = new SerialConnectTask(this,1,bm);
				    bgTask.start();
				    
				    BatteryManager.getInstance().getLogger().log(Level.CONFIG,"Started SwingWorker for "+portName);
				}
				else
				{
					// Disconnects by passing a null port before dropping the reference; the host
					// is known to be non-null because of the check at the top.
					if(device != null) device.connectPort(null);
					device = null;
					getParentContainer().updateWindow(this);
					clearDevice(false);
					
					statusBar.setMessage("");
					tabbedPane.setSelectedComponent(devicePanel);

				}
			}
			else if(source == buttonRefresh_I18N)
			{
				// Saves the device's state before the records are reloaded and the device is
				// unbound.
				if(device != null) device.storeUnit(unitName,unitConfig);
				
				int            selectedId = -1;
				Object         o          = deviceCombo.getSelectedItem();
				DbRecord       dvr        = o != null ? (DbRecord)((DeviceSelection)o).getValue() : null;
				
				DatabaseRef    ref        = getDatabase();
				
				if((dvr != null) && !dvr.isEmpty()) selectedId = dvr.getInt("DVID",-1);
			
				// The listener is removed so that emptying and refilling the combo does not run
				// the selection branch, and the finally block adds it back even when filling
				// fails.
				deviceCombo.removeActionListener(this);
				deviceCombo.removeAllItems();
				
				if(device != null) device.bindDatabaseDevice(-1,null);
				
				try
				{
					DeviceQueries.fillDbDeviceCombo(database,deviceCombo,null,false,true,false,false);
					// A failure while filling is ignored and leaves the combo empty without the
					// reloaded message.
					bar.showTimedMessage(BatteryManager.getLocalizedText(SerialPortWindow.class,"DEV_RELOADED"),MessageType.INFO,5000);
				}
				catch(Exception e1) 
				{
				}
				finally
				{
					deviceCombo.addActionListener(this);
				}
				
				// Runs after the listener is back, so reselecting the record goes through the
				// deviceCombo branch and binds the device again; the new item is a different
				// object from lastSelectedItem, so it is not filtered.
				if((selectedId != -1) && (ref != null))
				{
					/* Re-select the current device */
					int count = deviceCombo.getItemCount();
					for(int i = 0; i < count; i++)
					{
						DeviceSelection sel = (DeviceSelection)deviceCombo.getItemAt(i);
						DbRecord        dvr2 = (DbRecord)sel.getValue();
						int            dvid = dvr2 != null ? dvr2.getInt("DVID",-1) : -1;
						if(dvid == selectedId)
						{
							deviceCombo.setSelectedItem(sel);
							break;
						}
					}
				}				
			}
			else if(source == buttonReset_I18N)
			{
				Object         o      = typeCombo.getSelectedItem();
	
				// A JComboBox fires an action event even when the same item is selected again, so
				// this reruns the type branch and reconnects with the same type.
				typeCombo.setSelectedItem(o);
			}
        });
	}
	
	/**
	 * Shows the panel that changed and keeps the other one visible only while it has content.
	 */
	@Override
	public void panelContentChanged(CollapsiblePanel source)
	{
		if(source == figurePanel)
		{
			updateLayout(true,liveDataPanel.getContent() != null);
		}				
		else if(source == liveDataPanel)
		{
			updateLayout(figurePanel.getContent() != null,true);
		}				
		
	}
	
	/**
	 * Expansion changes the figure row height, so it is handled like a content change.
	 */
	@Override
	public void panelExpanded(CollapsiblePanel source)
	{
		panelContentChanged(source);
	}
	
	@Override
	public void panelCollapsed(CollapsiblePanel source)
	{
		panelContentChanged(source);
	}
	
	/* Rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so the unchecked cast needs no
		// throws clause while the original Throwable is thrown unchanged; the return type only
		// lets callers write throw sneakyThrow(e).
		throw (T)thrown;
	}
}
