package com.lf.battman.charger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.battman.battery.ui.BatteryStatusPanel;
import com.lf.battman.gui.ProgramDriver;

/**
 * The frame decoding rules of the serial chargers, through the drivers' own parsing code (the frames put in the
 * driver's receive buffer, read back from its slot tiles): Charge Manager 2010 (34-byte frames) and 2020 (22-byte
 * frames, whose byte 21 gates the voltage and current readings). The checks run inside the program's JVM (its texts
 * loaded) through {@link ProgramDriver}; a failed check ends its scenario with "DRIVER error=...".
 */
public class FrameDecodingTest {

	/** A CM2010 frame of a slot: status nibble, program code, time, mA, mV, charged and discharged capacity (1/100 mAh). */
	private static byte[] cm2010(int slot, int status, int program, int minutes, int seconds, int milliAmps, int milliVolts,
			int charged, int discharged, boolean empty) {
		// Bytes that are not set stay zero. Multi-byte values are big-endian. Capacities take 3
		// bytes in 1/100 mAh, so 123456 reads back as "1234.56".
		byte[] f = new byte[34];
		f[0] = (byte) slot;
		f[1] = (byte) status;
		f[2] = (byte) program;
		f[5] = (byte) minutes;
		f[6] = (byte) seconds;
		f[13] = (byte) (milliAmps >> 8);
		f[14] = (byte) milliAmps;
		f[15] = (byte) (milliVolts >> 8);
		f[16] = (byte) milliVolts;
		f[17] = (byte) (charged >> 16);
		f[18] = (byte) (charged >> 8);
		f[19] = (byte) charged;
		f[20] = (byte) (discharged >> 16);
		f[21] = (byte) (discharged >> 8);
		f[22] = (byte) discharged;
		// 0xFF in the last two bytes marks a slot with no battery. Such a tile goes idle with its
		// logging button disabled.
		if (empty) {
			f[32] = (byte) 0xFF;
			f[33] = (byte) 0xFF;
		}
		return f;
	}

	/** A CM2020 frame: mode nibble, measuring code, capacities, mV, mA, time, battery present, byte 21. */
	private static byte[] cm2020(int slot, int mode, int measuring, int milliVolts, int milliAmps, int charged, boolean present,
			int byte21) {
		// Capacities are in 1/100 mAh here too (1000 gives "10.0"). Voltage is in mV (1400 gives
		// "1.4"). Bytes 15 and 16 hold a fixed time.
		byte[] f = new byte[22];
		f[0] = (byte) slot;
		f[3] = (byte) mode;
		f[4] = (byte) measuring;
		f[5] = (byte) (charged >> 16);
		f[6] = (byte) (charged >> 8);
		f[7] = (byte) charged;
		f[11] = (byte) (milliVolts >> 8);
		f[12] = (byte) milliVolts;
		f[13] = (byte) (milliAmps >> 8);
		f[14] = (byte) milliAmps;
		f[15] = 20;
		f[16] = 30;
		f[18] = (byte) (present ? 1 : 0);
		f[21] = (byte) byte21;
		return f;
	}

	/**
	 * Reads a private text field of the tile by its field name. Renaming that field in
	 * BatteryStatusPanel breaks these checks.
	 */
	private static String text(BatteryStatusPanel tile, String field) throws Exception {
		Field f = BatteryStatusPanel.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((JTextField) f.get(tile)).getText();
	}

	/**
	 * Swing components are built and read on the event thread. A checked exception cannot leave
	 * the lambda, so it is kept and rethrown on the calling thread. A failed assertion reaches the
	 * caller through invokeAndWait.
	 */
	private static void onEdt(ThrowingRunnable r) throws Exception {
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Public and static so that ProgramDriver can call it by name. The "ok" line is printed only
	 * if every check on the event thread passed.
	 */
	public static void cm2010Frames() throws Exception {
		onEdt(() -> {
			RS232Charger charger = new RS232Charger();
			charger.frames = new Vector<>();
			charger.getControlPanel();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(cm2010(1, 0x08, 0x01, 12, 34, 1000, 1412, 123456, 0, false)); // CHA, charging
			data.write(cm2010(2, 0x09, 0x02, 1, 2, 500, 1200, 0, 54321, false)); // DIS, discharging
			data.write(cm2010(3, 0x0D, 0x00, 0, 0, 0, 1450, 200000, 0, false)); // ready
			data.write(cm2010(4, 0x00, 0x00, 0, 0, 0, 0, 0, 0, true)); // no battery
			// A single zero byte follows the frames, as in feed.
			data.write(0);
			charger.buffer.write(data.toByteArray());
			assertTrue(charger.extractFrames());

			BatteryStatusPanel slot1 = charger.slotPanels[0];
			assertFalse(slot1.isIdle());
			assertEquals("1.412", text(slot1, "voltageField"));
			assertEquals("1000.0", text(slot1, "currentField"));
			assertEquals("1234.56", text(slot1, "chargeField"));
			assertEquals("0.0", text(slot1, "dischargeField"));
			assertEquals("CHA", charger.slotModes[0]);
			assertEquals("543.21", text(charger.slotPanels[1], "dischargeField"));
			assertEquals("DIS", charger.slotModes[1]);
			assertNull(charger.slotModes[2]); // RDY is a status, not a program

			BatteryStatusPanel slot4 = charger.slotPanels[3];
			assertTrue(slot4.isIdle());
			assertTrue(text(slot4, "voltageField") == null || text(slot4, "voltageField").isEmpty());
			assertNull(charger.slotModes[3]);
			assertFalse(slot4.getLoggingButton().isEnabled());
		});
		ProgramDriver.print("cm2010", "ok");
	}

	public static void cm2010Incomplete() throws Exception {
		onEdt(() -> {
			RS232Charger charger = new RS232Charger();
			charger.frames = new Vector<>();
			charger.getControlPanel();
			charger.buffer.write(cm2010(1, 0x08, 0x01, 0, 0, 0, 0, 0, 0, false));
			// With slot 2 missing, the whole set is refused. Slot 1's valid frame must not reach
			// its tile.
			charger.buffer.write(cm2010(3, 0x08, 0x01, 0, 0, 0, 0, 0, 0, false)); // slot 2 missing
			charger.buffer.write(new byte[80]);
			assertFalse(charger.extractFrames());
			assertTrue(charger.slotPanels[0].isIdle());
		});
		ProgramDriver.print("incomplete", "ok");
	}

	/**
	 * Always sends a full set of ten slots, with slots 2 to 10 empty. The buffer is reset first,
	 * so each call parses only this set.
	 */
	private static void feed(Rs232ChargeManager charger, byte[] slot1) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(slot1);
		for (int slot = 2; slot <= 10; slot++) {
			data.write(cm2020(slot, 0, 0, 0, 0, 0, false, 0));
		}
		data.write(0);
		charger.rawBuffer.reset();
		charger.rawBuffer.write(data.toByteArray());
		assertTrue(charger.parseFrames());
	}

	public static void cm2020Gating() throws Exception {
		onEdt(() -> {
			Rs232ChargeManager charger = new Rs232ChargeManager();
			charger.frames = new Vector<>();
			charger.getControlPanel();
			BatteryStatusPanel slot1 = charger.slotViews[0];

			// charging (measuring code 1): byte 21 = 0x1e lets the voltage through
			feed(charger, cm2020(1, 0x07, 0x01, 1400, 900, 1000, true, 0x1e));
			assertEquals("1.4", text(slot1, "voltageField"));
			assertEquals("900.0", text(slot1, "currentField"));
			// A charged value of 1000 (1/100 mAh) shows as 10.0.
			assertEquals("10.0", text(slot1, "chargeField"));

			// charging with another byte 21: the voltage keeps the last reading, the current is taken
			feed(charger, cm2020(1, 0x07, 0x01, 1500, 950, 2000, true, 0x00));
			assertEquals("1.4", text(slot1, "voltageField"));
			assertEquals("950.0", text(slot1, "currentField"));

			// discharging (measuring code 2) needs byte 21 = 0x05 for both readings
			feed(charger, cm2020(1, 0x08, 0x02, 1300, 500, 2000, true, 0x00));
			assertEquals("1.4", text(slot1, "voltageField"));
			assertEquals("950.0", text(slot1, "currentField"));
			feed(charger, cm2020(1, 0x08, 0x02, 1300, 500, 2000, true, 0x05));
			assertEquals("1.3", text(slot1, "voltageField"));
			assertEquals("500.0", text(slot1, "currentField"));

			// capacities never decrease while the battery stays
			feed(charger, cm2020(1, 0x08, 0x02, 1300, 500, 1500, true, 0x05));
			// The previous 2000 is kept (20.0) because the smaller 1500 is not taken.
			assertEquals("20.0", text(slot1, "chargeField"));

			// slot 2 has no battery (byte 18 = 0)
			assertTrue(charger.slotViews[1].isIdle());
		});
		ProgramDriver.print("cm2020", "ok");
	}

	@TempDir
	Path home;

	@Test
	void cm2010AndCm2020FramesAreDecodedByTheirRules() throws Exception {
		// All three scenarios run in one program start. Each prints its "ok" line only when its
		// checks succeed.
		String scenario = "call:" + FrameDecodingTest.class.getName() + "#";
		String[] result = ProgramDriver.run(home, ProgramDriver.class.getName(), "hint," + scenario + "cm2010Frames," + scenario
				+ "cm2010Incomplete," + scenario + "cm2020Gating", List.of(), "-configdir", "battman-try");
		assertTrue(result[1].contains("DRIVER cm2010=ok\n"), result[1]);
		assertTrue(result[1].contains("DRIVER incomplete=ok\n"), result[1]);
		assertTrue(result[1].contains("DRIVER cm2020=ok\n"), result[1]);
	}
}
