package com.lf.battman.charger.socket;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.battman.powerswitch.ui.PlugPanel;
import com.lf.battman.powerswitch.ui.PowerSwitchSettingsPanel;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.config.Config;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.laf.button.SlotButtonUI;
import com.lf.commons.net.HttpUtil;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.gui.BackgroundTask;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.StatusProgress;
import com.lf.commons.swing.image.ImagePanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.status.MessageType;

import lombok.SneakyThrows;

/**
 * Drives one socket over HTTP. socketStates holds a single entry, and only socket 1 is queried,
 * switched and persisted, although the image shows four buttons and the status panel four rows.
 */
public class PowerSocketPlugin extends CustomDevice implements ConfigurableUnit, ActionListener, DocumentListener {

	public static final String DEVICE_NAME = "Delock WLAN Power Socket Switch (11826)";
	
	/**
	 * Used both to encode the password and to decode device responses.
	 */
	public static final String ENCODING = "UTF-8";
	public static final String USERNAME = "admin";
	public static final String BASE_URL = "http://%host%/";
	// %state% is empty to query the socket, or %20ON / %20OFF to switch it
	public static final String COMMAND_URL_TEMPLATE = BASE_URL + "cm?user=admin&password=%password%&cmnd=Power%state%";
	
	// The socket buttons on the image
	protected SlotButton[] buttons = null;
	// The image panel
	protected Component imagePanel = null;
	
	// The settings panel
	protected Component configPanel = null;
	protected PowerSwitchSettingsPanel optionsPanel = null;
	
	protected Properties properties = null;
	
	// The current socket states (only one socket),
	// null is unknown
	protected Boolean[] socketStates = new Boolean[] { null };
	
	// The last query time or null
	protected Date lastQueryTime = null;
	
	// True while a device operation is running
	protected boolean busy = false;
	
	// The status panel
	protected Component socketScroll = null;
	/**
	 * Indexes 0 to 3 are the rows for sockets 1 to 4; index 4 is the all-off row.
	 */
	protected PlugPanel[] socketRows = null;
	// Default colors of the socket buttons
	protected Color selectedBackground = null;
	protected Color selectedForeground = null;
	protected Color selectedShadow = null;
	protected Color selectedHighlight = null;
	protected Color disabledBackground = null;
	protected Color disabledForeground = null;
	protected Color focusColor = null;
	protected Color borderColor = null;

	// True once the socket states were queried
	protected boolean queried = false;

	/**
	 * Create a new Device instance for this class
	 */
	@TranslationTexts(
		entries = { 
			@TranslationEntry(key = "RECOGNIZED", text = "[%text%]"),
			@TranslationEntry(key = "TIP_IMAGE", text = "Click here to toggle the state of this socket"),
			@TranslationEntry(key = "TIP_IMAGE_OFF", text = "Click here to turn off device%name%"),
			@TranslationEntry(key = "TIP_IMAGE_ON", text = "Click here to turn on device%name%"),
			@TranslationEntry(key = "CONNECTING", text = "Connecting to device..."),
			@TranslationEntry(key = "SWITCHING", text = "Setting new socket state(s)..."),
			@TranslationEntry(key = "MSG_OK", text = "Please adjust the sockets"),
			@TranslationEntry(key = "MSG_SOCKETS_INVALID", text = "Device not found (wrong password?)"),
			@TranslationEntry(key = "MSG_BUSY", text = "Sorry, device is busy"),
			@TranslationEntry(key = "ON_STATE", text = "ON"),
			@TranslationEntry(key = "OFF_STATE", text = "OFF"),
			@TranslationEntry(key = "ALL_OFF_STATE", text = "ALL OFF"),
			@TranslationEntry(key = "MSG_ALL_OFF", text = "Successfully turned off all devices"),
			@TranslationEntry(key = "MSG_ALL_OFF_ERR", text = "Error while turning off all devices"),
			@TranslationEntry(key = "TIP_IMAGE_ALL_OFF", text = "Click here to turn all devices off"),
			}
	)
	public PowerSocketPlugin() {
		// layoutSocketButtons scales from a 1600 x 380 reference, so the button positions assume
		// this image.
		super(DEVICE_NAME, PowerSocketPlugin.class.getResource("/com/lf/battman/resource/PowerSwitch_SVG1600.png"));
	}
	
	@Override
	@SneakyThrows
	protected void finalize() {
		super.finalize();
	}
	
	@Override
	public void update() {
		AppPreferences options = BatteryManager.getInstance().getOptions();
		// Balloons show only when both the flag and the preference allow them.
		boolean show = ConfigFlags.isEnabled("OptionsGUI", options.isShowBalloons(), true) && options.isShowBalloons();
		
		// Balloons need the figure panel, so nothing is shown before a unit is bound. Each balloon
		// is shown from the previous balloon's callback.
		if(!show || unit == null)
			return;

		// Show some tips
		ImageUtil.showBalloon("BALLOON_MOVE_WINDOW", unit.getFigurePanel().getMainComponent(),
			BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MOVE_WINDOW"), 180, true, null,
			(lEvent) -> ImageUtil.showBalloon("BALLOON_USE_COLLAPSIBLES", unit.getFigurePanel().getMainComponent(),
				BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_COLLAPSIBLES"), 180, true, null, (lEvent2) -> {
				// Offer a link to the settings page
				LinkButton button = LinkButton.create(BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_SETTINGS"));
				// The link ends up in actionPerformed, whose LinkButton branch opens the settings
				// page.
				button.addActionListener(this);
				ImageUtil.showBalloon("BALLOON_USE_POWER", unit.getFigurePanel().getMainComponent(),
					BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_POWER"), 180, true, null, null, button);
			}));
	}
	
	@Override
	public Properties getSettings() {
		return new Properties();
	}
	
	@Override
	public boolean isConnected() {
		return false;
	}
	
	@Override
	public String getIconKey() {
		return "POWER_SWITCH";
	}
	
	@Override
	public Component getConfigPanel() {
		// Built once. Later calls return the same panel, and optionsPanel is only set here.
		if(configPanel == null) {
			optionsPanel = new PowerSwitchSettingsPanel();
			optionsPanel.setSocketMask(0x01);

			optionsPanel.setOpenHandler((Consumer<ActionEvent>) lEvent -> {
				// Opens BASE_URL with the host field's current text.
				ArrayUtils.openBrowser(StringMatcher.replace(BASE_URL, "(%host%)", optionsPanel.getTextFieldHost().getText()));
			});
			// The connect button is handled in actionPerformed and starts an asynchronous query.
			optionsPanel.getButtonConnect().addActionListener(this);

			configPanel = optionsPanel;
		}
		return configPanel;
	}
	
	@Override
	public Component getControlPanel() {
		if(imagePanel == null) {
			// Create the image panel
			ImagePanel panel = new ImagePanel();
			// Set properties
			panel.setDoubleBuffered(true);
			// With no layout manager, the buttons get their places only from the absolute bounds
			// set in layoutSocketButtons.
			panel.setLayout(null);
			// Draw the panel
			javax.swing.ImageIcon icon = (javax.swing.ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString());
			panel.setImage(icon.getImage());
			// Preferred size is that of the URL resource
			panel.setPreferredSize(new java.awt.Dimension(icon.getIconWidth(), icon.getIconHeight()));
			// Create the status panel
			getStatusPanel();
			
			// Create the four socket buttons
			buttons = new SlotButton[4];
			// refreshUi only ever updates buttons[0]. The other three keep the hidden, disabled
			// state given by createSocketButton.
			java.awt.Font font = new java.awt.Font("Tahoma", Font.BOLD, 36);
			buttons[0] = createSocketButton("1", "1", this, font);
			panel.add(buttons[0]);
			buttons[1] = createSocketButton("2", "2", this, font);
			panel.add(buttons[1]);
			buttons[2] = createSocketButton("3", "3", this, font);
			panel.add(buttons[2]);
			buttons[3] = createSocketButton("4", "4", this, font);
			panel.add(buttons[3]);
			
			// Return the image panel
			imagePanel = panel;
			
			// React to size changes
			panel.addComponentListener(new SocketViewListener(this));
		}
		return imagePanel;
	}
	
	/**
	 * Create a socket button
	 * @param text The button text
	 * @param actionCommand The action command
	 * @param listener The action listener
	 * @param font The button font
	 * @return The new, hidden and disabled button
	 */
	protected static SlotButton createSocketButton(String text, String actionCommand, ActionListener listener, java.awt.Font font) {
		// These colors last only until the first updateButtonState, which always sets new ones.
		SlotButton button = new SlotButton(java.awt.Color.WHITE, java.awt.Color.WHITE, java.awt.Color.WHITE, java.awt.Color.WHITE,
				java.awt.Color.BLACK, java.awt.Color.BLACK, java.awt.Color.BLACK, java.awt.Color.BLACK);
		button.setFont(font);
		button.setText(text);
		button.setMargin(new java.awt.Insets(0, 0, 0, 0));
		button.setBorder(null);
		button.setToolTipText(BatteryManager.getLocalizedText(PowerSocketPlugin.class, "TIP_IMAGE"));
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		// Hidden and disabled until a known socket state arrives through updateButtonState.
		button.setVisible(false);
		button.setEnabled(false);
		
		// Done
		return button;
	}
	
	/**
	 * Layout the socket buttons according to the current image panel size
	 */
	protected void layoutSocketButtons() {
		if(imagePanel != null) {
			// Any failure leaves the previous bounds in place and is not reported.
			try {
				// Place the buttons
				ImagePanel panel = (ImagePanel) imagePanel;
				java.awt.Dimension imageSize = panel.getImageSize();
				java.awt.Insets insets = panel.getInsets();
				
				// Relative to image size
				double defaultWidth = 1600;
				double defaultHeight = 380;
				// Absolute button size on the default image size
				double absoluteWidth = 168;
				double absoluteHeight = 178;
				// We need the ratio
				double width = absoluteWidth * imageSize.getWidth() / defaultWidth;
				double height = absoluteHeight * imageSize.getHeight() / defaultHeight;
				// The position on the default image (first button)
				double absoluteX1 = 140;
				double absoluteY1 = 114;
				// The position on the given image
				double x1 = absoluteX1 * imageSize.getWidth() / defaultWidth;
				double y1 = absoluteY1 * imageSize.getHeight() / defaultHeight;
				// The int casts truncate, so positions and sizes round down.
				buttons[0].setBounds(
					(int) x1 + insets.left,
					(int) y1 + insets.top,
					(int) width,
					(int) height);
				
				// Second button
				double absoluteX2 = 535;
				// All four buttons share y = 114 and the size computed above; only x differs.
				double absoluteY2 = 114;
				// The position on the given image
				double x2 = absoluteX2 * imageSize.getWidth() / defaultWidth;
				double y2 = absoluteY2 * imageSize.getHeight() / defaultHeight;
				buttons[1].setBounds(
					(int) x2 + insets.left,
					(int) y2 + insets.top,
					(int) width,
					(int) height);
				
				// Third button
				double absoluteX3 = 925;
				double absoluteY3 = 114;
				// The position on the given image
				double x3 = absoluteX3 * imageSize.getWidth() / defaultWidth;
				double y3 = absoluteY3 * imageSize.getHeight() / defaultHeight;
				buttons[2].setBounds(
					(int) x3 + insets.left,
					(int) y3 + insets.top,
					(int) width,
					(int) height);
				
				// Fourth button
				double absoluteX4 = 1310;
				double absoluteY4 = 114;
				// The position on the given image
				double x4 = absoluteX4 * imageSize.getWidth() / defaultWidth;
				double y4 = absoluteY4 * imageSize.getHeight() / defaultHeight;
				buttons[3].setBounds(
					(int) x4 + insets.left,
					(int) y4 + insets.top,
					(int) width,
					(int) height);
			}
			catch(Exception xx) {
			}
		}
	}
	
	@Override
	public Component getStatusPanel() {
		// Built once. getControlPanel and bindUnit both call this, so the default colors below are
		// captured before the first refreshUi.
		if(socketScroll == null) {
			// Create a panel that holds the sockets list
			javax.swing.JPanel panel = new javax.swing.JPanel();
			// One column and five rows of preferred height: sockets 1 to 4, then the all-off row.
			double[][] sizes = new double[][] { 
				new double[] { TableLayout.FILL },
				new double[] { 
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					TableLayout.PREFERRED,
					}
			};
			panel.setLayout(new TableLayout(sizes));
			((TableLayout) panel.getLayout()).setHGap(0);
			((TableLayout) panel.getLayout()).setVGap(2);
			
			// Create the socket rows
			socketRows = new PlugPanel[5];
			// Rows 2 and 4 get a white background through mirror.
			socketRows[0] = createSocketRow("1", "1", this, false);
			socketRows[1] = createSocketRow("2", "2", this, true);
			socketRows[2] = createSocketRow("3", "3", this, false);
			socketRows[3] = createSocketRow("4", "4", this, true);
			// Create the all-off row
			socketRows[4] = createSocketRow("-1", "-1", this, false);
			// Only its button is shown
			socketRows[4].getLabelPlugNo().setVisible(false);
			socketRows[4].getLabelPlug().setVisible(false);
			socketRows[4].getTextFieldName().setVisible(false);
			// Fetch the used colors
			SlotButtonUI slots = (SlotButtonUI) socketRows[4].getButtonPlug().getUI();
			// These untouched defaults are what updateButtonState and updateAllOffButton fall back
			// to for an unknown or disabled state. They must be read here, before
			// updateAllOffButton first recolors this same button.
			selectedBackground = slots.getBackgroundColor();
			selectedForeground = slots.getForegroundColor();
			selectedShadow = slots.getShadowColor();
			selectedHighlight = slots.getHighlightColor();
			disabledBackground = slots.getDisabledBackgroundColor();
			disabledForeground = slots.getDisabledForegroundColor();
			focusColor = slots.getFocusColor();
			borderColor = slots.getBorderColor();
			
			// Place rows into layout
			panel.add(socketRows[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(socketRows[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(socketRows[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(socketRows[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(socketRows[4], new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			
			// Wrap the rows into a scroll pane
			javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(panel);
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			socketScroll = scroll;
		}
		return socketScroll;
	}

	/**
	 * Reads optionsPanel, so getConfigPanel must have run first.
	 */
	@Override
	public boolean isReady() {
		// Needs hosting IP
		return optionsPanel.validateInput();
	}
	
	@Override
	public void disconnect() {
		// More like a refresh in that context
		if(unit != null) {
			int delta = -1;
			// A non-numeric refresh field leaves delta at -1, which turns polling off. Nothing is
			// polled before the first query has set lastQueryTime.
			try { delta = Integer.parseInt(optionsPanel.getTextFieldRefresh().getText()); } catch(Exception xx) {}
			if(lastQueryTime != null && delta >= 1) {
				// delta is in seconds. Example: a last query at 1,000,000 ms and a refresh of 30
				// give a next check at 1,030,000 ms, and the first call after that queries again.
				// The 1000L keeps the product in long.
				java.util.Date nextCheckTime = new java.util.Date(
					lastQueryTime.getTime() + delta * 1000L);
				java.util.Date now = new java.util.Date();
				// Silent refresh: the buttons keep their state until the answer arrives.
				if(now.after(nextCheckTime))
					connectAsync(false);
			}
		}
	}
	
	/**
	 * Update the button state
	 * @param button The button to update
	 * @param enabled True if on, null if unknown
	 * @param slotName The name of the device in that slot or null
	 * @param onOffButton the corresponding on or off state button
	 */
	protected void updateButtonState(SlotButton button, Boolean enabled, String slotName, SlotButton onOffButton) {
		// Enable
		button.setVisible(enabled != null);
		button.setEnabled(enabled != null);
		// Also for the details button
		onOffButton.setEnabled(enabled != null);
		// Determine some settings
		Color background = selectedBackground;
		Color foreground = selectedForeground;
		Color shadow = selectedShadow;
		Color highlight = selectedHighlight;
		Color disabledBg = disabledBackground;
		Color disabledFg = disabledForeground;
		Color focus = focusColor;
		Color border = borderColor;
		// A null state keeps the default colors, this generic tip and a null label, which clears
		// the on/off text.
		String tip = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "TIP_IMAGE");
		String label = null;
		if(enabled != null) {
			// Check state
			if(enabled) {
				// Accent background, white foreground
				background = ImageUtil.ACCENT_COLOR;
				foreground = Color.WHITE;
				shadow = Color.LIGHT_GRAY;
				disabledBg = Color.BLACK;
				disabledFg = Color.BLACK;
				focus = Color.WHITE;
				// When the socket is on, a click turns it off, hence TIP_IMAGE_OFF. slotName gets
				// a leading space: a name "Lamp" yields "...turn off device Lamp", and null yields
				// "...turn off device".
				tip = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "TIP_IMAGE_OFF", 
					new String[] { "(%name%)" }, 
					new String[] { slotName != null ? " " + slotName : "" }
					);
				label = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "ON_STATE");
			}
			else {
				// White background, accent foreground
				background = Color.WHITE;
				foreground = ImageUtil.ACCENT_COLOR;
				shadow = Color.LIGHT_GRAY;
				disabledBg = Color.BLACK;
				disabledFg = Color.BLACK;
				focus = Color.WHITE;
				tip = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "TIP_IMAGE_ON", 
					new String[] { "(%name%)" },
					new String[] { slotName != null ? " " + slotName : "" }
					);
				label = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "OFF_STATE");
			}
		}
		// Select colors
		SlotButtonUI buttonUi = (SlotButtonUI) button.getUI();
		// Highlight and border always stay at the captured defaults.
		buttonUi.setColors(button, background, foreground, shadow, highlight, disabledBg, disabledFg, focus, border);
		// Visualize tooltip
		button.setToolTipText(tip);
		// Also for the details button
		buttonUi = (SlotButtonUI) onOffButton.getUI();
		buttonUi.setColors(onOffButton, background, foreground, shadow, highlight, disabledBg, disabledFg, focus, border);
		onOffButton.setText(label);
		onOffButton.setToolTipText(tip);
	}
	
	/**
	 * Refresh the all-off button state
	 */
	protected void updateAllOffButton() {
		// Special treatment for the all-off button
		SlotButton button = socketRows[4].getButtonPlug();
		// Enable
		button.setEnabled(socketStates[0] != null && socketStates[0] == true);
		// Determine some settings
		Color background = selectedBackground;
		Color foreground = selectedForeground;
		Color shadow = selectedShadow;
		Color highlight = selectedHighlight;
		Color disabledBg = disabledBackground;
		Color disabledFg = disabledForeground;
		Color focus = focusColor;
		Color border = borderColor;
		// Enabled only while socket 1 is known to be on. Otherwise the button shows the default
		// colors with no label and no tip.
		String tip = null;
		String label = null;
		if(button.isEnabled()) {
			// Accent background, white foreground
			background = ImageUtil.ACCENT_COLOR;
			foreground = Color.WHITE;
			shadow = Color.LIGHT_GRAY;
			disabledBg = Color.BLACK;
			disabledFg = Color.BLACK;
			focus = Color.WHITE;
			label = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "ALL_OFF_STATE");
			tip = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "TIP_IMAGE_ALL_OFF");
		}
		// Select colors
		SlotButtonUI buttonUi = (SlotButtonUI) button.getUI();
		buttonUi.setColors(button, background, foreground, shadow, highlight, disabledBg, disabledFg, focus, border);
		// Visualize tooltips and label
		button.setText(label);
		button.setToolTipText(tip);
	}

	/**
	 * Query the socket states, blocks until completed or error.
	 * Only one operation can run at a time
	 * @param host The host IP
	 * @param password The hosts password
	 * @return The socket states, null entries if unknown
	 */
	protected Boolean[] queryStates(String host, char[] password) {
		// Result
		Boolean[] result = new Boolean[] { null };
		
		// Only one operation at a time
		if(busy) {
			// Rejects a second operation while one is running. It shows MSG_BUSY for 5 seconds and
			// returns an unknown state.
			if(unit != null) {
			    final String MESSAGE_BUSY = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_BUSY");
				unit.getStatusBar().showTimedMessage(MESSAGE_BUSY, MessageType.ERROR, 5000);
			}
			return result;
		}
		// Cleared in finally, so a failure below still frees the next operation.
		busy = true;
		
		try {
			// Encode password
			byte[] data = null;
			// The password goes into the query string, so it is encoded with ENCODING first.
			String passUrlEnc = HttpUtil.encode(String.valueOf(password), ENCODING);
			// Put that into the command URL
			String text = StringMatcher.replace(COMMAND_URL_TEMPLATE, "(%host%)", host);
			text = StringMatcher.replace(text, "(%password%)", passUrlEnc);
			// An empty state leaves a plain Power command, which only asks for the state.
			text = StringMatcher.replace(text, "(%state%)", "");
			// Perform query
			URL url = new URL(text);
			// Blocks until the device answers or the read fails.
			data = HttpUtil.read(url);
			// Plain, actually
			String output = new String(data, ENCODING);
			BatteryManager.log2(Level.CONFIG, ArrayUtils.getCallerName(false) + 
				": response=["+output+"]");
			// Determine on operator or "WARNING"
			if(!output.startsWith("{\"WARNING\":")) {
				// Any response without a WARNING prefix is read: exactly "POWER":"ON" means on,
				// and anything else means off. A WARNING leaves the entry null, which is shown as
				// unknown.
				result[0] = output.contains("\"POWER\":\"ON\"");
			}
		}
		catch(final Throwable adsaw) {
			// Error
			adsaw.printStackTrace();
			// Any failure, including a host that makes the URL malformed, reports unknown.
			result = new Boolean[] { null };
		}
		finally {
			// Done
			busy = false;
		}
		
		// Trace
		BatteryManager.log2(Level.FINE, ArrayUtils.getCallerName(false) + 
			": socketstates="+StringMatcher.join(result, ","));

		// Set after a failed query too, so the refresh interval in disconnect also counts from
		// failed attempts. A busy rejection returns before this line and leaves the time
		// unchanged.
		lastQueryTime = new java.util.Date();
		return result;
	}

	/**
	 * Switch a socket
	 * @param host The host IP
	 * @param password The hosts password
	 * @param socket The socket number: 1 based, left to right
	 * @param newState The new socket state
	 * @return True on success, false on error
	 */
	protected boolean switchSocket(String host, char[] password, int socket, boolean newState) {
		// Only one operation at a time
		if(busy) {
			if(unit != null) {
			    final String MESSAGE_BUSY = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_BUSY");
				unit.getStatusBar().showTimedMessage(MESSAGE_BUSY, MessageType.ERROR, 5000);
			}
			return false;
		}
		// Same busy rule as queryStates; a rejected call returns false without touching
		// socketStates.
		busy = true;
		
		boolean success = false;
		try {
			// Encode password
			byte[] data = null;
			String passUrlEnc = HttpUtil.encode(String.valueOf(password), ENCODING);
			// Put that into the command URL
			String text = StringMatcher.replace(COMMAND_URL_TEMPLATE, "(%host%)", host);
			text = StringMatcher.replace(text, "(%password%)", passUrlEnc);
			// Append new state
			text = StringMatcher.replace(text, "(%state%)", newState ? "%20ON" : "%20OFF");
			// Perform query
			URL url = new URL(text);
			data = HttpUtil.read(url);
			// Plain, actually
			String output = new String(data, ENCODING);
			BatteryManager.log2(Level.CONFIG, ArrayUtils.getCallerName(false) + 
				": response=["+output+"]");
			// Determine on operator
			if(!output.startsWith("{\"WARNING\":")) {
				// socket must be 1, since socketStates has one entry. Any other value throws
				// inside the try, which counts as failure and resets the states to unknown.
				socketStates[socket - 1] = output.contains("\"POWER\":\"ON\"");
			}
			// A WARNING response still counts as success. The stored state is then left as it was.
			success = true;
		}
		catch(final Throwable adsaw) {
			// Error
			adsaw.printStackTrace();
		}
		finally {
			// Done
			busy = false;
		}
		
		// On error the states are unknown
		if(!success)
			socketStates = new Boolean[] { null };
		
		return success;
	}
	
	/**
	 * Create a socket row
	 * @param text The label (socketNo)
	 * @param actionCommand The action command of the row button
	 * @param listener The action listener
	 * @param mirror True for a white background
	 * @return The new row
	 */
	protected PlugPanel createSocketRow(String text, String actionCommand, ActionListener listener, boolean mirror) {
		// Create the row panel
		PlugPanel row = new PlugPanel(text);
		row.getButtonPlug().setActionCommand(actionCommand);
		row.getButtonPlug().addActionListener(listener);
		row.getButtonPlug().setEnabled(false);
		// Names are editable and are stored per socket by storeUnit.
		row.getTextFieldName().setEditable(true);
		
		// Optional mirror color
		if(mirror) {
			row.setBackground(Color.WHITE);
		}
		
		return row;
	}

	@Override
	public void bindUnit(CustomDeviceWindow unit) {
		super.bindUnit(unit);
		
		// Register with the main window
		BatteryManager.getInstance().getMainWindow().getLifecycleListeners().add(this::disconnect);
		// Create the panels
		getControlPanel();
		// configureUnit, storeUnit and refreshUi read socketRows and buttons, which only exist
		// after these calls. disconnect is registered above as a lifecycle listener and drives the
		// periodic refresh.
		getStatusPanel();
		refreshUi();
	}
	
	@Override
	public void configureUnit(String prefix, Config config) {
		// Update the configuration panel
		getConfigPanel();
		// Assign the settings
		ConfigBinder.load(prefix, config, optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigBinder.load(prefix, config, optionsPanel.getPasswordField(), "passwordField");
		ConfigBinder.load(prefix, config, optionsPanel.getTextFieldRefresh(), "textFieldRefresh");
		int delta = -1;
		// Same parsing as in disconnect: a missing or non-numeric value gives -1 and no refresh.
		try { delta = Integer.parseInt(optionsPanel.getTextFieldRefresh().getText()); } catch(Exception xx) {}

		ConfigBinder.load(prefix, config, socketRows[0].getTextFieldName(), "textFieldName1");
		ConfigBinder.load(prefix, config, socketRows[1].getTextFieldName(), "textFieldName2");
		ConfigBinder.load(prefix, config, socketRows[2].getTextFieldName(), "textFieldName3");
		ConfigBinder.load(prefix, config, socketRows[3].getTextFieldName(), "textFieldName4");

		ConfigBinder.load(prefix, config, optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
		ConfigBinder.load(prefix, config, optionsPanel.getCheckBoxExit(), "checkBoxExit");
		
		// The key is "prefix:initialState1.selected", or the bare key for a null prefix. Example:
		// prefix "dev1" gives "dev1:initialState1.selected".
		boolean initialState = config.getBoolean((prefix != null ? prefix + ":" : "") + "initialState1.selected", false);
		// Only socket 1 is persisted. The other three entries are always false.
		optionsPanel.setInitialStates(new boolean[] { initialState, false, false, false });
		boolean exitState = config.getBoolean((prefix != null ? prefix + ":" : "") + "exitState1.selected", false);
		optionsPanel.setExitStates(new boolean[] { exitState, false, false, false });

		// Fetch the current state if an initial state is wanted or a refresh is configured
		if(optionsPanel.getCheckBoxInitial().isSelected()) {
			// A query is started if an initial state is wanted or a refresh interval of at least 1
			// is set.
			connectAsync(true);
		}
		else if(delta >= 1) {
			connectAsync(true);
		}

		// Allow the user to apply values
		optionsPanel.registerInputListeners();
		optionsPanel.validateInput();
	}

	@Override
	public void storeUnit(String prefix, Config config) {
		// Update the configuration panel
		getConfigPanel();

		// Assign the settings
		ConfigBinder.store(prefix, config, optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigBinder.store(prefix, config, optionsPanel.getPasswordField(), "passwordField");
		ConfigBinder.store(prefix, config, optionsPanel.getTextFieldRefresh(), "textFieldRefresh");

		ConfigBinder.store(prefix, config, socketRows[0].getTextFieldName(), "textFieldName1");
		ConfigBinder.store(prefix, config, socketRows[1].getTextFieldName(), "textFieldName2");
		ConfigBinder.store(prefix, config, socketRows[2].getTextFieldName(), "textFieldName3");
		ConfigBinder.store(prefix, config, socketRows[3].getTextFieldName(), "textFieldName4");

		ConfigBinder.store(prefix, config, optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
		ConfigBinder.store(prefix, config, optionsPanel.getCheckBoxExit(), "checkBoxExit");

		// These keys must match the ones read in configureUnit. Only entry 0 is written.
		boolean[] bool = optionsPanel.getInitialStates();
		config.setBoolean((prefix != null ? prefix + ":" : "") + "initialState1.selected", bool[0]);
		bool = optionsPanel.getExitStates();
		config.setBoolean((prefix != null ? prefix + ":" : "") + "exitState1.selected", bool[0]);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Check the event
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Object source = e.getSource();
				// Host and password are read once here and reused by the background switch.
				String server = optionsPanel.getTextFieldHost().getText().trim();
				StatusBar statusBar = unit.getStatusBar();
				StatusProgress progress = statusBar.getProgress();
				char[] password = optionsPanel.getPasswordField().getPasswordChars();
				
				// Selected socket
				boolean firstSocket = false;
				// Ignored unless socket 1's state is known and its button enabled. A click while a
				// query has blanked the states does nothing.
				if(((source == buttons[0]) || source == socketRows[0].getButtonPlug()) && buttons[0].isEnabled() && socketStates[0] != null) {
					firstSocket = true;
				}
				// Check for all off button
				boolean allOff = false;
				if(source == socketRows[4].getButtonPlug()) {
					allOff = true;
				}
				// Set state is preferred
				if((firstSocket || allOff) && unit != null) {
					final boolean myFirstSocket = firstSocket;
					final boolean myAllOff = allOff;
					BackgroundTask.create(1, new Runnable() {
							@Override
							public void run() {
								// socketStates is blanked only long enough for refreshUi to draw
								// the buttons as unknown and disabled. The finally block restores
								// it, so the switch step can still read the previous state to
								// decide which way to toggle.
								Boolean[] myPrevious = socketStates;
								try {
									socketStates = new Boolean[] { null };
									// Update the button state and disable connect
									refreshUi();
									
									// Disable button
									optionsPanel.getButtonConnect().setEnabled(false);
									// Show hourglass
									unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									// Show progress
									progress.showProgress();
									progress.getProgressBar().setIndeterminate(true);
									statusBar.setText(BatteryManager.getLocalizedText(PowerSocketPlugin.class, "SWITCHING"));
								}
								catch(Exception xx) {
									xx.printStackTrace();
								}
								finally {
									socketStates = myPrevious;
								}
							}
						}, 0, new Runnable() {
							@Override
							public void run() {
								// Result
								boolean result = false;
								
								try {
									// Perform
									if(myFirstSocket) {
										// Toggles: a known off state switches on, and a known on
										// state switches off.
										result = switchSocket(server, password, 1, socketStates[0] == false);
									}
									else if(myAllOff) {
										// All-off is socket 1 switched off; the button is only
										// enabled while socket 1 is known to be on.
										result = switchSocket(server, password, 1, false);
									}
								}
								catch(Exception exx) {
									exx.printStackTrace();
								}
								finally {
									try {
										// Enable button
										optionsPanel.getButtonConnect().setEnabled(true);
										// Hide progress and restore cursor
										progress.getProgressBar().setIndeterminate(false);
										progress.hideProgress();
										unit.setCursor(Cursor.getDefaultCursor());
									}
									catch(Exception ex) {
									}
									finally {
										// Update the button state and enable connect
										refreshUi();
										
										// Only the all-off path reports: success as INFO for 15
										// seconds, failure as ERROR for 5 seconds.
										if(myAllOff) {
											if(result) {
											    final String MESSAGE_ALL_OFF = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_ALL_OFF");
												unit.getStatusBar().showTimedMessage(MESSAGE_ALL_OFF, MessageType.INFO, 15000);
											}
											else {
											    final String MESSAGE_ALL_OFF_ERR = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_ALL_OFF_ERR");
												unit.getStatusBar().showTimedMessage(MESSAGE_ALL_OFF_ERR, MessageType.ERROR, 5000);
											}
										}
									}
								}
							}
						}, null).start();
				}
				else if(e.getSource() == optionsPanel.getButtonConnect()) {
					// Perform the query
					connectAsync(true);
				}
				else if(e.getSource() instanceof LinkButton) {
					unit.showSettingsPage();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// Every document event triggers a full refreshUi.
		refreshUi();
	}
	
	public boolean isEnabledOnStart() {
		return true;
	}

	/**
	 * Set the initial plug states
	 */
	public void applyInitialState() {
		// This should be applied by the host only if the server is the local machine
		boolean isLocalAsHosted = false;
		// Runs only when the unit's parent container holds the unit.
		if(unit != null && unit.getParentContainer() != null) {
			isLocalAsHosted = unit.getParentContainer().contains(unit);
		}
		if(optionsPanel.getCheckBoxInitial().isSelected() && isLocalAsHosted) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					boolean[] state = optionsPanel.getInitialStates();
					char[] password = optionsPanel.getPasswordField().getPasswordChars();
					String server = optionsPanel.getTextFieldHost().getText().trim();
	
					// Switches only when the state is known and differs from the wanted one. An
					// unknown state skips the switch.
					if(socketStates[0] != null && state[0] != socketStates[0]) {
						switchSocket(server, password, 1, state[0]);
					}
				}
			});
		}
	}
	
	/** See {@link #applyExitState()}. */
	@Override
	public void applyExitStates() {
		applyExitState();
	}

	/**
	 * Transfer the exit plug states
	 */
	public void applyExitState() {
		// This should be applied by the host only if the server is the local machine
		boolean isLocalAsHosted = false;
		if(unit != null && unit.getParentContainer() != null) {
			isLocalAsHosted = unit.getParentContainer().contains(unit);
		}
		if((optionsPanel != null) && optionsPanel.getCheckBoxExit().isSelected() && isLocalAsHosted) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					boolean[] state = optionsPanel.getExitStates();
					char[] password = optionsPanel.getPasswordField().getPasswordChars();
					String server = optionsPanel.getTextFieldHost().getText().trim();
					// Only switch if the state is known and differs
					if(socketStates[0] != null && state[0] != socketStates[0]) {
						switchSocket(server, password, 1, state[0]);
					}
				}
			});
		}
	}

	/**
	 * Run a Runnable as background task and wait for it
	 * 
	 * @param runnable The work to run
	 */
	protected void runInBackground(Runnable runnable) {
		// Blocks the caller until the task has ended, through waitFor below.
		StatusBar statusBar = unit.getStatusBar();
		StatusProgress progress = statusBar.getProgress();

		final Runnable myRunnable = runnable;
		BackgroundTask task = BackgroundTask.create(
				1,
				// Show the waiter first
				new Runnable() {
					@Override
					public void run() {
						// Same blank-and-restore step as in actionPerformed. The buttons look
						// unknown while the command runs, but the stored state survives for the
						// command itself.
						Boolean[] myPrevious = socketStates;
						try {
							socketStates = new Boolean[] { null };
							// Update the button state and disable connect
							refreshUi();

							// Disable button
							optionsPanel.getButtonConnect().setEnabled(false);
							// Show hourglass
							unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Show progress
							progress.showProgress();
							progress.getProgressBar().setIndeterminate(true);
							statusBar.setText(BatteryManager.getLocalizedText(PowerSocketPlugin.class, "SWITCHING"));
						} catch (Exception xx) {
							xx.printStackTrace();
						} finally {
							socketStates = myPrevious;
						}
					}
				},
				0,
				// Then run the command
				new Runnable() {
					@Override
					public void run() {
						try {
							// Perform
							myRunnable.run();
						} catch (Exception exx) {
							exx.printStackTrace();
						} finally {
							try {
								// Enable button
								optionsPanel.getButtonConnect().setEnabled(true);
								// Hide progress and restore cursor
								progress.getProgressBar().setIndeterminate(false);
								progress.hideProgress();
								unit.setCursor(Cursor.getDefaultCursor());
							} catch (Exception ex) {
							} finally {
								// Update the button state and enable connect
								refreshUi();
							}
						}
					}
				},
				null
				);
		// Run it now
		task.start();
		try { task.waitFor(); } catch(Exception xx) { xx.printStackTrace(); }
	}
	
	/**
	 * Connect to the device, if asynchronous, show some waiter
	 * @param async True to run as task showing a waiter
	 * @return The started task, or null if not asynchronous
	 */
	protected BackgroundTask connectAsync(final boolean async) {
		StatusBar statusBar = unit.getStatusBar();
		final StatusProgress progress = statusBar.getProgress();
		
		BackgroundTask task = null;
		final Runnable beforeRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// With async false this runnable does nothing. A periodic refresh therefore
					// neither blanks the buttons nor shows progress.
					if(async) {
						socketStates = new Boolean[] { null };
						// Update the button state and disable connect
						refreshUi();
						
						// Disable button
						optionsPanel.getButtonConnect().setEnabled(false);
						// Show hourglass
						unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Show progress
						progress.showProgress();
						progress.getProgressBar().setIndeterminate(true);
						statusBar.setText(BatteryManager.getLocalizedText(PowerSocketPlugin.class, "CONNECTING"));
					}
				}
				catch(Exception xx) {
					xx.printStackTrace();
				}
			}
		};
		final Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Read data
					socketStates = queryStates(optionsPanel.getTextFieldHost().getText(), optionsPanel.getPasswordField().getPasswordChars());
					refreshUi();
					// Apply the initial state only after the first query
					if(!queried) {
						// queried is set in finally even after a failed query, so this runs once,
						// right after the first query, whatever its outcome. runInBackground then
						// blocks this thread until the switch has finished.
						applyInitialState();
					}
				}
				catch(Exception xx) {
					xx.printStackTrace();
				}
				finally {
					try {
						// Now mark
						queried = true;

						// Cleanup
						if(async) {
							// Enable button
							optionsPanel.getButtonConnect().setEnabled(true);
							// Hide progress and restore cursor
							progress.getProgressBar().setIndeterminate(false);
							progress.hideProgress();
							unit.setCursor(Cursor.getDefaultCursor());
						}
					}
					catch(Exception ex) {
					}
					finally {
						// Update the button state and update
						refreshUi();
					}
				}
			}
		};
		// Poll the fresh data from the device, showing the waiter
		if(async) {
			task = BackgroundTask.create(
				1,
				beforeRunnable,
				250,
				// Then run the command
				updateRunnable,
				null
				);
			// Run it
			try { task.start(); } catch(Exception xx) {}
		}
		else {
			// If in EDT, use EDT for before and a thread for the rest
			if(SwingUtilities.isEventDispatchThread()) {
				// Just run the beforeRunnable
				beforeRunnable.run(); // Update UI right now
				// Just run the updateRunnable
				new Thread(new Runnable() {
					@Override
					public void run() {
						updateRunnable.run(); // Run in background
					}
				}).start();
			}
			else {
				// Off the EDT, the before step is handed to the EDT, and the blocking query thread
				// is started from there.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						beforeRunnable.run(); // Update UI right now
						// Just run the updateRunnable
						new Thread(new Runnable() {
							@Override
							public void run() {
								updateRunnable.run(); // Run in background
							}
						}).start();
					}
				});
			}
		}
		// Null whenever async is false, because only the async path builds a task.
		return task;
	}

	/**
	 * Refresh the socket buttons and the status message
	 */
	protected void refreshUi() {
		// Ignore null
		if(unit == null)
			return;
		
		unit.setConnectionStatus((Boolean) null);
		// Unknown covers no answer, a WARNING reply and the blanked state during an operation. All
		// of these show MSG_SOCKETS_INVALID.
		boolean enabled = (socketStates[0] != null);
		// Status message
		if(!enabled) {
			final String MESSAGE_SOCKETS_INVALID = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_SOCKETS_INVALID");
			unit.getStatusBar().showMessage(MESSAGE_SOCKETS_INVALID, MessageType.ERROR);
		}
		else {
			final String MESSAGE_OK = BatteryManager.getLocalizedText(PowerSocketPlugin.class, "MSG_OK");
			unit.getStatusBar().setText(MESSAGE_OK);
		}
		
		// Until the control and status panels exist this throws, and the error is only logged.
		try {
			// Update button color state
			updateButtonState(buttons[0], socketStates[0], socketRows[0].getTextFieldName().getText(), socketRows[0].getButtonPlug());
			
			// Special treatment for the all off button
			updateAllOffButton();
		}
		catch(Exception xx) {
			xx.printStackTrace();
		}
	}

}
