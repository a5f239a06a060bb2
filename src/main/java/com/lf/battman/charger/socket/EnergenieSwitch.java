/*
 * Controls a four-socket network power switch over HTTP: it logs in by posting a password form to
 * a login page, reads socket states and socket names from the variables and headings of the
 * returned page, and switches a socket by posting a control field to a second page. Two views show
 * the shared socketStates array, in which index i is socket i+1 and null means unknown: an image
 * panel with four overlay buttons, and a scrollable list of four plug rows plus an "all off" row.
 * updateControls repaints both views from that array after every change. Clicks, the connect
 * button and timed refreshes go through SwingTask or a new thread; in each case a first runnable
 * shows progress and a second one talks to the device, and the busy flag rejects a request that
 * arrives while another one is running. Settings are loaded from and stored to a Config under a
 * key prefix, and configureUnit may start the first refresh, after which the configured initial
 * states are applied once.
 */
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
import com.lf.commons.lifecycle.LifecycleListener;
import com.lf.commons.net.HttpUtil;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.StatusProgress;
import com.lf.commons.swing.SwingTask;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.image.ImagePanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.laf.button.SlotButtonUI;
import com.lf.commons.util.NumberUtil;
import com.lf.commons.util.SystemUtil;
import com.lf.commons.util.TextUtil;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Energenie EG-PM2-LAN device plug-in.
 */
public class EnergenieSwitch extends CustomDevice implements
		LifecycleListener, ActionListener, DocumentListener{
	public static final String DEVICE_NAME = "EnerGenie EG-PM2-LAN";
	/**
	 * Charset used both to encode each request body and to decode each response body.
	 */
	public String encoding = "UTF-8";
	/**
	 * The %host% placeholder is replaced with the configured host through TextUtil.replace with
	 * the pattern "(%host%)". The settings form's open handler also opens this address in a
	 * browser.
	 */
	public String loginUrl = "http://%host%/login.html";
	/**
	 * Page that receives the socket switch request; its %host% placeholder is replaced in the same
	 * way as in loginUrl.
	 */
	public String controlUrl = "http://%host%/energenie.html";
	public String contentType = "application/x-www-form-urlencoded";
	/**
	 * The four overlay buttons of the image panel, where index i is socket i+1. They stay null
	 * until getControlPanel runs.
	 */
	protected SlotButton[] socketButtons = null;
	protected Component graphicPanel = null;
	protected Component settingsPanel = null;
	protected PowerSwitchSettingsPanel settingsForm = null;
	protected Properties properties = null;
	/**
	 * Per-socket state: true is on, false is off, and null is unknown or failed. Some code
	 * replaces the whole array and setSocketState also writes into it, so a reader must not keep a
	 * reference and expect it to stay current.
	 */
	protected Boolean[] socketStates = new Boolean[] {
		null, null, null, null
	};
	/**
	 * Set after every fetch attempt that was not rejected as busy; disconnect compares it with the
	 * refresh interval.
	 */
	protected Date lastRefresh = null;
	/**
	 * Set for the length of one device request by fetchSocketStates and setSocketState, which both
	 * refuse to start while it is true.
	 */
	protected boolean busy = false;
	/**
	 * Scroll pane that wraps the five plug rows; built once by getStatusPanel.
	 */
	protected Component socketListPane = null;
	/**
	 * Rows 0 to 3 are sockets 1 to 4; row 4 holds only the "all off" button.
	 */
	protected PlugPanel[] socketRows = null;
	/**
	 * Set true when the first refresh task finishes, whether or not its fetch succeeded. Until
	 * then isReady is false and each refresh calls applyInitialStates.
	 */
	protected boolean initialized = false;
	/**
	 * These eight colors are copied from the default look of the "all off" button in
	 * getStatusPanel. They style any button whose state is unknown or that is disabled.
	 */
	protected Color activeBackground = null;
	protected Color activeForeground = null;
	protected Color shadowColor = null;
	protected Color disabledColor = null;
	protected Color pressedColor = null;
	protected Color textColor = null;
	protected Color highlightColor = null;
	protected Color borderColor = null;
	/**
	 * Constructor.
	 */
	@TranslationTexts(value = {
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
	})
	public EnergenieSwitch() {
		// The name and the image resource URL go to the superclass; getControlPanel later loads
		// the panel image through this URL.
		super(EnergenieSwitch.DEVICE_NAME, EnergenieSwitch.class
				.getResource("/com/lf/battman/resource/PowerSwitch_SVG1600.png"));
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
		// Only delegates to the superclass; a checked Throwable from it is rethrown unchecked
		// through sneakyThrow.
		try {
			super.finalize();
		} catch (Throwable t) {
			// rethrow without declaring the exception
			throw EnergenieSwitch.<RuntimeException>sneakyThrow(t);
		}
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#update()
	 */
	@Override
	public void update() {
		// Shows a chain of three balloon tips on the unit's figure panel, but only when the
		// OptionsGUI flag check and the balloon-tip option both pass.
		AppPreferences options = BatteryManager.getInstance().getOptions();
		if (!ConfigFlags.isEnabled(
				"OptionsGUI", options.isBalloonTipsEnabled(), true)
				|| !options.isBalloonTipsEnabled()) {
			return;
		}
		// Without a bound unit there is no anchor to attach a tip to, so nothing is shown.
		if (this.unit != null) {
			// display a balloon tip
			ImageUtil.showBalloon("BALLOON_MOVE_WINDOW",
					this.unit.getFigurePanel().getAnchor(),
					BatteryManager.getLocalizedText(
							MainBalloonStrings.class,
							"BALLOON_MOVE_WINDOW"),
					180,
					true,
					null,
					(tip) -> {
						// Shown from the first tip's callback, so the tips appear one after
						// another rather than all at once.
						ImageUtil.showBalloon("BALLOON_USE_COLLAPSIBLES",
								this.unit.getFigurePanel().getAnchor(),
								BatteryManager.getLocalizedText(
										MainBalloonStrings.class,
										"BALLOON_USE_COLLAPSIBLES"),
								180,
								true,
								null,
								(nextTip) -> {
									// The third tip carries a link button whose listener is this
									// object; the LinkButton branch of actionPerformed then opens
									// the settings page.
									final LinkButton linkButton = LinkButton
											.create(BatteryManager.getLocalizedText(
													MainBalloonStrings.class,
													"LINK_SETTINGS"));
									linkButton.addActionListener(this);
									ImageUtil.showBalloon("BALLOON_USE_POWER",
											this.unit.getFigurePanel().getAnchor(),
											BatteryManager.getLocalizedText(
											MainBalloonStrings.class,
											"BALLOON_USE_POWER"),
									180,
									true,
									null,
									null,
									linkButton);
								});
					});
		}
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#getSettings()
	 */
	@Override
	public Properties getSettings() {
		// Returns a new, empty Properties on every call; the device's own settings are saved
		// through storeUnit from the settings form.
		return new Properties();
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#isConnected()
	 */
	@Override
	public boolean isConnected() {
		// Always false here; the connection state shown to the user is set through
		// unit.setConnectionStatus in updateControls.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#getIconKey()
	 */
	@Override
	public String getIconKey() {
		return "POWER_SWITCH";
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#getConfigPanel()
	 */
	@Override
	public Component getConfigPanel() {
		// The form is built only once. configureUnit, storeUnit and actionPerformed read host,
		// password and refresh fields from settingsForm, so this must run before any of them.
		if (this.settingsPanel == null) {
			this.settingsForm = new PowerSwitchSettingsPanel();
			this.settingsForm.setSocketMask(0x0f);
			this.settingsForm.setOpenHandler(
					(e) -> {
						// The host is read when the open handler fires, not when the form is
						// built, so later edits of the host field are used.
						final String host = this.settingsForm.getTextFieldHost().getText();
						SystemUtil.browse(
								TextUtil.replace(this.loginUrl, "(%host%)", host));
					});
			// Connect button clicks reach actionPerformed, which starts a refresh with visible
			// progress.
			this.settingsForm.getButtonConnect().addActionListener(this);
			this.settingsPanel = this.settingsForm;
		}
		return this.settingsPanel;
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#getControlPanel()
	 */
	@Override
	public Component getControlPanel() {
		// Built once. The status panel is created inside this block as well, because the fallback
		// colors used by updateButtonStyle are captured there.
		if (this.graphicPanel == null) {
			// create the control panel
			final ImagePanel c = new ImagePanel();
			c.setDoubleBuffered(true);
			// A null layout means the buttons get their size and position only from setBounds in
			// layoutSocketButtons.
			c.setLayout(null);
			// display the image
			final ImageIcon icon = (ImageIcon) IconLoader.getInstance()
					.getIcon((Object) this.url.toString());
			c.setImage(icon.getImage());
			c.setPreferredSize(new Dimension(icon.getIconWidth(),
					icon.getIconHeight()));
			// create the status panel
			this.getStatusPanel();
			// create the socket buttons
			this.socketButtons = new SlotButton[] {
				null, null, null, null
			};
			// load font
			Font font = null;
			// One bold 36-point font is shared by all four overlay buttons.
			font = new Font("Tahoma", Font.BOLD, 36);
			// The action commands "1" to "4" are set, but actionPerformed tells the buttons apart
			// by comparing the event source, not by reading the command.
			this.socketButtons[0] = EnergenieSwitch.createSocketButton("1", "1",
					this,
					font
			);
			c.add(this.socketButtons[0]);
			this.socketButtons[1] = EnergenieSwitch.createSocketButton("2", "2",
					this,
					font
			);
			c.add(this.socketButtons[1]);
			this.socketButtons[2] = EnergenieSwitch.createSocketButton("3", "3",
					this,
					font
			);
			c.add(this.socketButtons[2]);
			this.socketButtons[3] = EnergenieSwitch.createSocketButton("4", "4",
					this,
					font
			);
			c.add(this.socketButtons[3]);
			// return the panel
			this.graphicPanel = c;
			// add a component listener
			c.addComponentListener(new DeviceViewListener(this));
		}
		return this.graphicPanel;
	}
	/**
	 * Create a socket button with the given text label, action command,
	 *  action listener, and label font.
	 * 
	 * @param label
	 *    the label text
	 * @param actionCommand
	 *    the action command
	 * @param actionListener
	 *    the action listener
	 * @param font
	 *    the font needed to display the label text
	 * @return
	 *    Returns the button.
	 */
	protected static SlotButton createSocketButton(
			String label,
			String actionCommand,
			ActionListener actionListener,
			Font font) {
		// All four background-type colors are white and all four text-type colors black when the
		// button is built; updateButtonStyle later replaces them through SlotButtonUI.setColors.
		final SlotButton button = new SlotButton(Color.WHITE, Color.WHITE,
				Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK,
				Color.BLACK);
		button.setFont(font);
		button.setText(label);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(null);
		button.setToolTipText(BatteryManager.getLocalizedText(
				EnergenieSwitch.class, "TIP_IMAGE"));
		button.setActionCommand(actionCommand);
		button.addActionListener(actionListener);
		// Each button starts hidden and disabled, and it only becomes visible once
		// updateButtonStyle sees a known state for its socket.
		button.setVisible(false);
		button.setEnabled(false);
		return button;
	}
	/**
	 * (Re-)layout the socket buttons.
	 */
	protected void layoutSocketButtons() {
		// Positions are given in pixels of a 1600x380 reference image and scaled by the ratio of
		// the current image size. Each button is 168x178 reference pixels, placed at x = 140, 535,
		// 925 or 1310 and y = 114. Example: with the image shown at 800x190 the scale is 0.5, so
		// each button is 84x89 and button 1 sits at (70, 57) plus the panel insets.
		if (this.graphicPanel != null) {
			// Any exception, for example a panel that is not an ImagePanel, is swallowed and the
			// buttons keep their previous bounds.
			try {
				final ImagePanel c = (ImagePanel) this.graphicPanel;
				final Dimension currentSize = c.getImageSize();
				final Insets insets = c.getInsets();
				final double baseWidth = 1600,
						baseHeight = 380;
				double effectiveWidth, effectiveHeight, effectiveX, effectiveY;
				effectiveWidth = 168 * currentSize.getWidth() / baseWidth;
				effectiveHeight = 178 * currentSize.getHeight() / baseHeight;
				effectiveX = 140 * currentSize.getWidth() / baseWidth;
				effectiveY = 114 * currentSize.getHeight() / baseHeight;
				// The int casts truncate, so a fractional position moves down to the whole pixel
				// below it.
				this.socketButtons[0].setBounds((int) effectiveX + insets.left,
						(int) effectiveY + insets.top, (int) effectiveWidth,
						(int) effectiveHeight);
				effectiveX = 535 * currentSize.getWidth() / baseWidth;
				effectiveY = 114 * currentSize.getHeight() / baseHeight;
				this.socketButtons[1].setBounds((int) effectiveX + insets.left,
						(int) effectiveY + insets.top, (int) effectiveWidth,
						(int) effectiveHeight);
				effectiveX = 925 * currentSize.getWidth() / baseWidth;
				effectiveY = 114 * currentSize.getHeight() / baseHeight;
				this.socketButtons[2].setBounds((int) effectiveX + insets.left,
						(int) effectiveY + insets.top, (int) effectiveWidth,
						(int) effectiveHeight);
				effectiveX = 1310 * currentSize.getWidth() / baseWidth;
				effectiveY = 114 * currentSize.getHeight() / baseHeight;
				this.socketButtons[3].setBounds((int) effectiveX + insets.left,
						(int) effectiveY + insets.top, (int) effectiveWidth,
						(int) effectiveHeight);
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#getStatusPanel()
	 */
	@Override
	public Component getStatusPanel() {
		// Built once, with one fill column and five rows at preferred height, separated by a
		// 2-pixel vertical gap.
		if (this.socketListPane == null) {
			final JPanel c = new JPanel();
			c.setLayout(new TableLayout(
					new double[][] {
						{
							TableLayout.FILL
						},
						{
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED
						}
					}));
			((TableLayout) c.getLayout()).setHGap(0);
			((TableLayout) c.getLayout()).setVGap(2);
			// Rows 2 and 4 get the alternative white background, which gives the list stripes.
			this.socketRows = new PlugPanel[] {
				null, null, null, null, null
			};
			this.socketRows[0] = this.createSocketRow("1",
					"1", this, false);
			this.socketRows[1] = this.createSocketRow("2",
					"2", this, true);
			this.socketRows[2] = this.createSocketRow("3",
					"3", this, false);
			this.socketRows[3] = this.createSocketRow("4",
					"4", this, true);
			// The fifth row sends "-1" as its command. Its number, label and name field are hidden
			// so only its button shows.
			this.socketRows[4] = this.createSocketRow("-1",
					"-1", this, false);
			this.socketRows[4].getLabelPlugNo().setVisible(false);
			this.socketRows[4].getLabelPlug().setVisible(false);
			this.socketRows[4].getTextFieldName().setVisible(false);
			// capture UI style
			final SlotButtonUI ui = (SlotButtonUI) this.socketRows[4].getButtonPlug().getUI();
			this.activeBackground = ui.getActiveBackground();
			this.activeForeground = ui.getActiveForeground();
			this.shadowColor = ui.getShadowColor();
			this.disabledColor = ui.getDisabledColor();
			this.pressedColor = ui.getPressedColor();
			this.textColor = ui.getTextColor();
			this.highlightColor = ui.getHighlightColor();
			this.borderColor = ui.getBorderColor();
			// assign controls
			c.add(this.socketRows[0], new TableLayoutConstraints(0, 0, 0, 0,
					TableLayout.FULL, TableLayout.FULL));
			c.add(this.socketRows[1], new TableLayoutConstraints(0, 1, 0, 1,
					TableLayout.FULL, TableLayout.FULL));
			c.add(this.socketRows[2], new TableLayoutConstraints(0, 2, 0, 2,
					TableLayout.FULL, TableLayout.FULL));
			c.add(this.socketRows[3], new TableLayoutConstraints(0, 3, 0, 3,
					TableLayout.FULL, TableLayout.FULL));
			c.add(this.socketRows[4], new TableLayoutConstraints(0, 4, 0, 4,
					TableLayout.FULL, TableLayout.FULL));
			// Only a vertical scroll bar can appear; rows are never scrolled sideways.
			final JScrollPane pane = new JScrollPane(c);
			pane.setHorizontalScrollBarPolicy(
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.socketListPane = pane;
		}
		return this.socketListPane;
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#isReady()
	 */
	@Override
	public boolean isReady() {
		// Ready only after the first refresh has finished and all four socket states are known.
		return this.initialized &&
				(this.socketStates[0] != null
				&& this.socketStates[1] != null
				&& this.socketStates[2] != null
				&& this.socketStates[3] != null);
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#disconnect()
	 */
	@Override
	public void disconnect() {
		// Despite its name, this method only starts a quiet refresh. It does so when a unit is
		// bound and the refresh interval, in seconds, has passed since lastRefresh. Text that is
		// not a number, or a missing form, leaves the interval at -1, and then nothing happens.
		if (this.unit != null) {
			int interval = -1;
			try {
				interval = Integer.parseInt(this.settingsForm.getTextFieldRefresh().getText());
			} catch (Exception ex) {
			}
			// A null lastRefresh means no fetch has run yet, so there is no time to measure from.
			if (this.lastRefresh != null
					&& interval >= 1) {
				// Example: with an interval of "30" and the last refresh at T milliseconds, the
				// deadline is T + 30000, and the first call after that deadline starts a refresh
				// without the progress display.
				final Date d2 = new Date(this.lastRefresh.getTime() + interval*1000L);
				if (new Date().after(d2)) {
					this.refreshStates(false);
				}
			}
		}
	}
	/**
	 * Update the style of a socket button based on the given state.
	 * 
	 * @param button
	 *    the button
	 * @param state
	 *    the state
	 * @param socketName
	 *    the optional socket name (use <code>null</code> for none)
	 * @param label
	 *    the control button whose label shows the state
	 */
	protected void updateButtonStyle(SlotButton button, Boolean state,
			String socketName,
			SlotButton label) {
		// A null state hides the overlay button and disables both the overlay button and the row
		// button; a known state shows and enables them.
		button.setVisible(state != null);
		button.setEnabled(state != null);
		label.setEnabled(state != null);
		Color background = this.activeBackground;
		Color foreground = this.activeForeground;
		Color shadow = this.shadowColor;
		Color disabled = this.disabledColor;
		Color pressed = this.pressedColor;
		Color text = this.textColor;
		Color highlight = this.highlightColor;
		Color border = this.borderColor;
		// These defaults stay in place when the state is null: the captured default colors, the
		// generic toggle tip, and a null label text that clears the row button.
		String tip = BatteryManager.getLocalizedText(
				EnergenieSwitch.class, "TIP_IMAGE");
		String desc = null;
		if (state != null) {
			// On uses the highlight color as background with a white foreground; off reverses the
			// pair. In both cases the tip offers the opposite action.
			if (state) {
				background = ImageUtil.HIGHLIGHT_COLOR;
				foreground = Color.WHITE;
				shadow = Color.LIGHT_GRAY;
				pressed = Color.BLACK;
				text = Color.BLACK;
				highlight = Color.WHITE;
				// The socket name is inserted with a leading space. Example: the name "Lamp" gives
				// "Click here to turn off device Lamp", and a null name leaves no gap.
				tip = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "TIP_IMAGE_OFF",
						new String[] {
							"(%name%)"
						},
						new String[] {
							(socketName != null) ? (" " + socketName) : ""
						});
				desc = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "ON_STATE");
			} else {
				background = Color.WHITE;
				foreground = ImageUtil.HIGHLIGHT_COLOR;
				shadow = Color.LIGHT_GRAY;
				pressed = Color.BLACK;
				text = Color.BLACK;
				highlight = Color.WHITE;
				tip = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "TIP_IMAGE_ON",
						new String[] {
							"(%name%)"
						},
						new String[] {
							(socketName != null) ? (" " + socketName) : ""
						});
				desc = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "OFF_STATE");
			}
		}
		((SlotButtonUI) button.getUI()).setColors(button,
				background, foreground,
				shadow, disabled, pressed, text,
				highlight, border);
		button.setToolTipText(tip);
		((SlotButtonUI) label.getUI()).setColors(label,
				background, foreground,
				shadow, disabled, pressed, text,
				highlight, border);
		label.setText(desc);
		label.setToolTipText(tip);
	}
	/**
	 * Update the style of the "ALL OFF" button.
	 */
	protected void updateAllOffButton() {
		// Enabled when at least one socket is known to be on. Example: states {false, null, true,
		// false} enable it because of socket 3, while all null or all false disable it.
		final SlotButton button = this.socketRows[4].getButtonPlug();
		button.setEnabled(
				(this.socketStates[0] != null
				&& this.socketStates[0].booleanValue())
				|| (this.socketStates[1] != null
				&& this.socketStates[1].booleanValue())
				|| (this.socketStates[2] != null
				&& this.socketStates[2].booleanValue())
				|| (this.socketStates[3] != null
				&& this.socketStates[3].booleanValue())
		);
		Color background = this.activeBackground;
		Color foreground = this.activeForeground;
		Color shadow = this.shadowColor;
		Color disabled = this.disabledColor;
		Color pressed = this.pressedColor;
		Color text = this.textColor;
		Color highlight = this.highlightColor;
		Color border = this.borderColor;
		String desc = null;
		String tip = null;
		// When the button is disabled it keeps the captured default colors and has its text and
		// tip set to null, so it shows empty.
		if (button.isEnabled()) {
			background = ImageUtil.HIGHLIGHT_COLOR;
			foreground = Color.WHITE;
			shadow = Color.LIGHT_GRAY;
			pressed = Color.BLACK;
			text = Color.BLACK;
			highlight = Color.WHITE;
			desc = BatteryManager.getLocalizedText(
					EnergenieSwitch.class, "ALL_OFF_STATE");
			tip = BatteryManager.getLocalizedText(
					EnergenieSwitch.class, "TIP_IMAGE_ALL_OFF");
		}
		((SlotButtonUI) button.getUI()).setColors(button,
				background, foreground,
				shadow, disabled, pressed, text,
				highlight, border);
		button.setText(desc);
		button.setToolTipText(tip);
	}
	/**
	 * Retrieve the states of the device.
	 * 
	 * @param host
	 *    the host (name or IP) of the Energenie device
	 * @param password
	 *    the password used for authentication
	 * @return
	 *    Returns the states of the sockets. {@code Null} values indicate errors.
	 */
	protected Boolean[] fetchSocketStates(String host, char[] password) {
		// A fresh array is returned each time. All four entries are null after a busy rejection, a
		// failed login or any exception.
		final Boolean[] states = new Boolean[] {
			null, null, null, null
		};
		// Another device request is running, so a five-second error is shown and the device is not
		// contacted. The finally block below, with its hook call, does not run in this case.
		if (this.busy) {
			if (this.unit != null) {
				final String text = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "MSG_BUSY");
				this.unit.getStatusBar().showMessage(text,
						MessageType.ERROR, 5000);
			}
			return states; // no operation performed
		}
		this.busy = true;
		try {
			Properties lastLogin = null;
			lastLogin = this.login(host, password);
			// A failed login leaves all states null, yet lastRefresh is still updated and the hook
			// still runs.
			if (lastLogin != null) {
				// parse socket states
				final String[] elements = lastLogin.getProperty("sockstates", "")
						.replaceAll("([\\[\\]])", "")
						.split("[,]");
				for (int i = 0; i < states.length; ++i) {
					// A socket counts as on only when its entry parses to 1.
					states[i] = (NumberUtil.parseInt(
							elements[i], 0) == 1);
				}
				// update plug labels
				this.socketRows[0].getTextFieldName().setText(
						lastLogin.getProperty("name1", ""));
				this.socketRows[1].getTextFieldName().setText(
						lastLogin.getProperty("name2", ""));
				this.socketRows[2].getTextFieldName().setText(
						lastLogin.getProperty("name3", ""));
				this.socketRows[3].getTextFieldName().setText(
						lastLogin.getProperty("name4", ""));
			}
		}  catch (Throwable ex) {
			ex.printStackTrace();
			// Any Throwable, including index errors from a short state list, leaves all four
			// states unknown.
			states[0] = states[1] = states[2] = states[3] = null; 
		} finally {
			// The busy flag is cleared and the hook is called whether the fetch succeeded or
			// failed.
			this.busy = false;
			this.onOperationDone(host);
		}
		BatteryManager.log2(
				Level.CONFIG,
				SystemUtil.getCallerName(false)
						+ ": socketstates="
						+ TextUtil.join(states, ","));
		// Updated on every attempt that was not rejected as busy, so a failed fetch also restarts
		// the interval that disconnect measures.
		this.lastRefresh = new Date();
		return states;
	}
	/**
	 * Set the state of one socket.
	 * 
	 * @param doLogin
	 *    whether to log in to the device before attempting to
	 *    change the relay state
	 * @param host
	 *    the host (name or IP) of the Energenie device
	 * @param password
	 *    the password
	 * @param socket
	 *    the socket number (1 to 4)
	 * @param state
	 *    the new state
	 * @return
	 *    Returns whether the socket operation was a success.
	 */
	protected boolean setSocketState(
			boolean doLogin,
			String host, char[] password,
			int socket,
			boolean state) {
		// Returns false without contacting the device when another request is running. The socket
		// must be 1 to 4, because it picks the response entry at socket-1.
		boolean done = false;
		if (this.busy) {
			if (this.unit != null) {
				final String text = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "MSG_BUSY");
				this.unit.getStatusBar().showMessage(text,
						MessageType.ERROR, 5000);
			}
			return done; // no operation performed
		}
		this.busy = true;
		try {
			// perform the login
			Properties lastLogin = null;
			// With doLogin false the login is skipped. Callers pass false only for switches that
			// follow one made earlier in the same sequence.
			if (!doLogin
					|| (lastLogin = this.login(host, password)) != null) {
				// set the socket state
				final String url = TextUtil.replace(
						this.controlUrl, "(%host%)", host);
				// The form body is CRLF, the field cte<socket> set to 1 or 0, then CRLF. Example:
				// switching socket 3 on sends "\r\ncte3=1\r\n".
				final String content = "\r\ncte" + socket + "=" + (state ? '1' : '0') + "\r\n";
				BatteryManager.log2(
						Level.CONFIG,
						SystemUtil.getCallerName(false)
								+ ": request=["
								+ content
								+ "]");
				// The body is encoded with the configured charset and posted with the form content
				// type.
				final byte[] uploadData = content.getBytes(this.encoding);
				final byte[] data = HttpUtil.post(url, uploadData, null, null, null, this.contentType);
				final String text = new String(data, this.encoding);
				BatteryManager.log2(
						Level.CONFIG,
						SystemUtil.getCallerName(false)
								+ ": response=["
								+ text
								+ "]");
				// parse socket states
				final String[] elements = parseResponse(text)
						.getProperty("sockstates", "")
						.replaceAll("([\\[\\]])", "")
						.split("[,]");
				// All four shared states are overwritten in place from the state list in the
				// control page's response, not only the socket being switched.
				for (int i = 0; i < this.socketStates.length; ++i) {
					this.socketStates[i] = (NumberUtil.parseInt(
							elements[i], 0) == 1);
				}
				// check whether the device has transitioned to the given state
				final int check = state ? 1 : 0;
				if (NumberUtil.parseInt(
						elements[socket-1], 0) == check) {
					done = true;
				}
			}
		} catch (Throwable t1) {
			t1.printStackTrace();
			// ignore
		} finally {
			this.busy = false;
		}
		// Any failure after the busy check, whether a failed login, an exception or a state the
		// device did not take, replaces all states with null so both views show them as unknown.
		if (!done) {
			this.socketStates = new Boolean[] {
				null, null, null, null
			};
		}
		return done;
	}
	/**
	 * Login to the given host with the given password.
	 * 
	 * @param host
	 *    the host (name or IP) of the Energenie device
	 * @param password
	 *    the password
	 * @return
	 *    Returns the result of the last login.
	 */
	protected Properties login(String host, char[] password) {
		// A null or blank host skips the request and goes straight to the failure log and a null
		// result.
		if (host != null
				&& !host.trim().isEmpty()) {
			String url, content;
			byte[] uploadData, data;
			try {
				// perform the login
				url = TextUtil.replace(
						this.loginUrl, "(%host%)", host);
				// The password is sent as the field pw, framed by CRLF like the control request.
				content = "\r\npw=" + String.valueOf(password) + "\r\n";
				uploadData = content.getBytes(this.encoding);
				data = HttpUtil.post(url, uploadData, null, null, null, this.contentType);
				content = new String(data, this.encoding);
				BatteryManager.log2(
						Level.CONFIG,
						SystemUtil.getCallerName(false)
								+ ": response=["
								+ content
								+ "]");
				// A response that still contains "Password:" is taken to be the login page again,
				// so the login counts as failed.
				if (TextUtil.find(
						content, "(Password:)") == null) {
					// parse the response
					BatteryManager.log2(
							Level.CONFIG,
							SystemUtil.getCallerName(false)
									+ ": Login to device successful");
					// Returns the variables and socket names parsed from the page; null means the
					// login failed or an exception was thrown.
					return parseResponse(content);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		BatteryManager.log2(
				Level.CONFIG,
				SystemUtil.getCallerName(false)
						+ ": Login to device failed (wrong password?)");
		return null;
	}
	/**
	 * Hook called when an operation on the device is done.
	 * 
	 * @param host
	 *    the host (name or IP) of the Energenie device
	 * @return
	 *    Returns whether the method has done any action.
	 */
	protected boolean onOperationDone(String host) {
		// Called after each fetch and after each switching sequence. Here it does nothing and
		// returns true; a subclass can override it.
		return true;
	}
	/**
	 * Create a panel modeling a plug.
	 * 
	 * @param labelText
	 *    the label text
	 * @param actionCommand
	 *    the action command
	 * @param actionListener
	 *    an <code>ActionListener</code> programmed to catch plug
	 *    button clicks
	 * @param alt
	 *    <code>True</code> to use the alternative background.
	 * @return
	 *    Returns the panel
	 */
	protected PlugPanel createSocketRow(
			String labelText,
			String actionCommand,
			ActionListener actionListener,
			boolean alt) {
		// The row button starts disabled until updateButtonStyle sees a known state, and the name
		// field is read-only because names come from the device.
		final PlugPanel c = new PlugPanel(labelText);
		c.getButtonPlug().setActionCommand(actionCommand);
		c.getButtonPlug().addActionListener(actionListener);
		c.getButtonPlug().setEnabled(false);
		c.getTextFieldName().setEditable(false);
		if (alt) {
			c.setBackground(Color.WHITE);
		}
		return c;
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#bindUnit(com.lf.battman.device.custom.CustomDeviceWindow)
	 */
	@Override
	public void bindUnit(CustomDeviceWindow unit) {
		// Registers this object as a lifecycle listener of the main window, then builds both
		// panels before updateControls. updateControls reads socketButtons and socketRows, so the
		// panels must exist first.
		super.bindUnit(unit);
		final BatteryManager app = BatteryManager.getInstance();
		app.getMainWindow().getLifecycleListeners().add(
				this);
		this.getControlPanel();
		this.getStatusPanel();
		this.updateControls();
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#configureUnit(java.lang.String, com.lf.commons.config.Config)
	 */
	@Override
	public void configureUnit(String prefix, Config config) {
		// Makes sure settingsForm exists before its fields are filled from the config.
		this.getConfigPanel();
		ConfigBinder.load(prefix, config, this.settingsForm.getTextFieldHost(),
				"textFieldHost");
		ConfigBinder.load(prefix, config, this.settingsForm.getPasswordField(),
				"passwordField");
		ConfigBinder.load(prefix, config, this.settingsForm.getTextFieldRefresh(),
				"textFieldRefresh");
		// The interval is parsed right after its field is loaded; text that is not a number leaves
		// it at -1.
		int interval = -1;
		try {
			interval = Integer.parseInt(this.settingsForm.getTextFieldRefresh().getText());
		} catch (Exception ex) {
		}
		ConfigBinder.load(prefix, config, this.settingsForm.getCheckBoxInitial(),
				"checkBoxInitial");
		ConfigBinder.load(prefix, config, this.settingsForm.getCheckBoxExit(),
				"checkBoxExit");
		// Keys are the prefix, a colon and the field key, or the field key alone when the prefix
		// is null. Example: prefix "dev2" gives "dev2:initialState1.selected"; a missing key reads
		// as false.
		final boolean i1 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState1.selected",
				false);
		final boolean i2 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState2.selected",
				false);
		final boolean i3 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState3.selected",
				false);
		final boolean i4 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState4.selected",
				false);
		this.settingsForm.setInitialStates(
				new boolean[] {
						i1, i2, i3, i4
				});
		final boolean e1 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState1.selected",
				false);
		final boolean e2 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState2.selected",
				false);
		final boolean e3 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState3.selected",
				false);
		final boolean e4 = config.getBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState4.selected",
				false);
		this.settingsForm.setExitStates(
				new boolean[] {
						e1, e2, e3, e4
				});
		// refresh the state
		if (this.settingsForm.getCheckBoxInitial().isSelected()) {
			this.refreshStates(true);
		} else if (interval >= 10) {
			this.refreshStates(true);
		}
		// enable input listeners
		this.settingsForm.registerInputListeners();
		this.settingsForm.validateInput();
	}
	/* (non-Javadoc)
	 * @see com.lf.battman.device.CustomDevice#storeUnit(java.lang.String, com.lf.commons.config.Config)
	 */
	@Override
	public void storeUnit(String prefix, Config config) {
		// Uses the same keys and prefix rule as configureUnit, and also stores the four socket
		// names. socketRows must already exist, which bindUnit ensures, or the name lookups throw.
		this.getConfigPanel();
		ConfigBinder.store(prefix, config, this.settingsForm.getTextFieldHost(),
				"textFieldHost");
		ConfigBinder.store(prefix, config, this.settingsForm.getPasswordField(),
				"passwordField");
		ConfigBinder.store(prefix, config, this.settingsForm.getTextFieldRefresh(),
				"textFieldRefresh");
		ConfigBinder.store(prefix, config, this.socketRows[0].getTextFieldName(),
				"textFieldName1");
		ConfigBinder.store(prefix, config, this.socketRows[1].getTextFieldName(),
				"textFieldName2");
		ConfigBinder.store(prefix, config, this.socketRows[2].getTextFieldName(),
				"textFieldName3");
		ConfigBinder.store(prefix, config, this.socketRows[3].getTextFieldName(),
				"textFieldName4");
		ConfigBinder.store(prefix, config, this.settingsForm.getCheckBoxInitial(),
				"checkBoxInitial");
		ConfigBinder.store(prefix, config, this.settingsForm.getCheckBoxExit(),
				"checkBoxExit");
		// The form's state arrays must have four entries, one per socket.
		final boolean[] initialStates = this.settingsForm.getInitialStates();
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState1.selected",
				initialStates[0]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState2.selected",
				initialStates[1]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState3.selected",
				initialStates[2]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "initialState4.selected",
				initialStates[3]);
		final boolean[] exitStates = this.settingsForm.getExitStates();
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState1.selected",
				exitStates[0]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState2.selected",
				exitStates[1]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState3.selected",
				exitStates[2]);
		config.setBoolean(
				((prefix != null) ? (prefix + ":") : "") + "exitState4.selected",
				exitStates[3]);
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// All handling is moved onto the event dispatch thread. Host, password and status bar are
		// read there, when the runnable runs.
		SwingUtilities.invokeLater(
			() -> {
				// check the action source
				final Object source = e.getSource();
				// get the login parameters
				final String host = this.settingsForm.getTextFieldHost().getText().trim();
				final StatusBar statusBar = this.unit.getStatusBar();
				final StatusProgress progress = statusBar.getProgress();
				final char[] password = this.settingsForm.getPasswordField().getPasswordChars();
				// check if the socket buttons were pressed
				final boolean b1 = (source == this.socketButtons[0]
						|| source == this.socketRows[0].getButtonPlug())
						&& this.socketButtons[0].isEnabled()
						&& this.socketStates[0] != null;
				final boolean b2 = (source == this.socketButtons[1]
						|| source == this.socketRows[1].getButtonPlug())
						&& this.socketButtons[1].isEnabled()
						&& this.socketStates[1] != null;
				final boolean b3 = (source == this.socketButtons[2]
						|| source == this.socketRows[2].getButtonPlug())
						&& this.socketButtons[2].isEnabled()
						&& this.socketStates[2] != null;
				final boolean b4 = (source == this.socketButtons[3]
						|| source == this.socketRows[3].getButtonPlug())
						&& this.socketButtons[3].isEnabled()
						&& this.socketStates[3] != null;
				// The "all off" click needs only a matching source; whether the click is allowed
				// depends on updateAllOffButton enabling the button.
				final boolean bA = (source == this.socketRows[4].getButtonPlug());
				if ((b1 || b2 || b3 || b4 || bA) && this.unit != null) {
					// Shows the busy look: it briefly sets the states to null so updateControls
					// draws every socket as unknown, then restores the old array in finally so r2
					// can still read the current states to decide the toggle.
					final Runnable r1 = new Runnable() {
						@Override
						public void run() {
							// invalidate socket states first
							final Boolean[] sockStates = socketStates;
							try {
								socketStates = new Boolean[] {
									null, null, null, null
								};
								updateControls();
								settingsForm.getButtonConnect().setEnabled(false);
								unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								progress.showProgress();
								progress.getProgressBar().setIndeterminate(true);
								statusBar.showMessage(BatteryManager.getLocalizedText(
										EnergenieSwitch.class, "SWITCHING"));
							} catch (Exception e) {
								e.printStackTrace();
								// ignore
							} finally {
								socketStates = sockStates;
							}
						}
					};
					// Switches the clicked socket to the opposite of its known state. Example:
					// socket 2 known as on leads to setSocketState(true, host, password, 2,
					// false).
					final Runnable r2 = new Runnable() {
						@Override
						public void run() {
							boolean allOff = false;
							try {
								if (b1) {
										setSocketState(
											true,
											host,
											password,
											1, !socketStates[0].booleanValue());
								} else if (b2) {
										setSocketState(
											true,
											host,
											password,
											2, !socketStates[1].booleanValue());
								} else if (b3) {
										setSocketState(
											true,
											host,
											password,
											3, !socketStates[2].booleanValue());
								} else if (b4) {
										setSocketState(
											true,
											host,
											password,
											4, !socketStates[3].booleanValue());
								} else if (bA) {
										// The first call logs in and the rest reuse that login.
										// Because && short-circuits, a failure stops the remaining
										// sockets, and allOff is true only when all four report
										// off.
										allOff = setSocketState(
											true,
											host,
											password,
											1, false)
										&& setSocketState(
											false,
											host,
											password,
											2, false)
										&& setSocketState(
											false,
											host,
											password,
											3, false)
										&& setSocketState(
											false,
											host,
											password,
											4, false);
								}
								// The hook is skipped if an exception escaped from switching.
								onOperationDone(host);
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								// The controls are restored first, then updateControls redraws
								// from whatever setSocketState left behind, and finally the "all
								// off" result appears: a 15-second info message or a 5-second
								// error.
								try {
									settingsForm.getButtonConnect().setEnabled(true);
									progress.getProgressBar().setIndeterminate(false);
									progress.hideProgress();
									unit.setCursor(Cursor.getDefaultCursor());
								} catch (Exception ex) {
								} finally {
									updateControls();
									// show an "all off" message with the result
									if (bA) {
										if (allOff) {
											final String text = BatteryManager
													.getLocalizedText(
															EnergenieSwitch.class,
															"MSG_ALL_OFF");
											unit.getStatusBar().showMessage(text,
													MessageType.INFO, 15000);
										} else {
											final String text = BatteryManager
													.getLocalizedText(
															EnergenieSwitch.class,
															"MSG_ALL_OFF_ERR");
											unit.getStatusBar().showMessage(text,
													MessageType.ERROR, 5000);
										}
									}
								}
							}
						}
					};
					// dispatch the action
					SwingTask t = SwingTask.create(1, // one repetition
							r1,
							0, // immediately
							r2,
							null); // no finalizer
					// One run: r1 with no delay, then r2, and no finalizer.
					t.execute();
				} else if (source == this.settingsForm.getButtonConnect()) {
					// The connect button starts a refresh that shows progress.
					this.refreshStates(true);
				} else if (source instanceof LinkButton) {
					// open the master panel, display the settings panel
					this.unit.showSettingsPage();
				}
			});
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		// Inserts and removals take the same path as changes, so every document edit redraws the
		// controls.
		this.changedUpdate(e);
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		this.changedUpdate(e);
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// Redraws the controls so that status and tips stay current.
		this.updateControls();
	}
	/**
	 * Returns whether this device has settings.
	 */
	public boolean hasSettings() {
		// Always true.
		return true;
	}
	/**
	 * Apply the initial states of the sockets.
	 */
	public void applyInitialStates() {
		// The states are applied only when a unit is bound and that unit is still inside its
		// parent container.
		boolean setOkay = (this.unit != null
				&& this.unit.getParentContainer() != null
				&& this.unit.getParentContainer().contains(
						this.unit));
		// runInBackground waits until the switching has finished. refreshStates calls this method
		// after a fetch until the first refresh completes.
		if (this.settingsForm.getCheckBoxInitial().isSelected()
				&& setOkay) {
			// check the selection
			this.runInBackground(
					() -> {
						boolean changed = false;
						final boolean[] initialStates = this.settingsForm
								.getInitialStates();
						final char[] password = this.settingsForm.getPasswordField().getPasswordChars();
						final String host = this.settingsForm.getTextFieldHost().getText().trim();
						// Only known sockets whose configured state differs are switched, and only
						// the first switch logs in. Example: current {on, off, on, off} and
						// desired {on, on, on, off} switch only socket 2, with a login. A failed
						// switch sets all states to null, so the checks that follow skip the
						// remaining sockets.
						if (this.socketStates[0] != null
								&& initialStates[0] != this.socketStates[0].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									1, initialStates[0]);
							changed = true;
						}
						if (this.socketStates[1] != null
								&& initialStates[1] != this.socketStates[1].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									2, initialStates[1]);
							changed = true;
						}
						if (this.socketStates[2] != null
								&& initialStates[2] != this.socketStates[2].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									3, initialStates[2]);
							changed = true;
						}
						if (this.socketStates[3] != null
								&& initialStates[3] != this.socketStates[3].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									4, initialStates[3]);
							changed = true;
						}
						// The hook runs once for the whole sequence, and only if something was
						// switched.
						if (changed) {
							this.onOperationDone(host);
						}
					});
		}
	}
	/**
	 * Apply the exit states of the sockets.
	 */
	public void applyExitStates() {
		// Same rule as applyInitialStates, but for the exit checkbox and states; here a null
		// settingsForm also turns the call into a no-op.
		boolean setOkay = (this.unit != null
				&& this.unit.getParentContainer() != null
				&& this.unit.getParentContainer().contains(
						this.unit));
		if (this.settingsForm != null
				&& this.settingsForm.getCheckBoxExit().isSelected()
				&& setOkay) {
			// check the selection
			this.runInBackground(
					() -> {
						boolean changed = false;
						final boolean[] exitStates = this.settingsForm.getExitStates();
						final char[] password = this.settingsForm.getPasswordField().getPasswordChars();
						final String host = this.settingsForm.getTextFieldHost().getText().trim();
						// Same logic as the initial states: only sockets that are known and differ
						// are switched, and only the first switch logs in.
						if (this.socketStates[0] != null
								&& exitStates[0] != this.socketStates[0].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									1, exitStates[0]);
							changed = true;
						}
						if (this.socketStates[1] != null
								&& exitStates[1] != this.socketStates[1].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									2, exitStates[1]);
							changed = true;
						}
						if (this.socketStates[2] != null
								&& exitStates[2] != this.socketStates[2].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									3, exitStates[2]);
							changed = true;
						}
						if (this.socketStates[3] != null
								&& exitStates[3] != this.socketStates[3].booleanValue()) {
							this.setSocketState(
									!changed,
									host,
									password,
									4, exitStates[3]);
							changed = true;
						}
						if (changed) {
							this.onOperationDone(host);
						}
					});
		}
	}
	/**
	 * Run the given <code>Runnable</code> in background and wait for it.
	 */
	protected void runInBackground(Runnable action) {
		// A unit must be bound, because its status bar is read at once.
		final StatusBar statusBar = this.unit.getStatusBar();
		final StatusProgress progress = statusBar.getProgress();
		// set up the background task
		final Runnable r1 = new Runnable() {
			@Override
			public void run() {
				// invalidate socket states first
				final Boolean[] sockStates = socketStates;
				try {
					socketStates = new Boolean[] {
						null, null, null, null
					};
					updateControls();
					settingsForm.getButtonConnect().setEnabled(false);
					unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					progress.showProgress();
					progress.getProgressBar().setIndeterminate(true);
					statusBar.showMessage(BatteryManager.getLocalizedText(
							EnergenieSwitch.class, "SWITCHING"));
				} catch (Exception e) {
					e.printStackTrace();
					// ignore
				} finally {
					socketStates = sockStates;
				}
			}
		};
		// Runs the action, then restores the connect button, progress bar and cursor.
		// updateControls runs last even if the restore throws.
		final Runnable r2 = new Runnable() {
			@Override
			public void run() {
				try {
					// perform the action
					action.run();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						settingsForm.getButtonConnect().setEnabled(true);
						progress.getProgressBar().setIndeterminate(false);
						progress.hideProgress();
						unit.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
					} finally {
						updateControls();
					}
				}
			}
		};
		final Runnable runFinal = null;
		// dispatch the action
		final SwingTask task = SwingTask
				.create(1, // one repetition
						r1, 0, // immediately
						r2,
						runFinal);
		// invoke the task now and wait for its completion
		task.execute();
		try {
			task.waitForCompletion();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Refresh the states of the device.
	 * 
	 * @param isJump
	 *    whether to show the progress in the user interface and run the
	 *    refresh as a scheduled task; otherwise the states are fetched in a
	 *    new thread
	 * @return
	 *    Returns the task used to run the refresh ({@code Null} if
	 *    <code>isJump</code> is <code>false</code>).
	 */
	protected SwingTask refreshStates(boolean isJump) {
		// A unit must be bound. With isJump false nothing visible happens before the fetch; the
		// progress and the state clearing happen only when isJump is true.
		final StatusBar statusBar = this.unit.getStatusBar();
		final StatusProgress progress = statusBar.getProgress();
		// set up the background task
		final Runnable r1 = new Runnable() {
			@Override
			public void run() {
				try {
					// invalidate socket states first
					if (isJump) {
						// The states are cleared and not restored here, because r2 replaces them
						// with the fetched result.
						socketStates = new Boolean[] {
							null, null, null, null
						};
						updateControls();
						settingsForm.getButtonConnect().setEnabled(false);
						unit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						progress.showProgress();
						progress.getProgressBar().setIndeterminate(true);
						statusBar.showMessage(BatteryManager.getLocalizedText(
								EnergenieSwitch.class, "CONNECTING"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		final Runnable r2 = new Runnable() {
			@Override
			public void run() {
				// gather the socket states
				try {
					// Host and password are read from the form when r2 runs.
					final Boolean[] newStates = fetchSocketStates(
							settingsForm.getTextFieldHost().getText(),
							settingsForm.getPasswordField().getPasswordChars());
					// Replaces the shared array; a failed fetch leaves all four states null.
					socketStates = newStates;
					updateControls();
					// apply initial states
					if (!initialized) {
						EnergenieSwitch.this.applyInitialStates();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						initialized = true;
						if (isJump) {
							settingsForm.getButtonConnect().setEnabled(true);
							progress.getProgressBar().setIndeterminate(false);
							progress.hideProgress();
							unit.setCursor(Cursor.getDefaultCursor());
						}
					} catch (Exception ex) {
					} finally {
						updateControls();
					}
				}
			}
		};
		final Runnable runFinal = null;
		SwingTask task = null;
		// The jump path runs through a SwingTask, with r2 250 milliseconds after r1; exceptions
		// from execute are ignored.
		if (isJump) {
			// dispatch the action
			task = SwingTask.create(1, // one repetition
							r1, 250, // delay in milliseconds
							r2,
							runFinal);
			try { task.execute(); } catch (Exception ex) { }
		} else {
			// Without a jump, r1 always runs on the event dispatch thread, either now or through
			// invokeLater, and r2 always runs in a new thread, so the network request stays off
			// the event dispatch thread. No task is returned.
			if (SwingUtilities.isEventDispatchThread()) {
				// run the first part now, then the second part in a new thread
				r1.run();
				new Thread(
						new Runnable() {
							public void run() {
								r2.run();
							}
						}).start();
			} else {
				// run both parts from the event dispatch thread
				SwingUtilities.invokeLater(
					new Runnable() {
						@Override
						public void run() {
							// first part
							r1.run();
							new Thread(
									new Runnable() {
										public void run() {
											r2.run();
										}
									}).start();
						}
					});
			}
		}
		return task;
	}
	/**
	 * Update the controls.
	 */
	protected void updateControls() {
		// Does nothing until a unit is bound.
		if (this.unit != null) {
			// refresh the states of the widgets
			boolean connectionSuccess = (
					this.socketStates[0] != null
					&& this.socketStates[1] != null
					&& this.socketStates[2] != null
					&& this.socketStates[3] != null
			);
			// The connection counts as good only when all four states are known. During the busy
			// look this shows the error text, which the caller's message then replaces.
			this.unit.setConnectionStatus(connectionSuccess);
			// update the status text
			if (!connectionSuccess) {
				final String text = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "MSG_SOCKETS_INVALID");
				this.unit.getStatusBar().showMessage(text,
						MessageType.ERROR);
			} else {
				final String text = BatteryManager.getLocalizedText(
						EnergenieSwitch.class, "MSG_OK");
				this.unit.getStatusBar().showMessage(text);
			}
			// Each socket is styled with the text of its row's name field as the tip name. Any
			// exception, for example panels that do not exist yet, is printed and the rest of the
			// update is skipped.
			try {
				// update socket 1
				this.updateButtonStyle(this.socketButtons[0],
						this.socketStates[0],
						this.socketRows[0].getTextFieldName().getText(),
						this.socketRows[0].getButtonPlug());
				// update socket 2
				this.updateButtonStyle(this.socketButtons[1],
						this.socketStates[1],
						this.socketRows[1].getTextFieldName().getText(),
						this.socketRows[1].getButtonPlug());
				// update socket 3
				this.updateButtonStyle(this.socketButtons[2],
						this.socketStates[2],
						this.socketRows[2].getTextFieldName().getText(),
						this.socketRows[2].getButtonPlug());
				// update socket 4
				this.updateButtonStyle(this.socketButtons[3],
						this.socketStates[3],
						this.socketRows[3].getTextFieldName().getText(),
						this.socketRows[3].getButtonPlug());
				// update ALL OFF button
				this.updateAllOffButton();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Parse the given response from the Energenie PM2 device.
	 * 
	 * @param response
	 *    the response to be parsed
	 * @return
	 *    Returns the properties.
	 */
	protected static Properties parseResponse(String response) {
		// Collects the page's script variables and socket headings into one Properties object.
		final Properties props = new Properties();
		// Matches "var", a space, a name of lowercase letters, "=" with optional spaces, and a
		// value up to the first semicolon. Example: "var sockstates = [1,0,0,1];" gives key
		// "sockstates" with value "[1,0,0,1]".
		final String re1 = "((var[ ])([a-z]+)([ ]?[=][ ]?)([^;]+)([;]))";
		final Vector<String> vr1 = TextUtil.findAll(response, re1, Pattern.DOTALL);
		for (String s : vr1) {
			// Anchoring the same pattern to the whole match lets replaceFirst pull out group 3 as
			// the key and group 5 as the value. A name that appears again overwrites the earlier
			// value.
			final String k = s.replaceFirst("^" + re1 + "$", "$3");
			final String v = s.replaceFirst("^" + re1 + "$", "$5");
			props.setProperty(k, v);
		}
		// fetch the socket names
		final String s2 = "((<td><h2 class=\"ener\">)([^<]+)(</h2></td>))";
		final Vector<String> vr2 = TextUtil.findAll(response, s2, Pattern.DOTALL);
		for (int i = 0; i < vr2.size(); ++i) {
			final String s = vr2.elementAt(i);
			final String value = s.replaceFirst("^" + s2 + "$", "$3");
			final String key = "name" + (i+1);
			props.setProperty(key, value.trim());
		}
		return props;
	}
	/**
	 * Throw the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets a caller write throw in front of the call; the
		// method never returns.
		throw (T) thrown;
	}
}
