/*
 * Base for drivers that talk over a serial port through jSerialComm: static tables list the serial
 * models and their types, and createDevice builds and database-binds the matching driver.
 * connectPort swaps the held port for a new one and applies baud rate, data bits, stop bits and
 * parity from the subclass's getSettings. Each instance keeps its current port and optional
 * display window.
 */
package com.lf.battman.device;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.charger.ChargeManager2015Rs232;
import com.lf.battman.charger.ChargeManager2024;
import com.lf.battman.charger.RS232Charger;
import com.lf.battman.charger.Rs232ChargeManager;
import com.lf.battman.charger.VoltcraftCm2016Device;
import com.lf.battman.f.barcode.BarcodeScannerRs232;
import com.lf.battman.device.custom.SerialPortWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.i18n.TranslationTexts;

import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public abstract class SerialDevice extends Device {

	/**
	 * Port held by this device; connectPort closes it before switching and clears it on
	 * disconnect.
	 */
	protected SerialPort serialPort = null;
	protected SerialPortWindow unit = null;

	/**
	 * design-time only constructor
	 * @throws InstantiationException if called outside of design time
	 */
	@TranslationTexts(entries = {
	})
	public SerialDevice() throws InstantiationException {
		// Beans.isDesignTime is only true inside a GUI builder, so at run time this constructor
		// always throws.
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public SerialDevice(String type, URL imageUrl) {
		super(type, imageUrl);

	}

	public static String[] getModelNames(boolean forAdd) {
		// The barcode scanner is left out of the add list but kept in the full list of six names.
		if(forAdd)
			return new String[] {
				"Charge Manager 2010 (RS-232)",
				"Charge Manager 2015 (RS-232)",
				"Charge Manager 2016 (USB)",
				"Charge Manager 2020 (RS-232)",
				"Charge Manager 2024 (USB)"
			};
		return new String[] {
			"Charge Manager 2010 (RS-232)",
			"Charge Manager 2015 (RS-232)",
			"Charge Manager 2016 (USB)",
			"Charge Manager 2020 (RS-232)",
			"Charge Manager 2024 (USB)",
			"Barcode Scanner (RS-232)"
		};
	}

	public static SerialDevice createDevice(String model, int dvid, DatabaseRef dev) {
		SerialDevice ret = null;
		// An unknown model gives null so Device.createDevice can try the next factory; a null
		// model throws from the string switch.
		switch(model) {
			case "Charge Manager 2010 (RS-232)":
				ret = new RS232Charger();
				break;
			case "Charge Manager 2015 (RS-232)":
				ret = new ChargeManager2015Rs232();
				break;
			case "Charge Manager 2016 (USB)":
				ret = new VoltcraftCm2016Device();
				break;
			case "Charge Manager 2020 (RS-232)":
				ret = new Rs232ChargeManager();
				break;
			case "Charge Manager 2024 (USB)":
				ret = new ChargeManager2024();
				break;
			case "Barcode Scanner (RS-232)":
				ret = new BarcodeScannerRs232();
				break;
		}
		if(ret != null)
			ret.bindDatabaseDevice(dvid, dev);
		return ret;
	}

	public static String getModelType(String model) {
		// Chargers map to TYPE_CHARGER and the scanner to TYPE_BARCODE_SCANNER; unknown names give
		// null.
		switch(model) {
			case "Charge Manager 2010 (RS-232)":
				return TYPE_CHARGER;
			case "Charge Manager 2015 (RS-232)":
				return TYPE_CHARGER;
			case "Charge Manager 2016 (USB)":
				return TYPE_CHARGER;
			case "Charge Manager 2020 (RS-232)":
				return TYPE_CHARGER;
			case "Charge Manager 2024 (USB)":
				return TYPE_CHARGER;
			case "Barcode Scanner (RS-232)":
				return TYPE_BARCODE_SCANNER;
		}
		return null;
	}

	public boolean connectPort(SerialPort rxPort) {
		boolean ret = true;
		if(rxPort != null) {
			// The old port is closed first so the device holds only one port.
			if(serialPort != null) {
				try {
					serialPort.closePort();
				} catch(Throwable E) {
					// close failures are ignored
				}
			}
			serialPort = rxPort;
			try {
				try {
					// Closing the new port before opening gives a fresh open even if it was
					// already open.
					serialPort.closePort();
				} catch(Throwable E) {
					// close failures are ignored
				}
				BatteryManager.log2(Level.INFO, "Opening serial port " + rxPort.getSystemPortName());
				try {
					// A false return or an exception marks failure, but the port is still stored
					// and the settings below are still applied.
					if(!serialPort.openPort())
						ret = false;
				} catch(Throwable E) {
					E.printStackTrace();
					ret = false;
				}
				// Settings must hold decimal strings, e.g. KEY_BAUDRATE "9600" sets 9600 baud; a
				// missing or bad value throws, and the outer catch skips the remaining setters
				// without changing the result.
				Properties prop = getSettings();
				int baudrate = Integer.parseInt(prop.getProperty(KEY_BAUDRATE));
				int dataBits = Integer.parseInt(prop.getProperty(KEY_DATABITS));
				int stopBits = Integer.parseInt(prop.getProperty(KEY_STOPBITS));
				int parity = Integer.parseInt(prop.getProperty(KEY_PARITY));
				rxPort.setBaudRate(baudrate);
				rxPort.setNumDataBits(dataBits);
				rxPort.setNumStopBits(stopBits);
				rxPort.setParity(parity);
			} catch(Throwable E) {
				// invalid port settings are ignored
			}
			BatteryManager.log2(Level.INFO, "Port " + rxPort.getSystemPortName() + " open? " + rxPort.isOpen());
		} else {
			// A null port means disconnect: the held port is closed and cleared, and the result
			// stays true.
			if(serialPort != null) {
				BatteryManager.log2(Level.INFO, "Closing serial port " + serialPort.getSystemPortName());
				try {
					serialPort.closePort();
				} catch(Throwable E) {
					// close failures are ignored
				}
			}
			serialPort = null;
		}
		// The result reflects only whether opening succeeded; settings failures are not reported.
		return ret;
	}

	public void bindUnit(SerialPortWindow w) {
		unit = w;
		// The parent container only refreshes when a window is bound and getIconKey names a known
		// type; passing null just detaches the window.
		ImageIcon conImg = Device.getTypeIcon(getIconKey());
		
		if(unit != null && conImg != null)
			unit.getParentContainer().updateWindow(unit);
	}

}
