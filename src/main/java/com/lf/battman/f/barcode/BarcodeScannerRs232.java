/*
 * Reads barcodes from a serial port. connectPort opens the port, builds the panels and starts a
 * reader thread that gathers bytes into buffer. The thread matches the buffer against a configured
 * regex and passes the captured group to the code display, optionally scheduling a timed clear. A
 * disconnect event from the port only sets portClosed; disconnect() then reads that flag to update
 * the unit's status and offer a reconnect link. The link reopens the port on a worker thread. Port
 * settings are built once, from defaults and the device's database row, then cached.
 */
package com.lf.battman.f.barcode;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.charger.RS232Charger;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.barcode.BarcodeScannerPanel;
import com.lf.battman.barcode.BarcodeSettingsPanel;
import com.lf.battman.barcode.BarcodeTools;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.config.Config;
import com.lf.commons.db.DbUtil;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.java.balloontip.BalloonTip;

public class BarcodeScannerRs232 extends SerialDevice
        implements SerialPortDataListener, ActionListener
{
    public static final String TITLE = "Barcode Scanner (RS-232)";

    protected Component scrollPane = null;
    protected BarcodeTools outputArea = null;
    protected Thread readerThread = null;
    /**
     * Written and reset only by the reader thread; holds the bytes of the scan in progress.
     */
    protected ByteArrayOutputStream buffer;
    protected Component controlPanel = null;
    protected BarcodeScannerPanel statusPanel = null;
    protected BarcodeSettingsPanel optionsPanel = null;

    /**
     * Set by the port's disconnect event or by closing the port, cleared on a successful open;
     * disconnect() and the reconnect balloon's check read it.
     */
    protected boolean portClosed = false;
    /**
     * Filled lazily by getSettings and then reused; while it is null, isReady returns false.
     */
    protected Properties portProperties = null;

    protected BalloonTip reconnectBalloon = null;

    @TranslationTexts(entries = {
            @TranslationEntry(key = "RECOGNIZED", value = "[%text%]"),
            @TranslationEntry(key = "MSG_WAITING", value = "Please scan barcode")
    })
    public BarcodeScannerRs232()
    {
        super(TITLE, null);
        this.buffer = new ByteArrayOutputStream();
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (this.readerThread != null)
        {
            try { this.readerThread.interrupt(); }
            catch (Exception e) {}
        }
    }

    @Override
    public void update()
    {
        AppPreferences prefs = BatteryManager.getInstance().getOptions();
        // The hint balloon appears only when the OptionsGUI flag and the show-hints preference
        // both allow it and the device is attached to a unit.
        if (ConfigFlags.isEnabled("OptionsGUI", prefs.isShowHints(), true))
            if (prefs.isShowHints() && unit != null)
            {
                ImageUtil.showBalloon("BALLOON_MOVE_WINDOW", unit.getTabbedPane(),
                        BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_MOVE_WINDOW"),
                        180, true, null, null, null);
            }
    }

    @Override
    public Properties getSettings()
    {
        // After the first call the same object is returned, so later changes to the device's
        // stored parameters are not read again.
        if (this.portProperties != null)
            return this.portProperties;

        // Defaults are 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control; stored
        // parameters loaded below overwrite any of them.
        this.portProperties = new Properties();
        this.portProperties.setProperty("INTERFACE", "RS-232");
        this.portProperties.setProperty("BAUDRATE", String.valueOf(9600));
        this.portProperties.setProperty("DATABITS", String.valueOf(8));
        this.portProperties.setProperty("STOPBITS", String.valueOf(1));
        this.portProperties.setProperty("PARITY", String.valueOf(0));
        this.portProperties.setProperty("FLOWCONTROL", String.valueOf(0));
        // connect to database
        if (this.databaseDevice != null)
        {
            Connection conn = null;
            ResultSet rs = null;

            String connectionName = databaseDevice.getConnectionName();
            try
            {
                conn = databaseDevice.getConnection(connectionName);

                rs = DeviceQueries.queryDevicesById(databaseDevice, conn,
                        new String[] { String.valueOf(this.databaseId) }, 7, ResultSet.CONCUR_READ_ONLY);
                // The row is read without checking next(); any exception here is printed and the
                // properties keep whatever they hold so far.
                rs.next();
                // DVPARAMS holds text in java.util.Properties format, which includes the regex and
                // group keys the reader thread uses.
                byte data[] = databaseDevice.getBytes(rs, "DVPARAMS");
                if (data != null)
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    this.portProperties.load(bais);
                    bais.close();
                    if (this.statusPanel != null) this.statusPanel.loadProperties(this.portProperties);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DbUtil.close(rs);
                try { databaseDevice.releaseConnection(conn, connectionName); }
                catch (Exception e) {}
            }
        }

        return this.portProperties;
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    @Override
    public String getIconKey()
    {
        return "BARCODE_SCANNER";
    }

    @Override
    public boolean connectPort(SerialPort port)
    {
        // Only interrupts the reader thread; the thread's loop itself ends when the port is no
        // longer open.
        if (port == null && this.readerThread != null)
        {
            // terminate the reader thread
            try { this.readerThread.interrupt(); }
            catch (Exception e) {}
        }

        if (port != null)
        {
            boolean isOpened = super.connectPort(port);
            if (isOpened)
            {
                this.portClosed = false;
                // With jSerialComm, semi-blocking reads with a timeout of 0 wait until at least
                // one byte is available, so the loop does not spin on an idle port.
                this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);

                // Creates optionsPanel before the thread starts, since the thread reads its beep,
                // clipboard and reset fields after every match.
                this.getConfigPanel();
                this.getStatusPanel(); // the code display exists before the first code is read
                // Registers only for the disconnect event (see getListeningEvents); barcode data
                // is read by the thread below, not through events.
                this.serialPort.addDataListener(this);

                this.readerThread = new Thread(()-> {
                    try
                    {
                        Timer timer = null;
                        byte[] data = new byte[1];
                        while (this.serialPort != null && this.serialPort.isOpen())
                        {
                            // Reads one byte at a time, so the regex is tried again after every
                            // byte that arrives.
                            if (this.serialPort.readBytes(data, data.length) == 1)
                                this.buffer.write(data);
                            // Caps a scan at 100 bytes: a buffer that reaches 100 bytes without a
                            // match is emptied and the next scan starts fresh.
                            if (this.buffer.size() >= 100)
                            {
                                this.buffer.reset();
                                continue;
                            }
                            Properties props = this.getSettings();
                            props.getProperty("BARCODE_SCANNER_FORMAT", "");
                            String regex = props.getProperty("BARCODE_SCANNER_REGEX", "");
                            String group = props.getProperty("BARCODE_SCANNER_REGEX_GROUP", "");
                            // ISO-8859-1 maps each byte to one char, so the decoded text lines up
                            // byte for byte with the buffer.
                            String result = this.buffer.toString(StandardCharsets.ISO_8859_1);
                            if (unit != null)
                            {
                                // Every byte that arrives also shows the whole buffer in hex on
                                // the status bar for 10 seconds.
                                String msg = " " + BatteryManager.getLocalizedText(BarcodeScannerRs232.class,
                                        "RECOGNIZED", new String[] { "(%text%)" },
                                        new String[] { ArrayUtils.toHexString(this.buffer.toByteArray(), true, true) });
                                unit.getStatusBar().showTimedMessage(msg, 10000);
                            }
                            String text = null;
                            try
                            {
                                // replaceFirst with "$" plus the group number leaves that capture
                                // in place of the match. Example: regex "(\d+)\r", group "1" and
                                // buffer "12345\r" give text "12345". An empty group setting makes
                                // the replacement a bare "$", which throws; the catch prints it
                                // and text stays null.
                                if (StringMatcher.matches(result, regex))
                                    text = result.replaceFirst(regex, "$" + group);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (text != null)
                            {
                                BatteryManager.log2(Level.CONFIG, "Barcode scanner RS-232 recognized data [" + text + "]");
                                boolean beep = this.optionsPanel.getCheckBoxBeep_I18N().isSelected();
                                boolean clipboard = this.optionsPanel.getCheckBoxClipboard_I18N().isSelected();
                                this.outputArea.addCode(text, beep, clipboard);

                                // A reset field that is empty, not a number or negative stays at
                                // -1, and no clear is scheduled.
                                int secondsMax = -1;
                                try { secondsMax = Integer.parseInt(this.optionsPanel.getTextFieldReset_I18N().getText()); }
                                catch (Exception e) {}

                                if (secondsMax >= 0)
                                {
                                    // The long literal keeps the seconds-to-milliseconds product
                                    // from overflowing int; "30" schedules the clear 30000 ms
                                    // ahead.
                                    Date futureDate = new Date(new Date().getTime() + secondsMax * 1000l);
                                    // Cancelling the previous timer means only the latest scan's
                                    // clear runs.
                                    if (timer != null)
                                        timer.cancel();
                                    timer = new Timer();
                                    timer.schedule(new ScanClearTask(this), futureDate);
                                }

                                // The buffer is emptied only after a match, so the bytes of a
                                // partial code carry over until a match or the 100-byte cap.
                                this.buffer.reset();
                            }
                        }
                    }
                    catch (Throwable te)
                    {
                        te.printStackTrace();
                    }
                    BatteryManager.log2(Level.INFO, "Reading from device on serial port " +
                            (this.serialPort != null ? this.serialPort.getSystemPortName() + " " : "") + "interrupted");
                }, "[battman] " + this.getClass().getSimpleName());
                this.readerThread.setPriority(Thread.NORM_PRIORITY);
                this.readerThread.start();
            }
            return isOpened;
        }
        else
        {
            // Clears the shown code, closes through the parent class and marks the port closed,
            // whatever the close returns.
            if (this.outputArea != null)
                this.outputArea.setCode(null);
            boolean isClosed = super.connectPort(null);
            this.portClosed = true;
            return isClosed;
        }
    }

    @Override
    public Component getConfigPanel()
    {
        // Built once and reused; statusPanel and optionsPanel are only set here, so callers create
        // the panel before using them.
        if (this.controlPanel == null)
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout(0, 5));
            this.statusPanel = new BarcodeScannerPanel();
            this.statusPanel.setReadOnly(true);
            panel.add(this.statusPanel, BorderLayout.NORTH);
            this.optionsPanel = new BarcodeSettingsPanel();
            panel.add(this.optionsPanel, BorderLayout.CENTER);
            this.controlPanel = panel;
        }

        return this.controlPanel;
    }

    @Override
    public Component getControlPanel()
    {
        return null;
    }

    @Override
    public Component getStatusPanel()
    {
        // Built once; the code display scrolls vertically only, never horizontally.
        if (this.scrollPane == null)
        {
            this.outputArea = new BarcodeTools(this);
            JScrollPane scrollPane = new JScrollPane(this.outputArea);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            this.scrollPane = scrollPane;
        }

        return this.scrollPane;
    }

    @Override
    public boolean isReady()
    {
        // Needs an assigned port and settings loaded with at least one entry; getSettings always
        // adds defaults, so after it runs only the port can be missing.
        return this.serialPort != null && this.portProperties != null && !this.portProperties.isEmpty();
    }

    @Override
    public void disconnect()
    {
        if (this.unit != null)
        {
            // The unit shows connected exactly when portClosed is false.
            this.unit.setConnectionState(!this.portClosed);
            if (this.portClosed)
            {
                String msg = BatteryManager.getLocalizedText(RS232Charger.class, "MSG_PORT_CLOSED");
                this.unit.getStatusBar().showTypedMessage(msg, MessageType.ERROR);

                // Only one reconnect balloon exists at a time; its close callback clears the field
                // so a later disconnect can show a new one.
                if (this.reconnectBalloon == null)
                {
                    LinkButton reconnect = LinkButton.create(BatteryManager.getLocalizedText(MainBalloonStrings.class, "LINK_RECONNECT"));
                    reconnect.addActionListener(this);
                    // The check passed to the balloon reports true once the port is no longer
                    // marked closed; the link routes clicks to actionPerformed.
                    this.reconnectBalloon = ImageUtil.showBalloon("BALLOON_RECONNECT", this.unit.getConnectionLabel(),
                            (BatteryManager.getLocalizedText(MainBalloonStrings.class, "BALLOON_RECONNECT")),
                            3600, false, (BalloonTip tip)-> !this.portClosed, (BalloonTip tip)->
                            {
                                this.reconnectBalloon = null;
                            }, reconnect);
                }
            }
            else
            {
                String msg = BatteryManager.getLocalizedText(BarcodeScannerRs232.class, "MSG_WAITING");
                this.unit.getStatusBar().showMessage(msg);
            }
        }
    }

    /**
     * No slot indices are excluded for this device.
     */
    public int[] getExcludedIndices()
    {
        return new int[0];
    }

    @Override
    public void configureUnit(String key, Config config)
    {
        // Makes sure optionsPanel exists before values are bound to it.
        this.getConfigPanel();

        // The three keys must match those in storeUnit, or saved settings are not loaded back.
        ConfigBinder.load(key, config, this.optionsPanel.getCheckBoxBeep_I18N(), "checkBoxBeep");
        ConfigBinder.load(key, config, this.optionsPanel.getCheckBoxClipboard_I18N(), "checkBoxClipboard");
        ConfigBinder.load(key, config, this.optionsPanel.getTextFieldReset_I18N(), "textFieldReset");
    }

    @Override
    public void storeUnit(String key, Config config)
    {
        // Makes sure optionsPanel exists before its values are saved.
        this.getConfigPanel();

        ConfigBinder.store(key, config, this.optionsPanel.getCheckBoxBeep_I18N(), "checkBoxBeep");
        ConfigBinder.store(key, config, this.optionsPanel.getCheckBoxClipboard_I18N(), "checkBoxClipboard");
        ConfigBinder.store(key, config, this.optionsPanel.getTextFieldReset_I18N(), "textFieldReset");
    }

    /**
     * Listens only for disconnects, so serialEvent is never called for incoming data.
     */
    public int getListeningEvents()
    {
        return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
    }

    public void serialEvent(SerialPortEvent event)
    {
        if (event.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED)
        {
            // Only marks the port closed; the status and reconnect balloon are updated when
            // disconnect() runs.
            this.portClosed = true;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Clicks go through invokeLater, then reopenPort runs on a separate thread so the event
        // thread does not wait on the serial port.
        SwingUtilities.invokeLater(() ->
        {
            if (event.getSource() instanceof LinkButton)
            {
                Thread worker = new Thread(() ->
                {
                    // The balloon is closed and cleared only if the reopen succeeds; on failure it
                    // stays so the user can try again.
                    if (this.unit.reopenPort())
                    {
                        this.reconnectBalloon.closeBalloon();
                        this.reconnectBalloon = null;
                    }
                }, "[battman] " + this.getClass().getSimpleName());
                worker.setPriority(Thread.NORM_PRIORITY);
                worker.start();
            }
        });
    }
}
