/*
 * Root of every device driver: it fixes the type and configuration-key constants, holds the device
 * type, icon URL and database binding, and offers static value/label tables for serial, barcode
 * and USB options. createDevice and getDeviceType ask SerialDevice, ChargerDriver and CustomDevice
 * in that order and take the first non-null answer. Subclasses supply connection state, panels,
 * settings and update logic through the abstract methods, while the ConfigurableUnit hooks do
 * nothing here.
 */
package com.lf.battman.device;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.charger.ChargeManager2015Rs232;
import com.lf.battman.charger.ChargeManager2024;
import com.lf.battman.charger.RS232Charger;
import com.lf.battman.charger.Rs232ChargeManager;
import com.lf.battman.charger.SkyRcMc3000Device;
import com.lf.battman.charger.VoltcraftCm2016Device;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public abstract class Device implements ConfigurableUnit {
	/**
	 * Device type values; getTypeIcon and getTypeLabel switch on them.
	 */
	public static final String TYPE_CHARGER = "CHARGER";
	public static final String TYPE_POWER_SWITCH = "POWER_SWITCH";
	public static final String TYPE_BARCODE_SCANNER = "BARCODE_SCANNER";

	/**
	 * Property keys for serial settings as read from getSettings, for example by
	 * SerialDevice.connectPort.
	 */
	public static final String KEY_INTERFACE = "INTERFACE";
	public static final String KEY_BAUDRATE = "BAUDRATE";
	public static final String KEY_DATABITS = "DATABITS";
	public static final String KEY_STOPBITS = "STOPBITS";
	public static final String KEY_PARITY = "PARITY";
	public static final String KEY_FLOWCONTROL = "FLOWCONTROL";

	/**
	 * Barcode format keys; getBarcodeRegex has a preset pattern for the three TEXT variants only.
	 */
	public static final String FORMAT_BARCODE_GENERIC = "BARCODE_GENERIC";
	public static final String FORMAT_BARCODE_TEXTCRLF = "BARCODE_TEXTCRLF";
	public static final String FORMAT_BARCODE_TEXTCR = "BARCODE_TEXTCR";
	public static final String FORMAT_BARCODE_TEXTLF = "BARCODE_TEXTLF";
	public static final String KEY_BARCODE_SCANNER_FORMAT = "BARCODE_SCANNER_FORMAT";
	public static final String KEY_BARCODE_SCANNER_REGEX = "BARCODE_SCANNER_REGEX";
	public static final String KEY_BARCODE_SCANNER_REGEX_GROUP = "BARCODE_SCANNER_REGEX_GROUP";

	public static final String KEY_USB_VERSION = "USB_VERSION";
	public static final String KEY_USB_VENDOR_ID = "USB_VENDOR_ID";
	public static final String KEY_USB_VENDOR = "USB_VENDOR";
	public static final String KEY_USB_PRODUCT_ID = "USB_PRODUCT_ID";
	public static final String KEY_USB_PRODUCT = "USB_PRODUCT";
	public static final String KEY_USB_RELEASE = "USB_RELEASE";

	protected String type = null;
	protected URL url = null;

	/**
	 * Stays -1 until bindDatabaseDevice stores a real id.
	 */
	protected int databaseId = -1;
	protected DatabaseRef databaseDevice = null;

	/**
	 * design-time only constructor
	 * @throws InstantiationException if called outside of design time
	 */
	@TranslationTexts(entries = {
		@TranslationEntry(key = "BARCODE_FORMAT_GENERIC", text = "Generic Format"),
		@TranslationEntry(key = "BARCODE_FORMAT_TEXTCRLF", text = "Default (TEXT/CRLF)"),
		@TranslationEntry(key = "BARCODE_FORMAT_TEXTCR", text = "Carriage Return only (TEXT/CR)"),
		@TranslationEntry(key = "BARCODE_FORMAT_TEXTLF", text = "Linefeed only (TEXT/LF)"),
		@TranslationEntry(key = "NONE", text = "None"),
		@TranslationEntry(key = "USB_LOW_FULL", text = "Low/Full Speed (1.5/12 Mbit/s)"),
		@TranslationEntry(key = "USB_HIGH", text = "Hi-Speed (480 Mbit/s)"),
		@TranslationEntry(key = "USB_SUPER", text = "SuperSpeed (4000 Mbit/s)"),
		@TranslationEntry(key = "USB_SUPERPLUS", text = "SuperSpeed+ (9697 Mbit/s)"),
		@TranslationEntry(key = "DEV_CHARGER", text = "Charger"),
		@TranslationEntry(key = "DEV_POWER", text = "Power switch"),
		@TranslationEntry(key = "DEV_BARCODE_SCANNER", text = "Barcode scanner"),
	})
	public Device() throws InstantiationException {
		// Beans.isDesignTime is only true inside a GUI builder, so at run time this constructor
		// always throws.
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public Device(String myType, URL imageUrl) {
		// A type is mandatory; the image URL may be null.
		if(myType == null)
			throw new NullPointerException("Type must be specified");
		type = myType;
		url = imageUrl;
	}

	public String getType() {
		return type;
	}

	public void bindDatabaseDevice(int dvid, DatabaseRef ref) {
		// A later call replaces the earlier binding.
		BatteryManager.log2(Level.CONFIG, "Setting device to database device DVID=" + dvid);
		databaseId = dvid;
		databaseDevice = ref;
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public DatabaseRef getDatabaseDevice() {
		return databaseDevice;
	}

	public static Device createDevice(String model, int dvid, DatabaseRef dev) {
		// The first factory that recognises the model wins, and an unknown model returns null;
		// each factory switches on the string, so the model must not be null.
		Device ret = SerialDevice.createDevice(model, dvid, dev);
		if(ret == null)
			ret = ChargerDriver.createDevice(model, dvid, dev);
		if(ret == null)
			ret = CustomDevice.createDevice(model, dvid, dev);
		return ret;
	}

	public static String[] getDefaultProfiles() {
		return Rs232ChargeManager.SLOT_IDS;
	}

	public static String[] getCommands(String model) {
		// Unknown models get a fresh empty array rather than null, so callers can iterate without
		// a check.
		switch(model) {
			case "SkyRC MC3000 (USB)":
				return SkyRcMc3000Device.SLOT_IDS;
			case "Charge Manager 2016 (USB)":
				return VoltcraftCm2016Device.SLOT_NAMES;
			case "Charge Manager 2024 (USB)":
				return ChargeManager2024.SLOT_NAMES;
			case "Charge Manager 2015 (RS-232)":
				return ChargeManager2015Rs232.SLOT_NAMES;
			case "Charge Manager 2020 (RS-232)":
				return Rs232ChargeManager.SLOT_IDS;
			case "Charge Manager 2010 (RS-232)":
				return RS232Charger.SLOT_IDS;
		}
		return new String[0];
	}

	public static String[] getModes() {
		// getAutoModes returns eight of these fourteen codes.
		return new String[] {
			"CHA",
			"RCH",
			"DIS",
			"CHK",
			"PCH",
			"CYC",
			"ALV",
			"MAX",
			"Charge",
			"Refresh",
			"Break_in",
			"Discharge",
			"Cycle",
			"Storage"
		};
	}

	public static String[] getAutoModes() {
		return new String[] {
			"CHK",
			"PCH",
			"CYC",
			"ALV",
			"MAX",
			"Refresh",
			"Break_in",
			"Cycle"
		};
	}

	public static String[] getStatusCodes(String model) {
		switch(model) {
			case "SkyRC MC3000 (USB)":
				return SkyRcMc3000Device.MODE_NAMES;
			case "Charge Manager 2016 (USB)":
				return VoltcraftCm2016Device.MODE_NAMES;
			case "Charge Manager 2024 (USB)":
				return ChargeManager2024.MODE_CODES;
			case "Charge Manager 2015 (RS-232)":
				return ChargeManager2015Rs232.MODE_NAMES;
			case "Charge Manager 2020 (RS-232)":
				return Rs232ChargeManager.MODE_NAMES;
			case "Charge Manager 2010 (RS-232)":
				return RS232Charger.MODE_NAMES;
		}
		return new String[0];
	}

	public static String[] getStates() {
		// getTerminalStates returns three of these seven states.
		return new String[] {
			"RDY",
			"ERR",
			"TRI",
			"Standby",
			"Resting",
			"Finish",
			"Error"
		};
	}

	public static String[] getTerminalStates() {
		return new String[] {
			"RDY",
			"TRI",
			"Finish"
		};
	}

	public static String[] getStatusLabels(String model) {
		// Same per-model dispatch as getCommands, with an empty array for unknown models.
		switch(model) {
			case "SkyRC MC3000 (USB)":
				return SkyRcMc3000Device.STATUS_NAMES;
			case "Charge Manager 2016 (USB)":
				return VoltcraftCm2016Device.STATE_NAMES;
			case "Charge Manager 2024 (USB)":
				return ChargeManager2024.STATUS_CODES;
			case "Charge Manager 2015 (RS-232)":
				return ChargeManager2015Rs232.STATE_NAMES;
			case "Charge Manager 2020 (RS-232)":
				return Rs232ChargeManager.STATUS_NAMES;
			case "Charge Manager 2010 (RS-232)":
				return RS232Charger.STATUS_NAMES;
		}
		return new String[0];
	}

	public static String[] getSerialInterfaces() {
		return new String[] {
			"RS-232"
		};
	}

	public static Integer[] getBaudRates() {
		return new Integer[] {
			110,
			300,
			600,
			1200,
			4800,
			9600,
			14400,
			19200,
			38400,
			57600,
			128000,
			115200,
			256000
		};
	}

	public static Integer[] getDataBits() {
		return new Integer[] {
			5,
			6,
			7,
			8
		};
	}

	public static Integer[] getStopBits() {
		// These are jSerialComm stop-bit codes paired by index with getStopBitLabels: 1 is one, 2
		// is one and a half, 3 is two stop bits.
		return new Integer[] {
			1,
			2,
			3
		};
	}

	public static String[] getStopBitLabels() {
		return new String[] {
			"1",
			"1.5",
			"2"
		};
	}

	public static String getStopBitsLabel(String value) {
		// Looks the stored value up by its decimal text and returns the label at the same index;
		// for "2", index 1 matches and "1.5" is returned, while null or an unmatched value gives
		// null.
		Integer[] v = getStopBits();
		if(value != null) {
			String[] s = getStopBitLabels();
			for(int i = 0; i < v.length; i++)
				if(String.valueOf(v[i]).equals(value))
					return s[i];
		}
		return null;
	}

	public static Integer[] getParityValues() {
		// Paired by index with getParityLabels, so 0 is none and 4 is space, as in jSerialComm's
		// parity codes.
		return new Integer[] {
			0,
			1,
			2,
			3,
			4
		};
	}

	public static String[] getParityLabels() {
		return new String[] {
			BatteryManager.getLocalizedText(Device.class, "NONE"),
			"Odd",
			"Even",
			"Mark",
			"Space"
		};
	}

	public static String getParityLabel(String value) {
		// Same index lookup as getStopBitsLabel: "3" returns "Mark", null or unmatched gives null.
		Integer[] v = getParityValues();
		if(value != null) {
			String[] s = getParityLabels();
			for(int i = 0; i < v.length; i++)
				if(String.valueOf(v[i]).equals(value))
					return s[i];
		}
		return null;
	}

	public static Integer[] getFlowControlValues() {
		// Each value pairs by index with getFlowControlLabels; the nonzero ones are single
		// jSerialComm flow-control flags, so 16 is CTS and 1048576 is XON/XOFF out.
		return new Integer[] {
			0,
			1,
			16,
			256,
			4096,
			65536,
			1048576
		};
	}

	public static String[] getFlowControlLabels() {
		return new String[] {
			BatteryManager.getLocalizedText(Device.class, "NONE"),
			"RTS",
			"CTS",
			"DSR",
			"DTR",
			"XON/XOFF In",
			"XON/XOFF Out"
		};
	}

	public static String getFlowControlLabel(String value) {
		// Only a single listed value matches, so a combined value such as "17" returns null.
		Integer[] v = getFlowControlValues();
		if(value != null) {
			String[] s = getFlowControlLabels();
			for(int i = 0; i < v.length; i++)
				if(String.valueOf(v[i]).equals(value))
					return s[i];
		}
		return null;
	}

	public static String[] getBarcodeFormatKeys() {
		// Parallel by index to getBarcodeFormatLabels.
		return new String[] {
			FORMAT_BARCODE_GENERIC,
			FORMAT_BARCODE_TEXTCRLF,
			FORMAT_BARCODE_TEXTCR,
			FORMAT_BARCODE_TEXTLF
		};
	}

	public static String[] getBarcodeFormatLabels() {
		return new String[] {
			BatteryManager.getLocalizedText(Device.class, "BARCODE_FORMAT_GENERIC"),
			BatteryManager.getLocalizedText(Device.class, "BARCODE_FORMAT_TEXTCRLF"),
			BatteryManager.getLocalizedText(Device.class, "BARCODE_FORMAT_TEXTCR"),
			BatteryManager.getLocalizedText(Device.class, "BARCODE_FORMAT_TEXTLF")
		};
	}

	public static String getBarcodeFormatLabel(String value) {
		// Keys are compared by equals, so "BARCODE_TEXTCR" returns the localized carriage-return
		// label.
		String[] v = getBarcodeFormatKeys();
		if(value != null) {
			String[] s = getBarcodeFormatLabels();
			for(int i = 0; i < v.length; i++)
				if(v[i].equals(value))
					return s[i];
		}
		return null;
	}

	public static String[] getBarcodeRegex(String format) {
		// Returns the pattern and its group number as text; group 1 captures the code without its
		// line end, so "ABC\r\n" under TEXTCRLF yields "ABC". The generic format and null have no
		// preset and give null.
		if(format != null)
			switch(format) {
				case FORMAT_BARCODE_TEXTCRLF:
					return new String[] { "^([^\\r\\n]+)([\\r][\\n])$", "1" };
				case FORMAT_BARCODE_TEXTCR:
					return new String[] { "^([^\\r]+)([\\r])$", "1" };
				case FORMAT_BARCODE_TEXTLF:
					return new String[] { "^([^\\n]+)([\\n])$", "1" };
			}
		return null;
	}

	public static String getUsbSpeedLabel(String usbVersion) {
		// Matching is by prefix for 1.x and 2.x but exact for 3.0 and 3.1, so "2.10" is Hi-Speed
		// while "3.2" is logged as unsupported and gives null; usbVersion must not be null.
		if(usbVersion.startsWith("1."))
			return BatteryManager.getLocalizedText(Device.class, "USB_LOW_FULL");
		else if(usbVersion.startsWith("2."))
			return BatteryManager.getLocalizedText(Device.class, "USB_HIGH");
		else if(usbVersion.equals("3.0"))
			return BatteryManager.getLocalizedText(Device.class, "USB_SUPER");
		else if(usbVersion.equals("3.1"))
			return BatteryManager.getLocalizedText(Device.class, "USB_SUPERPLUS");
		else {
			BatteryManager.log2(Level.WARNING, "Found unsupported USB version " + usbVersion);
			return null;
		}
	}

	public static ImageIcon getTypeIcon(String type) {
		// The loader result is cast to ImageIcon; a null or unknown type gives null, which both
		// bindUnit methods treat as no refresh.
		if(type != null)
			switch(type) {
				case TYPE_BARCODE_SCANNER:
					return (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.barcodeIcon);
				case TYPE_CHARGER:
					return (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.batteryIcon);
				case TYPE_POWER_SWITCH:
					return (ImageIcon)IconLoader.getInstance().getIcon(BattmanConstants.plugIcon);
			}
		return null;
	}

	public static String getTypeLabel(String type) {
		// Null or unknown types give null.
		if(type != null)
			switch(type) {
				case TYPE_BARCODE_SCANNER:
					return BatteryManager.getLocalizedText(Device.class, "DEV_BARCODE_SCANNER");
				case TYPE_CHARGER:
					return BatteryManager.getLocalizedText(Device.class, "DEV_CHARGER");
				case TYPE_POWER_SWITCH:
					return BatteryManager.getLocalizedText(Device.class, "DEV_POWER");
			}
		return null;
	}

	public static String getDeviceType(String model) {
		// Same lookup order as createDevice, with ChargerDriver answering through getDeviceType2.
		String type = SerialDevice.getModelType(model);
		if(type == null)
			type = ChargerDriver.getDeviceType2(model);
		if(type == null)
			type = CustomDevice.getModelType(model);
		return type;
	}

	public abstract boolean isConnected();

	public abstract void disconnect();

	/**
	 * getIconKey must name one of the TYPE_ constants for the bindUnit methods to refresh a
	 * window.
	 */
	public abstract String getIconKey();

	public abstract Component getConfigPanel();

	public abstract Component getControlPanel();

	public abstract Component getStatusPanel();

	public abstract void update();

	/**
	 * For serial devices this must hold the KEY_ serial entries as decimal strings so
	 * SerialDevice.connectPort can apply them.
	 */
	public abstract Properties getSettings();

	public abstract boolean isReady();

	@Override
	public void configureUnit(String target, Config cfg) {
		// nothing to do by default
	}

	@Override
	public void storeUnit(String target, Config cfg) {
		// nothing to do by default
	}

	@Override
	public void unitRegistered(UnitRef registry, String target) {
		// nothing to do by default
	}

	@Override
	public void unitUnregistered(UnitRef registry, String target) {
		// nothing to do by default
	}
}
