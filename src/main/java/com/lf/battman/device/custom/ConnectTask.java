package com.lf.battman.device.custom;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.ChargerDriver;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceRegistry;
import com.lf.commons.db.DbRecord;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Connects the device type selected in a {@link UsbDeviceWindow} or a {@link CustomDeviceWindow} in the
 * background: creates (or keeps) the driver for the window's database device, attaches it to the USB
 * device or the window, and puts the driver's figure, live data and settings panels into the window.
 * While the driver stays the window's device, its status is shown every second (the drivers do that in
 * {@code disconnect()}; the power switches refresh their states there once their interval has passed).
 */
class ConnectTask extends SwingWorker<Device, Object> {

	private final UsbDeviceWindow usbWindow;
	private final CustomDeviceWindow customWindow;
	private final BatteryManager bm;

	/**
	 * Creates the task for a USB device window.
	 * @param window the window
	 * @param mode unused (1)
	 * @param bm the application
	 */
	ConnectTask(UsbDeviceWindow window, int mode, BatteryManager bm) {
		this.usbWindow = window;
		this.customWindow = null;
		this.bm = bm;
	}

	/**
	 * Creates the task for a custom (network) device window.
	 * @param window the window
	 * @param mode unused (1)
	 * @param bm the application
	 */
	ConnectTask(CustomDeviceWindow window, int mode, BatteryManager bm) {
		this.usbWindow = null;
		this.customWindow = window;
		this.bm = bm;
	}

	/**
	 * Same as {@link #execute()}.
	 */
	public void launch() {
		execute();
	}

	private static String selectedModel(JComboBox combo) {
		Object type = combo.getSelectedItem();
		return type != null ? String.valueOf(((DeviceSelection) type).getValue()) : "";
	}

	private static int selectedId(JComboBox combo, int def) {
		Object selected = combo.getSelectedItem();
		if (selected != null && ((DeviceSelection) selected).getValue() instanceof DbRecord)
			return ((DbRecord) ((DeviceSelection) selected).getValue()).getInt("DVID", def);
		return def;
	}

	@Override
	protected Device doInBackground() throws Exception {
		if (usbWindow != null) {
			UsbDeviceWindow w = usbWindow;
			String model = selectedModel(w.typeComboBox);
			ChargerDriver dev = ChargerDriver.createDevice(model, selectedId(w.deviceComboBox, w.deviceId), w.getDatabase());
			if (dev == null)
				return null;
			if (w.deviceUnit != null)
				w.deviceUnit.attachDevice(null);
			w.deviceUnit = dev;
			if (w.unitName != null)
				dev.configureUnit(w.unitName, w.configuration);
			dev.setView(w);
			boolean ok = dev.attachDevice(w.usbDevice);
			BatteryManager.log2(Level.CONFIG, "Connected " + model + " on " + w.deviceKey + " (success=" + ok + ")");
			return dev;
		}
		CustomDeviceWindow w = customWindow;
		String model = selectedModel(w.typeComboBox);
		CustomDevice dev = w.customDevice;
		int dvid = w.deviceId;
		if (dev == null || !model.equals(dev.getType())) {
			CustomDevice created = CustomDevice.createDevice(model, dvid, w.getDatabase());
			if (created == null)
				return null;
			if (dev != null) {
				String key = DeviceRegistry.getInstance().removeDevice(dev);
				if (key != null)
					DeviceRegistry.getInstance().addDevice(created, key);
			}
			dev = created;
			w.setCustomDevice(dev);
		} else {
			dev.bindDatabaseDevice(dvid, w.getDatabase());
		}
		if (w.configPrefix != null)
			dev.configureUnit(w.configPrefix, w.configStore);
		dev.bindUnit(w);
		BatteryManager.log2(Level.CONFIG, "Connected " + model + " as " + dev.getUniqueId());
		return dev;
	}

	@Override
	protected void done() {
		Device dev = null;
		try {
			dev = get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatusBar bar = usbWindow != null ? usbWindow.getStatusBar() : customWindow.getStatusBar();
		bar.getProgress().getProgressBar().setIndeterminate(false);
		Class<?> texts = usbWindow != null ? UsbDeviceWindow.class : CustomDeviceWindow.class;
		if (dev == null) {
			bar.showMessage(BatteryManager.getLocalizedText(texts, "DEVICE_ERROR"), MessageType.ERROR);
			return;
		}
		Component options = dev.getConfigPanel();
		if (usbWindow != null) {
			UsbDeviceWindow w = usbWindow;
			w.usbParamsPanel.loadProperties(dev.getSettings());
			if (options != null) {
				w.settingsComponent = options;
				w.optionsPanel.add(options, BorderLayout.CENTER);
				w.optionsPanel.revalidate();
			}
			w.figurePanel.setContent(dev.getControlPanel());
			w.liveDataPanel.setContent(dev.getStatusPanel());
			w.onWindowShown(w.getScreenIndex());
			if (w.getParentContainer() != null)
				w.getParentContainer().refresh(w);
		} else {
			CustomDeviceWindow w = customWindow;
			if (options != null) {
				w.extraComponent = options;
				w.optionsPanel.add(options, BorderLayout.CENTER);
				w.optionsPanel.revalidate();
			}
			w.figurePanel.setContent(dev.getControlPanel());
			w.liveDataPanel.setContent(dev.getStatusPanel());
			w.onWindowShown(w.getScreenIndex());
			if (w.getParentContainer() != null)
				w.getParentContainer().updateWindow(w);
		}
		bar.showMessage(BatteryManager.getLocalizedText(texts, dev.isReady() ? "DEVICE_READY" : "DEVICE_ERROR"),
				dev.isReady() ? MessageType.INFO : MessageType.ERROR);
		dev.update();
		final Device device = dev;
		Timer status = new Timer(SerialConnectTask.STATUS_PERIOD, null);
		status.addActionListener(e -> {
			Device current = usbWindow != null ? usbWindow.deviceUnit : customWindow.customDevice;
			if (current != device) {
				status.stop();
				return;
			}
			try {
				device.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		status.start();
	}
}
