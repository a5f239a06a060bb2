package com.lf.battman.device.custom;

import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceFeatures;
import com.lf.battman.device.DeviceRegistry;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.config.Config;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockableConfig;
import com.lf.commons.docking.DockContainer;
import com.lf.commons.docking.WindowSettings;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.TitleButton;
import com.lf.commons.swing.TitleButtonHandler;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.StatusProgress;
import com.lf.commons.gui.combo.ComboItems;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.collapsible.CollapsiblePanel;
import com.lf.commons.swing.collapsible.CollapsibleListener;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Container form for a custom device, containing the following:
 * <ul>
 * <li>"Device" tab: the collapsible "Figure" and "Live Data" panels.
 * <li>"Settings" tab: the combo boxes and buttons to select a database
 * device or a device type.
 * </ul>
 * A status bar at the bottom shows messages and the connection status.
 */

public class CustomDeviceWindow extends javax.swing.JPanel implements Dockable, TitleButtonHandler, ConfigurableUnit, CollapsibleListener, ActionListener
    {
    // Settings of the hosted window
    protected WindowSettings windowSettings;

    // The hosted custom device
    protected CustomDevice customDevice = null;

    // The database device id, if any (-1 = no device selected)
    protected int deviceId = -1;

    // Extra component shown in the options panel, if any
    protected Component extraComponent = null;

    // The configuration prefix for this custom device's instance
    protected String configPrefix = null;

    // Configuration data store. Set with configureUnit
    protected Config configStore = null;

    // Last selected item of the device combo box
    protected Object lastSelectedItem = null;

    // Connection status label
    protected JLabel connectionLabel = null;

    // Status text
    protected String statusText = null;

    // Database reference used for the device combo box
    protected DatabaseRef database = null;

    /**
     * Constructs a custom device panel.
     */
    @TranslationTexts(entries = {@TranslationEntry(key = "TOOLTIP", text = "Displays the data received from a device"),
            @TranslationEntry(key = "BORDER_TITLE_MAIN", text = "Custom [%device%]"), @TranslationEntry(key = "UNKNOWN", text = "Unknown Device"),
            @TranslationEntry(key = "DEV_RELOADED", text = "Devices have been reloaded from the database"),
            @TranslationEntry(key = "SETTING_DEVICE", text = "Configuring %type%..."), @TranslationEntry(key = "DEVICE_READY", text = "Device ready"),
            @TranslationEntry(key = "DEVICE_ERROR", text = "Device not ready, please check setup"),
            @TranslationEntry(key = "DEVICE_ALREADY_USED", text = "Device %device% already in use"),
            @TranslationEntry(key = "CONNECTED", text = "Data connection OK, receiving data from device"),
            @TranslationEntry(key = "DISCONNECTED", text = "This device is not connected"),
            @TranslationEntry(key = "EXIT_TOOLTIP", text = "Click here to exit this window completely (cannot be restored)"),
            @TranslationEntry(key = "TAB_TITLE_DEVICE", text = "Device"), @TranslationEntry(key = "TAB_TITLE_SETTINGS", text = "Settings"),
            @TranslationEntry(key = "BORDER_FIGURE", text = "Figure"), @TranslationEntry(key = "BORDER_LIVEDATA", text = "Live Data")})
    public CustomDeviceWindow()
    {
    // The components must exist before the design-time check, so that GUI builders can still
    // render the form.
    initComponents();

    // Disable rest of the constructor under design-time by returning now
    if (Beans.isDesignTime())
        return;

    // Apply the texts declared for this class
    BatteryManager.countTexts(this, CustomDeviceWindow.class);

    // Handle tab titles
    tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(this.getClass(), "TAB_TITLE_DEVICE"));
    // Tab indices 0 and 1 depend on initComponents adding "Device" before "Settings".
    tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(this.getClass(), "TAB_TITLE_SETTINGS"));

    // Internationalize border titles
    figurePanel.setTitle(BatteryManager.getLocalizedText(this.getClass(), "BORDER_FIGURE"));
    liveDataPanel.setTitle(BatteryManager.getLocalizedText(this.getClass(), "BORDER_LIVEDATA"));

    // Default window settings
    windowSettings = new WindowSettings();
    // The title stays empty until getDeviceName sets it from the database record or the device's
    // unique ID.
    windowSettings.title = "";
    windowSettings.tooltip = BatteryManager.getLocalizedText(CustomDeviceWindow.class, "TOOLTIP");
    windowSettings.icon = BattmanConstants.mdaIcon;
    windowSettings.width = 400;
    windowSettings.height = 400;
    windowSettings.columns = 1;
    windowSettings.resizable = true;
    windowSettings.closable = false;
    windowSettings.minimizable = true;
    windowSettings.maximizable = false;
    windowSettings.iconifiable = false;
    windowSettings.undecorated = false;
    windowSettings.x = -1;
    windowSettings.y = -1;
    windowSettings.left = -1;
    windowSettings.right = -1;
    windowSettings.bottom = -1;
    windowSettings.host = null;
    // These names must match the strings used in setButtons and onButtonClicked, or the buttons
    // are neither enabled nor handled.
    windowSettings.actionNames = new String[] { "Hide Window", "Help" };
    windowSettings.actions = null;
    windowSettings.name = CustomDeviceWindow.class.getSimpleName();

    // Hook up listeners/post-handling
    figurePanel.addPanelListener(this);
    liveDataPanel.addPanelListener(this);

    // Populate the type combo box
    DeviceQueries.fillDeviceCombo(typeComboBox, null, false, false, false, true);
    // The type combo box is filled and deselected before the listener is attached, so neither step
    // reaches actionPerformed.
    typeComboBox.setSelectedIndex(-1);

    // Hook up action handlers
    deviceComboBox.addActionListener(this);
    buttonRefresh_I18N.addActionListener(this);
    buttonReset_I18N.addActionListener(this);
    typeComboBox.addActionListener(this);

    // Detach the progress bar from its parent and size it
    StatusProgress bar = statusBar.getProgress();
    bar.setMaximum(100);
    // The progress bar is taken out of its current parent and given a fixed 50 x 20 preferred
    // size.
    bar.getProgressBar().getParent().remove(bar.getProgressBar());
    bar.getProgressBar().setPreferredSize(new Dimension(50, 20));

    // Add connection status indication label
    connectionLabel = new JLabel();
    // The label starts with the unknown-status icon and no tooltip before it is added to the
    // status bar.
    setConnectionStatus((Boolean)null);
    statusBar.addComponent(connectionLabel);
    statusBar.setMessage(" ");

    // Register a task with the main window's status bar that disconnects the device
    BatteryManager.getInstance().getMainWindow().getDockingManager().getStatusBar().addAction((Runnable) () -> 
        {
        // This runs when the main status bar triggers its action. Exceptions are printed rather
        // than propagated, so a failing disconnect does not stop the caller.
        if (customDevice != null)
            try { customDevice.disconnect(); }
            catch (Exception exc) { exc.printStackTrace(); }
        });
    }

    @Override
    protected void finalize() throws Throwable
    {
    super.finalize();
    }

    /**
     * Collects the distinct codes returned by all custom devices that
     * implement {@link DeviceFeatures}, across all custom device windows.
     * @return Array of codes, or always an empty array if none
     */
    public static int[] getAllDeviceIds()
    {
    // Null devices fail the instanceof test and are skipped. Codes are deduplicated linearly; for
    // example, {3, 5} and {5, 7} give {3, 5, 7}. Any exception ends the scan and returns the codes
    // gathered so far.
    int[] deviceIds = new int[0];

    try
        {
        BatteryManager battman = BatteryManager.getInstance();
        MainWindow mainWin = battman.getMainWindow();
        Dockable[] windows = mainWin.getDockingManager().getWindows(CustomDeviceWindow.class);

        for (Dockable window : windows)
            {
            CustomDeviceWindow customForm = (CustomDeviceWindow)window;
            CustomDevice customDevice = customForm.getCustomDevice();

            if ((customDevice instanceof DeviceFeatures) == false)
                continue;

            int[] codes = ((DeviceFeatures)customDevice).getFeatureCodes();
            for (int code : codes)
                if (ArrayUtils.contains(code, deviceIds) == false)
                    deviceIds = (int[])ArrayUtils.append(deviceIds, code);
            }
        }
    catch (Throwable exc)
        {
        // Ignore
        }

    return deviceIds;
    }

    /**
     * Gets the database device IDs of the devices hosted by all custom
     * device windows, excluding one.
     * @param deviceIdToExclude Device ID to exclude from the result; -1 to exclude none
     * @return Array of device IDs, or always an empty array if none
     */
    public static int[] getDeviceIdsExcluding(int deviceIdToExclude)
    {
    // A database ID of -1 is never included, even when deviceIdToExclude is -1. For example,
    // windows with IDs 4, -1, 4 and 9, excluding 9, give {4}. Any exception returns what was
    // gathered so far.
    int[] deviceIds = new int[0];

    try
        {
        BatteryManager battman = BatteryManager.getInstance();
        MainWindow mainWin = battman.getMainWindow();
        Dockable[] windows = mainWin.getDockingManager().getWindows(CustomDeviceWindow.class);

        for (Dockable window : windows)
            {
            CustomDeviceWindow customForm = (CustomDeviceWindow)window;
            CustomDevice customDevice = customForm.getCustomDevice();
            if (customDevice == null)
                continue;

            int deviceId = customDevice.getDatabaseId();
            if (deviceIdToExclude != -1)
                if (deviceId == deviceIdToExclude)
                    continue;

            if (deviceId == -1)
                continue;
            if (ArrayUtils.contains(deviceId, deviceIds))
                continue;
            deviceIds = (int[])ArrayUtils.append(deviceIds, deviceId);
            }
        }
    catch (Throwable exc)
        {
        // Ignore
        }

    return deviceIds;
    }

    /**
     * Returns true if any custom device window hosts a device that implements
     * {@link DeviceFeatures} and supports readback.
     * @return True if such a custom device is active.
     */
    public static boolean hasActiveCustomDevice()
    {
    // Returns at the first window whose device supports readback. Any exception gives false.
    try
        {
        BatteryManager battman = BatteryManager.getInstance();
        MainWindow mainWin = battman.getMainWindow();

        Dockable[] forms = mainWin.getDockingManager().getWindows(CustomDeviceWindow.class);
        for (Dockable form : forms)
            {
            CustomDeviceWindow cdevForm = (CustomDeviceWindow)form;
            CustomDevice cdev = cdevForm.getCustomDevice();
            if ((cdev instanceof DeviceFeatures) == false)
                continue;

            DeviceFeatures features = (DeviceFeatures)cdev;
            if (features.supportsReadback())
                return true;
            }

        return false;
        }
    catch (Throwable exc)
        {
        return false;
        }
    }

    /**
     * Returns true if the currently hosted custom device implements
     * {@link DeviceFeatures} and supports readback.
     * @return True if the hosted custom device supports readback.
     */
    public boolean isCustomDeviceActive()
    {
    // A null device fails the instanceof test, so a window without a device returns false.
    try
        {
        CustomDevice cDevice = getCustomDevice();
        if ((cDevice instanceof DeviceFeatures) == false)
            return false;
        if (((DeviceFeatures)cDevice).supportsReadback() == false)
            return false;
        return true;
        }
    catch (Throwable exc)
        {
        return false;
        }
    }

    /**
     * Sets the custom device instance hosted by this container form.
     * @param device Non-null device instance or subclass
     * @throws NullPointerException if device is null
     */
    public void setCustomDevice(CustomDevice device)
    throws NullPointerException
    {
    if (device == null)
        throw new NullPointerException();

    // The device is replaced without unbinding the previous one. Controls are disabled afterwards;
    // only setControlsEnabled(true) re-enables refresh and calls onSelectionChanged.
    customDevice = device;
    updateTitledBorder();
    BatteryManager.log2(Level.INFO, "New custom device has been set for window " + device);

    // Force disable of controls until it can be used
    setControlsEnabled(false);
    }

    /**
     * Gets the custom device instance hosted by this container form. May be null.
     * @return Custom device instance or internal subclass
     */
    public CustomDevice getCustomDevice()
    {
    return customDevice;
    }

    /**
     * Updates the titled border to reflect the current device name.
     */
    private void updateTitledBorder()
    {
    // All exceptions are swallowed, so a failing title lookup leaves the previous border and does
    // not interrupt the caller.
    try
        {
        // Get device name and update titled border
        String deviceName = getDeviceName();
        String title = BatteryManager.getLocalizedText(CustomDeviceWindow.class, "BORDER_TITLE_MAIN",
                      new String[] {"(%device%)"}, new String[] { deviceName });
        mainPanel.setBorder(new javax.swing.border.TitledBorder(title));
        }
    catch (Throwable exc1)
        {
        /*ignore*/
        }
    }

    /**
     * Gets the name currently displayed for this device, derived from
     * the name of the selected database device. The window title is set to
     * that name or, if it is empty, to the unique ID of the custom device.
     * @return Non-null device name
     */
    public String getDeviceName()
    {
    // Besides returning the name, this sets windowSettings.title and asks the host to update the
    // window. If the record has no name and there is no device, the title is left unchanged.
    Object selObj = deviceComboBox.getSelectedItem();
    DbRecord dr = selObj != null ? (DbRecord)((DeviceSelection)selObj).getValue() : null;
    String devName = dr != null ? (String)dr.get("DVNAME", String.class, "") : "";
    if (devName.isEmpty() == false)
        windowSettings.title = devName;

    // Else, just use the unique identifier from the custom device itself
    else
        if (customDevice != null)
            windowSettings.title = customDevice.getUniqueId();
    
    // Update the window in its host
    DockContainer host2 = getParentContainer();
    if (host2 != null)
        host2.updateWindow(this);
    // A name made only of spaces still becomes the title, but the returned name is the localized
    // unknown-device text.
    if (devName.trim().isEmpty())
        devName = BatteryManager.getLocalizedText(CustomDeviceWindow.class, "UNKNOWN");
    return devName;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Method definition of interface HostedWindow
    // /////////////////////////////////////////////////////////////////////////

    public String getWindowClassName()
    {
    return windowSettings.name;
    }
    public void setWindowClassName(String name)
    {
    windowSettings.name = name;
    }
    public String getDisplayName()
    {
    return windowSettings.title;
    }
    public String getTooltip()
    {
    return windowSettings.tooltip;
    }
    public ImageIcon getDeviceIcon()
    {
    // Return the icon for this custom device type, if possible
    if (customDevice != null)
        {
        // Falls back to the default icon when there is no device or no icon exists for its key.
        ImageIcon icon = Device.getTypeIcon(customDevice.getIconKey());
        if (icon != null)
            return icon;
        }
    
    // Use the default icon, if no other icon has been assigned
    return (ImageIcon)IconLoader.getInstance().getIcon((Object)windowSettings.icon.toString());
    }

    public java.awt.Component getSelf()
    {
    return this;
    }
    public int getWindowWidth()
    {
    return windowSettings.width;
    }

    public void setWindowWidth(int width)
    {
    windowSettings.width = width;
    }

    public int getWindowHeight()
    {
    return windowSettings.height;
    }

    public void setWindowHeight(int height)
    {
    windowSettings.height = height;
    }

    public int getColumns()
    {
    return windowSettings.columns;
    }

    public void setColumns(int columns)
    {
    windowSettings.columns = columns;
    }

    public boolean isResizable()
    {
    return windowSettings.resizable;
    }

    public void setResizable(boolean resizable)
    {
    windowSettings.resizable = resizable;
    }

    public boolean isClosable()
    {
    return windowSettings.closable;
    }

    public void setClosable(boolean closable)
    {
    windowSettings.closable = closable;
    }

    public boolean isMinimizable()
    {
    return windowSettings.minimizable;
    }

    public void setMinimizable(boolean minimizable)
    {
    windowSettings.minimizable = minimizable;
    }

    public boolean isMaximizable()
    {
    return windowSettings.maximizable;
    }

    public void setMaximizable(boolean maximizable)
    {
    windowSettings.maximizable = maximizable;
    }

    public boolean isIconifiable()
    {
    return windowSettings.iconifiable;
    }

    public void setIconifiable(boolean iconifiable)
    {
    windowSettings.iconifiable = iconifiable;
    }

    public boolean isUndecorated()
    {
    return windowSettings.undecorated;
    }

    public void setUndecorated(boolean undecorated)
    {
    windowSettings.undecorated = undecorated;
    }

    public int getPosX()
    {
    return windowSettings.x;
    }

    public void setPosX(int x)
    {
    windowSettings.x = x;
    }

    public int getPosY()
    {
    return windowSettings.y;
    }

    public void setPosY(int y)
    {
    windowSettings.y = y;
    }

    public int getLeft()
    {
    return windowSettings.left;
    }

    public void setLeft(int left)
    {
    windowSettings.left = left;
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

    public void setParentContainer(DockContainer host, int columns)
    {
    windowSettings.host = host;
    }

    public void onContainerRemoved(DockContainer host, int columns)
    {
    // removeDevice is also called when customDevice is null; any exception is printed and ignored.
    windowSettings.host = null;
    
    try { DeviceRegistry.getInstance().removeDevice(customDevice); }
    catch (Exception exc) { exc.printStackTrace(); }
    }

    public void onDeviceDetached(int columns)
    {
    // Uncheck the menu item of this device
    MainWindow mainWin = BatteryManager.getInstance().getMainWindow();
    
    if (customDevice != null)
        {
        // The menu item is looked up by the device's unique ID, so it stays in step with
        // onWindowShown.
        JCheckBoxMenuItem menuItem = mainWin.findMenuItem("menuDevices_Custom:", customDevice.getUniqueId());
        if (menuItem != null)
            menuItem.setSelected(false);
        }
    }

    public void onMinimized(int columns)
    {
    }
    @Override public void onWindowRestored(int columns)
    {
    }

    public void onWindowShown(int columns)
    {
    // Check the menu item of this device
    MainWindow mainWin = BatteryManager.getInstance().getMainWindow();
    
    deviceComboBox.requestFocus(true);

    // Relayout keeps each panel visible only if it already has content.
    updateLayout(figurePanel.getContent() != null, liveDataPanel.getContent() != null);

    if (customDevice != null)
        {
        JCheckBoxMenuItem menuItem = mainWin.findMenuItem("menuDevices_Custom:", customDevice.getUniqueId());
        if (menuItem != null)
            menuItem.setSelected(true);
        }
    }

    public void onResized(int columns)
    {
    }
    public void onMoved(int columns)
    {
    }
    @Override public void onWindowClosed(int columns)
    {
    }

    public DockContainer getParentContainer()
    {
    return windowSettings.host;
    }

    public void onRelease()
    {
    }

    public TitleButtonHandler getButtonHandler()
    {
    return this;
    }
 
    public int getScreenIndex()
    {
    // Returns -1 when the window is not hosted.
    if (windowSettings.host != null)
        return windowSettings.host.indexOf(this);
    else
        return -1;
    }
 
    public String[] getButtonNames()
    {
    return windowSettings.actionNames;
    }
    
    public void setButtons(TitleButton[] actions)
    {
    windowSettings.actions = actions;
    // A null array only clears the stored buttons. Otherwise only "Hide Window" and "Help" are
    // enabled.
    if (windowSettings.actions == null)
        return;
        
    TitleButton hide = TitleButton.find(actions, "Hide Window");
    if (hide != null)
        hide.setEnabled(true);
    TitleButton help = TitleButton.find(actions, "Help");
    if (help != null)
        help.setEnabled(true);
    }
    public void clearButtons()
    {
    windowSettings.actions = null;
    }
    
    public void onButtonClicked(TitleButton action)
    {
    if (action.getName().equals("Hide Window"))
        {
        // Hiding is ignored while the window has no host.
        if (windowSettings.host != null)
            windowSettings.host.hideWindow(this);
        }
    else
        if (action.getName().equals("Help"))
            ArrayUtils.showHelp(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
    }

    // /////////////////////////////////////////////////////////////////////////
    // Method definitions of interface ConfigurableUnit
    // /////////////////////////////////////////////////////////////////////////

    public void configureUnit(String unitName, Config config)
    {
    // Store the settings and the configuration for later use
    configPrefix = unitName;
    // configPrefix and configStore are kept for the refresh button, which stores the device
    // settings under them.
    configStore = config;

    // Set properties and values of all our controls
    DockableConfig.load(unitName, config, this);

    ConfigBinder.load(unitName, config, tabbedPane, "tabbedPane");
    ConfigBinder.load(unitName, config, figurePanel, "collapsiblePanelFigure");
    ConfigBinder.load(unitName, config, liveDataPanel, "collapsiblePanelLiveData");

    // Unbind the current device from any database device
    if (customDevice != null)
        customDevice.bindDatabaseDevice(-1, null);

    // Disable the type selection
    typeComboBox.setEnabled(false);
    // The reset button mirrors the type combo box, which was just disabled, so both end up
    // disabled.
    buttonReset_I18N.setEnabled(typeComboBox.isEnabled());

    // Load settings into the custom device
    if (customDevice != null)
        customDevice.configureUnit(unitName, config);
    }
    public void storeUnit(String unitName, Config config)
    {
    // Store all of our control's properties and values under a window class heading
    DockableConfig.store(unitName, config, this);
    ConfigBinder.store(unitName, config, tabbedPane, "tabbedPane");
    ConfigBinder.store(unitName, config, figurePanel, "collapsiblePanelFigure");
    ConfigBinder.store(unitName, config, liveDataPanel, "collapsiblePanelLiveData");

    // Store the selected device ID
    config.putInt(unitName + ":dvid", deviceId);

    // Store the settings of the custom device, if it exists
    if (customDevice != null)
        customDevice.storeUnit(unitName, config);
    }
    public void unitRegistered(UnitRef unit, String unitName)
    {
    }

    public void unitUnregistered(UnitRef unit, String unitName)
    {
    }

    /**
     * Finds a custom device window in the container whose device is
     * registered under the given name.
     * @param container Non-null container where to search for existing windows
     * @param windowName Name under which the device of the window is registered
     * @param requireVisible True to only consider windows the container reports as shown
     * @return Matching custom device form, or null if no such window exists
     */
    public static CustomDeviceWindow findWindow(DockContainer container, String windowName, boolean requireVisible)
    {
    // Windows are matched by the name their device is registered under in DeviceRegistry, not by
    // the window's own name. Windows without a device or registry entry are skipped.
    Dockable[] forms = container.getWindows(CustomDeviceWindow.class);
    if (forms.length >= 1)
        for (Dockable window : forms)
            {
            CustomDeviceWindow candForm = (CustomDeviceWindow)window;
            
            // Skip forms that are not shown, if requested
            if (requireVisible)
                if (container.updateWindow(candForm) == false)
                    continue;

            // Check the device name; return the form if it matches
            CustomDevice device = candForm.getCustomDevice();
            if (device == null)
                continue;
            String devName = DeviceRegistry.getInstance().findId(device);
            if (devName == null)
                continue;
            if (devName.equals(windowName))
                return candForm;
            }

    // Nothing found
    return null;
    }

    /**
    * Gets all custom device windows of a container.
    * @param container Non-null container where to search for existing windows
    * @return Non-null array of forms in the container
    */
    public static CustomDeviceWindow[] getWindows(DockContainer container)
    {
    // Always returns a new array, empty when the container holds no such windows.
    CustomDeviceWindow[] outWindows = new CustomDeviceWindow[0];

    // Add all custom device forms of this container, if any
    Dockable[] forms = container.getWindows(CustomDeviceWindow.class);
    if (forms.length >= 1)
        for (Dockable form : forms)
            outWindows = (CustomDeviceWindow[])ArrayUtils.append(outWindows, (CustomDeviceWindow)form);

    return outWindows;
    }
 
    /**
     * Updates the user interface when layout changes due to availability of extra UI controls.
     * @param figureVisible True to make the figure panel visible (but it still may be collapsed)
     * @param liveDataVisible True to make the live data panel visible (but it still may be collapsed)
     */
    private void updateLayout(boolean figureVisible, boolean liveDataVisible)
    {
    // Remove the content of panels that are not visible
    if (figureVisible == false)
        figurePanel.setContent((Component)null);
    if (liveDataVisible == false)
        liveDataPanel.setContent((Component)null);

    // Row 0 gets height 0 when the figure is hidden, the expanded height when expanded, and
    // otherwise -2, which is TableLayout.PREFERRED. Row 1 fills the rest when live data is visible
    // and is 0 when it is not.
    boolean figureExpanded = figurePanel.isExpanded();

    BatteryManager.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": figurevisible=" + figureVisible + ", livedatavisible=" + liveDataVisible + ", figureexpanded=" + figureExpanded);

    // Preferred size of the figure content, scaled to the width of the figure panel
    Dimension figurePanelSize = figurePanel.getSize();
    Component figureContent = figurePanel.getContent();
    Dimension contentPref = figureContent != null ? figureContent.getPreferredSize() : null;
    // For example, a scaled content height of 150 plus a title bar 20 high gives an expanded row
    // of 170. Without content, the panel width is used as the expanded height.
    if (contentPref != null)
        contentPref = ImageUtil.scaleToWidth(contentPref.width, contentPref.height, figurePanelSize.width);

    // Height of the figure panel's title bar
    double prefHeightCollapsed = figurePanel.getTitleBar().getSize().getHeight();

    // Expanded height = scaled content height + title bar height
    double prefHeightExpanded = contentPref != null ? contentPref.height + prefHeightCollapsed : figurePanelSize.getWidth();

    // Update the rows
    ((TableLayout)devicePanel.getLayout()).setRow(new double[] { 
            figureVisible ? (figureExpanded ? prefHeightExpanded : -2) : 0, 
            liveDataVisible ? TableLayout.FILL : 0
            });
    devicePanel.getLayout().layoutContainer(devicePanel);
    devicePanel.repaint();

    // Update sizes for the dialog
    Frame frame = DialogLocator.findFrame(this);
    if (frame != null)
        {
        // The current size is fixed as the preferred size before pack, so pack re-lays out the
        // frame without resizing it.
        frame.setPreferredSize(frame.getSize());
        frame.pack();
        frame.repaint();
        }
    }
     
    /** Clear all custom UI */
    private void clearPanels(boolean resize)
    {
    // When resize is true, both panels also have their collapse state reset. The layout is then
    // rebuilt with both panels hidden.
    if (extraComponent != null)
        optionsPanel.remove(extraComponent);
    figurePanel.setContent((Component)null);
    if (resize)
        figurePanel.resetState();
    liveDataPanel.setContent((Component)null);
    if (resize)
        liveDataPanel.resetState();

    // Update layout
    updateLayout(false, false);
    }
    
    /**
     * Disables the combo boxes and the reset button, and enables or disables
     * the refresh button.
     * @param enabled True to enable the refresh button
     */
    private void setControlsEnabled(boolean enabled)
    {
    // Both combo boxes and the reset button are always disabled, whatever the argument; only the
    // refresh button follows it.
    deviceComboBox.setEnabled(false);
    buttonRefresh_I18N.setEnabled(enabled);
    typeComboBox.setEnabled(false);
    buttonReset_I18N.setEnabled(false);

    // onSelectionChanged is an empty hook here and is only called when enabling.
    if (enabled)
        onSelectionChanged();
    }
 
    /** Called when one of the selections changes */
    public void onSelectionChanged()
    {
    }

    public StatusBar getStatusBar()
    {
    return statusBar;
    }

    /**
     * Updates the connection icon in the status bar.
     * @param status Null to have no status, TRUE for good status, FALSE if not connected
     */
    public void setConnectionStatus(Boolean status)
    {
    // Null shows the default icon without a tooltip; true and false use the serial port window's
    // connected and disconnected icons.
    if (status == null)
        {
        URL unknownIcon = ImageUtil.DEFAULT_ICON;
        ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon((Object)unknownIcon.toString());
        connectionLabel.setIcon(icon);
        connectionLabel.setToolTipText(null);
        }
    else
        {
        if (status)
            {
            URL url = SerialPortWindow.CONNECTED_ICON;
            ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon((Object)url.toString());
            connectionLabel.setIcon(icon);
            connectionLabel.setToolTipText(BatteryManager.getLocalizedText(CustomDeviceWindow.class, "CONNECTED"));
            }
        else
            {
            URL url = SerialPortWindow.DISCONNECTED_ICON;
            ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon((Object)url.toString());
            connectionLabel.setIcon(icon);
            connectionLabel.setToolTipText(BatteryManager.getLocalizedText(CustomDeviceWindow.class, "DISCONNECTED"));
            }
        }
    }
   
    /**
    * Creates a new form and adds it to the docking manager of the main window.
    * @param dbRef Non-null database reference for the form
    * @param windowName The name of the form, combined with the database name to form the window name
    * @param device The non-null custom device instance created for that form
    * @return The form that was created; never null
    */
    public static CustomDeviceWindow createWindow(DatabaseRef dbRef, String windowName, CustomDevice device)
    {
    BatteryManager battman = BatteryManager.getInstance();
    MainWindow mainWin = battman.getMainWindow();
    AppPreferences options = battman.getOptions();

    // Name of the database connection
    String dbName = battman.getDatabaseManager().getConnection(dbRef).getName(null);

    // Set the name
    String localName = "CustomDeviceWindow";
    windowName = StringMatcher.join(new String[] { localName, dbName, windowName }, "_");

    // Create the custom device form
    CustomDeviceWindow customForm = new CustomDeviceWindow();
    customForm.setColumns(1);
    customForm.setResizable(true);
    customForm.setWindowWidth(350);
    customForm.setWindowHeight(350);
    customForm.setMinimizable(true);
    customForm.setWindowClassName(windowName);
    customForm.setIconifiable(true);
    customForm.setBottom(204);
    customForm.setLeft(350);
    // For example, a decoration height of 30 gives a right value of 768 - 30 = 738.
    customForm.setRight(768 - DialogLocator.getDecorationHeight(mainWin));
    int location = 4;
    // The panels are cleared and reset before the window settings are registered under windowName.
    customForm.clearPanels(true);

    // Register the window settings under the window name
    options.registerWindow(windowName, customForm);

    // Setup the link to the database
    customForm.setDatabase(dbRef);

    // Now assign the custom device and show the window
    customForm.setCustomDevice(device);
    mainWin.getDockingManager().addWindow(customForm, location);

    // Now attempt to select the stored device ID
    try
        {
        // configStore is only set by configureUnit. If it is still null here, the resulting
        // exception is printed and no device is selected.
        int deviceid = customForm.configStore.getInt(windowName + ":dvid", -1);
        customForm.selectDeviceById(deviceid);
        } 
    catch (Exception exc)
        {
        exc.printStackTrace();
        }

    return customForm;
    }

    /**
     * Changes the database reference and reloads the device combo box.
     * @throws NullPointerException if dbRef is null
     */
    public void setDatabase(DatabaseRef dbRef)
    throws NullPointerException
    {
    // A null reference is rejected before the combo box is touched, so the current list is kept.
    if (dbRef == null)
        throw new NullPointerException();
        
    this.database = dbRef;
    // Emptying and refilling the combo box can fire action events; their handler runs later and
    // returns while the window is not hosted.
    deviceComboBox.removeAllItems();
    DeviceQueries.fillDbDeviceCombo(this.database, deviceComboBox, null, false, false, false, true);
    }

    /**
     * Selects the device by device ID, if it can be found in the current
     * device combo.
     * @param deviceId Numeric device ID as it will appear in the database
     */
    public void selectDeviceById(int deviceId)
    {
    // The ID is stored even when no matching entry is found. With -1 or no database, nothing is
    // selected.
    this.deviceId = deviceId;

    // Try to find a matching device record in the database combo
    if ((deviceId != -1 && database != null))
        {
        int devCount = deviceComboBox.getItemCount();
        for (int dev = 0; dev < devCount; dev++)
            {
            DeviceSelection ds = (DeviceSelection)deviceComboBox.getItemAt(dev);
            DbRecord dr = (DbRecord)ds.getValue();
            int candDeviceId = dr != null ? dr.getInt("DVID", -1) : -1;
            if (candDeviceId == deviceId)
                {
                // Selecting an entry fires the listener, which binds the device to that database
                // record.
                deviceComboBox.setSelectedItem(ds);
                return;
                }
            }
        }
    }

    /**
     * Gets the database reference used for this device.
     * @return Database reference set with {@link #setDatabase(DatabaseRef)} or null
     */
    public DatabaseRef getDatabase()
    {
    return database;
    }

    /**
     * Returns the config prefix.
     * @return Last prefix used for configuration; null means not used
     */
    public String getConfigPrefix()
    {
    return configPrefix;
    }

    public String getStatusText()
    {
    return statusText;
    }

    /**
     * Gets the figure panel.
     * @return Figure panel instance
     */
    public CollapsiblePanel getFigurePanel()
    {
    return figurePanel;
    }

    /**
     * Gets the live data panel.
     * @return Live data panel instance
     */
    public CollapsiblePanel getLiveDataPanel()
    {
    return liveDataPanel;
    }

    /**
     * Gets the connection label.
     * @return Connection label instance
     */
    public JLabel getConnectionLabel()
    {
    return connectionLabel;
    }

    /**
     * Selects the Device page.
     */
    public void showDevicePage()
    {
    tabbedPane.setSelectedComponent(devicePanel);
    }

    /**
     * Selects the Settings page.
     */
    public void showSettingsPage()
    {
    tabbedPane.setSelectedComponent(settingsScroll);
    }

    /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents()
    {
    JPanel panelSpacer = new JPanel();
    mainPanel = new JPanel();
    tabbedPane = new JTabbedPane();
    devicePanel = new JPanel();
    figurePanel = new CollapsiblePanel();
    liveDataPanel = new CollapsiblePanel();
    settingsScroll = new JScrollPane();
    optionsPanel = new JPanel();
    typePanel = new JPanel();
    labelDevice_I18N = new JLabel();
    JPanel panel1 = new JPanel();
    deviceComboBox = new JComboBox<>();
    deviceToolBar = new JToolBar();
    buttonRefresh_I18N = new JButton();
    labelType_I18N = new JLabel();
    typeSelectPanel = new JPanel();
    typeComboBox = new JComboBox<>();
    typeToolBar = new JToolBar();
    buttonReset_I18N = new JButton();
    statusPanel = new JPanel();
    statusBar = new StatusBar();

    setBorder(new javax.swing.border.EtchedBorder());
    setName("this"); // NOI18N
    setLayout(new java.awt.BorderLayout(0, 4));

    panelSpacer.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    panelSpacer.setName("panelSpacer"); // NOI18N
    panelSpacer.setLayout(new java.awt.BorderLayout());
    add(panelSpacer, java.awt.BorderLayout.NORTH);

    mainPanel.setBorder(new javax.swing.border.TitledBorder("Custom"));
    mainPanel.setName("panelMainTitled"); // NOI18N
    mainPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.FILL}}));

    tabbedPane.setName("tabbedPane"); // NOI18N

    devicePanel.setName("tabDevice"); // NOI18N
    devicePanel.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL}}));

    figurePanel.setTitle("Figure");
    figurePanel.setName("collapsiblePanelFigure"); // NOI18N
    devicePanel.add(figurePanel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    liveDataPanel.setTitle("Live Data");
    liveDataPanel.setName("collapsiblePanelLiveData"); // NOI18N
    devicePanel.add(liveDataPanel, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    tabbedPane.addTab("Device", devicePanel);

    settingsScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    settingsScroll.setName("tabSettings"); // NOI18N

    optionsPanel.setBorder(new javax.swing.border.EmptyBorder(10, 5, 15, 5));
    optionsPanel.setName("panelOptions"); // NOI18N
    optionsPanel.setLayout(new java.awt.BorderLayout(0, 5));

    typePanel.setName("panelType"); // NOI18N
    typePanel.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)typePanel.getLayout()).setHGap(5);

    labelDevice_I18N.setText("Device:"); // NOI18N
    labelDevice_I18N.setName("labelDevice_I18N"); // NOI18N
    typePanel.add(labelDevice_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

    panel1.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
    panel1.setName("panel1"); // NOI18N
    panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.PREFERRED}, {info.clearthought.layout.TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)panel1.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)panel1.getLayout()).setVGap(5);

    deviceComboBox.setName("comboBoxDevice"); // NOI18N
    panel1.add(deviceComboBox, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.LEFT, info.clearthought.layout.TableLayoutConstraints.FULL));

    deviceToolBar.setFloatable(false);
    deviceToolBar.setRollover(true);
    deviceToolBar.setName("toolBarDevice"); // NOI18N

    buttonRefresh_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
    buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases"); // NOI18N
    buttonRefresh_I18N.setActionCommand("reloadDevices"); // NOI18N
    buttonRefresh_I18N.setName("buttonRefresh_I18N"); // NOI18N
    deviceToolBar.add(buttonRefresh_I18N);

    panel1.add(deviceToolBar, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    typePanel.add(panel1, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    labelType_I18N.setText("Type:"); // NOI18N
    labelType_I18N.setName("labelType_I18N"); // NOI18N
    typePanel.add(labelType_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

    typeSelectPanel.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
    typeSelectPanel.setName("panel3"); // NOI18N
    typeSelectPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)typeSelectPanel.getLayout()).setHGap(8);

    typeComboBox.setName("comboBoxType"); // NOI18N
    typeSelectPanel.add(typeComboBox, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.LEFT, info.clearthought.layout.TableLayoutConstraints.FULL));

    typeToolBar.setFloatable(false);
    typeToolBar.setRollover(true);
    typeToolBar.setName("toolBarType"); // NOI18N

    buttonReset_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
    buttonReset_I18N.setToolTipText("Reset the current device e.g. if an USB COM port has been plugged in"); // NOI18N
    buttonReset_I18N.setActionCommand("reset"); // NOI18N
    buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
    typeToolBar.add(buttonReset_I18N);

    typeSelectPanel.add(typeToolBar, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    typePanel.add(typeSelectPanel, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    optionsPanel.add(typePanel, java.awt.BorderLayout.NORTH);

    settingsScroll.setViewportView(optionsPanel);

    tabbedPane.addTab("Settings", settingsScroll);

    mainPanel.add(tabbedPane, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    add(mainPanel, java.awt.BorderLayout.CENTER);

    statusPanel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));
    statusPanel.setName("panelStatus"); // NOI18N
    statusPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.PREFERRED}}));
    ((info.clearthought.layout.TableLayout)statusPanel.getLayout()).setHGap(5);
    ((info.clearthought.layout.TableLayout)statusPanel.getLayout()).setVGap(5);

    statusBar.setProgressVisible(false);
    statusBar.setIconVisible(false);
    statusBar.setBorder(null);
    statusBar.setName("statusBar"); // NOI18N
    statusPanel.add(statusBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

    add(statusPanel, java.awt.BorderLayout.SOUTH);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Method definitions of interface ActionListener
    // /////////////////////////////////////////////////////////////////////////

    public void actionPerformed(final ActionEvent ev)
    {
    // Handling is deferred to the event thread so it runs after the combo box has finished its own
    // selection change. It returns early while the window has no host, which is the case for
    // events fired while createWindow is still filling the combo boxes.
    SwingUtilities.invokeLater( () -> 
    {
    // Return now if we are not hosted
    if (windowSettings.host == null)
        return;
                
    BatteryManager battman = BatteryManager.getInstance();
    Object srcObject = ev.getSource();
    
    // Status bar of the main window
    StatusBar statusBar2 = battman.getMainWindow().getDockingManager().getStatusBar();

    if (srcObject == deviceComboBox)
        {
        // Select the device type associated with the selected database row
        Object selObj = deviceComboBox.getSelectedItem();
        DbRecord dr = selObj != null ? (DbRecord)((DeviceSelection)selObj).getValue() : null;

        // If the same device is selected once more, ignore it
        if (selObj == lastSelectedItem)
            return;
        lastSelectedItem = selObj;

        boolean select_first = true;
        boolean can_select_device = false;
        if (dr != null)
            if (dr.isEmpty() == false)
                {
                int selectedDeviceId = dr.getInt("DVID", -1);
                String devType = (String)dr.get("DVTYPE", String.class, "");
                if (devType.isEmpty() == false)
                    {
                    Object typeObj = ComboItems.findItem(typeComboBox, (Object)devType);
                    if (typeObj != null)
                        {
                        // This fires the type combo box's own action event. Its deferred handler
                        // runs after this one, so the device is bound to the database record
                        // before the ConnectTask for the type is launched.
                        typeComboBox.setSelectedItem(typeObj);
                        select_first = false;
                        }
                    
                    // Bind the custom device to the selected database device
                    if (customDevice != null)
                        {
                        String msg = BatteryManager.getLocalizedText(CustomDeviceWindow.class, "SETTING_DEVICE", new String[]{"(%type%)"}, new String[] { devType });
                        statusBar.showMessage(msg, MessageType.INFO);
                        customDevice.bindDatabaseDevice(selectedDeviceId, getDatabase());
                        can_select_device = true;
                        statusBar.setMessage("");
                        }
                    }
                }
    
        // Clear the type selection if no matching type was found
        if (select_first)
            typeComboBox.setSelectedIndex(-1);

        // If we could not bind the device, then explicitly release the reference
        if (can_select_device == false)
            if (customDevice != null)
                customDevice.bindDatabaseDevice(-1, null);
            
        // Update the window to show the current device from this database
        updateTitledBorder();
        onSelectionChanged();
        }
    else
        if (srcObject == typeComboBox)
            {
            // Index 0 is treated the same as no selection at all: the panels are cleared and no
            // connection is attempted.
            if (typeComboBox.getSelectedIndex() == -1 || typeComboBox.getSelectedIndex() == 0)
                {
                // No device type selected: reset the panels and show the device page
                DockContainer host2 = getParentContainer();
                if(host2 != null)
                host2.updateWindow(this);
                clearPanels(false);
                statusBar.setMessage("");
                showDevicePage();
                }
            else
                {
                // Start connecting with the selected device type
                statusBar.getProgress().getProgressBar().setIndeterminate(true);
                clearPanels(false);
                ConnectTask task = new ConnectTask(this, 1, battman);
                task.launch();
                }
            }
        else
            if (srcObject == buttonRefresh_I18N)
                {
                // Persist the current custom device settings so that they will not be lost
                if (customDevice != null)
                    customDevice.storeUnit(configPrefix, configStore);

                // Get the currently selected item, if any, and remember its database device ID
                Object selObj = deviceComboBox.getSelectedItem();
                DbRecord dr = selObj != null ? (DbRecord)((DeviceSelection)selObj).getValue() : null;
                int projectDeviceId = -1;
                DatabaseRef currentRef = getDatabase();
                if (dr != null)
                    if (dr.isEmpty() == false)
                        projectDeviceId = dr.getInt("DVID", -1);

                // Reload the devices without reacting to changes of the combo box
                deviceComboBox.removeActionListener(this);
                deviceComboBox.removeAllItems();
                if (customDevice != null)
                    customDevice.bindDatabaseDevice(-1, null);
                try
                    {
                    DeviceQueries.fillDbDeviceCombo(currentRef, deviceComboBox, null, false, false, false, true);
                    String message = BatteryManager.getLocalizedText(CustomDeviceWindow.class, "DEV_RELOADED");
                    // The timed message goes to the main window's status bar and stays for 5 *
                    // 1000 = 5000 ms.
                    statusBar2.showTimedMessage(message, MessageType.INFO, 5 * 1000);
                    }
                catch (Exception exc1)
                    {
                    /*ignore*/
                    }
                finally
                    {
                    deviceComboBox.addActionListener(this);
                    }

                // Now select again any previous device by the same device ID
                if (projectDeviceId != -1 && currentRef != null)
                    {
                    int devCount2 = deviceComboBox.getItemCount();
                    for (int dev = 0; dev < devCount2; dev++)
                        {
                        DeviceSelection ds = (DeviceSelection)deviceComboBox.getItemAt(dev);
                        DbRecord dr2 = (DbRecord)ds.getValue();
                        int candDeviceId = dr2 != null ? dr2.getInt("DVID", -1) : -1;
                        if (candDeviceId == projectDeviceId)
                            {
                            deviceComboBox.setSelectedItem(ds);
                            return;
                            }
                        }
                    }
                }
            else
                if (srcObject == buttonReset_I18N)
        {
            // Reselect the current type to reset the device
            Object selObj = typeComboBox.getSelectedItem();
            // Reselecting the current item still fires an action event in JComboBox, so the type
            // branch runs again and starts a new ConnectTask.
            typeComboBox.setSelectedItem(selObj);
        }
    });
    }

    // /////////////////////////////////////////////////////////////////////////
    // Method definitions of interface PanelListener
    // /////////////////////////////////////////////////////////////////////////

    public void panelExpanded(CollapsiblePanel panel)
    {
    // A collapse is handled the same way as an expansion, because updateLayout reads the expanded
    // state itself. The panel that fired the event is always treated as visible.
    if (panel == figurePanel)
        updateLayout(true, liveDataPanel.getContent() != null);
    else
        if (panel == liveDataPanel)
            updateLayout(figurePanel.getContent() != null, true);
    }

    public void panelCollapsed(CollapsiblePanel panel)
    {
    panelExpanded(panel);
    }

    public void panelContentChanged(CollapsiblePanel panel)
    {
    }

    // /////////////////////////////////////////////////////////////////////////
    // Variable declarations
    // /////////////////////////////////////////////////////////////////////////
    private JButton buttonRefresh_I18N;
    private JButton buttonReset_I18N;
    private JComboBox deviceComboBox;
    private JToolBar deviceToolBar;
    private JPanel devicePanel;        
    private JPanel mainPanel;
    /**
     * These fields are package-private so other classes in this package can reach them.
     */
    JComboBox typeComboBox;
    private JLabel labelDevice_I18N;
    private JLabel labelType_I18N;
    JPanel optionsPanel;
    private JScrollPane settingsScroll;
    CollapsiblePanel figurePanel;
    CollapsiblePanel liveDataPanel;
    private JTabbedPane tabbedPane;
    private JPanel typePanel;
    private JPanel typeSelectPanel;
    private JToolBar typeToolBar;
    private JPanel statusPanel;
    protected StatusBar statusBar;
    
    /**
     * Gets the tabbed pane that includes the Device and Settings tabs.
     */    
    public JTabbedPane getTabbedPane()
    {
    return tabbedPane;
    }
    }
