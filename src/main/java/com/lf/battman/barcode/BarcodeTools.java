package com.lf.battman.barcode;

import com.lf.battman.charger.BatteryRestoreDialogs;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.f.barcode.BarcodeScannerRs232;
import com.lf.commons.db.DbRecord;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.beans.Beans;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Shows the codes read by a barcode scanner: the current code in large letters and the codes read so far.
 * A code that is the id (MYID) of a battery of the scanner's database makes that battery the recognized
 * battery of the program (device name "BARCODE_SCANNER"), which the chargers assign to the next slot filled.
 */
public class BarcodeTools extends JPanel {

	/** The device name under which scanned batteries are recognized. */
	public static final String RECOGNIZED_BY = "BARCODE_SCANNER";

	private final BarcodeScannerRs232 scanner;
	private JLabel labelCode;
	private JLabel labelBattery;
	private JTextArea textAreaHistory;

	/**
	 * Creates the display of a barcode scanner.
	 * @param scanner the scanner whose codes are shown
	 */
	@TranslationTexts(entries = {
		@TranslationEntry(key = "NO_CODE", text = "<no barcode>"),
		@TranslationEntry(key = "NO_BATTERY", text = "No battery with this id"),
		@TranslationEntry(key = "BATTERY", text = "Battery: %name%"),
	})
	public BarcodeTools(BarcodeScannerRs232 scanner) {
		this.scanner = scanner;
		initComponents();
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, BarcodeTools.class);
		setCode(null);
	}

	/**
	 * Adds a scanned code: shows it, adds it to the list, recognizes its battery.
	 * @param code the code read
	 * @param beep true to beep
	 * @param clipboard true to copy the code to the system clipboard
	 */
	public void addCode(String code, boolean beep, boolean clipboard) {
		if (beep)
			Toolkit.getDefaultToolkit().beep();
		if (clipboard && code != null) {
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(code), null);
			} catch (Exception e) {
				BatteryManager.log2(Level.WARNING, "Clipboard not available: " + e);
			}
		}
		final String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + "  " + code + "\n";
		SwingUtilities.invokeLater(() -> textAreaHistory.insert(line, 0));
		setCode(code);
	}

	/**
	 * Shows a code as the current one and recognizes its battery; null clears the code and forgets the
	 * battery recognized by the scanner.
	 * @param code the code or null
	 */
	public void setCode(String code) {
		DbRecord battery = null;
		if (code != null) {
			battery = findBattery(code);
			BatteryManager.getInstance().setRecognizedBattery(battery, battery != null ? RECOGNIZED_BY : null);
		} else if (RECOGNIZED_BY.equals(BatteryManager.getInstance().getRecognizedBatteryName())) {
			BatteryManager.getInstance().setRecognizedBattery(null, null);
		}
		final String batteryText;
		if (code == null)
			batteryText = " ";
		else if (battery == null)
			batteryText = BatteryManager.getLocalizedText(BarcodeTools.class, "NO_BATTERY");
		else
			batteryText = BatteryManager.getLocalizedText(BarcodeTools.class, "BATTERY", new String[] { "(%name%)" },
					new String[] { String.valueOf(battery.getValue("MYNAME", String.class)) });
		SwingUtilities.invokeLater(() -> {
			labelCode.setText(code != null ? code : BatteryManager.getLocalizedText(BarcodeTools.class, "NO_CODE"));
			labelBattery.setText(batteryText);
		});
	}

	private DbRecord findBattery(String code) {
		if (scanner == null || scanner.getDatabaseDevice() == null)
			return null;
		try {
			return BatteryRestoreDialogs.loadBatteryById(Integer.parseInt(code.trim()), scanner.getDatabaseDevice());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Forgets the battery recognized by the barcode scanner once it has been used (assigned to a slot),
	 * so that the next slot filled does not get it as well.
	 * @param battery the battery used
	 */
	public static void resetScannedBattery(DbRecord battery) {
		BatteryManager bm = BatteryManager.getInstance();
		if (RECOGNIZED_BY.equals(bm.getRecognizedBatteryName())
				&& (battery == null || battery == bm.getRecognizedBattery()))
			bm.setRecognizedBattery(null, null);
	}

	/**
	 * Same as {@link #resetScannedBattery(DbRecord)}.
	 * @param battery the battery used
	 */
	public static void resetBattery(DbRecord battery) {
		resetScannedBattery(battery);
	}

	/**
	 * Same as {@link #resetScannedBattery(DbRecord)}: the scanner is ready for the next battery.
	 * @param battery the battery used
	 */
	public static void startScan(DbRecord battery) {
		resetScannedBattery(battery);
	}

	private void initComponents() {
		labelCode = new JLabel();
		labelBattery = new JLabel();
		textAreaHistory = new JTextArea();

		//======== this ========
		setName("this");
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
		((TableLayout) getLayout()).setVGap(5);

		//---- labelCode ----
		labelCode.setFont(labelCode.getFont().deriveFont(Font.BOLD, 24f));
		labelCode.setHorizontalAlignment(SwingConstants.CENTER);
		labelCode.setName("labelCode");
		add(labelCode, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelBattery ----
		labelBattery.setHorizontalAlignment(SwingConstants.CENTER);
		labelBattery.setName("labelBattery");
		add(labelBattery, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textAreaHistory ----
		textAreaHistory.setEditable(false);
		textAreaHistory.setRows(5);
		textAreaHistory.setName("textAreaHistory");
		add(textAreaHistory, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
