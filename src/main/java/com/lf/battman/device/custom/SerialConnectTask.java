package com.lf.battman.device.custom;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.SerialDevice;
import com.lf.commons.db.DbRecord;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Connects the device type selected in a {@link SerialPortWindow} in the background: creates the driver
 * for the window's database device, opens the serial port with it and puts the driver's figure, live data
 * and settings panels into the window. While the driver stays the window's device, its status is shown
 * every second (the drivers do that in {@code disconnect()}).
 */
class SerialConnectTask extends Thread {

	/** The period of the status display in milliseconds. */
	static final int STATUS_PERIOD = 1000;

	private final SerialPortWindow window;
	private final BatteryManager bm;

	/**
	 * Creates the task.
	 * @param window the window to connect
	 * @param priority the thread priority offset (1 = normal)
	 * @param bm the application
	 */
	SerialConnectTask(SerialPortWindow window, int priority, BatteryManager bm) {
		super("[battman] SerialConnectTask");
		this.window = window;
		this.bm = bm;
		setDaemon(true);
		setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority - 1)));
	}

	@Override
	public void run() {
		SerialDevice dev = null;
		try {
			Object type = window.typeCombo.getSelectedItem();
			String model = type != null ? String.valueOf(((DeviceSelection) type).getValue()) : "";
			int dvid = window.deviceId;
			Object selected = window.deviceCombo.getSelectedItem();
			if (selected != null && ((DeviceSelection) selected).getValue() instanceof DbRecord)
				dvid = ((DbRecord) ((DeviceSelection) selected).getValue()).getInt("DVID", dvid);
			dev = SerialDevice.createDevice(model, dvid, window.getDatabase());
			if (dev != null) {
				if (window.device != null)
					window.device.connectPort(null);
				window.device = dev;
				if (window.unitName != null)
					dev.configureUnit(window.unitName, window.unitConfig);
				dev.bindUnit(window);
				boolean open = dev.connectPort(window.getSerialPort());
				BatteryManager.log2(Level.CONFIG, "Connected " + model + " on " + window.portName + " (success=" + open + ")");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			dev = null;
		}
		final SerialDevice device = dev;
		SwingUtilities.invokeLater(() -> install(device));
	}

	private void install(SerialDevice dev) {
		window.statusBar.getProgress().getProgressBar().setIndeterminate(false);
		if (dev == null || window.device != dev) {
			window.statusBar.showMessage(BatteryManager.getLocalizedText(SerialPortWindow.class, "DEVICE_ERROR"), MessageType.ERROR);
			return;
		}
		window.serialParams.loadProperties(dev.getSettings());
		Component options = dev.getConfigPanel();
		if (options != null) {
			window.optionsComponent = options;
			window.optionsPanel.add(options, BorderLayout.CENTER);
			window.optionsPanel.revalidate();
		}
		window.figurePanel.setContent(dev.getControlPanel());
		window.liveDataPanel.setContent(dev.getStatusPanel());
		window.onWindowShown(window.getScreenIndex());
		if (window.getParentContainer() != null)
			window.getParentContainer().updateWindow(window);
		window.statusBar.showMessage(BatteryManager.getLocalizedText(SerialPortWindow.class,
				dev.isReady() ? "DEVICE_READY" : "DEVICE_ERROR"), dev.isReady() ? MessageType.INFO : MessageType.ERROR);
		dev.update();
		Timer status = new Timer(STATUS_PERIOD, null);
		status.addActionListener(e -> {
			if (window.device != dev) {
				status.stop();
				return;
			}
			try {
				dev.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		status.start();
	}
}
