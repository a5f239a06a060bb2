/*
 * Reads a four-slot battery charger over a serial port, splits its byte stream into one 34-byte
 * frame per slot, and shows and optionally logs each slot's values. connectPort starts a reader
 * thread that fills buffer. Once four frames in a row are found, extractFrames stores them in
 * frames and runs updateSlots on the Swing event thread. decodeSlot then decodes each frame,
 * updates the slot's panel and button, and writes measurement records while loggedCounts marks the
 * slot as logging. The per-slot arrays are all indexed by slot number minus one. storeUnit and
 * configureUnit save and reload slot state, and restoreSlots offers that saved state back after
 * the first frames arrive.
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
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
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
import com.lf.commons.db.event.DataChangeListener;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.ByteArrays;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.image.ImagePanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.user.Record;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import net.java.balloontip.BalloonTip;

/**
 * Reader for the four-slot "Charge Manager 2010" charger connected via RS-232.
 * Each slot is reported in a frame of 34 bytes.
 */
public class RS232Charger extends SerialDevice implements SerialPortDataListener, DeviceFeatures, ActionListener, PropertyChangeListener {

    /**
     * Written into every logged data record as the device name and passed to the superclass as the
     * display name.
     */
    public static final String DEVICE_NAME = "Charge Manager 2010 (RS-232)";
    /**
     * Slot names in slot order, so index i names slot i+1; showNextLogMessage names slots through
     * it and restoreSlots expects exactly this many frames.
     */
    public static final String SLOT_IDS[] = new String[] { "1", "2", "3", "4" };
    public static final String MODE_NAMES[] = new String[] {
            "CHA",  "DIS",  "CHK",   "CYC",      "ALV"
    };
    public static final String STATUS_NAMES[] = new String[] {
            "RDY",  "ERR",  "TRI"
    };

    /**
     * Set by connectPort, interrupted by finalize and by connectPort(null); its loop ends by
     * itself once the port is closed or gone.
     */
    protected Thread readerThread = null;
    /**
     * Raw bytes collected by the reader thread; extractFrames cuts complete frame groups out of it
     * and keeps any bytes that follow them.
     */
    protected ByteArrayOutputStream buffer;
    /**
     * Holds the latest four frames (byte arrays for slots 1 to 4) and is swapped as a whole while
     * locked on itself; it stays null until a port is connected.
     */
    protected Vector frames = null;

    protected Component slotListPane = null;
    /**
     * Per-slot dataset counter that also holds the logging state: Integer.MIN_VALUE means never
     * logged, zero or more means logging now, and a negative value is the count saved when logging
     * stopped, so 12 datasets become -12.
     */
    protected int[] loggedCounts = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, 
            Integer.MIN_VALUE, Integer.MIN_VALUE } ;
    protected BatteryStatusPanel[] slotPanels = null;
    protected SlotButton[] slotButtons = null;
    protected Component diagramPanel = null;
    protected Component optionsPanel = null;
    protected ChargingOptionsPanel generalOptions = null;
    /**
     * Battery records assigned to slots 1 to 4; a slot is only logged while a record is set,
     * because startLogging and decodeSlot read its database.
     */
    protected DbRecord[] slotRecords;
    /**
     * Series key per slot that groups a slot's logged records; startLogging creates one if none
     * exists and removing the battery clears it.
     */
    protected String slotUuids[] = new String[] { null, null, null, null };
    protected LoggingOptionsPanel loggingOptions = null;
    /**
     * Program name last decoded for each slot (CHA, DIS, CHK, CYC, ALV), or null when the slot is
     * empty or only shows a status; storeUnit saves it.
     */
    protected String[] slotModes = new String[] { null, null, null, null };
    /**
     * Time each slot last wrote records; together with the chosen interval it decides whether the
     * next frame is logged or skipped.
     */
    protected Date[] lastLogTimes = new Date[] { null, null, null, null };
    /**
     * Set just before each blocking read and cleared after it, so a non-null value older than 2000
     * ms tells disconnect that the device stopped sending.
     */
    protected Date lastDataTime = null;
    /**
     * True after a break event, after 272 bytes with no valid frame group, or after the port is
     * dropped; cleared by the next valid frame group.
     */
    protected boolean invalidData = false;
    /**
     * Slot state read by configureUnit; restoreSlots offers it once and then sets it to null so
     * the user is asked only once.
     */
    private SlotInfo[] savedSlotStatus = null;
    /**
     * Balloon offering to reconnect; it is non-null while shown, so disconnect does not open a
     * second one.
     */
    protected BalloonTip reconnectTip = null;
    
    /**
     * Texts looked up by key through getLocalizedText, with %count%, %total%, %seconds% and %slot%
     * filled in by the callers; MSG_LOGGED_REGEX has to match the output of MSG_LOGGED so that
     * showNextLogMessage can see that message on the status bar.
     */
    @TranslationTexts(entries={
            @TranslationEntry(key="TIP_IMAGE", text="Click here to choose a battery for this slot (%slot%) or cancel current selection"),
            @TranslationEntry(key="MSG_LOGGED", text="Logged %count% datasets (%total% totally)"),
            @TranslationEntry(key="MSG_LOGGED_REGEX", text="(Logged[ ][0-9]+[ ]datasets[ ][\\(][0-9]+[ ]totally[\\)])"),
            @TranslationEntry(key="MSG_SCHEDULED", text="Next logging in %seconds% s (slot %slot%)"),
            @TranslationEntry(key="MSG_OK", text="Receiving data..."),
            @TranslationEntry(key="MSG_BLOCKED", text="Device is blocked (no data)"),
            @TranslationEntry(key="MSG_INVALID_DATA", text="Invalid data, please reconnect"),
            @TranslationEntry(key="MSG_PORT_CLOSED", text="Port is closed (no data)")
    })
    public RS232Charger() {
        // The image resource passed here is used later as the background picture of the control
        // panel through this.url.
        super(DEVICE_NAME, RS232Charger.class.getResource("/com/lf/battman/resource/CONRAD_CM2010_SVG1600.png"));
        buffer = new ByteArrayOutputStream();
        // One battery record slot per charger slot, all empty at start.
        slotRecords = new DbRecord[4];
    }
    
    @Override
    @SneakyThrows
    protected void finalize() {
        // Stops the reader thread if it still exists and empties the frame list; an exception from
        // interrupt is ignored.
        super.finalize();
        if (this.readerThread != null) try {
            this.readerThread.interrupt();
        } catch (Exception e) {}
        if (this.frames != null) {
            this.frames.removeAllElements();
            this.frames = null;
        }
    }
    
    @Override
    public void update() {
        final AppPreferences prefs = BatteryManager.getInstance().getOptions();
        // Hints appear only when the hint option is on and the slot panels exist, because the last
        // balloon is anchored on a slot component.
        if (ConfigFlags.isEnabled("OptionsGUI", prefs.isShowHints(), true) && prefs.isShowHints() && slotPanels != null) {
            // The balloons are chained: each next one is shown from the callback passed with the
            // previous one, so the three hints appear one after another rather than all at once.
            ImageUtil.showBalloon("BALLOON_MOVE_WINDOW", this.unit.getTabbedPane(), 
                    BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MOVE_WINDOW"), 180, true, null, tip1 -> {
                        ImageUtil.showBalloon("BALLOON_USE_COLLAPSIBLES", this.unit.getFigurePanel(),
                                BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_COLLAPSIBLES"), 
                                180, true, null, tip3 -> {
                                    // Uses the first slot button if the diagram is visible,
                                    // otherwise the battery button of the first slot panel.
                                    ImageUtil.showBalloon("BALLOON_USE_CHARGER", (slotButtons[0].isShowing() ? slotButtons[0] : slotPanels[0].getBatteryButton()), 
                                        BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_USE_CHARGER"), 180, 
                                        true, null, null);
                                });
                    });
        }
    }

    /**
     * Determine the default connection settings for this type of device.
     *
     * @return The Properties with the settings
     */
    @Override
    public Properties getSettings() {
        // Serial defaults: 9600 baud, 8 data bits, 1 stop bit, and parity and flow control both
        // given as 0.
        final Properties p = new Properties();
        p.setProperty("INTERFACE", "RS-232");
        p.setProperty("BAUDRATE", String.valueOf(9600));
        p.setProperty("DATABITS", String.valueOf(8));
        p.setProperty("STOPBITS", String.valueOf(1));
        p.setProperty("PARITY", String.valueOf(0));
        p.setProperty("FLOWCONTROL", String.valueOf(0));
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
    public boolean connectPort(final SerialPort port) {
        boolean connected = false;
        // A null port stops the reader thread before the superclass is told to drop the port in
        // the else branch below.
        if (port == null && this.readerThread != null) try {
            this.readerThread.interrupt();
        } catch (Exception e) {}
        if (port != null) {
            connected = super.connectPort(port);
            if (connected) {
                // Semi-blocking reads with a zero timeout make readBytes wait until at least one
                // byte arrives, so the loop below does not spin while the charger is silent.
                serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
                // The frame list has to exist before the reader starts, because extractFrames and
                // updateSlots lock on it and read from it.
                this.frames = new Vector(0);
                // Registers this object for the serial events that getListeningEvents selects,
                // which is only the break interrupt.
                this.serialPort.addDataListener(this);
                // Reads one byte at a time and tries to cut frames from the buffer after each
                // byte; the loop ends when the port is closed or set to null.
                this.readerThread = new Thread(() -> {
                    try {
                        int numErrors = 0;
                        byte[] oneByte = new byte[1];
                        while (serialPort != null && serialPort.isOpen()) {
                        	// Set before the read and cleared after it, so lastDataTime is
                        	// non-null only while a read is waiting for data.
                        	lastDataTime = new Date();
                        	if (serialPort.readBytes(oneByte, oneByte.length) == 1) {
                        		buffer.write(oneByte);
                        	}
                        	lastDataTime = null;
                        	// Only tries once four frames' worth (136 bytes) is buffered; 4 * 34
                        	// is the smallest amount that can hold a complete group.
                        	if (buffer.size() >= 4 * 34) {
                                boolean framesFound = extractFrames();
                                if (framesFound) {
                                    this.restoreSlots();
                                    invalidData = false;
                                }
                                // With 8 * 34 = 272 bytes buffered and still no complete group,
                                // the stream is treated as broken: the data is marked invalid,
                                // logged and dropped.
                                if (!framesFound && buffer.size() >= 8 * 34) {
                                    // assume that something went wrong
                                    invalidData = true;
                                    final String portName = serialPort != null ? serialPort.getSystemPortName() : "";
                                    BatteryManager.log2(Level.WARNING, "Port " + portName + " unplugged?");
                                    // The hex dump is written at most 11 times per reader thread
                                    // (numErrors 0 to 10), so a broken stream cannot fill the log.
                                    if (numErrors <= 10) {
                                        BatteryManager.log2(Level.WARNING, "Received [" + ArrayUtils.toHexString(buffer.toByteArray(), true, true) + "]");
                                        numErrors++;
                                    }
                                    // Dropping the whole buffer lets the search start again from
                                    // fresh bytes.
                                    buffer.reset();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any error ends the reader loop; the message below is logged in either
                        // case.
                        e.printStackTrace();
                    }
                    BatteryManager.log2(Level.INFO, "Reading from device on serial port " + (serialPort != null ? serialPort.getSystemPortName() + " " : "") + "interrupted");
                }, "[battman] " + this.getClass().getSimpleName());
                this.readerThread.setPriority(Thread.NORM_PRIORITY);
                this.readerThread.start();
            }
        } else {
            // Disconnect path: clearing the frames makes the next updateSlots reset all four
            // panels to empty.
            if (this.frames != null) {
                this.frames.removeAllElements();
            }
            connected = super.connectPort(port);
            // Without a port the data is marked invalid, so disconnect reports the error state.
            invalidData = true;
        }
        return connected;
    }
    
    /**
     * Searches the buffer for four frames in a row, starting with bytes 0x01, 0x02, 0x03 and 0x04
     * exactly 34 bytes apart. It stores the first such group in frames, keeps the bytes after it,
     * updates the panels on the event thread and returns true. It returns false when no group is
     * found or an error occurs. For example, 0x01 at index 5 needs 0x02 at 39, 0x03 at 73 and 0x04
     * at 107, and at least 142 bytes in the buffer.
     */
    protected boolean extractFrames() {
        try {
            final byte[] data = buffer.toByteArray();
            // Each array lists every position of one marker byte; marker values can also occur
            // inside frame data, which is why all combinations are tried.
            final int[] start1Idx = ByteArrays.indicesOf(data, (byte) 0x01);
            final int[] start2Idx = ByteArrays.indicesOf(data, (byte) 0x02);
            final int[] start3Idx = ByteArrays.indicesOf(data, (byte) 0x03);
            final int[] start4Idx = ByteArrays.indicesOf(data, (byte) 0x04);
            // The loops try each 0x01 position in turn and accept the first one whose chain of
            // 0x02, 0x03 and 0x04 lies at +34, +68 and +102.
            for (int i = 0; i < start1Idx.length; i++) {
                for (int j = 0; j < start2Idx.length; j++) {
                    if (start2Idx[j] == (start1Idx[i] + 34)) {
                        for (int k = 0; k < start3Idx.length; k++) {
                            if (start3Idx[k] == (start2Idx[j] + 34)) {
                                for (int m = 0; m < start4Idx.length; m++) {
                                    // The strict < needs at least one byte after the fourth frame,
                                    // so with 0x04 at 107 the buffer must be longer than 141
                                    // bytes.
                                    if (start4Idx[m] == (start3Idx[k] + 34)
                                            && (start4Idx[m] + 34) < data.length) {
                                        // The old frames are replaced while locked, so any reader
                                        // of frames sees either the old or the new group of four.
                                        synchronized (this.frames) {
                                            this.frames.removeAllElements();
                                            this.frames.addElement((byte[]) ArrayUtils.subArray(data, start1Idx[i], start1Idx[i] + 34));
                                            this.frames.addElement((byte[]) ArrayUtils.subArray(data, start2Idx[j], start2Idx[j] + 34));
                                            this.frames.addElement((byte[]) ArrayUtils.subArray(data, start3Idx[k], start3Idx[k] + 34));
                                            this.frames.addElement((byte[]) ArrayUtils.subArray(data, start4Idx[m], start4Idx[m] + 34));
                                            BatteryManager.log2(Level.FINE, "");
                                            BatteryManager.log2(Level.FINE, "frame1=" + ArrayUtils.toHexString((byte[]) frames.elementAt(0), true, true));
                                            BatteryManager.log2(Level.FINE, "frame2=" + ArrayUtils.toHexString((byte[]) frames.elementAt(1), true, true));
                                            BatteryManager.log2(Level.FINE, "frame3=" + ArrayUtils.toHexString((byte[]) frames.elementAt(2), true, true));
                                            BatteryManager.log2(Level.FINE, "frame4=" + ArrayUtils.toHexString((byte[]) frames.elementAt(3), true, true));
                                        }
                                        // Bytes after the accepted group are written back so the
                                        // start of the next group is not lost; bytes before it are
                                        // dropped.
                                        buffer.reset();
                                        final int pos4 = start4Idx[m] + 34;
                                        if (pos4 < data.length) {
                                            buffer.write(data, pos4, data.length - pos4);
                                        }
                                        // show data on panels
                                        final Date frameDate = new Date();
                                        // Panels must be updated on the event thread;
                                        // invokeAndWait makes the reader thread wait until all
                                        // four slots are decoded before it reads on.
                                        if (SwingUtilities.isEventDispatchThread()) {
                                            this.updateSlots(frameDate);
                                        } else {
                                            SwingUtilities.invokeAndWait(() -> this.updateSlots(frameDate));
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no 0x01 position leads to a complete chain.
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing until the status panel exists; with no frames all four panels are set to empty
     * (removed), otherwise each frame is decoded into its own slot.
     */
    protected void updateSlots(final Date date) {
        if (slotListPane == null) {
            return;
        } else if (this.frames.isEmpty()) {
            // Minus one values, null texts and Integer.MIN_VALUE as the logged count show an empty
            // slot with no values.
            this.slotPanels[0].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);
            this.slotPanels[1].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);
            this.slotPanels[2].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);
            this.slotPanels[3].update(-1, -1, null, null, -1, -1, -1, -1, true, Integer.MIN_VALUE, false, false, -1, false, null, -1, null);
        } else {
            // Frame index and slot name match: frames 0 to 3 belong to slots "1" to "4".
            this.decodeSlot(this.slotPanels[0], this.slotButtons[0], (byte[]) this.frames.elementAt(0), "1", date);
            this.decodeSlot(this.slotPanels[1], this.slotButtons[1], (byte[]) this.frames.elementAt(1), "2", date);
            this.decodeSlot(this.slotPanels[2], this.slotButtons[2], (byte[]) this.frames.elementAt(2), "3", date);
            this.decodeSlot(this.slotPanels[3], this.slotButtons[3], (byte[]) this.frames.elementAt(3), "4", date);
        }
    }
    
    /**
     * Decodes one 34-byte frame into program, status, time and values, logs it when the slot is
     * logging and the interval allows, updates the panel, and handles a battery being inserted or
     * removed. All errors are caught and printed, so a bad frame only affects its own slot.
     */
    protected void decodeSlot(final BatteryStatusPanel panel, final SlotButton button, 
            final byte[] frame, final String slotId, final Date date) {
        final BatteryManager manager = BatteryManager.getInstance();
        // Slots 2 and 4 count as even (position plus one is divisible by two); the panel uses this
        // flag for its status display.
        final boolean evenSlot = ((ArrayUtils.indexOf(panel, this.slotPanels) + 1) % 2) == 0;
        // Slot "1" maps to index 0, and so on; a slot id that is not a number throws here, outside
        // the try block.
        final int iSlot = (Integer.parseInt(slotId) - 1);
        try {
            int timeMinutes, timeSeconds;
            String program = null, status = null;
            double deltaVolts = -1, ccapCoulombs = -1, dcapCoulombs = -1;
            String[] wholeProgram = null;
            int selectedIndex = -1;
            
            // Byte 5 holds minutes and byte 6 seconds of run time; & 0xFF reads them as 0 to 255
            // rather than as signed bytes.
            timeMinutes = frame[5] & 0xFF;
            timeSeconds = frame[6] & 0xFF;
            // The low four bits of byte 1 choose either a program (8 to 12) or a final status (13
            // to 15); for other values both stay null.
            int statusCode = (int) (frame[1] & 0xF);
            if (statusCode == 8 /*"1000"*/) {
                program = "CHA";
                wholeProgram = new String[] { "CHA" };
                selectedIndex = 0;
            } else if (statusCode == 9 /*"1001"*/) {
                program = "DIS";
                wholeProgram = new String[] { "DIS" };
                selectedIndex = 0;
            } else if (statusCode == 10 /*"1010"*/) {
                program = "CHK";
                wholeProgram = new String[] { "DIS", "CHA" };
            } else if (statusCode == 11 /*"1011"*/) {
                program = "CYC";
                wholeProgram = new String[] { "CHA", "DIS", "CHA" };
            } else if (statusCode == 12 /*"1100"*/) {
                program = "ALV";
                wholeProgram = new String[] { "CHA", "DIS", "CHA", "DIS", "CHA" };
            } else if (statusCode == 13 /*"1101"*/) {
                status = "RDY";
            } else if (statusCode == 14 /*"1110"*/) {
                status = "ERR";
            } else if (statusCode == 15 /*"1111"*/) {
                status = "TRI";
            }
            // Stored even when null, so a frame showing only a status clears the saved program for
            // the slot.
            this.slotModes[iSlot] = program;
            // The low four bits of byte 2 give the phase: odd codes 1, 3, 5, 7 count as charging
            // and 2, 4, 6 as discharging; 0 and codes above 7 count as neither.
            final int progCode = ((int) (frame[2] & 0xF));
            final boolean isModeCharging = progCode == 1 /*"0001"*/ || progCode == 3 /*"0011"*/ 
                    || progCode == 5 /*"0101"*/ || progCode == 7 /*"0111"*/;
            final boolean isModeDischarging =  progCode == 2 /*"0010"*/ || progCode == 4 /*"0100"*/ 
                    || progCode == 6 /*"0110"*/;
            // CHK runs discharge then charge, so the current phase picks which of the two steps is
            // marked in wholeProgram.
            if ("CHK".equals(program)) {
                // the charger checks what will happen next
                if (isModeDischarging) {
                    selectedIndex = 0;
                } else if (isModeCharging) {
                    selectedIndex = 1;
                }
            }
            // Voltage is bytes 15 and 16 read big-endian in thousandths: 0x04, 0xB0 gives 1200,
            // which is 1.2.
            deltaVolts = (double) (((frame[15] & 0xFF) * 256) + (frame[16] & 0xFF)) / 1000.0;
            // Current is bytes 13 and 14 read big-endian and used as it is; it is logged with unit
            // mA.
            int deltaMillis = ((frame[13] & 0xFF) * 256) + (frame[14] & 0xFF);
            // Charged and discharged amounts are three big-endian bytes each (17 to 19 and 20 to
            // 22) in hundredths: 0x00, 0x27, 0x10 gives 10000, which is 100.0, logged as mAh.
            ccapCoulombs = (double) (((frame[17] & 0xFF) * 65536) + ((frame[18] & 0xFF) * 256) + (frame[19] & 0xFF)) / 100.0;
            dcapCoulombs = (double) (((frame[20] & 0xFF) * 65536) + ((frame[21] & 0xFF) * 256) + (frame[22] & 0xFF)) / 100.0;
            // A slot counts as empty when its last two bytes are both 0xFF.
            final boolean removed = 
                    ((frame[32] & 0xFF) == 255) && 
                    ((frame[33] & 0xFF) == 255);
            if (removed) {
                this.slotModes[iSlot] = null;
            }
            boolean readonly = false;
            // is this battery read-only?
            if (this.slotRecords[iSlot] != null) {
                final DatabaseRef ref = this.slotRecords[iSlot].getDatabase();
                if (ref != null) {
                    readonly = "USER_RO".equals(((DatabaseManager) ref.getManager()).getUserRole(ref));
                }
            }
            int userId = -1;
            // A count of zero or more means startLogging has run for this slot and stopLogging has
            // not yet run.
            final boolean logging = loggedCounts[iSlot] >= 0;
            if (logging) {
                // which user is logging?
                final DatabaseRef dbRef = this.slotRecords[iSlot].getDatabase();
                final DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
                // Looks up the logged-in user of the battery's database so the panel can show who
                // is logging.
                final DbRecord userRecord = SysUserDao.loadUserByLogin(dbRef, dbManager.getUserName(dbRef));
                if (userRecord != null) {
                    userId = userRecord.getInt("USID", -1);
                }
                final String user = dbManager.getUserName(dbRef);
                final String mxSubseriesId = this.slotUuids[iSlot];
                final int myId = this.slotRecords[iSlot].getInt("MYID");
                final String runtimeText = BatteryStatusPanel.twoDigits.format(timeMinutes) + ":" + BatteryStatusPanel.twoDigits.format(timeSeconds);
                final boolean nextStatus = loggingOptions.getStopLogCheckBox().isSelected();
                // With the stop option on, a final RDY or ERR status forces this frame to be
                // logged right away and then stops logging for the slot.
                final boolean switchSlot = status != null && (status.equals("RDY") || status.equals("ERR")) && nextStatus;
                // check for switched slot
                int slotSwitchedFrom = -1;
                final String databaseName = dbManager.getName(dbRef);
                // When the superclass's database device has the same name as the battery's
                // database, its databaseId is recorded as the slot the data came from; otherwise
                // -1 is used.
                if (this.databaseDevice != null && this.databaseDevice.getManager().getName(this.databaseDevice).equals(databaseName)) {
                    slotSwitchedFrom = this.databaseId;
                }
                // The interval comes from the combo box in seconds; 1 is used when it cannot be
                // parsed.
                int period = 1;
                try {
                    period = Integer.parseInt((String) loggingOptions.getIntervalComboBox().getSelectedItem());
                } catch (Exception e) {}
                // Stays null until the slot has logged once; the delay check below tests
                // lastLogTimes first, so it is not read when null.
                Long targetLogTime = null;
                if (lastLogTimes[iSlot] != null) {
                    targetLogTime = lastLogTimes[iSlot].getTime() + period * 1000L;
                }
                // An interval of 1 logs every frame. Example with 60: last logged at 10:00:00,
                // frames before 10:01:00 are skipped and only update the status bar.
                final boolean delayed = period != 1 && lastLogTimes[iSlot] != null && 
                        date.getTime() < targetLogTime.longValue() && !switchSlot;
                if (delayed) {
                    // send message now
                    if (unit != null) {
                        this.showNextLogMessage(date, period);
                    }
                } else {
                    // The time is stored before inserting, so the next interval counts from this
                    // frame even if an insert fails.
                    lastLogTimes[iSlot] = date;
                    // log to Database --
                    final int countLogged = loggedCounts[iSlot];
                    // read mode to tell if C or D measured
                    String mode = "I";
                    if (isModeCharging) {
                        mode = "C";
                    }
                    if (isModeDischarging) {
                        mode = "D";
                    }
                    // With the raw data option on, the whole 34-byte frame is also stored as one
                    // extra record and counted.
                    if (this.loggingOptions.getRawDataCheckBox().isSelected()) {
                        // log raw values
                        dbManager.insert(dbRef, MxDataQueries.createMxRawDataRecord(
                                dbRef, mxSubseriesId, myId, slotSwitchedFrom,
                                DEVICE_NAME, slotId, frame, 'A', date, user));
                        loggedCounts[iSlot]++;
                    }
                    // log parsed values
                    dbManager.insert(dbRef, MxDataQueries.createMxDataRecord(
                            dbRef, mxSubseriesId, myId, slotSwitchedFrom,
                            DEVICE_NAME, slotId, 
                            "VOLTAGE", deltaVolts, "V",
                            program, mode, status, runtimeText, null, 
                            'A', date, user));
                    // Four parsed records are written for each logged frame (voltage, current,
                    // charged, discharged), all with the same time, program, status and run time,
                    // and the counter grows by 4, or by 5 with raw data.
                    dbManager.insert(dbRef, MxDataQueries.createMxDataRecord(
                            dbRef, mxSubseriesId, myId, slotSwitchedFrom,
                            DEVICE_NAME, slotId, 
                            "CURRENT", deltaMillis, "mA",
                            program, mode, status, runtimeText, null, 
                            'A', date, user));
                    dbManager.insert(dbRef, MxDataQueries.createMxDataRecord(
                            dbRef, mxSubseriesId, myId, slotSwitchedFrom,
                            DEVICE_NAME, slotId, 
                            "CCAP", ccapCoulombs, "mAh",
                            program, mode, status, runtimeText, null, 
                            'A', date, user));
                    dbManager.insert(dbRef, MxDataQueries.createMxDataRecord(
                            dbRef, mxSubseriesId, myId, slotSwitchedFrom,
                            DEVICE_NAME, slotId, 
                            "DCAP", dcapCoulombs, "mAh",
                            program, mode, status, runtimeText, null, 
                            'A', date, user));
                    // ------------
                    loggedCounts[iSlot] += 4;
                    // The message shows the records added by this frame, countLogged being the
                    // value before the inserts, and the total over all logging slots.
                    if (unit != null) {
                        final String message = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED", 
                                new String[] { "(%count%)", "(%total%)" }, new String[] { String.valueOf(loggedCounts[iSlot] - countLogged), String.valueOf(getTotalLogged()) });
                        unit.getStatusBar().showMessage(message, MessageType.INFO, 5000);
                    }
                }
                // Same condition as switchSlot: a finished slot stops logging after its last frame
                // has been written.
                if (status != null && (status.equals("RDY") || status.equals("ERR")) && nextStatus) {
                    this.stopLogging(slotId);
                }
            }

            // The slot state is read before panel.update so the old and new state can be compared
            // below.
            boolean wasEmpty = panel.isIdle();
            boolean wasCharging = panel.hasBattery();
            panel.update(timeMinutes, timeSeconds, program, status, 
                    deltaVolts, deltaMillis, ccapCoulombs, dcapCoulombs, removed,
                    loggedCounts[iSlot], isModeCharging, isModeDischarging, userId, readonly, 
                    wholeProgram, selectedIndex, null);
            // Battery removed: the slot forgets its battery and series key and the button shows
            // the slot number again.
            if (!wasEmpty && removed) {
                panel.reset();
                this.slotRecords[iSlot] = null;
                this.slotUuids[iSlot] = null;
                button.setIcon(null);
                button.setText(slotId);
                panel.setStatus("NOOP", evenSlot);
            } else if (wasEmpty && !removed) {
                // Battery inserted: a battery recognized elsewhere (for example by barcode) is
                // assigned automatically only with the clipboard option on and when it comes from
                // the unit's database or no unit database is set.
                final DbRecord record = manager.getRecognizedBattery();
                final boolean img = generalOptions != null && generalOptions.getClipboardCheckBox().isSelected();
                final DatabaseRef currentDb = unit.getDatabase();
                final DatabaseRef recognizedDb = record != null ? record.getDatabase() : null;
                if (record != null && img && 
                        (currentDb == null || currentDb == recognizedDb)) {
                    // assign automatically & load picture
                    assignSlot(slotId, record);
                    slotPanels[iSlot].setBattery(record);
                    // With the reset option on, a battery that came from the barcode scanner is
                    // cleared from the scanner after being assigned.
                    if (generalOptions != null && generalOptions.getResetCheckBox().isSelected() && 
                            manager.getRecognizedBatteryName().equals("BARCODE_SCANNER")) {
                        BarcodeTools.resetScannedBattery(record);
                    }
                    panel.setStatus("CHARGING", evenSlot);
                } else {
                    // load image in background but do not assign it
                    final Runnable workload = () -> {
                        // Waits on a separate thread until the diagram is visible, because the
                        // button size used for scaling is only known once it is shown; the Swing
                        // work then goes back to the event thread.
                        try {
                            while (!diagramPanel.isShowing()) {
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {}
                        SwingUtilities.invokeLater(() -> {
                            // load default picture
                            final Dimension sizeB = slotButtons[iSlot].getSize();
                            final Image imageToScale = BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon).getImage();
                            final Image scaledImg = ImageUtil.scaleImage(imageToScale, slotListPane, 
                                    sizeB.width - 5, sizeB.height - 5);
                            // removed is false in this branch, so the default battery picture is
                            // set and the slot number hidden.
                            button.setIcon(removed ? null : new ImageIcon(scaledImg));
                            button.setText(removed ? slotId : null);
                            button.setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", 
                                    new String[] { "(%slot%)" }, new String[] { slotId }));
                        });
                    };
                    new Thread(workload).start();
                    
                    // The panel shows charging without a known battery until the user picks one.
                    panel.setStatus("CHARGING_UNKNOWN", evenSlot);
                }
            } else if ("RDY".equals(status) || "TRI".equals(status)) {
                // RDY or TRI ends in success; whether a battery was known before this frame
                // decides between SUCCESS and SUCCESS_UNKNOWN.
                panel.setStatus(wasCharging ? "SUCCESS" : "SUCCESS_UNKNOWN", evenSlot);
            } else if ("ERR".equals(status)) {
                panel.setStatus("ERROR", evenSlot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Show a message for the upcoming next logging event (not modal)
     * @param date Current time (now)
     * @param period Period in seconds
     */
    private void showNextLogMessage(final Date date, final int period) {
        // Without a unit there is no status bar to write to.
        if (unit == null) {
            return;
        }
        // check if we already show the "x datasets logged" message
        final String msg = unit.getStatusBar().getMessage();
        // A logged-datasets message is left in place, so the countdown does not overwrite it.
        if (msg != null && StringMatcher.matches(msg, 
                BatteryManager.getLocalizedText(RS232Charger.class, "MSG_LOGGED_REGEX"))) {
            // just leave this message here
            return;
        }
        String nextSlot = null;
        long nextTime = Long.MAX_VALUE;
        // Finds the earliest next log time over slots that are logging and have logged at least
        // once; on a tie the higher slot wins, because the name is replaced whenever nextTime
        // equals slotTime.
        for (int i = 0; i < lastLogTimes.length; i++) {
            final Date slotLogTime = lastLogTimes[i];
            if (slotLogTime != null) {
                final long slotTime = slotLogTime.getTime() + (period * 1000L);
                if (loggedCounts[i] >= 0) {
                    nextTime = Math.min(nextTime, slotTime);
                    if (nextTime == slotTime) {
                        // remember name of slot next to be logged
                        nextSlot = SLOT_IDS[i];
                    }
                }
            }
        }
        // Whole seconds until the next logging, rounded toward zero: 59.8 s gives 59.
        long nextSeconds = (nextTime - date.getTime()) / 1000;
        // No message when no slot is waiting for its next logging.
        if (nextTime != Long.MAX_VALUE) {
            final String msg2 = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_SCHEDULED", 
                    new String[] { "(%seconds%)", "(%slot%)" }, new String[] { 
                            String.valueOf(nextSeconds), nextSlot 
                    });
            unit.getStatusBar().showMessage(msg2);
        }
    }

    @Override
    public Component getConfigPanel() {
        // Built once and kept; configureUnit and storeUnit call this first because they need the
        // check boxes and combo box made here.
        if (this.optionsPanel == null) {
            final JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout(0, 2));
            generalOptions = new ChargingOptionsPanel();
            panel.add(generalOptions, BorderLayout.NORTH);
            loggingOptions = new LoggingOptionsPanel();
            // Logging intervals in seconds offered in the combo box, with 60 chosen by default.
            final String[] PERIODS = new String[] { "1", "2", "5", "10", "30", "60",
                "300", "600", "900" };
            loggingOptions.setIntervals(PERIODS, "60");
            panel.add(loggingOptions, BorderLayout.CENTER);
            this.optionsPanel = panel;
        }
        return this.optionsPanel;
    }

    @Override
    public Component getControlPanel() {
        // Built once; the background is the device picture, and the layout is null because
        // layoutSlotButtons places the four buttons by hand.
        if (this.diagramPanel == null) {
            final ImagePanel pane = new ImagePanel();
            pane.setDoubleBuffered(true);
            pane.setLayout(null);
            final ImageIcon icon = (ImageIcon) IconLoader.getInstance().getIcon((Object) this.url.toString());
            pane.setImage(icon.getImage());
            pane.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
            // make sure the slot panels exist
            this.getStatusPanel();
            // add four slot buttons
            this.slotButtons = new SlotButton[4];
            // Each button gets the slot number as text and as action command, and this object as
            // listener, so actionPerformed can tell the slots apart.
            final Font font = new Font("Tahoma", Font.BOLD, 36);
            this.slotButtons[0] = createSlotButton("1", "1", this, font);
            pane.add(this.slotButtons[0]);
            this.slotButtons[1] = createSlotButton("2", "2", this, font);
            pane.add(this.slotButtons[1]);
            this.slotButtons[2] = createSlotButton("3", "3", this, font);
            pane.add(this.slotButtons[2]);
            this.slotButtons[3] = createSlotButton("4", "4", this, font);
            pane.add(this.slotButtons[3]);
            this.diagramPanel = pane;
            // The listener is given this device; layoutSlotButtons needs the panel's image size to
            // place the buttons.
            pane.addComponentListener(new ScanPanelListener(this));
        }
        return this.diagramPanel;
    }
    
    /**
     * Makes a slot button with fixed colours, no margin or border, and the localized tooltip for
     * its slot.
     */
    protected static SlotButton createSlotButton(final String slotId, final String command, 
            final ActionListener listener, final Font font) {
        final SlotButton btn = new SlotButton(Color.WHITE, 
                ImageUtil.ACCENT_COLOR.brighter(), ImageUtil.ACCENT_COLOR, 
                Color.LIGHT_GRAY, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);
        btn.setFont(font);
        btn.setText(slotId);
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setBorder(null);
        btn.setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", 
                new String[] { "(%slot%)" }, new String[] { slotId }));
        // The command is what actionPerformed reads to find the slot.
        btn.setActionCommand(command);
        btn.addActionListener(listener);
        return btn;
    }
    
    /**
     * Places the four slot buttons over the slot areas of the picture, using positions measured on
     * a 313 by 332 picture and scaled to the shown picture size. For a 626 by 664 picture each
     * button is 102 by 242 and slot 1 starts at 21, 84 plus the insets. Errors are ignored, for
     * example before the buttons exist.
     */
    protected void layoutSlotButtons() {
        if (this.diagramPanel != null) try {
            final ImagePanel pane = (ImagePanel) this.diagramPanel;
            final Dimension diagSize = pane.getImageSize();
            final Insets insets = pane.getInsets();
            // Width and height of the reference picture that all positions below are measured on.
            final double pwidth = 313.0f;
            final double pheight = 332.0f;
            final double w = 51.0f * ((double) diagSize.getWidth()) / pwidth;
            final double h = 121.0f * ((double) diagSize.getHeight()) / pheight;
            double x = 10.5f * ((double) diagSize.getWidth()) / pwidth;
            double y = 42.0f * ((double) diagSize.getHeight()) / pheight;
            // Slots 1 and 2 sit on the left, one above the other; slots 3 and 4 sit on the right.
            this.slotButtons[0].setBounds((int) x + insets.left, (int) y + insets.top, (int) w, (int) h);
            x = 10.5f * ((double) diagSize.getWidth()) / pwidth;
            y = 197.0f * ((double) diagSize.getHeight()) / pheight;
            this.slotButtons[1].setBounds((int) x + insets.left, (int) y + insets.top, (int) w, (int) h);
            x = 252.0f * ((double) diagSize.getWidth()) / pwidth;
            y = 43.0f * ((double) diagSize.getHeight()) / pheight;
            this.slotButtons[2].setBounds((int) x + insets.left, (int) y + insets.top, (int) w, (int) h);
            x = 251.0f * ((double) diagSize.getWidth()) / pwidth;
            y = 197.0f * ((double) diagSize.getHeight()) / pheight;
            this.slotButtons[3].setBounds((int) x + insets.left, (int) y + insets.top, (int) w, (int) h);
        } catch (Exception e) {}
    }

    @Override
    public Component getStatusPanel() {
        // Built once and shared: the control panel, updateSlots and assignSlot all depend on
        // slotPanels made here.
        if (this.slotListPane == null) {
            final JPanel pane = new JPanel();
            pane.setLayout(new TableLayout(
                    new double[][] { new double[] { TableLayout.FILL }, 
                    new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED,
                            TableLayout.PREFERRED, TableLayout.PREFERRED } }));
            ((TableLayout) pane.getLayout()).setHGap(0);
            ((TableLayout) pane.getLayout()).setVGap(2);
            this.slotPanels = new BatteryStatusPanel[4];
            // Each panel gets its slot number as name and command, this object as both action and
            // property listener, and the even-slot flag (true for 2 and 4).
            this.slotPanels[0] = BatteryStatusPanel.create("1", "1", this, this, false);
            this.slotPanels[1] = BatteryStatusPanel.create("2", "2", this, this, true);
            this.slotPanels[2] = BatteryStatusPanel.create("3", "3", this, this, false);
            this.slotPanels[3] = BatteryStatusPanel.create("4", "4", this, this, true);
            pane.add(this.slotPanels[0], new TableLayoutConstraints(0, 0, 0, 0, 
                    TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            pane.add(this.slotPanels[1], new TableLayoutConstraints(0, 1, 0, 1,
                    TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            pane.add(this.slotPanels[2], new TableLayoutConstraints(0, 2, 0, 2, 
                    TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            pane.add(this.slotPanels[3], new TableLayoutConstraints(0, 3, 0, 3, 
                    TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            // Vertical scrolling only, so the four rows keep the full width.
            final JScrollPane scrollPane = new JScrollPane(pane);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            this.slotListPane = scrollPane;
        }
        return this.slotListPane;
    }

    @Override
    public boolean isReady() {
        // Ready as soon as a port is set, even before any data arrives.
        return serialPort != null;
    }

    @Override
    public void disconnect() {
        // Updates the unit's connection state and status message from the data flow; without a
        // unit nothing happens.
        if (this.unit != null) {
            // Receiving counts as true when no read is waiting or the current read started less
            // than 2000 ms ago; a read stuck longer counts as blocked.
            boolean receiving = (this.lastDataTime == null || (new Date().getTime() - this.lastDataTime.getTime()) < 2000);
            final boolean validData = !invalidData;
            boolean open = serialPort != null && serialPort.isOpen();
            // Connected only if data arrives, is valid and the port is open.
            this.unit.setConnectionState(Boolean.valueOf(receiving && validData && open));
            boolean messageSet = false;
            // Only the first failing check is shown, in the order blocked, invalid data, port
            // closed; with no errors and no slot logging, the OK text is shown.
            if (!receiving) {
                this.unit.getStatusBar().showMessage(
                    BatteryManager.getLocalizedText(RS232Charger.class, "MSG_BLOCKED"), MessageType.ERROR);
                messageSet = true;
            } else if (!validData) {
                this.unit.getStatusBar().showMessage(
                    BatteryManager.getLocalizedText(RS232Charger.class, "MSG_INVALID_DATA"), MessageType.ERROR);
                messageSet = true;
            } else if (!open) {
                this.unit.getStatusBar().showMessage(
                    BatteryManager.getLocalizedText(RS232Charger.class, "MSG_PORT_CLOSED"), MessageType.ERROR);
                messageSet = true;
            } else if (!this.supportsReadback()) {
                this.unit.getStatusBar().showMessage(
                    BatteryManager.getLocalizedText(RS232Charger.class, "MSG_OK"));
            }
            // A reconnect balloon opens only once; its close callback clears reconnectTip so a
            // later error can show it again.
            if (messageSet && this.reconnectTip == null) {
                final LinkButton link = LinkButton.create(
                    BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_RECONNECT"));
                link.addActionListener(this);
                // The balloon stays for 3600; its close check uses receiving and open as captured
                // at this call, while invalidData is read each time the check runs. The link's
                // action goes to actionPerformed.
                this.reconnectTip = ImageUtil.showBalloon("BALLOON_RECONNECT", 
                        this.unit.getConnectionLabel(), 
                        BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_RECONNECT"), 3600, false,
                        tip -> receiving && !invalidData && open, 
                        tip -> this.reconnectTip = null, link);
            }
        }
    }
    
    @Override
    public int[] getFeatureCodes() {
        // Collects the distinct MYID values (0 or more) of the assigned batteries in slot order;
        // two slots with the same battery add its id once.
        int myIds[] = new int[0];
        for (final DbRecord rec : this.slotRecords) {
            if (rec != null) {
                final int myId = rec.getIntOrDefault("MYID", -1);
                if (myId >= 0 && !ArrayUtils.contains(myId, myIds)) {
                    myIds = (int[]) ArrayUtils.append(myIds, Integer.valueOf(myId));
                }
            }
        }
        return myIds;
    }
    
    /**
     * Determine if any slot of this device is being logged.
     * @return True iff at least one slot is logging and not just monitoring
     */
    @Override
    public boolean supportsReadback() {
        // A single slot with a count of zero or more is enough.
        for (final int count : this.loggedCounts) {
            if (count >= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Runs on the reader thread after each valid frame group, but only acts when saved state
     * exists, the status panel is built, four frames are held and the unit has a database.
     */
    private void restoreSlots() {
        try {
            // only once the slots were decoded (their tiles exist): the programs read are compared with the saved ones
            if (savedSlotStatus != null && slotListPane != null && this.frames.size() == SLOT_IDS.length && unit != null && unit.getDatabase() != null) {
                // just check for slots we should restore
                final List<SlotInfo> slotsToRestore = Arrays.stream(savedSlotStatus).filter(
                    g -> (g != null && (g.myId != null && g.mxSeries != null)))
                        .collect(Collectors.toList());
                // Only saved slots with both a battery id and a series key can be restored.
                if (!slotsToRestore.isEmpty()) {
                    // Current state is built from the decoded programs, batteries and series keys
                    // so it can be compared slot by slot with the saved state.
                    final SlotInfo[] currentSlotStatus = BatteryRestoreDialogs.buildSlotStatuses(slotModes, slotRecords, slotUuids);
                    if (currentSlotStatus.length == SLOT_IDS.length && savedSlotStatus.length == currentSlotStatus.length) {
                        final List<SlotInfo> assignedSlots = Arrays.stream(currentSlotStatus).filter(
                            g -> (g != null && g.myId != null)).collect(Collectors.toList());
                        // Nothing is offered while any slot already has a battery, but
                        // savedSlotStatus stays set, so the check runs again with the next frames.
                        if (assignedSlots.isEmpty()) {
                            // The loop stops at the first slot whose current program differs from
                            // the saved one; restoring is offered only if all four match, that is,
                            // the charger still runs the same programs.
                            boolean noSelection = true;
                            for (int i = 0; i < currentSlotStatus.length; i++) {
                                final SlotInfo g2 = currentSlotStatus[i]; 
                                final SlotInfo g3 = savedSlotStatus[i];
                                noSelection = ArrayUtils.isEqual(g2.program, g3.program);
                                if (!noSelection) {
                                    break;
                                }
                            }
                            // do not change anything if user has selected something already
                            if (noSelection && BatteryRestoreDialogs.showRestoreDialog(savedSlotStatus)) {
                                // Each saved slot gets its series key back before assignment, so
                                // logging resumes into the same series.
                                slotsToRestore.forEach(g -> {
                                    final BatteryStatusPanel panel = getSlotPanel(String.valueOf(g.slot));
                                    if (panel != null) {
                                        final DbRecord saved = BatteryRestoreDialogs.loadBatteryById(g.myId.intValue(), unit.getDatabase());
                                        if (saved != null) {
                                            slotUuids[g.slot - 1] = g.mxSeries;
                                            assignSlot(String.valueOf(g.slot), saved);
                                            panel.setBattery(saved);
                                        }
                                    }
                                });
                            }
                            // Cleared once the comparison was made with no battery assigned,
                            // whether or not the dialog was shown or accepted.
                            savedSlotStatus = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the total number of readings logged by all slots that are logging.
     * @return The number of readings logged, 0 if no slot is logging.
     */
    public int getTotalLogged() {
        // Only slots that are logging count: counts of 8, -12, 0 and Integer.MIN_VALUE give 8.
        int result = 0;
        for (final int i : loggedCounts) {
            if (i >= 0) {
                result += i;
            }
        }
        return result;
    }

    /**
     * Assign a battery to a slot.
     * @param slotId The slot name.
     * @param battery DbRecord for battery. Can be null.
     */
    public void assignSlot(final String slotId, final DbRecord battery) {
        // Slot "1" to "4" maps to index 0 to 3; a null battery clears the slot and shows the
        // default picture state.
        final int iSlot = Integer.parseInt(slotId) - 1;
        if (battery != null) {
            final DatabaseRef dbRef = battery.getDatabase();
            // The database of a new battery is validated before the slot starts using it.
            dbRef.getManager().validate(dbRef);  // notify: will be changed now!
        }
        this.slotRecords[iSlot] = battery;
        final BatteryStatusPanel panel = this.slotPanels[iSlot];
        final boolean evenSlot = ((ArrayUtils.indexOf(panel, this.slotPanels) + 1) % 2) == 0;
        if (battery != null) try {
            // The battery's photo, if present and readable, replaces the slot number on the button
            // and the method returns early.
            final byte[] image = (byte[]) battery.getValue("MYPHOTO", byte[].class);
            if (image != null && image.length >= 1) {
                final ImageIcon icon = ImageUtil.createIcon(image);
                // A width or height of -1 means the icon could not be loaded, so the default
                // picture below is used instead.
                if (icon != null && icon.getIconWidth() != -1 && icon.getIconHeight() != -1) {
                    // image has reasonable size
                    final Dimension sizeB = this.slotButtons[iSlot].getSize();
                    final Image scaledImg = ImageUtil.scaleImage(icon.getImage(), slotListPane, 
                            sizeB.width - 5, sizeB.height - 5);
                    this.slotButtons[iSlot].setIcon(new ImageIcon(scaledImg));
                    this.slotButtons[iSlot].setText(null);
                    final String dbName;
                    final DatabaseRef dbRef = battery.getDatabase();
                    dbName = dbRef.getManager().getName(dbRef);
                    final String bName = (String) battery.getValue("MYNAME", String.class);
                    // Tooltip shows the battery name with its database name in brackets.
                    this.slotButtons[iSlot].setToolTipText(bName + " [" + dbName + "]");
                    panel.setStatus("CHARGING", evenSlot);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // just show default battery picture, assume that slot is idle
        final boolean idle = panel.isIdle();
        // Default picture: an idle slot shows its number and CHARGING_UNKNOWN, a busy slot shows
        // the picture and CHARGING.
        final Dimension sizeB = this.slotButtons[iSlot].getSize();
        final Image imageToScale = BattmanConstants.loadIcon(BattmanConstants.batteryLargeIcon).getImage();
        final Image scaledImg = ImageUtil.scaleImage(imageToScale, slotListPane, 
                sizeB.width - 5, sizeB.height - 5);
        this.slotButtons[iSlot].setIcon(idle ? null : new ImageIcon(scaledImg));
        this.slotButtons[iSlot].setText(idle ? slotId : null);
        this.slotButtons[iSlot].setToolTipText(BatteryManager.getLocalizedText(RS232Charger.class, "TIP_IMAGE", 
                new String[] { "(%slot%)" }, new String[] { slotId }));
        if (!idle) {
            panel.setStatus("CHARGING", evenSlot);
        } else {
            panel.setStatus("CHARGING_UNKNOWN", evenSlot);
        }
    }

    /**
     * Starts logging a slot: the count goes to 0 and any stopped count is dropped. The series key
     * is kept if one exists, so a restart continues the same series. A battery must be assigned,
     * because its database is read at once.
     */
    public boolean startLogging(final String slotId) {
        final int iSlot = Integer.parseInt(slotId) - 1;
        loggedCounts[iSlot] = 0;
        if (this.slotUuids[iSlot] == null) {
            this.slotUuids[iSlot] = UUID.randomUUID().toString();
        }
        final DatabaseRef ref = this.slotRecords[iSlot].getDatabase();
        final DatabaseManager dbManager = ((DatabaseManager) ref.getManager());
        // The slot panel is registered as listener on the battery's database; stopLogging removes
        // it with the same panel as key.
        DataChangeListener listener = dbManager::insert;
        dbManager.addListener(this.slotPanels[iSlot], ref, listener);
        return true;
    }

    /**
     * Stops logging a slot: the count is kept as a negative number, the database listener is
     * removed, and the battery's measurements are analysed. Calling it on a slot that is not
     * logging only writes the log line and returns true.
     */
    public boolean stopLogging(final String slotId) {
        BatteryManager.log2(Level.CONFIG, "Stopped logging for slot " + slotId);
        final int iSlot = Integer.parseInt(slotId) - 1;
        int count = loggedCounts[iSlot];
        // Already stopped or never started: nothing more to do.
        if (count < 0) {
            return true;
        }
        // Stores the count as negative: 12 becomes -12. A slot that logged nothing goes back to
        // Integer.MIN_VALUE, since -0 could not be told apart from logging.
        loggedCounts[iSlot] = count >= 1 ? count * -1 : Integer.MIN_VALUE;
        DatabaseRef dbRef = null;
        int batteryId = -1;
        final DbRecord rec = this.slotRecords[iSlot];
        if (rec != null) {
            dbRef = rec.getDatabase();
            dbRef.getManager().removeListener(this.slotPanels[iSlot], dbRef);
            batteryId = rec.getIntOrDefault("MYID", -1);
        }
        // The status bar is cleared only when no other slot is still logging.
        if (unit != null && !this.supportsReadback()) {
            unit.getStatusBar().showMessage("");
        }
        // The analysis runs only for a battery with a valid id; the waste analysis gets 0 instead
        // of 5 when the prognosis step reports no new data.
        if (dbRef != null && batteryId != -1) {
            final String prevStatusTitle = "CustomDialogPrognosis";
            final Config config = BatteryManager.getInstance().getOptions().getConfig();
            final String[] myIds = new String[] { String.valueOf(batteryId) };
            final boolean noNewData = 
                    PrognosisPanel.analyzeNewMeasurements(myIds, dbRef, prevStatusTitle, config, 
                            5, false);
            WastePreventionPanel.runMeasurementAnalysis(myIds, dbRef, "CustomDialogWaste", 
                    config, true, noNewData ? 0 : 5, false);
        }
        return true;
    }

    public int getLoggedCount(final String slotId) {
        // Returns the raw counter, so callers see the sign-encoded state described for
        // loggedCounts.
        return loggedCounts[Integer.parseInt(slotId) - 1];
    }

    @Override
    public void configureUnit(final String unitId, final Config config) {
        // Restores check boxes and interval from config and reads the saved slot state for
        // restoreSlots; keys carry the unit id and a colon as prefix when a unit id is given.
        this.getConfigPanel(); // ensure settings are created
        ConfigBinder.restore(unitId, config, generalOptions.getClipboardCheckBox(), "checkBoxClipboard");
        ConfigBinder.restore(unitId, config, generalOptions.getResetCheckBox(), "checkBoxReset");
        ConfigBinder.restore(unitId, config, loggingOptions.getAutoLogCheckBox(), "checkBoxAutoLog");
        ConfigBinder.restore(unitId, config, loggingOptions.getStopLogCheckBox(), "checkBoxStopLog");
        ConfigBinder.restore(unitId, config, loggingOptions.getRawDataCheckBox(), "checkBoxRawData");
        ConfigBinder.restore(unitId, config, loggingOptions.getIntervalComboBox(), "comboBoxInterval");
        // binding may fail
        try {
            // restore savedSlotStatus instead of slotModes, slotRecords, slotUuids
            this.savedSlotStatus = (SlotInfo[]) config.get(
                    (unitId != null ? unitId + ":" : "") + "slotstatus", SlotInfo[].class);
        } catch (Exception e) {}
    }

    @Override
    public void storeUnit(final String unitId, final Config config) {
        // Saves the same options that configureUnit restores, plus the current slot state under
        // the same key.
        this.getConfigPanel(); // ensure settings are created
        ConfigBinder.store(unitId, config, generalOptions.getClipboardCheckBox(), "checkBoxClipboard");
        ConfigBinder.store(unitId, config, generalOptions.getResetCheckBox(), "checkBoxReset");
        ConfigBinder.store(unitId, config, loggingOptions.getAutoLogCheckBox(), "checkBoxAutoLog");
        ConfigBinder.store(unitId, config, loggingOptions.getStopLogCheckBox(), "checkBoxStopLog");
        ConfigBinder.store(unitId, config, loggingOptions.getRawDataCheckBox(), "checkBoxRawData");
        ConfigBinder.storeSelection(unitId, config, loggingOptions.getIntervalComboBox(), "comboBoxInterval");
        // binding may fail
        try {
            // store slot data
        	final SlotInfo[] slotStates = BatteryRestoreDialogs.buildSlotStatuses(
        		this.slotModes, this.slotRecords, this.slotUuids);
            config.put(
                    (unitId != null ? unitId + ":" : "") + "slotstatus", slotStates);
        } catch (Exception e) {}
    }

	/**
	 * Only break interrupts are reported to serialEvent; data is read by the reader thread
	 * instead.
	 */
	public int getListeningEvents() {
		return SerialPort.LISTENING_EVENT_BREAK_INTERRUPT;
	}

	public void serialEvent(final SerialPortEvent event) {
		// A break on the line marks the data invalid until the next valid frame group clears it.
		if (event.getEventType() == SerialPort.LISTENING_EVENT_BREAK_INTERRUPT) {
			invalidData = true;
		}
	}
    
    // - ActionListener ------------------------------------------------------

    @Override
    public void actionPerformed(final ActionEvent event) {
        // All handling runs later on the event thread, so Swing work and dialogs are not run from
        // the caller's context.
        SwingUtilities.invokeLater(() -> {
        	final Object source = event.getSource();
            final String command = event.getActionCommand();
            // Logging buttons are checked by source first, because their commands ("1" to "4") are
            // the same as those of the slot buttons handled further down.
            if (source == slotPanels[0].getLoggingButton() ||
                    source == slotPanels[1].getLoggingButton() ||
                    source == slotPanels[2].getLoggingButton() ||
                    source == slotPanels[3].getLoggingButton()) {
                // find out if logging is already active
                final int loggedCount = this.getLoggedCount(command);
                // Toggles logging; loggedCount is the value from before the toggle and is what
                // updateLoggingButton receives.
                if (loggedCount >= 0) {
                    this.stopLogging(command);
                } else {
                    this.startLogging(command);
                }
                // Needs an assigned battery for the slot, since its database gives the read-only
                // role and the user shown on the button.
                final DatabaseRef ref = this.slotRecords[Integer.parseInt(command) - 1].getDatabase();
                final DatabaseManager dbManager = ((DatabaseManager) ref.getManager());
                final boolean readonly = "USER_RO".equals(dbManager.getUserRole(ref));
                final DbRecord userRecord = SysUserDao.loadUserByLogin(ref, dbManager.getUserName(ref));
                final int userId = userRecord != null ? userRecord.getInt("USID", -1) : -1;
                BatteryStatusPanel sp = null;
                if (source == slotPanels[0].getLoggingButton()) {
                    sp = this.slotPanels[0];
                } else if (source == slotPanels[1].getLoggingButton()) {
                    sp = this.slotPanels[1];
                } else if (source == slotPanels[2].getLoggingButton()) {
                    sp = this.slotPanels[2];
                } else if (source == slotPanels[3].getLoggingButton()) {
                    sp = this.slotPanels[3];
                }
                // sp is always set here, since the branch was entered only for one of these four
                // buttons.
                if (sp != null) {
                    sp.updateLoggingButton(loggedCount, userId, readonly);
                }
            } else if (source == this.slotPanels[0].getChartsButton() ||
                    source == this.slotPanels[1].getChartsButton() ||
                    source == this.slotPanels[2].getChartsButton() ||
                    source == this.slotPanels[3].getChartsButton()) {
                // show saved MX data stored for this slot
                final int iSlot = Integer.parseInt(command) - 1;
                // Charts are opened only for a slot that has a series key, meaning it has logged
                // or was restored.
                final String key = this.slotUuids[iSlot];
                if (key != null) {
                    MxDataQueries.openMxDataEditor(new String[] { key }, 4,
                            null, true, "TAB_CHARTS");
                }
            } else if (command.equals("1") 
                    || command.equals("2")
                    || command.equals("3")
                    || command.equals("4")) {
                final int iSlot = Integer.parseInt(command) - 1;
                final BatteryStatusPanel panel = this.getSlotPanel(command);
                if (panel != null) {
                    // A slot without battery opens a chooser; a chosen battery is loaded from the
                    // database given in the selection and assigned.
                    if (!panel.hasBattery()) {
                        final DeviceSelection selected = 
                                BatteryRestoreDialogs.showCustomBatteryChooser(panel, unit.getDatabase());
                        // The empty choice counts as no selection.
                        if (selected != null && selected != DeviceQueries.EMPTY_ITEM) {
                            final DbRecord bat = BatteryRestoreDialogs.loadBatteryById(
                                    ((Integer)selected.getFirst()).intValue(), 
                                    (DatabaseRef) selected.getSecond());
                            if (bat != null) {
                                this.assignSlot(command, bat);
                                panel.setBattery(bat);
                            }
                        }
                    } else {
                        // A slot with a battery is cleared: logging stops first, then the panel,
                        // record, series key and button are reset.
                        this.stopLogging(command);
                        panel.reset();
                        this.slotRecords[iSlot] = null;
                        this.slotUuids[iSlot] = null;
                        this.slotButtons[iSlot].setIcon(null);
                        this.slotButtons[iSlot].setText(command);
                    }
                }
            } else if (source instanceof LinkButton) {
                // reconnection, if possible
                final Thread deferred = new Thread(() -> {
                    // Reopening the port runs on its own thread so the event thread is not held
                    // up; the balloon closes only when reopening succeeds.
                    if (this.unit.reopenPort()) {
                        this.reconnectTip.closeBalloon();
                        this.reconnectTip = null;
                    }
                }, "[battman] " + this.getClass().getSimpleName());
                deferred.setPriority(Thread.NORM_PRIORITY);
                deferred.start();
            }
        });
    }

        
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final Object source = event.getSource();
        // Only button property changes matter; the slot comes from the button's action command.
        if (!(source instanceof JButton)) {
            return;
        }
        // The logging button being enabled starts logging automatically only with the auto-log
        // option on; being disabled always stops logging.
        if (event.getPropertyName().equals("enabled")) {
            if (String.valueOf(event.getNewValue()).equals("true") && 
                    loggingOptions.getAutoLogCheckBox().isSelected()) {
                // the slot button became enabled and automatic logging is on - start logging
                final String slotId = ((JButton) source).getActionCommand();
                BatteryManager.log2(Level.CONFIG, "Started automatic logging for slot " + slotId);
                this.startLogging(slotId);
            } else if (String.valueOf(event.getNewValue()).equals("false")) {
                // the slot button became disabled - stop logging
                this.stopLogging(((JButton) source).getActionCommand());
            }
        }
    }

    // - slots ---------------------------------------------------------------

    private BatteryStatusPanel getSlotPanel(final String command) {
        // Maps slot names "1" to "4" to their panels; any other command gives null, which callers
        // check.
        switch (command) {
            case "1": 
                return this.slotPanels[0];
            case "2":
                return this.slotPanels[1];
            case "3": 
                return this.slotPanels[2];
            case "4":
                return this.slotPanels[3];
        }
        return null;
    }

}
