/*
 * Drives a ten-slot battery charger over a serial port and mirrors each slot in Swing panels and
 * the database. connectPort opens the port and starts a reader thread that collects bytes into
 * rawBuffer; parseFrames looks for one run of ten 22-byte frames, stores them in frames and then
 * calls updateSlots on the event dispatch thread. updateSlot decodes each frame into mode, status,
 * voltage, current and capacities, caches the values per slot, and, while logging is active for
 * that slot, writes measurement records at a throttled interval. Parallel ten-element arrays
 * indexed by the zero-based slot number hold the per-slot state that the UI, logging and
 * configuration methods share. getControlPanel, getStatusPanel and getConfigPanel build their
 * panels lazily, and most other methods need them to exist first.
 */
package com.lf.battman.charger;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.lf.battman.barcode.BarcodeTools;
import com.lf.battman.ui.settings.LoggingOptionsPanel;
import com.lf.battman.battery.ui.BatteryStatusPanel;
import com.lf.battman.battery.ui.ChargingOptionsPanel;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.battery.SysUserDao;
import com.lf.battman.device.DeviceFeatures;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.device.SlotInfo;
import com.lf.battman.devices.PrognosisPanel;
import com.lf.battman.devices.WastePreventionPanel;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.record.DeviceListener;
import com.lf.commons.io.ByteScanner;
import com.lf.commons.user.Record;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.image.ImagePanel;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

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
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import net.java.balloontip.BalloonTip;

/**
 * Voltcraft CM2020 (SVG1600) charger
 */
public class Rs232ChargeManager extends SerialDevice implements SerialPortDataListener, DeviceFeatures, ActionListener, PropertyChangeListener {
	public static final String DEVICE_NAME = "Charge Manager 2020 (RS-232)";
	/**
	 * Display IDs by zero-based slot index; internal lookups use "1".."10", so index 8 shows as
	 * "A" for lookup "9" and index 9 shows as "B" for lookup "10".
	 */
	public static final String[] SLOT_IDS = { "1", "2", "3", "4", "5", "6", "7", "8", "A", "B" };
	public static final String[] MODE_NAMES = { "CHA", "DIS", "CHK", "CYC", "ALV" };
	public static final String[] STATUS_NAMES = { "RDY", "ERR", "TRI" };

	// Fields
	protected Thread readerThread = null;
	/**
	 * Bytes read by the reader thread that are not yet matched to a complete set of frames;
	 * parseFrames keeps only the bytes after the last matched frame.
	 */
	protected ByteArrayOutputStream rawBuffer;
	/**
	 * Holds the ten 22-byte frames of the latest complete set, in slot order; parseFrames replaces
	 * them inside a synchronized block and updateSlots reads them by index.
	 */
	protected Vector frames = null;

	/* GUI components */
	protected Component slotPanel = null;
	/**
	 * Per-slot log counter: a value of 0 or more means logging is active and counts the records
	 * written; a negative value means stopped. Integer.MIN_VALUE marks a slot that never logged or
	 * stopped with zero records; otherwise stopLogging stores the count negated, for example 12
	 * becomes -12.
	 */
	protected int[] logCounts = { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
			Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
	/**
	 * Per-slot status tiles created by getStatusPanel; the index equals the lookup number minus
	 * one.
	 */
	protected BatteryStatusPanel[] slotViews = null;
	/**
	 * Clickable slot overlays on the charger diagram, created by getControlPanel and positioned by
	 * layoutSlotButtons.
	 */
	protected SlotButton[] slotLabels = null;
	protected Component diagramPanel = null;
	protected Component settingsPanel = null;
	protected ChargingOptionsPanel logOptionsPanel = null;

	/** Database records attached to the slots */
	protected DbRecord[] slotDevices;
	/** UUID of the logged data series per slot */
	protected String[] slotUuids = { null, null, null, null, null, null, null, null, null, null };

	/** Automatic logging options for RS232 devices */
	protected LoggingOptionsPanel autoLogPanel = null;
	/**
	 * Last accepted voltage per slot, in volts. It is kept between frames because a frame only
	 * refreshes it under certain status conditions, and it is set to null when the slot reads as
	 * empty.
	 */
	protected Double[] voltages = { null, null, null, null, null, null, null, null, null, null };
	/**
	 * Last accepted current per slot, in mA, with the same hold-and-clear rules as voltages.
	 */
	protected Double[] currents = { null, null, null, null, null, null, null, null, null, null };
	/**
	 * Highest charge capacity seen per slot, in mAh; updateSlot never lets it drop until the slot
	 * empties.
	 */
	protected Double[] chargeCapacities = { null, null, null, null, null, null, null, null, null, null };
	/**
	 * Highest discharge capacity seen per slot, in mAh, held the same way as chargeCapacities.
	 */
	protected Double[] dischargeCapacities = { null, null, null, null, null, null, null, null, null, null };
	/**
	 * Mode name decoded from the latest frame per slot; storeUnit and restoreSavedSlots pass it
	 * into the saved slot status.
	 */
	protected String[] slotStates = { null, null, null, null, null, null, null, null, null, null };
	/**
	 * Time of the last logged round per slot; updateSlot compares it with the log interval to
	 * throttle writes, and showNextLogMessage uses it to schedule its hint.
	 */
	protected Date[] lastLogTimes = { null, null, null, null, null, null, null, null, null, null };
	/** Start of the pending read, used to detect a blocked port */
	protected Date lastDataTime = null;
	/** Invalid data received or port disconnected */
	protected boolean invalidData = false;

	/** Slot status restored from the configuration */
	private SlotInfo[] savedSlotStatus = null;

	/** Balloon offering to reconnect */
	protected BalloonTip reconnectBalloon = null;

	/**
	 * Constructor
	 */
	public Rs232ChargeManager() {
		// Passes the device name and the diagram image resource to the superclass; getControlPanel
		// later loads the diagram through the superclass url.
		super(DEVICE_NAME, Rs232ChargeManager.class.getResource("/com/lf/battman/resource/VOLTCRAFT_CM2020_SVG1600.png"));
		rawBuffer = new ByteArrayOutputStream();
		// Ten entries, one per slot, all null until a battery record is assigned.
		slotDevices = new DbRecord[10];
	}

	/**
	 * Interrupts the reader thread and clears the frame list when the object is finalized; an
	 * interrupt failure is ignored.
	 */
	@Override
	@SneakyThrows
	protected void finalize() {
		super.finalize();
		if (readerThread != null)
			try {
				readerThread.interrupt();
			} catch (Exception e) {
			}
		if (frames != null) {
			frames.removeAllElements();
			frames = null;
		}
	}

	/**
	 * Display balloon tips
	 */
	@Override
	public void update() {
		// Runs only when balloon tips are enabled and the status tiles already exist, because the
		// last balloon points at the first slot.
		AppPreferences options = BatteryManager.getInstance().getOptions();
		if (ConfigFlags.isEnabled("OptionsGUI", options.isBalloonsEnabled(), true) && options.isBalloonsEnabled() && slotViews != null) {
			// Chain the balloon tips one after another
			ImageUtil.showBalloon("BALLOON_MOVE_WINDOW", unit.getTabbedPane(),
					BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MOVE_WINDOW"),
					180, true, null, (tipWindow) -> {
						// Each balloon is shown from the close callback of the one before, so the
						// three tips appear one after another rather than at once.
						ImageUtil.showBalloon("BALLOON_USE_COLLAPSIBLES", unit.getFigurePanel(), BatteryManager.getLocalizedText(
								MainBalloonStrings.class, "BALLOON_USE_COLLAPSIBLES"), 180, true, null, (tipCollapsibles) -> {
									// Point to the first slot
									ImageUtil.showBalloon("BALLOON_USE_CHARGER", (slotLabels[0].isShowing() ? slotLabels[0] : slotViews[0].getBatteryButton()),
											BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_CHARGER"), 180, true, null, null);

								});
					});
		}
	}

	@Override
	public Properties getSettings() {
		// Serial settings: 9600 baud, 8 data bits, 1 stop bit, parity 0 and flow control disabled.
		Properties p = new Properties();
		p.setProperty("INTERFACE", "RS-232");
		p.setProperty("BAUDRATE", String.valueOf(9600));
		p.setProperty("DATABITS", String.valueOf(8));
		p.setProperty("STOPBITS", String.valueOf(1));
		p.setProperty("PARITY", String.valueOf(0));
		p.setProperty("FLOWCONTROL", String.valueOf(SerialPort.FLOW_CONTROL_DISABLED));
		return p;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String getIconKey() {
		return "CHARGER";
	}

	@Override
	public boolean connectPort(SerialPort p) {
		// A null port means disconnect; the reader thread is interrupted before the superclass
		// releases the port.
		if (p == null && readerThread != null) {
			try {
				readerThread.interrupt();
			} catch (Exception e) {
			}
		}

		// Connect or disconnect
		boolean success = true;
		if (p != null) {
			// The superclass opens the port; the reader setup below runs only if that succeeds,
			// and success is returned either way.
			if ((success = super.connectPort(p))) {
				// Semi-blocking read timeouts
				serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);

				// Create frame buffer
				frames = new Vector(0);

				// Create listener for port events
				serialPort.addDataListener(this);

				// Receive data
				readerThread = new Thread(() -> {
					// With a semi-blocking read and a zero timeout, each readBytes call waits
					// until at least one byte is available, so this loop pulls the stream one byte
					// at a time until the port closes.
					try {
						// Limits the hex dumps of unrecognised data: the check allows counts 0
						// through 10, so at most 11 dumps are logged per connection.
						int unpluggedLogs = 0;
						byte[] b = new byte[1];
						while (serialPort != null && serialPort.isOpen()) {
							// lastDataTime is set only while a read is pending, so disconnect can
							// tell how long the current read has been blocked; it is cleared as
							// soon as the read returns.
							lastDataTime = new Date();
							int count = serialPort.readBytes(b, b.length);
							if (count == 1) {
								rawBuffer.write(b);
							}
							lastDataTime = null;

							// At least 10 frames
							if (rawBuffer.size() >= 10 * 22) {
								// Parsing starts once at least 220 bytes (ten frames of 22 bytes)
								// are buffered; a successful parse also tries to restore saved
								// slots and clears the invalid-data flag.
								boolean isValid = parseFrames();
								if (isValid) {
									restoreSavedSlots();
									invalidData = false;
								}
								if (!isValid) {
									// If no valid set is found by 440 bytes (twenty frames'
									// worth), the stream is treated as invalid: the flag is set, a
									// warning is logged and the buffer is emptied to start over.
									if (rawBuffer.size() >= 20 * 22) {
										invalidData = true;
										String portName = (serialPort != null ? serialPort.getSystemPortName() : "");
										BatteryManager.log2(Level.WARNING, "Port " + portName + " unplugged?");
										if (unpluggedLogs <= 10) {
											BatteryManager.log2(Level.WARNING, "Received ["
													+ ArrayUtils.toHex(rawBuffer.toByteArray(), true, true) + "]");
											unpluggedLogs++;
										}
										rawBuffer.reset();
									}
								}
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					// Reached when the port closes or the loop throws; the unit is then marked
					// disconnected.
					BatteryManager.log2(Level.INFO,
							"Reading from device on serial port " + (serialPort != null ? serialPort.getSystemPortName() + " " : "") + "interrupted");
					if (unit != null) {
						unit.setConnectionState(Boolean.FALSE);
					}
				}, "[battman] " + getClass().getSimpleName());
				// The reader thread is named after this class, which makes it identifiable in
				// thread dumps.
				readerThread.setPriority(Thread.NORM_PRIORITY);
				readerThread.start();
			}
		} else {
			// On disconnect the old frames are discarded and invalidData is set, so disconnect
			// reports the connection as unusable.
			if (frames != null) {
				frames.removeAllElements();
			}
			success = super.connectPort(p);
			invalidData = true;
		}
		return success;
	}

	/**
	 * Split the raw byte array into individual status frames.
	 * 
	 * @return <code>true</code> when the mandatory number of status frames was received, and <code>false</code> otherwise
	 */
	protected boolean parseFrames() {
		// Stays false unless a full set of ten frames is matched; any exception is printed and
		// also leaves it false.
		boolean isValid = false;

		try {
			// Works on a snapshot of the buffer; the buffer is rewritten only after a set is
			// matched.
			byte[] b = rawBuffer.toByteArray();
			// Each frame starts with its slot number 1..10 and is 22 bytes long
			int[] f1 = ByteScanner.indexesOf(b, (byte) 1);
			// Each array lists every offset in the snapshot holding that marker byte, from 1
			// through 10, as candidate frame starts.
			int[] f2 = ByteScanner.indexesOf(b, (byte) 2);
			int[] f3 = ByteScanner.indexesOf(b, (byte) 3);
			int[] f4 = ByteScanner.indexesOf(b, (byte) 4);
			int[] f5 = ByteScanner.indexesOf(b, (byte) 5);
			int[] f6 = ByteScanner.indexesOf(b, (byte) 6);
			int[] f7 = ByteScanner.indexesOf(b, (byte) 7);
			int[] f8 = ByteScanner.indexesOf(b, (byte) 8);
			int[] f9 = ByteScanner.indexesOf(b, (byte) 9);
			int[] fa = ByteScanner.indexesOf(b, (byte) 10);

			// Nested search for offsets that are exactly 22 bytes apart in marker order
			// 1,2,...,10. For example, a 1 at offset 5 needs a 2 at 27, a 3 at 49, and so on up to
			// a 10 at 203.
			for (int i1 = 0; i1 < f1.length; i1++) {
				for (int i2 = 0; i2 < f2.length; i2++) {
					if (f2[i2] == f1[i1] + 22) {
						for (int i3 = 0; i3 < f3.length; i3++) {
							if (f3[i3] == f2[i2] + 22) {
								for (int i4 = 0; i4 < f4.length; i4++) {
									if (f4[i4] == f3[i3] + 22) {
										for (int i5 = 0; i5 < f5.length; i5++) {
											if (f5[i5] == f4[i4] + 22) {
												for (int i6 = 0; i6 < f6.length; i6++) {
													if (f6[i6] == f5[i5] + 22) {
														for (int i7 = 0; i7 < f7.length; i7++) {
															if (f7[i7] == f6[i6] + 22) {
																for (int i8 = 0; i8 < f8.length; i8++) {
																	if (f8[i8] == f7[i7] + 22) {
																		for (int i9 = 0; i9 < f9.length; i9++) {
																			if (f9[i9] == f8[i8] + 22) {
																				for (int i10 = 0; i10 < fa.length; i10++) {
																					// The last frame must also be followed by at least
																					// one more byte, so a set that ends exactly at the
																					// end of the snapshot is not accepted yet.
																					if (fa[i10] == f9[i9] + 22 && fa[i10] + 22 < b.length) {
																						// Locked on the frame list while it is cleared and
																						// refilled, so the ten frames are replaced as one
																						// group.
																						synchronized (frames) {
																							frames.removeAllElements();
																							frames.addElement(ArrayUtils.subArray(b, f1[i1], f1[i1] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f2[i2], f2[i2] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f3[i3], f3[i3] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f4[i4], f4[i4] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f5[i5], f5[i5] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f6[i6], f6[i6] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f7[i7], f7[i7] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f8[i8], f8[i8] + 22));
																							frames.addElement(ArrayUtils.subArray(b, f9[i9], f9[i9] + 22));
																							frames.addElement(ArrayUtils.subArray(b, fa[i10], fa[i10] + 22));

																							// An empty FINE entry separates each set of ten
																							// frame dumps in the log.
																							BatteryManager.log2(Level.FINE, "");
																							BatteryManager.log2(Level.FINE, "frame1="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(0), true, true));
																							BatteryManager.log2(Level.FINE, "frame2="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(1), true, true));
																							BatteryManager.log2(Level.FINE, "frame3="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(2), true, true));
																							BatteryManager.log2(Level.FINE, "frame4="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(3), true, true));
																							BatteryManager.log2(Level.FINE, "frame5="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(4), true, true));
																							BatteryManager.log2(Level.FINE, "frame6="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(5), true, true));
																							BatteryManager.log2(Level.FINE, "frame7="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(6), true, true));
																							BatteryManager.log2(Level.FINE, "frame8="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(7), true, true));
																							BatteryManager.log2(Level.FINE, "frame9="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(8), true, true));
																							BatteryManager.log2(Level.FINE, "frameA="
																									+ ArrayUtils.toHex((byte[]) frames.elementAt(9), true, true));
																						}

																						// Keep only the bytes after the last frame
																						rawBuffer.reset();
																						// Bytes after the tenth frame are kept as the start
																						// of the next set. For example, with the last frame
																						// at 203 and a 240-byte snapshot, bytes 225 to 239
																						// (15 bytes) stay in the buffer.
																						int nextFrame = fa[i10] + 22;
																						if (nextFrame < b.length) {
																							rawBuffer.write(b, nextFrame, b.length - nextFrame);
																						}

																						// Valid data
																						Date frameDate = new Date();
																						// Slot widgets must be updated on the event dispatch
																						// thread; invokeAndWait makes the reader thread wait
																						// until the update is done before it continues.
																						if (SwingUtilities.isEventDispatchThread()) {
																							updateSlots(frameDate);
																						} else {
																							SwingUtilities.invokeAndWait(() -> updateSlots(frameDate));
																						}
																						isValid = true;
																						// Leaves only the innermost search loop once a set
																						// has been handled.
																						break;
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return isValid;
	}

	/**
	 * Update slots
	 */
	protected void updateSlots(Date date) {
		// Does nothing until the status panel and its slot tiles have been built.
		if (slotPanel == null) {
			return;
		}

		// No frames
		if (frames.isEmpty()) {
			// With no frames, every tile is reset to an idle, empty state with placeholder values.
			slotViews[0].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[1].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[2].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[3].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[4].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[5].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[6].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[7].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[8].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

			slotViews[9].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);

		} else {
			// Frames are in slot order, so frame i goes to tile i with lookup i+1.
			updateSlot(slotViews[0], slotLabels[0], (byte[]) frames.elementAt(0), "1", date);
			updateSlot(slotViews[1], slotLabels[1], (byte[]) frames.elementAt(1), "2", date);
			updateSlot(slotViews[2], slotLabels[2], (byte[]) frames.elementAt(2), "3", date);
			updateSlot(slotViews[3], slotLabels[3], (byte[]) frames.elementAt(3), "4", date);
			updateSlot(slotViews[4], slotLabels[4], (byte[]) frames.elementAt(4), "5", date);
			updateSlot(slotViews[5], slotLabels[5], (byte[]) frames.elementAt(5), "6", date);
			updateSlot(slotViews[6], slotLabels[6], (byte[]) frames.elementAt(6), "7", date);
			updateSlot(slotViews[7], slotLabels[7], (byte[]) frames.elementAt(7), "8", date);
			updateSlot(slotViews[8], slotLabels[8], (byte[]) frames.elementAt(8), "9", date);
			updateSlot(slotViews[9], slotLabels[9], (byte[]) frames.elementAt(9), "10", date);
		}
	}

	/**
	 * Update a single slot
	 */
	protected void updateSlot(BatteryStatusPanel s, SlotButton slot, byte[] frame, String lookup, Date date) {
		BatteryManager manager = BatteryManager.getInstance();
		// Slot position parity, passed to setStatus so that odd and even tiles are styled
		// separately.
		boolean isEvenSlot = (ArrayUtils.indexOf(s, slotViews) + 1) % 2 == 0;
		// Zero-based slot index
		int slotNo = Integer.parseInt(lookup) - 1;

		try {
			// Time
			int minutes = frame[15] & 0xff;
			// Frame byte 15 holds minutes and byte 16 seconds, shown as the elapsed time and
			// logged as mm:ss.
			int seconds = frame[16] & 0xff;

			// Operating mode
			String mode = null;
			// mode is the program name; modes lists its phases in order and modeNo is the index of
			// the current phase, or -1 when unknown.
			String status = null;
			String[] modes = null;
			int modeNo = -1;

			// The low nibble of byte 3 selects the program: 0x07 CHA, 0x08 DIS, 0x09 CHK, 0x0a
			// CYC, 0x0b ALV. Any other value leaves mode null, which for slots 9 and 10 counts as
			// empty.
			int metadata = frame[3] & 0x0f;
			if (metadata == 0x07) {
				mode = "CHA";
				modes = new String[] { "CHA" };
				modeNo = 0;
			} else if (metadata == 0x08) {
				mode = "DIS";
				modes = new String[] { "DIS" };
				modeNo = 0;
			} else if (metadata == 0x09) {
				mode = "CHK";
				modes = new String[] { "DIS", "CHA" };
			} else if (metadata == 0x0a) {
				mode = "CYC";
				modes = new String[] { "CHA", "DIS", "CHA" };
			} else if (metadata == 0x0b) {
				mode = "ALV";
				modes = new String[] { "CHA", "DIS", "CHA", "DIS", "CHA" };
			}
			// Store last read mode setting
			slotStates[slotNo] = mode;

			// Status nibble
			int state = (frame[3] & 0xf0) >> 4;
			// The status comes from the high nibble of byte 3 (8 gives ERR, 4 or 6 gives RDY), or
			// else from byte 4 being 0x07 (TRI); otherwise it stays null while the slot is
			// running.
			int error = frame[4] & 0xff;
			if (state == 0x8) {
				status = "ERR";
			} else if (state == 0x4 || state == 0x6) {
				status = "RDY";
			} else if (error == 0x07) {
				status = "TRI";
			}

			// Byte 21 gates the voltage and current readings
			int mcuState = frame[21] & 0xff;

			// Charging or discharging
			boolean chargeMsr = error == 0x01 || error == 0x03 || error == 0x05 || error == 0x07;
			// Byte 4 also tells the direction: odd values 1 to 7 mean charging and even values 2
			// to 6 mean discharging, so at most one of the two flags is true.
			boolean dischargeMsr = error == 0x02 || error == 0x04 || error == 0x06;

			// For CHK, whose phases are DIS then CHA, the phase index follows the current
			// direction: 0 while discharging and 1 while charging.
			if ("CHK".equals(mode)) {
				if (dischargeMsr) {
					modeNo = 0;
				} else if (chargeMsr) {
					modeNo = 1;
				}
			}

			// Battery voltage
			double voltage = (voltages[slotNo] != null ? voltages[slotNo] : -1);

			// The voltage is refreshed only when byte 21 matches the direction (0x1e while
			// charging, 0x05 while discharging) or when a final status is present; otherwise the
			// cached value, or -1, is used.
			if ((chargeMsr && mcuState == 0x1e) || (dischargeMsr && mcuState == 0x05) || (status != null)) {
				// Bytes 11 and 12 form a big-endian millivolt value. For example, 0x04 and 0xB0
				// give 1200, which is 1.2 V.
				voltage = ((frame[11] & 0xff) * 256 + (frame[12] & 0xff)) / 1.0e3;
				voltages[slotNo] = voltage;
			}

			// Charge or discharge current
			double currentMA = (currents[slotNo] != null ? currents[slotNo] : -1);

			// The current is refreshed on any charging frame, but on a discharging frame only when
			// byte 21 is 0x05; bytes 13 and 14 form a big-endian mA value.
			if ((chargeMsr) || (dischargeMsr && mcuState == 0x05) || (status != null)) {
				currentMA = (frame[13] & 0xff) * 256 + (frame[14] & 0xff);
				currents[slotNo] = currentMA;
			}

			// Charge capacity
			double ccapmAh = ((frame[5] & 0xff) * 65536 + (frame[6] & 0xff) * 256 + (frame[7] & 0xff)) / 100.0;
			// Capacities never decrease
			if (chargeCapacities[slotNo] != null && ccapmAh < chargeCapacities[slotNo]) {
				// Bytes 5 to 7 form a 24-bit value in hundredths of mAh (0x00 0x27 0x10 gives
				// 10000, which is 100.0 mAh). A lower reading is replaced by the cached maximum,
				// so the shown and logged capacity never drops while the slot stays occupied.
				ccapmAh = chargeCapacities[slotNo];
			} else {
				chargeCapacities[slotNo] = ccapmAh;
			}

			// Discharge capacity
			double dcapmAh = ((frame[8] & 0xff) * 65536 + (frame[9] & 0xff) * 256 + (frame[10] & 0xff)) / 100.0;
			// Same 24-bit hundredths-of-mAh decoding and never-decreasing rule for the discharge
			// capacity, taken from bytes 8 to 10.
			if (dischargeCapacities[slotNo] != null && dcapmAh < dischargeCapacities[slotNo]) {
				dcapmAh = dischargeCapacities[slotNo];
			} else {
				dischargeCapacities[slotNo] = dcapmAh;
			}

			// Slots 1 to 8 count as empty when byte 18 is zero; for slots 9 and 10 the code uses a
			// missing mode instead.
			boolean isEmpty = (frame[18] & 0xff) == 0;
			if (lookup.equals("9") || lookup.equals("10")) {
				isEmpty = (mode == null);
			}
			// Clearing the caches stops stale readings and capacity maxima from carrying over to
			// the next battery put in this slot.
			if (isEmpty) {
				// Invalidate values stored from last read
				voltages[slotNo] = null;
				currents[slotNo] = null;
				chargeCapacities[slotNo] = null;
				dischargeCapacities[slotNo] = null;
				slotStates[slotNo] = null;
			}

			// Read-only database
			boolean readOnly = false;
			// A slot counts as read-only when the role of the current user in the battery's
			// database is "USER_RO".
			if (slotDevices[slotNo] != null) {
				DatabaseRef db = slotDevices[slotNo].getDatabase();
				if (db != null) {
					readOnly = ("USER_RO".equals(((DatabaseManager) db.getManager()).getUserRole(db)));
				}
			}

			// Log data if logging is active for the slot
			int battRowId = -1;
			// Logging needs a battery record in the slot, because its database and MYID are used
			// to build the records.
			if (logCounts[slotNo] >= 0) {
				String slotId = lookup;
				if (lookup.equals("9")) {
					slotId = "A";
				} else if (lookup.equals("10")) {
					slotId = "B";
				}
				// The record loaded for the current login supplies the USID shown on the tile; it
				// stays -1 if there is no such user.
				DatabaseRef db = slotDevices[slotNo].getDatabase();
				DatabaseManager devices = BatteryManager.getInstance().getDatabaseManager();
				DbRecord battery = SysUserDao.loadUserByLogin(db, devices.getUserName(db));
				if (battery != null) {
					battRowId = battery.getInt("USID", -1);
				}
				String currentUser = devices.getUserName(db);
				String rowId = slotUuids[slotNo];
				int measurementId = slotDevices[slotNo].getInt("MYID");
				String timeText = BatteryStatusPanel.twoDigits.format(minutes) + ":" + BatteryStatusPanel.twoDigits.format(seconds);

				// When the stop-on-finish option is set and the slot reports RDY or ERR, the round
				// is forced through the throttle so that the final values are logged before
				// logging stops.
				boolean isSlotStopped = (autoLogPanel.getStopLogCheckBox().isSelected());
				boolean isFinished = (status != null && (status.equals("RDY") || status.equals("ERR")));
				boolean isForcedStop = isFinished && isSlotStopped;

				// Reference the device if its record matches the battery's record
				int mxd = -1;
				String owner = devices.getName(db);
				// mxd links the records to this device's own database entry, but only when that
				// entry's manager name equals the owner name of the slot's database; otherwise -1
				// is stored.
				if (databaseDevice != null && databaseDevice.getManager().getName(databaseDevice).equals(owner)) {
					mxd = databaseId;
				}

				// Optional time-based throttling of data logging (default is every 1 seconds)
				int logInterval = 1;
				try {
					// The interval in seconds comes from the combo box; a value that cannot be
					// parsed leaves the default of 1 second.
					logInterval = Integer.parseInt((String) autoLogPanel.getIntervalComboBox().getSelectedItem());
				} catch (Exception ex) {
				}
				Long timeStamp = null;
				// Next allowed log time. For example, with a 60 s interval and the last log at t,
				// a frame at t+30 s is skipped and one at t+60 s is logged.
				if (lastLogTimes[slotNo] != null) {
					timeStamp = (lastLogTimes[slotNo].getTime() + logInterval * 1000L);
				}
				// An interval of "2" turns throttling off and every frame is logged; skipped
				// rounds show the next scheduled log time instead.
				if (logInterval != 2 && lastLogTimes[slotNo] != null && date.getTime() < timeStamp && isForcedStop == false) {
					if (unit != null) {
						showNextLogMessage(date, logInterval);
					}
				} else {
					// The round is logged, so the throttle restarts from this frame's time.
					lastLogTimes[slotNo] = date;
					// Count before this round
					int filtered = logCounts[slotNo];
					// Mode characteristic
					String charDis = "I";
					// The direction code written with each record: "C" for charging, "D" for
					// discharging, "I" for neither.
					if (chargeMsr) {
						charDis = "C";
					}
					if (dischargeMsr) {
						charDis = "D";
					}
					// With the raw-data option the whole 22-byte frame is also stored, and it
					// counts as one record.
					if (autoLogPanel.getRawDataCheckBox().isSelected()) {
						devices.insert(db, MxDataQueries.createMxRawDataRecord(db, rowId, measurementId, mxd, DEVICE_NAME, slotId, frame,
								'A', date, currentUser));
						logCounts[slotNo]++;
					}
					// Valid values only
					if (voltage != -1) {
						// Each value is written as its own record with unit, mode, direction,
						// status and mm:ss time; -1 means no value is known yet and the record is
						// skipped.
						devices.insert(db, MxDataQueries.createMxDataRecord(db, rowId, measurementId, mxd, DEVICE_NAME, slotId,
								"VOLTAGE", voltage, "V", mode, charDis, status, timeText, null,
								'A', date, currentUser));
						logCounts[slotNo]++;
					}
					if (currentMA != -1) {
						devices.insert(db, MxDataQueries.createMxDataRecord(db, rowId, measurementId, mxd, DEVICE_NAME, slotId,
								"CURRENT", currentMA, "mA", mode, charDis, status, timeText, null,
								'A', date, currentUser));
						logCounts[slotNo]++;
					}
					if (ccapmAh != -1) {
						devices.insert(db, MxDataQueries.createMxDataRecord(db, rowId, measurementId, mxd, DEVICE_NAME, slotId,
								"CCAP", ccapmAh, "mAh", mode, charDis, status, timeText, null,
								'A', date, currentUser));
						logCounts[slotNo]++;
					}
					if (dcapmAh != -1) {
						devices.insert(db, MxDataQueries.createMxDataRecord(db, rowId, measurementId, mxd, DEVICE_NAME, slotId,
								"DCAP", dcapmAh, "mAh", mode, charDis, status, timeText, null,
								'A', date, currentUser));
						logCounts[slotNo]++;
					}
					if (unit != null) {
						// Shows how many records this round added (the counter after minus the
						// value saved in filtered) and the total over all logging slots. For
						// example, four values plus a raw frame gives 5.
						String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED", new String[] { "(%count%)", "(%total%)" },
								new String[] { String.valueOf(logCounts[slotNo] - filtered), String.valueOf(getTotalLogCount()) });
						unit.getStatusBar().showTimedMessage(msg, MessageType.INFO, 5 * 1000);
					}
				}

				// Stop automatic logging after slot is finished
				if (status != null && (status.equals("RDY") || status.equals("ERR")) && isSlotStopped) {
					// Ends logging for a finished slot when the stop-on-finish option is set;
					// stopLogging then offers the follow-up analyses.
					stopLogging(lookup);
				}
			}

			// Update internal state
			boolean wasEmpty = s.isIdle();
			// Both flags are read before s.update, so the branches below see the state from the
			// previous frame and can detect transitions.
			boolean wasCached = s.hasBattery();
			// Slot label
			String slotId = lookup;
			if (lookup.equals("9")) {
				slotId = "A";
			} else if (lookup.equals("10")) {
				slotId = "B";
			}
			// The tile gets the decoded or cached values, the current log counter, the direction
			// flags and the phase list for display.
			s.update(minutes, seconds, mode, status, voltage, currentMA, ccapmAh, dcapmAh, isEmpty, logCounts[slotNo], chargeMsr, dischargeMsr, battRowId,
					readOnly, modes, modeNo, null);

			// Battery removed: the tile, the assigned record, the series UUID and the slot overlay
			// are all cleared, and the overlay shows the slot ID again.
			if (wasEmpty == false && isEmpty == true) {
				// Clear the slot
				s.reset();
				slotDevices[slotNo] = null;
				slotUuids[slotNo] = null;
				slot.setIcon(null);
				slot.setText(slotId);
				s.setStatus("NOOP", isEvenSlot);

			} else if (wasEmpty == true && isEmpty == false) {
				// See if the active configuration allows clipboard paste
				DbRecord batt = manager.getRecognizedBattery();
				// Battery inserted: the recognized battery is assigned automatically only if the
				// clipboard option is set and the unit has no database or uses the same database
				// as that battery.
				boolean enableClipboard = (logOptionsPanel != null && logOptionsPanel.getClipboardCheckBox().isSelected());
				DatabaseRef currentDb = unit.getDatabase();
				DatabaseRef battDb = batt != null ? batt.getDatabase() : null;
				if (batt != null && enableClipboard && (currentDb == null || currentDb == battDb)) {
					assignSlot(lookup, batt);
					slotViews[slotNo].setBattery(batt);

					// The barcode reset runs only when that option is set and the recognized
					// battery came from the barcode scanner.
					if (logOptionsPanel != null && logOptionsPanel.getResetCheckBox().isSelected()
							&& manager.getRecognizedBatteryName().equals("BARCODE_SCANNER")) {
						BarcodeTools.resetBattery(batt);
					}
					s.setStatus("CHARGING", isEvenSlot);
				} else {
					// Unknown battery: a generic image is shown on the diagram overlay once the
					// diagram is visible.
					final boolean isEmptyFinal = isEmpty;
					// Show a generic battery image once the diagram is showing
					Runnable r = () -> {
						try {
							// Polls every 50 ms on a separate thread until the diagram is showing,
							// so the overlay has a real size to scale the image to.
							while (!diagramPanel.isShowing()) {
								Thread.sleep(50);
							}
						} catch (Exception ex) {
						}
						// Cannot manipulate UI from worker thread
						SwingUtilities.invokeLater(() -> {
							// The image is scaled to the overlay size minus 5 pixels in each
							// direction.
							Dimension d = slotLabels[slotNo].getSize();
							Image batteryImage = ImageUtil
									.scaleImage((BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon)).getImage(), slotPanel, d.width - 5, d.height - 5);
							slot.setIcon(isEmptyFinal ? null : new ImageIcon(batteryImage));
							slot.setText(isEmptyFinal ? lookup : null);
							slot.setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", new String[] { "(%slot%)" },
									new String[] { lookup }));
						});
					};
					new Thread(r).start();
					// Set at once, while the image arrives later on the event dispatch thread.
					s.setStatus("CHARGING_UNKNOWN", isEvenSlot);
				}

			} else if ("RDY".equals(status) || "TRI".equals(status)) {
				// A finished slot shows a separate result depending on whether a battery record
				// was attached.
				s.setStatus((wasCached ? "SUCCESS" : "SUCCESS_UNKNOWN"), isEvenSlot);

			} else if ("ERR".equals(status)) {
				s.setStatus("ERROR", isEvenSlot);
			}

		} catch (Exception ex) {
			// A decoding or logging failure is printed and leaves this slot's tile as it was,
			// without affecting the other slots.
			ex.printStackTrace();
		}
	}

	/**
	 * Show when and for which slot the next data will be logged
	 */
	private void showNextLogMessage(Date date, int logInterval) {
		// Shows in the status bar when the next log is due and for which slot.
		if (unit == null) {
			return;
		}

		// Don't override log messages
		String msg0 = unit.getStatusBar().getMessage();
		// If the status bar still shows a "logged" message, it is left in place rather than being
		// replaced by the schedule hint.
		if (msg0 != null && StringMatcher.matches(msg0, (BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED_REGEX")))) {
			return;
		}

		// Find the earliest next log time
		String slotId = null;
		// Long.MAX_VALUE stands for no logging slot found; in that case no message is shown.
		long nextTimeStamp = Long.MAX_VALUE;
		for (int i = 0; i < lastLogTimes.length; i++) {
			Date date0 = lastLogTimes[i];
			if (date0 != null) {
				long nextTimeStamp0 = date0.getTime() + logInterval * 1000L;
				// Count only logging slots
				if (logCounts[i] >= 0) {
					// Only slots with active logging are considered. On a tie the later slot wins,
					// because slotId is overwritten whenever the minimum equals its candidate.
					nextTimeStamp = Math.min(nextTimeStamp, nextTimeStamp0);
					if (nextTimeStamp == nextTimeStamp0) {
						slotId = SLOT_IDS[i];
					}
				}
			}
		}

		// Whole seconds until the earliest next log. For example, a last log at 10:00:00 with a 60
		// s interval, checked at 10:00:45, gives 15.
		long deltaSeconds = (nextTimeStamp - date.getTime()) / 1000L;
		if (nextTimeStamp != Long.MAX_VALUE) {
			msg0 = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_SCHEDULED", new String[] { "(%seconds%)", "(%slot%)" },
					new String[] { String.valueOf(deltaSeconds), slotId });
			unit.getStatusBar().showMessage(msg0);
		}
	}

	@Override
	public Component getConfigPanel() {
		// Built once and cached; configureUnit and storeUnit call this so that the checkboxes
		// exist before they are read or written.
		if (settingsPanel == null) {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 2));

			logOptionsPanel = new ChargingOptionsPanel();
			panel.add(logOptionsPanel, BorderLayout.NORTH);
			// Result monitoring and logging
			autoLogPanel = new LoggingOptionsPanel();
			// Log interval choices in seconds, with 60 selected by default; "2" is also the value
			// that turns throttling off in updateSlot.
			String[] options = new String[] { "2", "10", "30", "60", "300", "600", "900" };
			autoLogPanel.setIntervalOptions(options, "60");
			panel.add(autoLogPanel, BorderLayout.CENTER);

			settingsPanel = panel;
		}
		return settingsPanel;
	}

	@Override
	public Component getControlPanel() {
		// Built once: the charger image with ten slot overlays laid out absolutely, using a null
		// layout.
		if (diagramPanel == null) {
			// Device diagram
			ImagePanel panel = new ImagePanel();
			panel.setDoubleBuffered(true);
			panel.setLayout(null);
			ImageIcon settingsIcon = (ImageIcon) IconLoader.getInstance().getIcon((Object) url.toString());
			panel.setImage(settingsIcon.getImage());
			Dimension size = new Dimension(settingsIcon.getIconWidth(), settingsIcon.getIconHeight());
			panel.setPreferredSize(size);
			// Called for its side effect of creating the status tiles, which the rest of the code
			// reaches through slotViews.
			getStatusPanel();

			// Slots 1 to 8 use a 36 pt font, and the smaller A and B overlays use 28 pt; each
			// overlay's action command is its numeric lookup.
			slotLabels = new SlotButton[10];
			Font slotFont = new Font("Tahoma", Font.BOLD, 36);
			slotLabels[0] = RS232Charger.createSlotButton("1", "1", this, slotFont);
			panel.add(slotLabels[0]);
			slotLabels[1] = RS232Charger.createSlotButton("2", "2", this, slotFont);
			panel.add(slotLabels[1]);
			slotLabels[2] = RS232Charger.createSlotButton("3", "3", this, slotFont);
			panel.add(slotLabels[2]);
			slotLabels[3] = RS232Charger.createSlotButton("4", "4", this, slotFont);
			panel.add(slotLabels[3]);
			slotLabels[4] = RS232Charger.createSlotButton("5", "5", this, slotFont);
			panel.add(slotLabels[4]);
			slotLabels[5] = RS232Charger.createSlotButton("6", "6", this, slotFont);
			panel.add(slotLabels[5]);
			slotLabels[6] = RS232Charger.createSlotButton("7", "7", this, slotFont);
			panel.add(slotLabels[6]);
			slotLabels[7] = RS232Charger.createSlotButton("8", "8", this, slotFont);
			panel.add(slotLabels[7]);

			Font extraFont = new Font("Tahoma", Font.BOLD, 28);
			slotLabels[8] = RS232Charger.createSlotButton("A", "9", this, extraFont);
			panel.add(slotLabels[8]);
			slotLabels[9] = RS232Charger.createSlotButton("B", "10", this, extraFont);
			panel.add(slotLabels[9]);

			diagramPanel = panel;
			// The component listener re-runs the overlay layout when the panel changes.
			panel.addComponentListener(new StatusPanelListener(this));
		}
		return diagramPanel;
	}

	/**
	 * Layout the slot text labels and/or buttons
	 */
	protected void layoutSlotButtons() {
		// Places the overlays over the matching spots on the diagram, whatever its current scale.
		if (diagramPanel != null) {
			try {
				// Update layout of slot widgets
				ImagePanel image = (ImagePanel) diagramPanel;
				Dimension actualSize = image.getImageSize();
				Insets spacing = image.getInsets();
				// Reference size of the diagram in pixels. Each position and size is given in
				// these coordinates and scaled to the drawn image. For example, at a drawn width
				// of 800, x1 = 49 × 800 / 1600 = 24.5, which becomes 24.
				double width = 1600.0;
				double height = 1246.0;

				// For the top and bottom rows
				double width1 = 379.0 * actualSize.getWidth() / width;
				// The top and bottom rows of slots are 379 by 187 reference pixels, and the middle
				// rows 377 by 164.
				double height1 = 187.0 * actualSize.getHeight() / height;

				// For the middle rows
				double width2 = 377.0 * actualSize.getWidth() / width;
				double height2 = 164.0 * actualSize.getHeight() / height;

				// Left column slots 1-3-5-7
				double x1 = 49.0 * actualSize.getWidth() / width;
				double y1 = 165.0 * actualSize.getHeight() / height;
				// The image insets are added so that positions are relative to the drawn image,
				// not to the panel's edge.
				slotLabels[0].setBounds((int) x1 + spacing.left, (int) y1 + spacing.top, (int) width1, (int) height1);
				double x2 = 49.0 * actualSize.getWidth() / width;
				double y2 = 403.0 * actualSize.getHeight() / height;
				slotLabels[2].setBounds((int) x2 + spacing.left, (int) y2 + spacing.top, (int) width2, (int) height2);
				double x3 = 48.0 * actualSize.getWidth() / width;
				double y3 = 621.0 * actualSize.getHeight() / height;
				slotLabels[4].setBounds((int) x3 + spacing.left, (int) y3 + spacing.top, (int) width2, (int) height2);
				double x4 = 47.0 * actualSize.getWidth() / width;
				double y4 = 838.0 * actualSize.getHeight() / height;
				slotLabels[6].setBounds((int) x4 + spacing.left, (int) y4 + spacing.top, (int) width1, (int) height1);

				// Right column slots 2-4-6-8
				double x5 = 1178.0 * actualSize.getWidth() / width;
				double y5 = 165.0 * actualSize.getHeight() / height;
				slotLabels[1].setBounds((int) x5 + spacing.left, (int) y5 + spacing.top, (int) width1, (int) height1);
				double x6 = 1180.0 * actualSize.getWidth() / width;
				double y6 = 404.0 * actualSize.getHeight() / height;
				slotLabels[3].setBounds((int) x6 + spacing.left, (int) y6 + spacing.top, (int) width2, (int) height2);
				double x7 = 1179.0 * actualSize.getWidth() / width;
				double y7 = 623.0 * actualSize.getHeight() / height;
				slotLabels[5].setBounds((int) x7 + spacing.left, (int) y7 + spacing.top, (int) width2, (int) height2);
				double x8 = 1175.0 * actualSize.getWidth() / width;
				double y8 = 838.0 * actualSize.getHeight() / height;
				slotLabels[7].setBounds((int) x8 + spacing.left, (int) y8 + spacing.top, (int) width1, (int) height1);

				// Center bottom slots A-B
				double width3 = 267.0 * actualSize.getWidth() / width;
				// Slots A and B use their own smaller box of 267 by 112 reference pixels.
				double height3 = 112.0 * actualSize.getHeight() / height;
				double x9 = 332.0 * actualSize.getWidth() / width;
				double y9 = 1035.0 * actualSize.getHeight() / height;
				slotLabels[8].setBounds((int) x9 + spacing.left, (int) y9 + spacing.top, (int) width3, (int) height3);
				double x10 = 1006.0 * actualSize.getWidth() / width;
				double y10 = 1036.0 * actualSize.getHeight() / height;
				slotLabels[9].setBounds((int) x10 + spacing.left, (int) y10 + spacing.top, (int) width3, (int) height3);

			} catch (Exception ex) {
				// Ignore
			}
		}
	}

	@Override
	public Component getStatusPanel() {
		// Built once: ten tiles stacked in one column, with a vertical scroll bar only when
		// needed.
		if (slotPanel == null) {
			JPanel slotList = new JPanel();
			// TableLayout uses -1 for a column that fills the width and -2 for rows at their
			// preferred height, one row per slot.
			slotList.setLayout(new TableLayout(new double[][] { { -1 }, { -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 } }));
			((TableLayout) slotList.getLayout()).setHGap(0);
			((TableLayout) slotList.getLayout()).setVGap(2);
			slotViews = new BatteryStatusPanel[10];
			// Each tile gets its display ID, its numeric lookup and this object as listener. The
			// last flag alternates false and true for odd and even slots.
			slotViews[0] = BatteryStatusPanel.create("1", "1", this, this, false);
			slotViews[1] = BatteryStatusPanel.create("2", "2", this, this, true);
			slotViews[2] = BatteryStatusPanel.create("3", "3", this, this, false);
			slotViews[3] = BatteryStatusPanel.create("4", "4", this, this, true);
			slotViews[4] = BatteryStatusPanel.create("5", "5", this, this, false);
			slotViews[5] = BatteryStatusPanel.create("6", "6", this, this, true);
			slotViews[6] = BatteryStatusPanel.create("7", "7", this, this, false);
			slotViews[7] = BatteryStatusPanel.create("8", "8", this, this, true);
			slotViews[8] = BatteryStatusPanel.create("A", "9", this, this, false);
			slotViews[9] = BatteryStatusPanel.create("B", "10", this, this, true);

			slotList.add(slotViews[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[4], new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[5], new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[6], new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[7], new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[8], new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			slotList.add(slotViews[9], new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			// Horizontal scrolling is turned off, so the tiles shrink to the available width.
			JScrollPane scroll = new JScrollPane(slotList);
			scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			slotPanel = scroll;
		}

		return slotPanel;
	}

	/**
	 * Whether a serial port is assigned
	 */
	@Override
	public boolean isReady() {
		return (serialPort != null);
	}

	/**
	 * Update the connection status and the status message
	 */
	@Override
	public void disconnect() {
		if (unit != null) {
			// How long the current read has been pending. When no read is pending the value is 0,
			// so only a read stuck for 4000 ms or more counts as blocked.
			long deltaMillis = lastDataTime != null ? new Date().getTime() - lastDataTime.getTime() : 0;
			boolean isOpen = serialPort != null && serialPort.isOpen();
			// The connection counts as good only if the read is not blocked, no invalid data was
			// seen and the port is open.
			unit.setConnectionState(Boolean.valueOf(deltaMillis < 4000 && invalidData == false && isOpen));

			// The warnings are checked in priority order: blocked read, invalid data, closed port.
			// The OK message is shown only when none applies and no slot is logging.
			boolean forceDisconnect = false;
			if (deltaMillis >= 4000) {
				String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_BLOCKED");
				unit.getStatusBar().showTypedMessage(msg, MessageType.WARNING);
				forceDisconnect = true;
			} else if (invalidData) {
				String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_INVALID_DATA");
				unit.getStatusBar().showTypedMessage(msg, MessageType.WARNING);
				forceDisconnect = true;
			} else if (isOpen == false) {
				String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_PORT_CLOSED");
				unit.getStatusBar().showTypedMessage(msg, MessageType.WARNING);
				forceDisconnect = true;
			} else if (supportsReadback() == false) {
				String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_OK");
				unit.getStatusBar().showMessage(msg);
			}

			// Only one reconnect balloon is shown at a time; its close callback clears the field
			// so that a later failure can show a new one.
			if (forceDisconnect && reconnectBalloon == null) {
				LinkButton link = LinkButton.create(BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_RECONNECT"));
				link.addActionListener(this);
				// The balloon stays up to an hour. Its first predicate reuses the values captured
				// in this call to decide whether it may close, and the link calls actionPerformed
				// to reconnect.
				reconnectBalloon = ImageUtil.showLinkBalloon("BALLOON_RECONNECT", unit.getConnectionLabel(),
						BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_RECONNECT"), (60 * 60), false,
						(tip) -> deltaMillis < 4000 && invalidData == false && isOpen, (tip) -> {
							reconnectBalloon = null;
						}, link);
			}
		}
	}

	/**
	 * IDs of the batteries assigned to the slots
	 */
	@Override
	public int[] getFeatureCodes() {
		// Collects the distinct MYID values of assigned batteries, skipping negatives and
		// duplicates; with no assignments it returns an empty array.
		int[] temp = new int[0];

		for (int i = 0; i < slotDevices.length; i++) {
			DbRecord p = slotDevices[i];
			if (p != null) {
				int id = p.getIntOrDefault("MYID", -1);
				// Duplicates are skipped, so two slots holding the same battery give one code.
				if (id >= 0 && !ArrayUtils.contains(id, temp)) {
					temp = (int[]) ArrayUtils.append(temp, Integer.valueOf(id));
				}
			}
		}

		return temp;
	}

	@Override
	public boolean supportsReadback() {
		// True as soon as any slot has an active log counter.
		for (int n : logCounts) {
			if (n >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Restore saved slot contents
	 */
	private void restoreSavedSlots() {
		// Runs after each valid parse, but acts only when saved status exists, the tiles are
		// built, all ten frames were read and the unit has a database. No slot may already have a
		// battery record, and every slot's program must equal the saved one before the restore
		// dialog is shown.
		try {
			// only once the slots were decoded (their tiles exist): the programs read are compared with the saved ones
			if (savedSlotStatus != null && slotPanel != null && frames.size() == SLOT_IDS.length && unit != null && unit.getDatabase() != null) {
				// Non-empty slots
				List<SlotInfo> savedSlots = Arrays.stream(savedSlotStatus).filter((s) -> (s != null && s.myId != null && s.mxSeries != null))
						.collect(Collectors.toList());
				// Only saved slots that have both a battery ID and a data series are restored.
				if (!savedSlots.isEmpty()) {
					// Current slot status
					SlotInfo[] currentSlotStatus = BatteryRestoreDialogs.buildSlotStatuses(slotStates, slotDevices, slotUuids);
					// Both saved and current status must cover all ten slots, so entries can be
					// compared by index.
					if (currentSlotStatus.length == SLOT_IDS.length && savedSlotStatus.length == currentSlotStatus.length) {
						List<SlotInfo> filtered = Arrays.stream(currentSlotStatus).filter((s) -> (s != null && s.myId != null))
								.collect(Collectors.toList());
						// Restoring is skipped while any slot already has a battery record, so
						// manual assignments are never overwritten.
						if (filtered.isEmpty()) {
							boolean restored = true;
							for (int i = 0; i < currentSlotStatus.length; i++) {
								SlotInfo s1 = currentSlotStatus[i];
								SlotInfo s2 = savedSlotStatus[i];
								// Every slot's program must match its saved value; the first
								// mismatch ends the comparison and cancels the restore.
								restored &= ArrayUtils.isEqual(s1.program, s2.program);
								if (!restored) {
									break;
								}
							}
							// Once this point is reached, the saved status is dropped whether or
							// not the user accepted, so the dialog is offered at most once.
							if (restored && BatteryRestoreDialogs.showRestoreDialog(savedSlotStatus)) {
								// Add battery instances to the panel
								savedSlots.forEach((s) -> {
									// s.slot is the 1-based slot number, matching the "1".."10"
									// lookups.
									BatteryStatusPanel p = findSlotView(String.valueOf(s.slot));
									if (p != null) {
										// Load cached database record
										DbRecord battery = BatteryRestoreDialogs.loadBatteryById(s.myId.intValue(), unit.getDatabase());
										if (battery != null) {
											// The saved series UUID is reused, so logging
											// continues into the same data series.
											slotUuids[s.slot - 1] = s.mxSeries;
											assignSlot(String.valueOf(s.slot), battery);
											p.setBattery(battery);
										}
									}
								});
							}
							// Free for garbage collection
							savedSlotStatus = null;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Return the total amount of log entries
	 */
	public int getTotalLogCount() {
		// Adds only active counters; stopped slots, whose counts are stored negated, are left out.
		int total = 0;
		for (int n : logCounts) {
			if (n >= 0) {
				total += n;
			}
		}
		return total;
	}

	/**
	 * Attach a measurement entry to the slot
	 */
	public void assignSlot(String id, DbRecord battery) {
		// id is the 1-based lookup "1".."10", so n is the array index.
		int n = Integer.parseInt(id) - 1;

		if (battery != null) {
			DatabaseRef db = battery.getDatabase();
			// The battery's database is validated before the record is attached to the slot.
			db.getManager().validate(db);
		}

		// Attach to slot
		slotDevices[n] = battery;

		// See if there is already an icon to be loaded from the database or the
		// non-empty slot should show an empty battery image
		BatteryStatusPanel control = slotViews[n];
		// Slot parity, passed to setStatus for odd or even styling.
		boolean isEvenSlot = (ArrayUtils.indexOf(control, slotViews) + 1) % 2 == 0;
		if (battery != null) {
			try {
				// A stored photo takes priority: it is scaled to the overlay, the tooltip shows
				// the battery name and database name, and the method returns early.
				byte[] photo = (byte[]) battery.getValue("MYPHOTO", byte[].class);
				if (photo != null && photo.length >= 1) {
					ImageIcon icon = ImageUtil.createIcon(photo);
					// A width or height of -1 means the image could not be loaded, so the code
					// falls back to the generic image.
					if (icon != null && icon.getIconWidth() != -1 && icon.getIconHeight() != -1) {
						// Resize thumbnail to needed slot size
						Dimension d = slotLabels[n].getSize();
						Image batteryImage = ImageUtil.scaleImage(icon.getImage(), slotPanel, d.width - 5, d.height - 5);
						slotLabels[n].setIcon(new ImageIcon(batteryImage));
						slotLabels[n].setText(null);
						DatabaseRef db = battery.getDatabase();
						String profileName = db.getManager().getDatabaseName(db);
						String entryValue = (String) battery.getValue("MYNAME", String.class);
						// Override default tip text
						slotLabels[n].setToolTipText(entryValue + " [" + profileName + "]");
						// The photo path returns here; the generic image path below runs only
						// without a usable photo.
						control.setStatus("CHARGING", isEvenSlot);
						return;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Idle slots show their ID, others a generic battery image
		boolean wasNotRecognized = slotViews[n].isIdle();
		// Display form of the slot, where lookups 9 and 10 show as A and B.
		String id0 = id;
		if (id.equals("9")) {
			id0 = "A";
		} else if (id.equals("10")) {
			id0 = "B";
		}
		Dimension d = slotLabels[n].getSize();
		Image batteryImage = ImageUtil.scaleImage((BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon)).getImage(), slotPanel, d.width - 5,
				d.height - 5);
		// An idle slot keeps showing its ID; an occupied one shows the generic battery image
		// scaled to the overlay.
		slotLabels[n].setIcon(wasNotRecognized ? null : new ImageIcon(batteryImage));
		slotLabels[n].setText(wasNotRecognized ? id0 : null);
		slotLabels[n].setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", new String[] { "(%slot%)" }, new String[] { id }));

		if (!wasNotRecognized) {
			control.setStatus("CHARGING", isEvenSlot);
		} else {
			control.setStatus("CHARGING_UNKNOWN", isEvenSlot);
		}
	}

	/**
	 * Start logging for a slot
	 */
	public boolean startLogging(String id) {
		// Requires a battery record in the slot, because its database is dereferenced below.
		int n = Integer.parseInt(id) - 1;

		// Initialize counter
		logCounts[n] = 0;

		// An existing series UUID is kept, so restarting continues the same series; only a slot
		// without one gets a new random UUID.
		if (slotUuids[n] == null) {
			slotUuids[n] = UUID.randomUUID().toString();
		}

		// Register status panel for new entry
		DatabaseRef db = slotDevices[n].getDatabase();
		// Registers the slot tile for record change notifications in the battery's database,
		// routed to the manager's onRecordChanged.
		DatabaseManager measurements = ((DatabaseManager) db.getManager());
		DeviceListener c = measurements::onRecordChanged;
		// stopLogging later removes this registration through stopMonitoring.
		measurements.startMonitoring(slotViews[n], db, c);

		return true;
	}

	/**
	 * Stop logging instantly
	 */
	public boolean stopLogging(String id) {
		// Does nothing if the counter is already negative, so repeated calls are harmless.
		int n = Integer.parseInt(id) - 1;
		int count = logCounts[n];
		if (count < 0) {
			// Already stopped
			return true;
		}
		BatteryManager.log2(Level.CONFIG, "Stopped logging for slot " + id);

		// Stores the count negated so that getLogCount stays negative. For example, 12 becomes
		// -12, while 0 becomes Integer.MIN_VALUE because -0 would still read as active.
		logCounts[n] = (count >= 1 ? count * -1 : Integer.MIN_VALUE);
		DatabaseRef db = null;
		int measurementId = -1;
		// Remove listener if there is one assigned to the panel
		DbRecord p = slotDevices[n];
		// Record change monitoring is removed only when a battery record is attached.
		if (p != null) {
			db = p.getDatabase();
			db.getManager().stopMonitoring(slotViews[n], db);
			measurementId = p.getIntOrDefault("MYID", -1);
		}
		// Empty message area if no slot is logging anymore
		if (unit != null && !supportsReadback()) {
			// Clears the status bar once no slot is logging, so a stale schedule hint does not
			// stay visible.
			unit.getStatusBar().showMessage("");
		}

		// Offer prognosis and waste analysis for the logged battery
		if (db != null && measurementId != -1) {
			// The follow-up analyses run only when a database and a valid MYID are known.
			String measurementViewName = "CustomDialogPrognosis";
			AppPreferences options = BatteryManager.getInstance().getOptions();
			Config config = options.getConfig();
			String[] ids = { String.valueOf(measurementId) };
			boolean showAllTips = true;
			// The prognosis result selects the value passed to the waste analysis: 0 when it
			// returns true, otherwise 5.
			int liionDeviceId = PrognosisPanel.analyzeNewMeasurements(ids, db, measurementViewName, config, 5, false) ? 0 : 5;
			boolean showNewRecordWizard = false;
			WastePreventionPanel.runMeasurementAnalysis(ids, db, "CustomDialogWaste", config, showAllTips, liionDeviceId, showNewRecordWizard);
		}

		return true;
	}

	/**
	 * Return number of logs for the subtitle
	 */
	public int getLogCount(String id) {
		// Negative values mean not logging; see logCounts.
		return logCounts[Integer.parseInt(id) - 1];
	}

	@Override
	public void configureUnit(String p, Config c) {
		// Ensures the option panels exist before their checkboxes and combo box are restored.
		getConfigPanel();

		// Restore the options from the configuration
		ConfigBinder.restoreCheckBox(p, c, logOptionsPanel.getClipboardCheckBox(), "checkBoxClipboard");
		// Option keys are stored under the unit prefix p, so several units can keep separate
		// settings in one configuration.
		ConfigBinder.restoreCheckBox(p, c, logOptionsPanel.getResetCheckBox(), "checkBoxReset");
		ConfigBinder.restoreCheckBox(p, c, autoLogPanel.getAutoLogCheckBox(), "checkBoxAutoLog");
		ConfigBinder.restoreCheckBox(p, c, autoLogPanel.getStopLogCheckBox(), "checkBoxStopLog");
		ConfigBinder.restoreCheckBox(p, c, autoLogPanel.getRawDataCheckBox(), "checkBoxRawData");
		ConfigBinder.restoreComboBox(p, c, autoLogPanel.getIntervalComboBox(), "comboBoxInterval");

		try {
			// The saved slot status is read under the key "p:slotstatus", or "slotstatus" without
			// a prefix. It is applied later by restoreSavedSlots after valid frames arrive, and a
			// read failure leaves it null.
			savedSlotStatus = (SlotInfo[]) c.get(((p != null ? p + ":" : "") + "slotstatus"), SlotInfo[].class);
		} catch (Exception ex) {
		}
	}

	@Override
	public void storeUnit(String p, Config c) {
		// Create on-demand if not opened
		getConfigPanel();

		// Mirrors configureUnit key by key, so every restored option is also stored.
		ConfigBinder.storeCheckBox(p, c, logOptionsPanel.getClipboardCheckBox(), "checkBoxClipboard");
		ConfigBinder.storeCheckBox(p, c, logOptionsPanel.getResetCheckBox(), "checkBoxReset");
		ConfigBinder.storeCheckBox(p, c, autoLogPanel.getAutoLogCheckBox(), "checkBoxAutoLog");
		ConfigBinder.storeCheckBox(p, c, autoLogPanel.getStopLogCheckBox(), "checkBoxStopLog");
		ConfigBinder.storeCheckBox(p, c, autoLogPanel.getRawDataCheckBox(), "checkBoxRawData");
		ConfigBinder.storeComboBox(p, c, autoLogPanel.getIntervalComboBox(), "comboBoxInterval");

		try {
			// The current modes, battery records and series UUIDs are saved so that
			// restoreSavedSlots can offer them on the next start.
			SlotInfo[] tmp = BatteryRestoreDialogs.buildSlotStatuses(slotStates, slotDevices, slotUuids);
			c.put(((p != null ? p + ":" : "") + "slotstatus"), tmp);
		} catch (Exception ex) {
		}
	}

	public int getListeningEvents() {
		// Only port-disconnect events are requested from jSerialComm.
		return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
	}

	public void serialEvent(SerialPortEvent event) {
		// A disconnect marks the data invalid; the next disconnect call then reports it and offers
		// the reconnect balloon.
		if (event.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
			invalidData = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// All button handling runs later on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {

			Object o = e.getSource();
			String lookup = e.getActionCommand();

			// Logging button: toggles logging for the slot, then refreshes the button with the
			// counter value read before the toggle.
			if (o == slotViews[0].getLoggingButton() || o == slotViews[1].getLoggingButton() || o == slotViews[2].getLoggingButton()
					|| o == slotViews[3].getLoggingButton() || o == slotViews[4].getLoggingButton() || o == slotViews[5].getLoggingButton()
					|| o == slotViews[6].getLoggingButton() || o == slotViews[7].getLoggingButton() || o == slotViews[8].getLoggingButton()
					|| o == slotViews[9].getLoggingButton()) {

				// A counter of 0 or more means logging is active, so this click stops it;
				// otherwise it starts.
				int counts = getLogCount(lookup);
				if (counts >= 0) {
					stopLogging(lookup);
				} else {
					startLogging(lookup);
				}

				// Requires a battery record in the slot to look up the user role and USID.
				DatabaseRef db = slotDevices[Integer.parseInt(lookup) - 1].getDatabase();
				DatabaseManager measurements = ((DatabaseManager) db.getManager());
				boolean readOnly = ("USER_RO".equals(measurements.getUserRole(db)));
				DbRecord metadata = SysUserDao.loadUserByLogin(db, measurements.getUserName(db));
				int myId = (metadata != null ? metadata.getInt("USID", -1) : -1);

				BatteryStatusPanel control = null;
				if (o == slotViews[0].getLoggingButton())
					control = slotViews[0];
				else if (o == slotViews[1].getLoggingButton())
					control = slotViews[1];
				else if (o == slotViews[2].getLoggingButton())
					control = slotViews[2];
				else if (o == slotViews[3].getLoggingButton())
					control = slotViews[3];
				else if (o == slotViews[4].getLoggingButton())
					control = slotViews[4];
				else if (o == slotViews[5].getLoggingButton())
					control = slotViews[5];
				else if (o == slotViews[6].getLoggingButton())
					control = slotViews[6];
				else if (o == slotViews[7].getLoggingButton())
					control = slotViews[7];
				else if (o == slotViews[8].getLoggingButton())
					control = slotViews[8];
				else if (o == slotViews[9].getLoggingButton())
					control = slotViews[9];

				control.updateLoggingButton(counts, myId, readOnly);
				return;
			}

			// Charts button: opens the data editor on the slot's series, but only if the slot has
			// a series UUID.
			if (o == slotViews[0].getChartsButton() || o == slotViews[1].getChartsButton() || o == slotViews[2].getChartsButton()
					|| o == slotViews[3].getChartsButton() || o == slotViews[4].getChartsButton() || o == slotViews[5].getChartsButton()
					|| o == slotViews[6].getChartsButton() || o == slotViews[7].getChartsButton() || o == slotViews[8].getChartsButton()
					|| o == slotViews[9].getChartsButton()) {
				int slotId = Integer.parseInt(lookup) - 1;
				String id = slotUuids[slotId];
				if (id != null) {
					String[] rgstrMxData = new String[] { id };
					MxDataQueries.openMxDataEditor(rgstrMxData, 4, null, true, "TAB_CHARTS");
				}
				return;
			}

			// Slot overlay button: the action command is the slot lookup.
			if (lookup.equals("1") || lookup.equals("2") || lookup.equals("3") || lookup.equals("4") || lookup.equals("5") || lookup.equals("6")
					|| lookup.equals("7") || lookup.equals("8") || lookup.equals("9") || lookup.equals("10")) {
				int n = Integer.parseInt(lookup) - 1;
				BatteryStatusPanel slotPanel = findSlotView(lookup);
				if (slotPanel == null) {
					return;
				}
				// An occupied slot is cleared (logging stopped, tile reset, record and UUID
				// removed); an empty slot opens a chooser to assign a battery.
				if (slotPanel.hasBattery()) {
					stopLogging(lookup);
					slotPanel.reset();
					slotDevices[n] = null;
					slotUuids[n] = null;
					slotLabels[n].setIcon(null);
					slotLabels[n].setText(lookup);
				} else {
					DeviceSelection battId = BatteryRestoreDialogs.showCustomBatteryChooser(slotPanel, unit.getDatabase());
					// Nothing is assigned when the chooser is cancelled or returns the empty item.
					if (battId != null && battId != DeviceQueries.EMPTY_ITEM) {
						DbRecord p = BatteryRestoreDialogs.loadBatteryById(((Integer) battId.getFirst()).intValue(), (DatabaseRef) battId.getSecond());
						if (p != null) {
							assignSlot(lookup, p);
							slotPanel.setBattery(p);
						}
					}
				}
				return;
			}

			// Reconnect link in the balloon
			if (o instanceof LinkButton) {
				// Reopening the port runs off the event dispatch thread; the balloon is closed
				// only if it succeeds.
				Thread r = new Thread(() -> {
					if (unit.reopenPort()) {
						reconnectBalloon.closeBalloon();
						reconnectBalloon = null;
					}
				}, "[battman] " + getClass().getSimpleName());
				r.setPriority(Thread.NORM_PRIORITY);
				r.start();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Responds to "enabled" changes of slot buttons, whose action command is the slot lookup.
		Object source = e.getSource();
		if (!(source instanceof JButton)) {
			return;
		}

		if (e.getPropertyName().equals("enabled")) {
			if (String.valueOf(e.getNewValue()).equals("true")) {
				// A button becoming enabled starts logging only when the auto-log option is set; a
				// button becoming disabled always stops logging.
				if (autoLogPanel.getAutoLogCheckBox().isSelected()) {
					String unitNo = ((JButton) source).getActionCommand();
					BatteryManager.log2(Level.CONFIG, "Started automatic logging for slot " + unitNo);
					startLogging(unitNo);
				}
			} else if (String.valueOf(e.getNewValue()).equals("false")) {
				stopLogging(((JButton) source).getActionCommand());
			}
		}
	}

	/**
	 * Find the panel managing the slot indicated by the given identifier
	 */
	private BatteryStatusPanel findSlotView(String id) {
		// Maps the lookups "1".."10" to tiles; any other string returns null, and callers check
		// for that.
		switch (id) {
		case "1":
			return slotViews[0];
		case "2":
			return slotViews[1];
		case "3":
			return slotViews[2];
		case "4":
			return slotViews[3];
		case "5":
			return slotViews[4];
		case "6":
			return slotViews[5];
		case "7":
			return slotViews[6];
		case "8":
			return slotViews[7];
		case "9":
			return slotViews[8];
		case "10":
			return slotViews[9];
		default:
			return null;
		}
	}
}
