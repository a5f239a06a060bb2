package com.lf.battman.stubs;

import java.util.Arrays;

/**
 * Stand-in for the SkyRC MC3000 charger's USB protocol (the device behind {@link EmulatedUsbServices}).
 * <br><br>
 * The program writes a 64-byte request <code>0F 04 cmd 00 slot chk FF FF</code> (chk = (cmd + slot) &amp; 0xFF)
 * to endpoint 0x01 and reads the 64-byte reply from endpoint 0x81. Commands: 0x5A device settings,
 * 0x5F slot program (last byte = sum of bytes 0..62), 0x55 live slot data (big-endian numbers).
 * The four slots are {@link SimulatedBattery} objects whose simulated time runs with the wall clock
 * times the speed.
 */
public class Mc3000Emulator {

    public static final int PACKET_SIZE = 64;

    private final SimulatedBattery[] slots;
    private final double speed;
    private final int firmware;
    private long lastMillis = System.currentTimeMillis();
    private byte[] reply;

    /**
     * Creates the charger.
     *
     * @param slots the four slots
     * @param speed simulated seconds per real second
     * @param firmware the firmware version byte (112 = 11.2)
     */
    public Mc3000Emulator(SimulatedBattery[] slots, double speed, int firmware) {
        this.slots = slots;
        this.speed = speed;
        this.firmware = firmware;
    }

    /**
     * Takes a request (OUT endpoint 0x01) and prepares its reply; an invalid request gets no reply.
     *
     * @param request the request bytes
     */
    public synchronized void write(byte[] request) {
        reply = null;
        if (request.length < 8 || request[0] != 0x0F || request[1] != 0x04 || (request[6] & 0xFF) != 0xFF
                || (request[7] & 0xFF) != 0xFF || (request[5] & 0xFF) != ((request[2] + request[4]) & 0xFF)) {
            return;
        }
        int cmd = request[2] & 0xFF;
        int slot = request[4] & 0xFF;
        advance();
        if (cmd == 0x5A) {
            reply = deviceSettings();
        } else if (cmd == 0x5F && slot < slots.length) {
            reply = slotProgram(slot);
        } else if (cmd == 0x55 && slot < slots.length) {
            reply = slotData(slot);
        }
    }

    /**
     * Hands out the reply to the last request (IN endpoint 0x81), once.
     *
     * @return the 64 reply bytes, null if there is none
     */
    public synchronized byte[] read() {
        byte[] r = reply;
        reply = null;
        return r;
    }

    private void advance() {
        long now = System.currentTimeMillis();
        double seconds = (now - lastMillis) / 1000.0 * speed;
        lastMillis = now;
        for (SimulatedBattery b : slots) {
            b.step(seconds);
        }
    }

    /** 0x5A: [7] UI mode, [8] temperature unit, [9] level .. [14] cycles, [27].[28] boot version, [29] firmware. */
    private byte[] deviceSettings() {
        byte[] r = header();
        r[7] = 0;   // Advanced
        r[8] = 0;   // degrees C
        r[9] = 3;
        r[12] = 1;
        r[13] = 1;
        r[27] = 1;
        r[28] = 5;
        r[29] = (byte) firmware;
        return r;
    }

    /** 0x5F: the slot's program (little-endian words), checksum in [63]. */
    private byte[] slotProgram(int slot) {
        SimulatedBattery b = slots[slot];
        byte[] r = header();
        r[1] = (byte) slot;
        r[2] = (byte) (b.present ? 1 : 0);
        r[3] = (byte) batteryType(b);
        r[4] = (byte) mode(b);
        putLe(r, 5, (int) b.capacityMah);
        putLe(r, 7, b.chargeCurrentMa);
        putLe(r, 9, b.dischargeCurrentMa);
        putLe(r, 11, b.lithium ? 3000 : 1000);  // cut voltage
        putLe(r, 13, b.lithium ? 4200 : 1650);  // target voltage
        putLe(r, 15, b.lithium ? 100 : 3);      // termination: mA (Li) or -dV mV (Ni)
        r[19] = (byte) Math.max(1, (b.phases.length + 1) / 2);
        r[20] = 10;   // charge rest minutes
        r[22] = 3;    // delta peak
        putLe(r, 24, b.lithium ? 4100 : 1350);  // restart voltage
        r[26] = 45;   // cut temperature
        putLe(r, 27, 180);  // cut time minutes
        r[29] = 0;    // degrees C
        r[31] = 10;   // discharge rest minutes
        int sum = 0;
        for (int i = 0; i < PACKET_SIZE - 1; i++) {
            sum += r[i] & 0xFF;
        }
        r[PACKET_SIZE - 1] = (byte) sum;
        return r;
    }

    /**
     * 0x55: [1] slot, [2] type, [3] mode, [4] run, [5] status (0 standby, 1 charge, 2 discharge, 4 finish),
     * [6..7] seconds, [8..9] mV, [10..11] mA, [12..13] mAh, [14..15] temperature*10, [16..17] resistance mOhm,
     * [20..21] mWh, [22..23] mW (big-endian).
     */
    private byte[] slotData(int slot) {
        SimulatedBattery b = slots[slot];
        byte[] r = header();
        r[1] = (byte) slot;
        if (!b.present) {
            return r;
        }
        r[2] = (byte) batteryType(b);
        r[3] = (byte) mode(b);
        r[4] = (byte) (Math.min(b.getPhase(), b.phases.length - 1) / 2 + 1);
        r[5] = (byte) (b.isDone() ? 4 : (b.isCharging() ? 1 : 2));
        boolean lastCharge = b.isCharging() || (b.isDone() && b.phases[b.phases.length - 1].equals("CHA"));
        putBe(r, 6, b.getElapsedSeconds());
        putBe(r, 8, b.getMillivolts());
        putBe(r, 10, b.getCurrentMa());
        putBe(r, 12, (int) Math.round(lastCharge ? b.getChargedMah() : b.getDischargedMah()));
        putBe(r, 14, (int) Math.round(250 + b.getCurrentMa() / 20.0));
        putBe(r, 16, b.lithium ? 90 : 40);
        putBe(r, 20, (int) Math.round(b.getEnergyMwh()));
        putBe(r, 22, (int) Math.round(b.getMillivolts() * (double) b.getCurrentMa() / 1000.0));
        return r;
    }

    private static byte[] header() {
        byte[] r = new byte[PACKET_SIZE];
        r[0] = 0x0F;
        return r;
    }

    /** @return 0 LiIon or 3 NiMH */
    private static int batteryType(SimulatedBattery b) {
        return b.lithium ? 0 : 3;
    }

    /** @return the MC3000 mode: 0 Charge, 1 Refresh, 3 Discharge, 4 Cycle */
    private static int mode(SimulatedBattery b) {
        if (!b.present) {
            return 0;
        }
        return new int[] { 0, 3, 1, 1, 4 }[Arrays.asList(SimulatedBattery.PROGRAMS).indexOf(b.program)];
    }

    private static void putLe(byte[] r, int offset, int value) {
        r[offset] = (byte) value;
        r[offset + 1] = (byte) (value >> 8);
    }

    private static void putBe(byte[] r, int offset, int value) {
        value = Math.max(0, Math.min(0xFFFF, value));
        r[offset] = (byte) (value >> 8);
        r[offset + 1] = (byte) value;
    }
}
