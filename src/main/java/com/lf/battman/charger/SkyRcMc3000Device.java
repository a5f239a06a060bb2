/*
 * Drives a four-slot USB battery charger: it polls each slot once a second, shows the readings in
 * per-slot panels and buttons over a charger picture, and writes measurement records to the
 * database of the battery bound to each slot. attachDevice starts a poll thread that calls
 * readSlotData and then readSlotMtu, both built on sendCommand. It then hands each slot's parsed
 * SlotData and raw status packet to logSlot and updateSlot. Per-slot arrays indexed 0..3 are
 * shared by the poll thread, Swing handlers and config persistence: the bound record, series UUID,
 * mode, last log time and log count. The lazily built panels must exist before any slot is
 * updated, so logSlot builds them first.
 */
package com.lf.battman.charger;

import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.battery.SysUserDao;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.DeviceFeatures;
import com.lf.battman.device.SlotInfo;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.battman.device.UsbUtils;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.barcode.BarcodeTools;
import com.lf.battman.ui.settings.DeviceSettingsPanel;
import com.lf.battman.ui.settings.LoggingOptionsPanel;
import com.lf.battman.battery.ui.BatteryInfoPanel;
import com.lf.battman.battery.ui.ChargingOptionsPanel;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.event.RecordListener;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.image.ImagePanel;
import com.lf.commons.gui.model.Pair;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.user.Record;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbInterface;

import net.java.balloontip.BalloonTip;

public class SkyRcMc3000Device extends ChargerDriver implements DeviceFeatures, ActionListener, PropertyChangeListener {
	public static final String DEVICE_NAME = "SkyRC MC3000 (USB)";
	/**
	 * Slot ids as used in action commands and map keys; index i corresponds to slot id i+1.
	 */
	public static final String[] SLOT_IDS = new String[] {"1", "2", "3", "4"};
	
	public static final String[] MODE_NAMES = new String[] {"Charge", "Refresh", "Break_in", "Discharge", "Cycle", "Storage"};

	public static final String[] STATUS_NAMES = new String[] {"Standby", "Resting", "Finish", "Error"};

	public final static short STATE_IDLE = 0;

	public final static short STATE_ACTIVE = 1;

	public static final byte ENDPOINT_OUT_ADDRESS = 0x01;
	public static final byte ENDPOINT_IN_ADDRESS = (byte) 0x81;

	/**
	 * Delay between polls of all four slots, in milliseconds.
	 */
	public static final int POLL_PERIOD_MS = 1000;
	/**
	 * Every request is padded to this length and every response buffer has this length, so byte
	 * indices up to 63 in a response are always in range.
	 */
	public static final int PACKET_SIZE = 64;

	public final static byte[] REQUEST_DEVICE_SETTINGS = { (byte) 0x0F, (byte) 0x04, (byte) 0x5A, (byte) 0x00, (byte) 0x00,
			(byte) 0x5A, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT1_DATA = { (byte) 0x0F, (byte) 0x04, (byte) 0x5F, (byte) 0x00, (byte) 0x00,
			(byte) 0x5F, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT2_DATA = { (byte) 0x0F, (byte) 0x04, (byte) 0x5F, (byte) 0x00, (byte) 0x01,
			(byte) 0x60, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT3_DATA = { (byte) 0x0F, (byte) 0x04, (byte) 0x5F, (byte) 0x00, (byte) 0x02,
			(byte) 0x61, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT4_DATA = { (byte) 0x0F, (byte) 0x04, (byte) 0x5F, (byte) 0x00, (byte) 0x03,
			(byte) 0x62, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT1_MTU = { (byte) 0x0F, (byte) 0x04, (byte) 0x55, (byte) 0x00, (byte) 0x00,
			(byte) 0x55, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT2_MTU = { (byte) 0x0F, (byte) 0x04, (byte) 0x55, (byte) 0x00, (byte) 0x01,
			(byte) 0x56, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT3_MTU = { (byte) 0x0F, (byte) 0x04, (byte) 0x55, (byte) 0x00, (byte) 0x02,
			(byte) 0x57, (byte) 0xFF, (byte) 0xFF };

	public final static byte[] REQUEST_SLOT4_MTU = { (byte) 0x0F, (byte) 0x04, (byte) 0x55, (byte) 0x00, (byte) 0x03,
			(byte) 0x58, (byte) 0xFF, (byte) 0xFF };

	/**
	 * Background thread started by attachDevice; interrupting it ends polling.
	 */
	protected Thread pollThread = null;
	/**
	 * Raw status packet of each slot keyed by slot id "1".."4", filled by readSlotMtu and read by
	 * logSlot and restoreSavedSlots.
	 */
	protected final Map<String, byte[]> slotResponses = new HashMap<String, byte[]>();

	protected Component slotListPane = null;
	/**
	 * Logging state per slot: a value >= 0 means logging is active and counts records written; a
	 * negative value means stopped, holding minus the last count, or MIN_VALUE if nothing was
	 * written.
	 */
	protected int[] slotLogCounts = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
	/**
	 * Built by getStatusPanel; entries 1 and 3 use the alternate light style.
	 */
	protected BatteryInfoPanel[] slotPanels = null;
	/**
	 * Built by getControlPanel and positioned over the charger picture by layoutSlotButtons.
	 */
	protected SlotButton[] slotButtons = null;

	protected Component slotImagePanel = null;

	protected Component buttonPanel = null;

	protected DeviceSettingsPanel topBar = null;

	protected ChargingOptionsPanel optionsPanel = null;

	protected LoggingOptionsPanel loggingPanel = null;

	/**
	 * Battery record bound to each slot, or null; logging and readback need a bound record.
	 */
	protected DbRecord slotRecords[];
	
	/**
	 * Series id written with every measurement of a slot; it is created on first start of logging
	 * and kept until the battery is unbound, so restarting logging continues the same series.
	 */
	protected String slotUuids[] = new String[] {null, null, null, null};

	/**
	 * Mode name last decoded for each slot, or null when the slot is empty; saved by storeUnit for
	 * a later restore.
	 */
	protected String slotModes[] = new String[] {null, null, null, null};
	
	/**
	 * Time of the last written measurement per slot, used to honour the logging interval.
	 */
	protected Date slotLastLogTimes[] = new Date[] {null, null, null, null};

	/**
	 * Set when a poll fails and cleared after a successful one; disconnect uses it to report the
	 * connection state.
	 */
	protected boolean hasInvalidData = false;

	/**
	 * Slot bindings loaded by configureUnit and offered for restore once the device delivers data.
	 */
	protected SlotInfo[] savedSlotStatus = null;

	/**
	 * Cached by getSettings; isReady depends on it being filled.
	 */
	protected Properties deviceProperties = null;

	/**
	 * Parsed device settings; null until loadSettings succeeds, and slot reads are skipped while
	 * it is null.
	 */
	protected BatteryRecord settings = null;

	/**
	 * Parsed slot data from the last readSlotData; reset to all null on attach and detach.
	 */
	protected SlotData[] slotStates = new SlotData[] {null, null, null, null};

	/**
	 * The reconnect balloon currently shown, so disconnect creates at most one at a time.
	 */
	protected BalloonTip reconnectBalloon = null;

	@TranslationTexts(entries = {
			@TranslationEntry(key = "POSTFIX_RUN", text = "Run %count%/%total%"),
			@TranslationEntry(key = "LIVE_PARAM_UI_MODE", text = "UI Mode"),
			@TranslationEntry(key = "LIVE_PARAM_TEMP_UNIT", text = "Temp Unit"),
			@TranslationEntry(key = "LIVE_PARAM_BEEP_TONE", text = "Key Beep"),
			@TranslationEntry(key = "LIVE_PARAM_HIDE_NIZN", text = "Hide NiZn"),
			@TranslationEntry(key = "LIVE_PARAM_HIDE_ENELOOP", text = "Hide Eneloop"),
			@TranslationEntry(key = "LIVE_PARAM_HIDE_LIFE", text = "Hide LiFe"),
			@TranslationEntry(key = "LIVE_PARAM_HIDE_LIION435", text = "Hide LiIon435"),
			@TranslationEntry(key = "LIVE_PARAM_DISPLAY", text = "Display"),
			@TranslationEntry(key = "LIVE_PARAM_HARDWARE", text = "Hardware Version"),
			@TranslationEntry(key = "LIVE_PARAM_FIRMWARE", text = "Firmware Version"),
			@TranslationEntry(key = "LIVE_PARAM_TRUE", text = "Yes"),
			@TranslationEntry(key = "LIVE_PARAM_FALSE", text = "No"),
			@TranslationEntry(key = "LIVE_PARAM_ON", text = "On"),
			@TranslationEntry(key = "LIVE_PARAM_OFF", text = "Off"),
			@TranslationEntry(key = "LIVE_PARAM_AUTO", text = "Auto"),
			@TranslationEntry(key = "LIVE_PARAM_1MIN", text = "1 minute"),
			@TranslationEntry(key = "LIVE_PARAM_3MIN", text = "3 minutes"),
			@TranslationEntry(key = "LIVE_PARAM_5MIN", text = "5 minutes"),
			@TranslationEntry(key = "LIVE_PARAM_ALWAYS_ON", text = "Always on")})
	public SkyRcMc3000Device() {
		// Registers the device name and the charger picture that getControlPanel draws under the
		// slot buttons.
		super(DEVICE_NAME, SkyRcMc3000Device.class.getResource("/com/lf/battman/resource/SkyRC_MC3000_SVG1600.png"));
		slotRecords = new DbRecord[4];
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Interrupting the poll thread makes its sleep throw, which ends the loop.
		if (pollThread != null) {
			try {
				pollThread.interrupt();
			}
			catch (Exception e) {
			}
		}
		slotResponses.clear();
	}

	@Override
	public boolean matchesDevice(UsbDevice device) {
		if (device != null) {
			try {
				UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();
				List<UsbInterface> interfaces = UsbUtils.getInterfaces(device, null);
				List<UsbEndpoint> endpointsIn = UsbUtils.getEndpoints(device, null, ENDPOINT_IN_ADDRESS);
				List<UsbEndpoint> endpointsOut = UsbUtils.getEndpoints(device, null, ENDPOINT_OUT_ADDRESS);
				// A device matches only with these exact ids, a single interface and exactly one
				// endpoint at each fixed address; any exception while inspecting the device counts
				// as no match.
				boolean result = descriptor.idVendor() == 0x0 && descriptor.idProduct() == 0x1 && interfaces.size() == 1 &&
						endpointsIn.size() == 1 && endpointsOut.size() == 1;
				return result;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void update() {
		AppPreferences appPreferences = BatteryManager.getInstance().getOptions();
		// The balloons appear only when the options GUI flag and balloon display are enabled and
		// the slot panels already exist, because the last balloon points at a slot button or
		// panel.
		if (ConfigFlags.isEnabled("OptionsGUI", appPreferences.getConfig(), true) && appPreferences.isShowBalloons()
				&& slotPanels != null) {
			// Each balloon is shown from the close callback of the previous one, so the three
			// hints appear one after another rather than together.
			ImageUtil.showBalloon("BALLOON_MOVE_WINDOW", view.getTabbedPane(),
					BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MOVE_WINDOW"), 180, true, null, bt -> {
						ImageUtil.showBalloon("BALLOON_USE_COLLAPSIBLES", view.getFigurePanel(),
								BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_COLLAPSIBLES"), 180, true, null, bt2 -> {
									// Points at the first slot button when the charger picture is
									// visible, otherwise at the battery button of the first slot
									// panel.
									Component comp = slotButtons[0].isShowing() ? slotButtons[0] : slotPanels[0].getBatteryButton();
									ImageUtil.showBalloon("BALLOON_USE_CHARGER", comp,
											BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_CHARGER"), 180, true, null, null);
								});
					});
		}
	}

	@Override
	public Properties getSettings() {
		// The properties are built once and then reused; when no USB device is attached the cached
		// object stays empty, so isReady keeps returning false.
		if (deviceProperties != null) {
			return deviceProperties;
		}
		deviceProperties = new Properties();
		if (usbDevice != null) {
			UsbDeviceDescriptor descriptor = usbDevice.getUsbDeviceDescriptor();
			if (descriptor != null) {
				UsbDeviceRegistry.getInstance().fillProperties(deviceProperties, descriptor);
			}
		}
		return deviceProperties;
	}
	
	/**
	 * Builds the label-to-value map shown in the settings bar; with load true it first asks the
	 * device for fresh settings. Keys are localized labels, so the map order and keys follow the
	 * current language.
	 */
	private ValueMap buildLiveParameters(boolean load) {
		ValueMap result = new ValueMap();

		if (load) {
			loadSettings();
		}
		
		if (settings != null) {
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_UI_MODE"), settings.mode);
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_TEMP_UNIT"), settings.temperatureUnit);
			// A beep value of 0 is shown as the localized "Off", and any other value as its
			// number.
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_BEEP_TONE"), settings.beepTone == 0 ? BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_OFF") : String.valueOf(settings.beepTone));
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_NIZN"), BatteryManager.getLocalizedText(SkyRcMc3000Device.class, settings.hideNiZn ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_ENELOOP"), BatteryManager.getLocalizedText(SkyRcMc3000Device.class, settings.hideEneloop ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_LIFE"), BatteryManager.getLocalizedText(SkyRcMc3000Device.class, settings.hideLiFe ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_LIION435"), BatteryManager.getLocalizedText(SkyRcMc3000Device.class, settings.hideLiIon435 ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
			
			String mode = null;
			// Display modes 0 to 5 map to localized texts; any other value leaves the entry null.
			switch (settings.displayMode) {
			case 0:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_OFF");
				break;
			case 1:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_AUTO");
				break;
			case 2:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_1MIN");
				break;
			case 3:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_3MIN");
				break;
			case 4:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_5MIN");
				break;
			case 5:
				mode = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_ALWAYS_ON");
				break;
			}
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_DISPLAY"), mode);
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_FIRMWARE"), settings.firmwareVersion);
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HARDWARE"), settings.hardwareVersion);
		}
		else {
			// Without device settings every label still appears, with "n/a", so the bar always
			// shows the same rows.
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_UI_MODE"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_TEMP_UNIT"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_BEEP_TONE"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_NIZN"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_ENELOOP"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_LIFE"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HIDE_LIION435"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_DISPLAY"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_FIRMWARE"), "n/a");
			result.put(BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "LIVE_PARAM_HARDWARE"), "n/a");
		}
		return result;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String getIconKey() {
		return "CHARGER";
	}

	private boolean checkDevice(final UsbDevice device) {
		// Attaches through the superclass only, without starting polling, and prints the device
		// description on success.
		boolean result = super.attachDevice(device);
		if (device != null) {
			if (result) {
				System.out.println(UsbUtils.describeDevice(usbDevice));
			}
		}
		return result;
	}

	/**
	 * Synchronized with readSlotData and readSlotMtu on this instance, so a refresh from the
	 * settings bar never claims the interface while the poll thread is using it.
	 */
	private synchronized void loadSettings() {
		// Cleared first so that a failed request leaves settings null, which makes the following
		// slot reads return false and the poll mark the data as invalid.
		settings = null;
		if (usbDevice != null) {
			UsbInterface iface = (UsbInterface) UsbUtils.getInterfaces(usbDevice, null).stream().findFirst().orElse(null);
			if (iface != null) {
				try {
					iface.claim();
					
					byte[] response = sendCommand(iface, REQUEST_DEVICE_SETTINGS, "REQUEST_GET_DEVICE_SETTINGS");
					settings = new BatteryRecord(response);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						// The interface is released even after a failure so the next request can
						// claim it again.
						iface.release();
					}
					catch (Exception e1) {
					}
				}
			}
		}
	}

	/**
	 * Sends one request on the out endpoint and reads one packet from the in endpoint of the given
	 * interface, which the caller must have claimed. The request is zero-padded to PACKET_SIZE.
	 * The returned buffer always has PACKET_SIZE bytes whatever the number received. Any failure,
	 * including no data (status <= 0), is rethrown as a RuntimeException so callers abort their
	 * whole batch.
	 */
	public byte[] sendCommand(UsbInterface iface, byte[] request, String tag) {
		byte[] response = new byte[PACKET_SIZE];
		try {
			UsbEndpoint endpoint1 = (UsbEndpoint) UsbUtils.getInterfaceEndpoints(iface, ENDPOINT_OUT_ADDRESS).stream().findFirst().orElse(null);
			UsbEndpoint endpoint2 = (UsbEndpoint) UsbUtils.getInterfaceEndpoints(iface, ENDPOINT_IN_ADDRESS).stream().findFirst().orElse(null);
			byte[] command = UsbUtils.resizeBytes(request, PACKET_SIZE);
			{
				BatteryManager.log2(Level.FINE, tag + "=[" + ArrayUtils.toHexString(command, true, true) + "]");
				int status = UsbUtils.writeThenRead(command, endpoint1, response, endpoint2, 10);
				BatteryManager.log2(Level.FINE, "received=" + status);
				BatteryManager.log2(Level.FINE, "response=[" + ArrayUtils.toHexString(response, true, true) + "]");
				if (status <= 0) {
					throw new IllegalStateException(tag + ": no response");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return response;
	}

	/**
	 * Reads the data of all four slots in order, passing the firmware version so SlotData can
	 * parse it; requires loaded settings. If one request throws, the remaining slots are not read,
	 * entries already read keep their new values, and false is returned.
	 */
	private synchronized boolean readSlotData() {
		if (usbDevice != null && settings != null) {
			UsbInterface iface = (UsbInterface) UsbUtils.getInterfaces(usbDevice, null).stream().findFirst().orElse(null);
			if (iface != null) {
				try {
					iface.claim();
					int version = settings.getFirmwareRaw();
					
					slotStates[0] = new SlotData(sendCommand(iface, REQUEST_SLOT1_DATA, "REQUEST_GET_SLOT1_DATA"), version);
					slotStates[1] = new SlotData(sendCommand(iface, REQUEST_SLOT2_DATA, "REQUEST_GET_SLOT2_DATA"), version);
					slotStates[2] = new SlotData(sendCommand(iface, REQUEST_SLOT3_DATA, "REQUEST_GET_SLOT3_DATA"), version);
					slotStates[3] = new SlotData(sendCommand(iface, REQUEST_SLOT4_DATA, "REQUEST_GET_SLOT4_DATA"), version);
					
					return true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						iface.release();
					}
					catch (Exception e1) {
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads the status packets of all four slots into slotResponses under that map's lock. A
	 * failure part way returns false and leaves the map with a mix of new and older packets.
	 */
	private synchronized boolean readSlotMtu() {
		if (usbDevice != null && settings != null) {
			UsbInterface iface = (UsbInterface) UsbUtils.getInterfaces(usbDevice, null).stream().findFirst().orElse(null);
			if (iface != null) {
				try {
					iface.claim();
					settings.getFirmwareRaw();
					
					synchronized (slotResponses) {
						slotResponses.put("1", sendCommand(iface, REQUEST_SLOT1_MTU, "REQUEST_GET_SLOT1_MTU"));
						slotResponses.put("2", sendCommand(iface, REQUEST_SLOT2_MTU, "REQUEST_GET_SLOT2_MTU"));
						slotResponses.put("3", sendCommand(iface, REQUEST_SLOT3_MTU, "REQUEST_GET_SLOT3_MTU"));
						slotResponses.put("4", sendCommand(iface, REQUEST_SLOT4_MTU, "REQUEST_GET_SLOT4_MTU"));
					}
					return true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						iface.release();
					}
					catch (Exception e1) {
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean attachDevice(final UsbDevice device) {
		// Detaching interrupts the poll thread before the state is reset below.
		if (device == null) {
			if (pollThread != null) {
				try {
					pollThread.interrupt();
				}
				catch (Exception e) {
				}
			}
		}
		boolean result;
		if (device != null) {
			// A fresh attach clears the readings of any earlier device so slots show empty until
			// the first poll completes.
			result = super.attachDevice(device);
			if (result) {
				// run data thread
				slotResponses.clear();
				slotStates = new SlotData[] {null, null, null, null};
				
				loadSettings();
				ValueMap liveParams = buildLiveParameters(false);
				// getConfigPanel creates topBar, so it must run before the live parameters are
				// shown.
				getConfigPanel(); topBar.populateProperties(liveParams);
				
				pollThread = new Thread(() -> {
					try {
						int logCount = 0;
						for (;;) {
							boolean success;
							try {
								success = false;
								// The && means status packets are only read after slot data
								// succeeded; either failure marks the whole poll as failed.
								if (readSlotData() && readSlotMtu()) {
									success = true;
								}

								if (success) {
									Date now = new Date();
									// All four slots share one timestamp so their records of one
									// poll line up in time.
									logSlot(1, now);
									logSlot(2, now);
									logSlot(3, now);
									logSlot(4, now);
									// Try restoring saved slots
									restoreSavedSlots();
									hasInvalidData = false;
								}
								else {
									hasInvalidData = true;
									// Warns on the first eleven failures (counts 0 to 10) and then
									// stays silent, so an unplugged device does not flood the log.
									if (logCount++ <= 10) {
										BatteryManager.log2(Level.WARNING, "USB device " + device + " unplugged?");
									}
								}
								Thread.sleep(POLL_PERIOD_MS);
							}
							catch (Throwable e) {
								// Any throwable, including the interrupt from sleep, leaves the
								// endless loop and reaches the outer handler that marks the view
								// disconnected.
								throw e;
							}
						}
					}
					catch (Throwable e) {
						e.printStackTrace();
						BatteryManager.log2(Level.INFO, "Reading from USB device " + device + " interrupted");
						if (view != null) {
							view.setConnectionState(false);
						}
					}
				}, "[battman] " + getClass().getSimpleName());
				pollThread.setPriority(Thread.NORM_PRIORITY);
				pollThread.start();
			}
		}
		else {
			slotResponses.clear();
			slotStates = new SlotData[] {null, null, null, null};
			// The detach is still passed to the superclass, and invalid data is flagged so
			// disconnect reports a broken connection.
			result = super.attachDevice(device);
			hasInvalidData = true;
		}
		return result;
	}

	/**
	 * Ensures both panels exist, then updates one slot (1-based) from the latest poll; if either
	 * the slot data or its status packet is missing, the panel gets -1 and null values and is
	 * shown as empty.
	 */
	protected void logSlot(final int slot, final Date timestamp) {
		getStatusPanel();
		getControlPanel();
		
		SlotData slotData = slotStates[slot - 1];
		byte[] slotMtu = slotResponses.get(String.valueOf(slot));
		
		if (slotData != null && slotMtu != null) {
			updateSlot(slotPanels[slot - 1], slotButtons[slot - 1], settings, slotData, slotMtu, String.valueOf(slot), timestamp);
		}
		else {
			slotPanels[slot - 1].update(-1, -1, -1, null, null, null, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, null, -1.0, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);
		}
	}

	/**
	 * Decodes one slot's status packet into readings, writes measurement records when logging is
	 * due, refreshes the panel and handles battery insertion or removal. slotId is the 1-based
	 * slot number, and any exception is printed and leaves the slot's state as far as it got.
	 */
	protected void updateSlot(BatteryInfoPanel panel, SlotButton button, BatteryRecord settings, SlotData slotData, byte[] slotMtu,
			String slotId, Date timestamp) {
		if (slotData == null) {
			return;
		}
		BatteryManager bm = BatteryManager.getInstance();
		// Panels at positions 2 and 4 use the light style, matching how getStatusPanel created
		// them.
		boolean lightMode = (ArrayUtils.indexOf(panel, slotPanels) + 1) % 2 == 0;
		int slot = Integer.parseInt(slotId) - 1;
		try {
			// elapsed time in seconds, big endian
			int time = (slotMtu[6] & 0xFF) * 256 + (slotMtu[7] & 0xFF);
			// Worked example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
			int timeH = time / 60 / 60;
			int timeM = time / 60 % 60;
			int timeS = time % 60;

			String model = null;
			// Battery type codes 0 to 7 map to a chemistry name; other codes leave model null, and
			// then no mode or phases are decoded.
			int m = (slotData.batteryType & 0xFF);
			if (m == 0)
				model = "LiIon";
			if (m == 1)
				model = "LiFePO4";
			if (m == 2)
				model = "LiHV";
			if (m == 3)
				model = "NiMH";
			if (m == 4)
				model = "NiCd";
			if (m == 5)
				model = "NiZn";
			if (m == 6)
				model = "Eneloop";
			if (m == 7)
				model = "RAM";

			String mode = null;
			String[] phases = null;
			String status = null;
			String cycleString = null;
			int numLoops = 1;
			// The same mode code means different programs for each chemistry group; for example
			// code 2 is Storage for lithium types, Break_in for nickel types and Discharge for
			// NiZn and RAM.
			m = (slotData.mode & 0xFF);
			if ("LiIon".equals(model) || "LiFePO4".equals(model) || "LiHV".equals(model)) {
				if (m == 0) {
					mode = "Charge";
					phases = new String[] {"C"};
				}
				if (m == 1) {
					mode = "Refresh";
					phases = new String[] {"C", "D", "C"};
				}
				if (m == 2) {
					mode = "Storage";
					// Byte 3 of the status packet selects whether a storage run shows a charge or
					// a discharge phase.
					if ((slotMtu[3] & 0xFF) == 1 || (slotMtu[3] & 0xFF) == 2) {
						phases = new String[] {"C"};
					}
					else {
						phases = new String[] {"D"};
					}
				}
				if (m == 3) {
					mode = "Discharge";
					phases = new String[] {"D"};
				}
				if (m == 4) {
					mode = "Cycle";
					phases = new String[] {"C", "D", "C"};
					numLoops = 99;
				}
			}
			else if ("NiMH".equals(model) || "NiCd".equals(model) || "Eneloop".equals(model)) {
				if (m == 0) {
					mode = "Charge";
					phases = new String[] {"C"};
				}
				if (m == 1) {
					mode = "Refresh";
					phases = new String[] {"C", "D", "C"};
				}
				if (m == 2) {
					mode = "Break_in";
					// Byte 3 again picks the phase order of the break-in program, which always
					// runs 5 loops.
					if ((slotMtu[3] & 0xFF) == 2 || (slotMtu[3] & 0xFF) == 3) {
						phases = new String[] {"D", "C", "D"};
					}
					else {
						phases = new String[] {"C", "D", "C"};
					}
					numLoops = 5;
				}
				if (m == 3) {
					mode = "Discharge";
					phases = new String[] {"D"};
				}
				if (m == 4) {
					mode = "Cycle";
					phases = new String[] {"C", "D", "C"};
					numLoops = 99;
				}
			}
			else if ("NiZn".equals(model) || "RAM".equals(model)) {
				if (m == 0) {
					mode = "Charge";
					phases = new String[] {"C"};
				}
				if (m == 1) {
					mode = "Refresh";
					phases = new String[] {"C", "D", "C"};
				}
				if (m == 2) {
					mode = "Discharge";
					phases = new String[] {"D"};
				}
				if (m == 3) {
					mode = "Cycle";
					phases = new String[] {"C", "D", "C"};
					numLoops = 99;
				}
			}
			slotModes[slot] = mode;
			
			int cycle = -1;
			// A run counter is shown only for multi-loop programs, e.g. cycle count 3 with 99
			// loops gives the "Run 3/99" postfix.
			if (numLoops > 1) {
				int run = slotData.cycleCount & 0xFF;
				cycleString = BatteryManager.getLocalizedText(SkyRcMc3000Device.class, "POSTFIX_RUN", new String[]
						{"(%count%)", "(%total%)"}, new String[] {String.valueOf(run), String.valueOf(numLoops)});
			}
			
			int x = slotMtu[3] & 0xFF;
			m = (slotMtu[5] & 0xFF);
			// Status codes 1 and 2 and values 5 to 127 leave status null; 128 and above all count
			// as Error.
			if (m == 0)
				status = "Standby";
			if (m == 3)
				status = "Resting";
			if (m == 4)
				status = "Finish";
			if (m >= 128)
				status = "Error";

			// Discharging requires status code 2 with byte 3 in 1 to 4; everything else, including
			// standby, counts as charging, so bytes 12-13 then go to the charging capacity.
			boolean isDischarging = m == 2 && (x == 1 || x == 2 || x == 3 || x == 4);
			boolean isCharging = !isDischarging;
			
			// Big-endian millivolts, e.g. bytes 0x10 0x68 give 4200, shown as 4.2 V; current,
			// capacity and resistance below are kept unscaled in mA, mAh and milliohms.
			double voltage = ((slotMtu[8] & 0xFF) * 256 + (slotMtu[9] & 0xFF)) / 1000.0;
			double current = (slotMtu[10] & 0xFF) * 256 + (slotMtu[11] & 0xFF);
			double chraging_capacity = -1.0;
			double discharging_capacity = -1.0;
			if (isCharging) {
				chraging_capacity = (slotMtu[12] & 0xFF) * 256 + (slotMtu[13] & 0xFF);
			}
			else if (isDischarging) {
				discharging_capacity = (slotMtu[12] & 0xFF) * 256 + (slotMtu[13] & 0xFF);
			}
			double power = -1.0;
			double energy = -1.0;
			
			// Power and energy are decoded only above firmware 105; otherwise they stay -1 and
			// their records are skipped below.
			if (slotData.version > 105) {
				power = ((slotMtu[22] & 0xFF) * 256 + (slotMtu[23] & 0xFF)) / 1000.0;
				energy = ((slotMtu[20] & 0xFF) * 256 + (slotMtu[21] & 0xFF)) / 1000.0;
			}
			// Tenths of a degree, e.g. 253 gives 25.3, in the unit reported by the device
			// settings.
			double temperature = ((slotMtu[14] & 0xFF) * 256 + (slotMtu[15] & 0xFF)) / 10.0;
			String temperatureUnit = settings != null ? settings.temperatureUnit : "";
			double internalResistance = (slotMtu[16] & 0xFF) * 256 + (slotMtu[17] & 0xFF);

			// An idle slot counts as empty, which clears its saved mode so storeUnit does not
			// record a program for it.
			boolean isEmpty = !slotData.isBusy();
			
			if (isEmpty) {
				slotModes[slot] = null;
			}

			boolean readOnly = false;
			// The slot's panel is read-only when the bound record's database reports the USER_RO
			// role for the current user.
			if (slotRecords[slot] != null) {
				DatabaseRef dbRef = slotRecords[slot].getDatabaseRef();
				if (dbRef != null) {
					readOnly = "USER_RO".equals(((DatabaseManager) dbRef.getManager()).getUserRole(dbRef));
				}
			}
			
			int batteryId = -1;
			// Logging branch; slotLogCounts >= 0 implies a bound record, which the lookups below
			// rely on.
			if (slotLogCounts[slot] >= 0) {
				// slot is active
				String txtSlotId = slotId;
				if (slotId.equals("9"))
					txtSlotId = "A";
				if (slotId.equals("10"))
					txtSlotId = "B";

				DatabaseRef dbRef = slotRecords[slot].getDatabaseRef();
				DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
				DbRecord dbRecord = SysUserDao.loadUserByLogin(dbRef, dbManager.getUserName(dbRef));
				if (dbRecord != null) {
					batteryId = dbRecord.getInt("USID", -1);
				}
				String myUser = dbManager.getUserName(dbRef);
				String txtSerNum = slotUuids[slot];
				int txtIdNum = slotRecords[slot].getInt("MYID");
				String txtRuntime = BatteryInfoPanel.twoDigits.format(timeH) + ":" + BatteryInfoPanel.twoDigits.format(timeM) +
						":" + BatteryInfoPanel.twoDigits.format(timeS);

				boolean logButtonOpts = loggingPanel.getStopLogCheckBox().isSelected();
				// When the stop-on-finish option is set, a finished or failed slot writes one last
				// set of records at once and then stops logging.
				boolean stopLogging = status != null && (status.equals("Finish") || status.equals("Error")) && logButtonOpts;
				
				int otherSlotId = -1;
				String userKey = dbManager.getName(dbRef);
				// The other-slot id is filled only when the database device's name equals the name
				// of this record's database.
				if (databaseDevice != null && databaseDevice.getDatabase().getName(databaseDevice).equals(userKey)) {
					otherSlotId = databaseId;
				}
				
				int rate = 1;
				try {
					// Interval in seconds from the combo box; a non-numeric choice keeps 1 second.
					rate = Integer.parseInt((String) loggingPanel.getIntervalComboBox().getSelectedItem());
				}
				catch (Exception e) {
				}
				
				Long scheduledTime = null;
				if (slotLastLogTimes[slot] != null) {
					scheduledTime = slotLastLogTimes[slot].getTime() + rate * 1000L;
				}
				// Writes when there is no previous log, when the interval has passed or when
				// logging must stop; e.g. last log at 1,000,000 ms and rate 60 give a scheduled
				// time of 1,060,000 ms, so a poll at 1,030,000 ms is skipped.
				if (!(slotLastLogTimes[slot] != null && timestamp.getTime() < scheduledTime) || stopLogging) {
					slotLastLogTimes[slot] = timestamp;
					// Kept to report how many records this poll added.
					int prev = slotLogCounts[slot];
					String state = "I"; // idle
					if (isCharging) {
						state = "C"; // charging
					}
					if (isDischarging) {
						state = "D"; // discharging
					}

					if (loggingPanel.getRawDataCheckBox().isSelected()) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxRawDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								slotMtu, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					
					// Each reading with a value other than the -1 sentinel becomes its own record
					// and raises the slot's count by one.
					if (voltage != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"VOLTAGE", voltage, "V", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (current != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"CURRENT", current, "mA", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (chraging_capacity != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"CCAP", chraging_capacity, "mAh", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (discharging_capacity != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"DCAP", discharging_capacity, "mAh", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (power != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"POWER", power, "W", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (energy != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"ENERGY", energy, "Wh", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (temperature != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"TEMP", temperature, temperatureUnit, mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					if (internalResistance != -1.0) {
						dbManager.addRecord(dbRef, MxDataQueries.createMxDataRecord(dbRef, txtSerNum, txtIdNum, otherSlotId, DEVICE_NAME, txtSlotId,
								"IR", internalResistance, "m\u2126", mode, state, status, txtRuntime, null, 'A', timestamp, myUser));
						slotLogCounts[slot]++;
					}
					
					if (view != null) {
						// The message shows this poll's record count and the total over all slots
						// that are logging.
						String message = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED",
								new String[] {"(%count%)", "(%total%)"},
								new String[] {String.valueOf(slotLogCounts[slot] - prev), String.valueOf(getTotalLogged())});
						view.getStatusBar().showMessage(message, MessageType.INFO, 5000);
					}
				}
				else {
					if (view != null) {
						// Skipped polls only update the countdown to the next scheduled write.
						notifySchedule(timestamp, rate);
					}
				}
				
				if (status != null && (status.equals("Finish") || status.equals("Error")) && logButtonOpts) {
					stopLogging(slotId);
				}
			}

			// Both flags are read before update so the transition from empty to occupied, or back,
			// can be detected afterwards.
			boolean wasEmpty = panel.isInactive();
			boolean isCustom = panel.hasBattery();
			
			panel.update(timeH, timeM, timeS, model, mode, status, voltage, current, chraging_capacity, discharging_capacity, power, energy, temperature,
					temperatureUnit, internalResistance, isEmpty, slotLogCounts[slot], isCharging, isDischarging, batteryId, readOnly,
					phases, cycle, cycleString);
			// A battery was taken out: the binding and series id are dropped and the button shows
			// its slot number again.
			if (!wasEmpty && isEmpty) {
				// battery removed
				panel.reset();
				slotRecords[slot] = null;
				slotUuids[slot] = null;
				button.setIcon(null);
				button.setText(slotId);
				
				panel.setStatusColor("NOOP", lightMode);
			}
			else if (wasEmpty && !isEmpty) {
				// battery inserted
				DbRecord selectedBattery = bm.getRecognizedBattery();
				boolean copyFromParent = optionsPanel != null && optionsPanel.getClipboardCheckBox().isSelected();
				
				DatabaseRef lockedRef = view.getDatabase();
				DatabaseRef dbRef = selectedBattery != null ? selectedBattery.getDatabaseRef() : null;
				
				// A generic battery icon is shown when there is no recognized battery, copying is
				// off, or the view is locked to a different database than the recognized
				// battery's.
				if (selectedBattery == null || !copyFromParent || (lockedRef != null && lockedRef != dbRef)) {
					Runnable loadFromDevice = () -> {
						try {
							// Waits in a separate thread until the charger picture is on screen,
							// because the button size used for scaling is only valid then; the
							// icon itself is set on the Swing thread.
							while (!slotImagePanel.isShowing()) {
								Thread.sleep(50);
							}
						}
						catch (Exception e2) {
						}

						SwingUtilities.invokeLater(() -> {
							Dimension d = slotButtons[slot].getSize();
							Image img = BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon).getImage();
							img = ImageUtil.scaleImage(img, slotListPane, d.width - 5, d.height - 5);
							button.setIcon(isEmpty ? null : new ImageIcon(img));
							button.setText(isEmpty ? slotId : null);
							button.setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", new String[] {"(%slot%)"}, new String[] {slotId}));
						});
					};
					Thread thread = new Thread(loadFromDevice);
					thread.start();
					
					panel.setStatusColor("CHARGING_UNKNOWN", lightMode);
				}
				else {
					// bind the currently selected battery
					bindSlot(slotId, selectedBattery);
					slotPanels[slot].setBattery(selectedBattery);
					if (optionsPanel != null && optionsPanel.getResetCheckBox().isSelected()) {
						if (bm.getRecognizedBatteryName().equals("BARCODE_SCANNER")) {
							BarcodeTools.startScan(selectedBattery);
						}
					}
					panel.setStatusColor("CHARGING", lightMode);
				}
			}
			else if ("Finish".equals(status)) {
				// A finished slot shows plain success when a battery is bound and the unknown
				// variant otherwise.
				panel.setStatusColor(isCustom ? "SUCCESS" : "SUCCESS_UNKNOWN", lightMode);
			}
			else if ("Error".equals(status)) {
				panel.setStatusColor("ERROR", lightMode);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a countdown to the next scheduled write in the status bar unless a logging message is
	 * still displayed. The next slot is the logging slot with the earliest due time; on a tie the
	 * higher slot wins, because the equality check after Math.min also matches equal times.
	 * Seconds can be negative when a write is overdue. Nothing is shown when no logging slot has
	 * logged yet.
	 */
	private void notifySchedule(Date timestamp, int rate) {
		if (view == null) {
			return;
		}
		String prevMessage = view.getStatusBar().getText();
		if (prevMessage != null) {
			String logMessageRegex = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED_REGEX");
			if (StringMatcher.matches(prevMessage, logMessageRegex)) {
				// don't overwrite logging progress
				return;
			}
		}

		String nextSlot = null;
		long nextTimestamp = Long.MAX_VALUE;
		for (int i = 0; i < slotLastLogTimes.length; i++) {
			Date lastLog = slotLastLogTimes[i];
			if (lastLog != null) {
				long ts = lastLog.getTime() + rate * 1000L;
				if (slotLogCounts[i] >= 0) {
					nextTimestamp = Math.min(nextTimestamp, ts);
					if (nextTimestamp == ts) {
						nextSlot = SLOT_IDS[i];
					}
				}
			}
		}
		
		long seconds = (nextTimestamp - timestamp.getTime()) / 1000;
		if (nextTimestamp != Long.MAX_VALUE) {
			String message = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_SCHEDULED", new String[] {"(%seconds%)", "(%slot%)"},
					new String[] {String.valueOf(seconds), nextSlot});
			view.getStatusBar().setText(message);
		}
	}

	@Override
	public Component getConfigPanel() {
		// Built once; the refresh button's clicks arrive in actionPerformed.
		if (buttonPanel == null) {
			JPanel optionsPanel = new JPanel();

			optionsPanel.setLayout(new BorderLayout(0, 2));

			topBar = new DeviceSettingsPanel();
			topBar.getRefreshButton().addActionListener(this);
			optionsPanel.add(topBar, BorderLayout.NORTH);
			
			this.optionsPanel = new ChargingOptionsPanel();
			optionsPanel.add(this.optionsPanel, BorderLayout.CENTER);
			
			loggingPanel = new LoggingOptionsPanel();
			// Interval choices are in seconds, with 60 preselected.
			String[] vals = new String[] { "1", "2", "10", "30", "60", "300", "600", "900" };
			loggingPanel.setIntervals(vals, "60");
			optionsPanel.add(loggingPanel, BorderLayout.SOUTH);
			
			this.buttonPanel = optionsPanel;
		}
		return this.buttonPanel;
	}

	@Override
	public synchronized Component getControlPanel() {
		// Built once with a null layout, so the slot buttons keep the absolute bounds that
		// layoutSlotButtons sets.
		if (slotImagePanel == null) {
			ImagePanel panel = new ImagePanel();
			panel.setDoubleBuffered(true);
			
			panel.setLayout(null);
			
			ImageIcon icon = (ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString());
			Image image = icon.getImage();
			panel.setImage(image);
			panel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));

			// Creates the slot panels first, since they are built alongside the buttons.
			getStatusPanel();
			slotButtons = new SlotButton[4];
			
			final Font bigFont = new Font("Tahoma", Font.BOLD, 36);
			slotButtons[0] = RS232Charger.createSlotButton("1", "1", this, bigFont);
			panel.add(slotButtons[0]);
			
			slotButtons[1] = RS232Charger.createSlotButton("2", "2", this, bigFont);
			panel.add(slotButtons[1]);
			
			slotButtons[2] = RS232Charger.createSlotButton("3", "3", this, bigFont);
			panel.add(slotButtons[2]);
			
			slotButtons[3] = RS232Charger.createSlotButton("4", "4", this, bigFont);
			panel.add(slotButtons[3]);
			
			slotImagePanel = panel;
			// Registers a component listener with this device so the slot buttons can be
			// repositioned when the panel changes.
			slotImagePanel.addComponentListener(new SlotViewListener(this));
		}
		return slotImagePanel;
	}

	/**
	 * Places the slot buttons over the slots of the charger image.
	 */
	protected void layoutSlotButtons() {
		if (slotImagePanel != null) {
			try {
				ImagePanel panel = (ImagePanel) slotImagePanel;
				Dimension size = panel.getImageSize();
				Insets insets = panel.getInsets();

				// offsets within base image
				final double OFF_X = 0.0, OFF_Y = 0.0;
				// base image size
				final double IMG_W = 1600.0, IMG_H = 1600.0;
				// slot button positions and sizes within the base image
				final double BUTTON_A_Y = 589, BUTTON_X1 = 398, BUTTON_X2 = 600, BUTTON_X3 = 816, BUTTON_X4 = 1029,
						BUTTON_Y1 = 356, BUTTON_D1_W = 191, BUTTON_D2_W = 201;

				// Every coordinate is scaled from the 1600x1600 base image to the drawn image
				// size; e.g. at 800 pixels wide, slot 1 starts at 398*800/1600 = 199 and is (int)
				// 95.5 = 95 pixels wide.
				double buttonWidth = (BUTTON_D1_W * size.getWidth() / IMG_W);
				double buttonHeight = (BUTTON_A_Y * size.getHeight() / IMG_H);

				double buttonX = OFF_X + (BUTTON_X1 * size.getWidth() / IMG_W);
				double buttonY = OFF_Y + (BUTTON_Y1 * size.getHeight() / IMG_H);

				slotButtons[0].setBounds((int) buttonX + insets.left, (int) buttonY + insets.top, (int) buttonWidth,
						(int) buttonHeight);

				// Slots 2 to 4 share the wider button width and the same top and height.
				buttonWidth = (BUTTON_D2_W * size.getWidth() / IMG_W);
				buttonX = OFF_X + (BUTTON_X2 * size.getWidth() / IMG_W);
				slotButtons[1].setBounds((int) buttonX + insets.left, (int) buttonY + insets.top, (int) buttonWidth,
						(int) buttonHeight);

				buttonX = OFF_X + (BUTTON_X3 * size.getWidth() / IMG_W);
				slotButtons[2].setBounds((int) buttonX + insets.left, (int) buttonY + insets.top, (int) buttonWidth,
						(int) buttonHeight);

				buttonX = OFF_X + (BUTTON_X4 * size.getWidth() / IMG_W);
				slotButtons[3].setBounds((int) buttonX + insets.left, (int) buttonY + insets.top, (int) buttonWidth,
						(int) buttonHeight);
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public synchronized Component getStatusPanel() {
		// Built once; the four slot panels stack in rows of a scroll pane that only scrolls
		// vertically, and the true flag on slots 2 and 4 selects the light style used elsewhere by
		// parity.
		if (slotListPane == null) {
			JPanel panelV1 = new JPanel();
			double[][] sizes = new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED,
					TableLayout.PREFERRED, TableLayout.PREFERRED } };

			panelV1.setLayout(new TableLayout(sizes));
			((TableLayout) panelV1.getLayout()).setHGap(0);
			((TableLayout) panelV1.getLayout()).setVGap(2);

			slotPanels = new BatteryInfoPanel[4];
			slotPanels[0] = BatteryInfoPanel.create("1", "1", this, this, false);
			slotPanels[1] = BatteryInfoPanel.create("2", "2", this, this, true);
			slotPanels[2] = BatteryInfoPanel.create("3", "3", this, this, false);
			slotPanels[3] = BatteryInfoPanel.create("4", "4", this, this, true);

			panelV1.add(slotPanels[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panelV1.add(slotPanels[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panelV1.add(slotPanels[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panelV1.add(slotPanels[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			JScrollPane jsp = new JScrollPane(panelV1);
			jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			slotListPane = jsp;
		}
		return slotListPane;
	}

	@Override
	public boolean isReady() {
		// Ready only after getSettings filled properties from an attached device's descriptor.
		return deviceProperties != null && !deviceProperties.isEmpty();
	}

	@Override
	public void disconnect() {
		if (view != null) {
			// The connection indicator reflects the last poll: on failure an error is shown
			// together with a reconnect link.
			view.setConnectionState(!hasInvalidData);
			if (hasInvalidData) {
				String message = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_INVALID_DATA");
				view.getStatusBar().showStatus(message, MessageType.ERROR);
				// offer a reconnect link
				if (reconnectBalloon == null) {
					LinkButton linkButton = LinkButton.create(BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_RECONNECT"));
					linkButton.addActionListener(this);
					reconnectBalloon = ImageUtil.showBalloon("BALLOON_RECONNECT", view.getConnectionLabel(),
							BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_RECONNECT"), 3600, false, bt -> {
								return !hasInvalidData;
							}, bt -> {
								reconnectBalloon = null;
							}, linkButton);
				}
			}
			else if (!supportsReadback()) {
				String message = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_OK");
				view.getStatusBar().setText(message);
			}
		}
	}

	@Override
	public int[] getFeatureCodes() {
		// Collects the distinct non-negative MYID values of the bound records in slot order; e.g.
		// slots bound to ids 7, 7 and 3 give {7, 3}.
		int[] result = new int[0];
		for (DbRecord batteryRecord : slotRecords) {
			if (batteryRecord != null) {
				int batteryId = batteryRecord.getIntOrDefault("MYID", -1);
				if (batteryId >= 0 && !ArrayUtils.contains(batteryId, result))
					result = (int[]) ArrayUtils.append(result, Integer.valueOf(batteryId));
			}
		}
		return result;
	}

	@Override
	public boolean supportsReadback() {
		// True while at least one slot is logging, since only active slots hold counts >= 0.
		for (int i : slotLogCounts) {
			if (i >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called after every successful poll; offers to rebind batteries saved in the previous
	 * session. Entries count only with a battery id and a series id, and the offer needs all four
	 * status packets, the view's database and no currently bound battery.
	 */
	private void restoreSavedSlots() {
		try {
			if (savedSlotStatus != null && slotResponses.size() == SLOT_IDS.length && view != null &&
					view.getDatabase() != null) {
				List<SlotInfo> relevant =
						Arrays.stream(savedSlotStatus).filter(info -> info != null && info.myId != null && info.mxSeries != null).collect(Collectors.toList());
				if (!relevant.isEmpty()) {
					SlotInfo[] slotStatus = BatteryRestoreDialogs.buildSlotStatuses(slotModes, slotRecords, slotUuids);
					if (slotStatus.length == SLOT_IDS.length && savedSlotStatus.length == slotStatus.length) {
						List<SlotInfo> actual =
								Arrays.stream(slotStatus).filter(info -> info != null && info.myId != null).collect(Collectors.toList());
						if (actual.isEmpty()) {
							boolean match = true;
							// Every slot's current program must equal the saved one; the first
							// mismatch cancels the offer.
							for (int i = 0; i < slotStatus.length; i++) {
								SlotInfo actualInfo = slotStatus[i];
								SlotInfo savedInfo = savedSlotStatus[i];

								match = ArrayUtils.isEqual(actualInfo.program, savedInfo.program);
								if (!match) {
									// incompatible settings
									break;
								}
							}
							if (match) {
								boolean result = BatteryRestoreDialogs.showRestoreDialog(savedSlotStatus);
								if (result) {
									relevant.forEach(info -> {
										BatteryInfoPanel slotPanel = findSlotPanel(String.valueOf(info.slot));
										if (slotPanel != null) {
											DbRecord dbRecord = BatteryRestoreDialogs.loadBatteryById(info.myId.intValue(), view.getDatabase());
											if (dbRecord != null) {
												// The saved series id is set before binding so
												// logging continues the earlier series.
												slotUuids[info.slot - 1] = info.mxSeries;
												bindSlot(String.valueOf(info.slot), dbRecord);
												slotPanel.setBattery(dbRecord);
											}
										}
									});
								}
							}
							// Cleared once the check has run with no slot bound, so the dialog
							// appears at most once; while slots are bound the saved state stays
							// for later polls.
							savedSlotStatus = null;
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums the counts of slots that are logging; stopped slots, stored as negative values, are
	 * left out.
	 */
	public int getTotalLogged() {
		int total = 0;
		for (int i : slotLogCounts) {
			if (i >= 0) {
				total += i;
			}
		}
		return total;
	}

	/**
	 * Binds a record to a slot (1-based id) after refreshing it from its database, or unbinds with
	 * null. A record photo, scaled to the button size minus 5 pixels, replaces the slot number
	 * with a tooltip of name and database user. Without a usable photo the generic battery icon is
	 * used unless the panel is inactive. An inactive panel shows the slot number and the unknown
	 * status colour.
	 */
	public void bindSlot(String slotId, DbRecord slotRecord) {
		int slot = Integer.parseInt(slotId) - 1;
		
		if (slotRecord != null) {
			DatabaseRef dbRef = slotRecord.getDatabaseRef();
			dbRef.getDatabase().refresh(dbRef);
		}
		
		slotRecords[slot] = slotRecord;
		BatteryInfoPanel panel = slotPanels[slot];
		boolean lightMode = (ArrayUtils.indexOf(panel, slotPanels) + 1) % 2 == 0;
		if (slotRecord != null) {
			try {
				byte[] imageData = (byte[]) slotRecord.getValue("MYPHOTO", byte[].class);
				if (imageData != null && imageData.length >= 1) {
					ImageIcon icon = ImageUtil.createIcon(imageData);
					if (icon != null && icon.getIconWidth() != -1 && icon.getIconHeight() != -1) {
						Dimension d = slotButtons[slot].getSize();
						Image img = icon.getImage();
						img = ImageUtil.scaleImage(img, slotListPane, d.width - 5, d.height - 5);
						slotButtons[slot].setIcon(new ImageIcon(img));
						slotButtons[slot].setText(null);
						DatabaseRef dbRef = slotRecord.getDatabaseRef();
						String dbUser = dbRef.getDatabase().getUserName(dbRef);
						String batteryName = (String) slotRecord.getValue("MYNAME", String.class);
						slotButtons[slot].setToolTipText(batteryName + " [" + dbUser + "]");

						panel.setStatusColor("CHARGING", lightMode);
						return;
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		boolean unknown = slotPanels[slot].isInactive();
		
		String txtSlotId = slotId;
		if (slotId.equals("9"))
			txtSlotId = "A";
		if (slotId.equals("10"))
			txtSlotId = "B";

		Dimension d = slotButtons[slot].getSize();
		Image img = BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon).getImage();
		img = ImageUtil.scaleImage(img, slotListPane, d.width - 5, d.height - 5);
		slotButtons[slot].setIcon(unknown ? null : new ImageIcon(img));
		slotButtons[slot].setText(unknown ? txtSlotId : null);
		slotButtons[slot].setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", new String[] {"(%slot%)"},
				new String[] {slotId}));

		if (!unknown) {
			panel.setStatusColor("CHARGING", lightMode);
		}
		else {
			panel.setStatusColor("CHARGING_UNKNOWN", lightMode);
		}
	}

	/**
	 * Marks the slot as logging with a zero count and subscribes its panel to changes of the bound
	 * record's database; a record must already be bound to the slot.
	 */
	public boolean startLogging(String slotId) {
		int slot = Integer.parseInt(slotId) - 1;
		
		slotLogCounts[slot] = 0;

		if (slotUuids[slot] == null) {
			slotUuids[slot] = UUID.randomUUID().toString();
		}
		
		// listen to changes in these slots
		DatabaseRef dbRef = slotRecords[slot].getDatabaseRef();
		
		DatabaseManager dbManager = (DatabaseManager) dbRef.getDatabase();
		RecordListener listener = dbManager::onRecordChanged;
		dbManager.addChangeListener(slotPanels[slot], dbRef, listener);
		return true;
	}

	/**
	 * Stops logging for a 1-based slot and returns true even if it was not logging. The count is
	 * stored negated, e.g. 12 becomes -12, and 0 becomes MIN_VALUE so no stopped slot reads as
	 * active. Afterwards the bound battery's new measurements go through prognosis and then
	 * waste-prevention analysis.
	 */
	public boolean stopLogging(String slotId) {
		int slot = Integer.parseInt(slotId) - 1;
		
		int log = slotLogCounts[slot];
		if (log < 0) {
			return true;
		}
		BatteryManager.log2(Level.CONFIG, "Stopped logging for slot " + slotId);
		slotLogCounts[slot] = log >= 1 ? log * -1 : Integer.MIN_VALUE;
		
		DatabaseRef dbRef = null;
		int batteryId = -1;
		
		DbRecord dbRecord = slotRecords[slot];
		if (dbRecord != null) {
			dbRef = dbRecord.getDatabaseRef();
			// stop receiving change listeners
			dbRef.getDatabase().removeChangeListener(slotPanels[slot], dbRef);
			batteryId = dbRecord.getIntOrDefault("MYID", -1);
		}
		
		if (view != null) {
			// The status bar is cleared only when no other slot is still logging.
			if (!supportsReadback()) {
				view.getStatusBar().setText("");
			}
		}
				
		if (dbRef != null && batteryId != -1) {
			String specScheme = "CustomDialogPrognosis";
			Config config = BatteryManager.getInstance().getOptions().getConfig();
			
			boolean oneTier = true;
			int style = 5;
			boolean sparse = false;
			
			String[] batteryIdSpec = new String[] {String.valueOf(batteryId)};
			boolean hasPrediction = PrognosisPanel.analyzeNewMeasurements(batteryIdSpec, dbRef, specScheme, config, style, sparse);
			// Waste analysis uses colour 0 when a prognosis was produced and the prognosis style
			// otherwise.
			int wasteColor = hasPrediction ? 0 : style;
			WastePreventionPanel.runMeasurementAnalysis(batteryIdSpec, dbRef, "CustomDialogWaste", config, oneTier, wasteColor, sparse);
		}
		return true;
	}

	/**
	 * Returns the raw signed count, so callers test >= 0 to see whether the slot is logging.
	 */
	public int getLogCount(String slotId) {
		return slotLogCounts[Integer.parseInt(slotId) - 1];
	}

	/**
	 * True once every slot has parsed data, i.e. after the first complete readSlotData.
	 */
	public boolean allSlotsPresent() {
		long realCount = Arrays.stream(slotStates).filter(Objects::nonNull).count();
		return realCount == slotStates.length;
	}

	@Override
	public void configureUnit(String name, Config store) {
		// The panels must exist before their checkboxes can be restored.
		getConfigPanel();
		// The slot status key is prefixed with "name:" when a unit name is given, matching
		// storeUnit.
		String ns = name != null ? name + ":" : "";
		ConfigBinder.restore(name, store, optionsPanel.getClipboardCheckBox(), "checkBoxClipboard");
		ConfigBinder.restore(name, store, optionsPanel.getResetCheckBox(), "checkBoxReset");

		ConfigBinder.restore(name, store, loggingPanel.getAutoLogCheckBox(), "checkBoxAutoLog");
		ConfigBinder.restore(name, store, loggingPanel.getStopLogCheckBox(), "checkBoxStopLog");
		ConfigBinder.restore(name, store, loggingPanel.getRawDataCheckBox(), "checkBoxRawData");
		ConfigBinder.restore(name, store, loggingPanel.getIntervalComboBox(), "comboBoxInterval");
		
		try {
			// A missing or unreadable entry leaves savedSlotStatus unchanged.
			savedSlotStatus = (SlotInfo[]) store.get(ns + "slotstatus", SlotInfo[].class);
		}
		catch (Exception ignored) {
		}
	}

	@Override
	public void storeUnit(String name, Config store) {
		getConfigPanel();
		String ns = name != null ? name + ":" : "";
		ConfigBinder.save(name, store, optionsPanel.getClipboardCheckBox(), "checkBoxClipboard");
		ConfigBinder.save(name, store, optionsPanel.getResetCheckBox(), "checkBoxReset");
		
		ConfigBinder.save(name, store, loggingPanel.getAutoLogCheckBox(), "checkBoxAutoLog");
		ConfigBinder.save(name, store, loggingPanel.getStopLogCheckBox(), "checkBoxStopLog");
		ConfigBinder.save(name, store, loggingPanel.getRawDataCheckBox(), "checkBoxRawData");
		ConfigBinder.saveSelection(name, store, loggingPanel.getIntervalComboBox(), "comboBoxInterval");
		
		try {
			// Saves the current mode, record and series id of each slot so the next session can
			// offer to restore them.
			SlotInfo[] slotStatus = BatteryRestoreDialogs.buildSlotStatuses(slotModes, slotRecords, slotUuids);
			store.put((ns + "slotstatus"), slotStatus);
		}
		catch (Exception ign) {
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// All handling runs later on the Swing thread, including the device refresh, which talks
		// to USB there.
		SwingUtilities.invokeLater(() -> {
			
			Object source = event.getSource();
			String action = event.getActionCommand();

			// Any source other than a slot's logging button is handled here and returns; logging
			// toggles are handled at the bottom.
			if (!(source == slotPanels[0].getLoggingButton() || source == slotPanels[1].getLoggingButton() || source == slotPanels[2].getLoggingButton()
					|| source == slotPanels[3].getLoggingButton())) {

				if ((source == slotPanels[0].getChartsButton() || source == slotPanels[1].getChartsButton() || source == slotPanels[2].getChartsButton()
						|| source == slotPanels[3].getChartsButton())) {
					// The charts button's action command is its slot id; charts open only once the
					// slot has a series id.
					int slot = Integer.parseInt(action) - 1;
					String uuid = slotUuids[slot];
					if (uuid != null) {
						MxDataQueries.openMxDataEditor(new String[] { uuid }, 4, null, true, "TAB_CHARTS");
					}
					return;
				}
				else if (action.equals("1") || action.equals("2") || action.equals("3") || action.equals("4")) {
					
					int slot = Integer.parseInt(action) - 1;
					BatteryInfoPanel panel = findSlotPanel(action);
					
					if (panel != null) {
						if (panel.hasBattery()) {
							// unassign battery and stop logging
							stopLogging(action);
							panel.reset();
							slotRecords[slot] = null;
							slotUuids[slot] = null;
							slotButtons[slot].setIcon(null);
							slotButtons[slot].setText(action);
						}
						else {
							// open battery chooser
							com.lf.commons.swing.combo.DeviceSelection choice = BatteryRestoreDialogs.showCustomBatteryChooser(panel, view.getDatabase());
							if (choice != null && choice != DeviceQueries.EMPTY_ITEM) {
								DbRecord dbRecord = BatteryRestoreDialogs.loadBatteryById(((Integer) choice.getFirst()).intValue(), (DatabaseRef) choice.getSecond());
								if (dbRecord != null) {
									bindSlot(action, dbRecord);
									panel.setBattery(dbRecord);
								}
							}
						}
						return;
					}
				}
				else if (source == topBar.getRefreshButton()) {
					// Re-reads the device settings before refreshing the settings bar.
					ValueMap liveParams = buildLiveParameters(true);
					topBar.populateProperties(liveParams);
 				}
				else if (source instanceof LinkButton) {
					// Sent from BalloonTip
					Thread thread = new Thread(() -> {
						if (view.reconnect()) {
							reconnectBalloon.closeBalloon();
							reconnectBalloon = null;
						}
					}, "[battman] " + getClass().getSimpleName());
					thread.setPriority(Thread.NORM_PRIORITY);
					thread.start();
				}
				return;
			}

			// The count from before the toggle decides whether to stop or start, and is also what
			// the button update receives.
			final int logCount = getLogCount(action);
			if (logCount >= 0) {
				stopLogging(action);
			}
			else {
				// starting
				startLogging(action);
			}
			
			// Both branches need a bound record, since its database sets the read-only state and
			// user id shown on the button.
			DatabaseRef dbRef = slotRecords[Integer.parseInt(action) - 1].getDatabaseRef();
			DatabaseManager dbManager = (DatabaseManager) dbRef.getDatabase();
			boolean readOnly = "USER_RO".equals(dbManager.getUserRole(dbRef));
			
			DbRecord match = SysUserDao.loadUserByLogin(dbRef, dbManager.getUserName(dbRef));
			int selectedId = match != null ? match.getInt("USID", -1) : -1;
			
			BatteryInfoPanel selectedPanel = null;
			if (source == slotPanels[0].getLoggingButton()) {
				selectedPanel = slotPanels[0];
			}
			else if (source == slotPanels[1].getLoggingButton()) {
				selectedPanel = slotPanels[1];
			}
			else if (source == slotPanels[2].getLoggingButton()) {
				selectedPanel = slotPanels[2];
			}
			else if (source == slotPanels[3].getLoggingButton()) {
				selectedPanel = slotPanels[3];
			}
			
			selectedPanel.updateLoggingButton(logCount, selectedId, readOnly);
			
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only button enable changes matter; the button's action command carries the slot id.
		Object source = event.getSource();
		if (!(source instanceof JButton)) {
			return;
		}
		if (event.getPropertyName().equals("enabled")) {
			// A logging button becoming enabled starts logging only with auto-log selected;
			// becoming disabled always stops it.
			if (String.valueOf(event.getNewValue()).equals("true") && loggingPanel.getAutoLogCheckBox().isSelected()) {
				String action = ((JButton) source).getActionCommand();
				BatteryManager.log2(Level.CONFIG, "Started automatic logging for slot " + action);
				startLogging(action);
			}
			else if (String.valueOf(event.getNewValue()).equals("false")) {
				stopLogging(((JButton)source).getActionCommand());
			}
		}
	}
	
	/**
	 * Maps slot ids "1" to "4" to their panel; any other id gives null.
	 */
	private BatteryInfoPanel findSlotPanel(String slotId) {
		BatteryInfoPanel panel = null;
		switch (slotId) {
			case "1":
				panel = slotPanels[0];
				break;
			case "2":
				panel = slotPanels[1];
				break;
			case "3":
				panel = slotPanels[2];
				break;
			case "4":
				panel = slotPanels[3];
				break;
		}
		return panel;
	}

}
