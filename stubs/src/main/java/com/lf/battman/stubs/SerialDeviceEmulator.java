package com.lf.battman.stubs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the devices on serial ports: the chargers "Charge Manager 2010 (RS-232)" (also 2015 (RS-232),
 * 2016 (USB) and 2024 (USB), whose drivers read the same frames), "Charge Manager 2020 (RS-232)" and the
 * "Barcode Scanner (RS-232)". It writes what the device would send to a serial device path, computed from
 * simulated batteries ({@link SimulatedBattery}); the devices never read anything.
 * <br><br>
 * It is meant to write to one end of a pseudo-terminal pair, the program reading the other end:
 * <pre>
 * socat -d -d pty,raw,echo=0,link=/tmp/ttyCM0 pty,raw,echo=0,link=/tmp/ttyCM1 &amp;
 * java -cp target/battman.jar com.lf.battman.stubs.SerialDeviceEmulator cm2010 /tmp/ttyCM0 --speed 60
 * java -Dcom.lf.battman.serial.ports=/tmp/ttyCM1 -jar target/battman.jar
 * </pre>
 * jSerialComm does not list pseudo-terminals; the program adds the paths of the system property
 * com.lf.battman.serial.ports (comma-separated) to its serial ports. jSerialComm names such a port after
 * the pseudo-terminal it links to: /tmp/ttyCM1 -&gt; /dev/pts/1 is the port "1" ("User-Specified Port").
 * Usage: <code>SerialDeviceEmulator &lt;device&gt; &lt;path&gt; [options]</code>, device one of
 * cm2010, cm2015, cm2016, cm2024 (34-byte frames, slots 1-4, one set a second), cm2020 (22-byte frames,
 * slots 1-8, A, B, one set a second) or barcode (writes CODE\r\n).<br>
 * Charger options: <code>--speed N</code> simulated seconds per real second (default 60),
 * <code>--slots SPEC,SPEC,...</code> the batteries (see {@link SimulatedBattery}).<br>
 * Scanner options: <code>--codes A,B,...</code> codes written in turn (default three EAN-13 codes),
 * <code>--interval S</code> seconds between codes (default 5), <code>--stdin</code> writes each line read
 * from standard input instead, <code>--eol crlf|cr|lf</code> the line end (default crlf; the device's
 * DVPARAMS must name the matching BARCODE_SCANNER_REGEX).
 * <br><br>
 * As long as the program does not read the other end, the pseudo-terminals and socat queue up some
 * 30 KB; the program reads these older frames first when it opens the port.
 */
public class SerialDeviceEmulator {

    private static final String DEFAULT_SLOTS_CM2010 = "CHA:2000:10,CYC:1800:60,DIS:2500:90,-";
    private static final String DEFAULT_SLOTS_CM2020 = "CHA:2000:10,DIS:2500:90,CYC:1900:50,-,ALV:800:30,-,CHK:2100:80,-,CHA:700:20,-";
    private static final String DEFAULT_CODES = "4006381333931,9783161484100,5901234123457";

    /**
     * Runs the emulator until it is stopped or the device path goes away.
     *
     * @param args device, path, options (see the class comment)
     * @throws Exception on errors
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: SerialDeviceEmulator cm2010|cm2015|cm2016|cm2024|cm2020|barcode <path> "
                    + "[--speed N] [--slots SPEC,...] [--codes A,B,...] [--interval S] [--stdin] [--eol crlf|cr|lf]");
            System.exit(2);
        }
        String device = args[0].toLowerCase();
        Map<String, String> options = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("--");
            options.put(args[i], hasValue ? args[++i] : "true");
        }
        try (OutputStream out = new FileOutputStream(args[1])) {
            switch (device) {
            case "cm2010":
            case "cm2015":
            case "cm2016":
            case "cm2024":
                runCharger(out, SimulatedBattery.parseSlots(options.get("--slots"), DEFAULT_SLOTS_CM2010, 4), false, options);
                break;
            case "cm2020":
                runCharger(out, SimulatedBattery.parseSlots(options.get("--slots"), DEFAULT_SLOTS_CM2020, 10), true, options);
                break;
            case "barcode":
                runScanner(out, options);
                break;
            default:
                System.err.println("Unknown device " + device);
                System.exit(2);
            }
        }
    }

    private static void runCharger(OutputStream out, SimulatedBattery[] slots, boolean cm2020, Map<String, String> options)
            throws IOException, InterruptedException {
        double speed = Double.parseDouble(options.getOrDefault("--speed", "60"));
        System.out.println((cm2020 ? "CM2020" : "CM2010") + " emulator: " + slots.length + " slots, " + speed + " s per second");
        for (;;) {
            for (int i = 0; i < slots.length; i++) {
                out.write(cm2020 ? frameCm2020(i + 1, slots[i]) : frameCm2010(i + 1, slots[i]));
            }
            out.flush();
            Thread.sleep(1000);
            for (SimulatedBattery slot : slots) {
                slot.step(speed);
            }
        }
    }

    /** Program codes of the CM2010 status nibble (frame byte 1), in the order of {@link SimulatedBattery#PROGRAMS}. */
    private static final int[] CM2010_PROGRAM_CODES = { 8, 9, 10, 11, 12 };
    /** Program codes of the CM2020 mode nibble (frame byte 3), in the order of {@link SimulatedBattery#PROGRAMS}. */
    private static final int[] CM2020_PROGRAM_CODES = { 7, 8, 9, 10, 11 };

    /**
     * Builds one 34-byte CM2010 frame: [0] slot, [1] program or 13 ready, [2] phase (odd charge, even discharge),
     * [5] minutes, [6] seconds, [13..14] mA, [15..16] mV, [17..19] charged mAh*100, [20..22] discharged mAh*100,
     * [32..33] FF FF for an empty slot (numbers big-endian).
     */
    static byte[] frameCm2010(int slot, SimulatedBattery b) {
        byte[] f = new byte[34];
        f[0] = (byte) slot;
        if (!b.present) {
            f[32] = f[33] = (byte) 0xFF;
            return f;
        }
        f[1] = (byte) (b.isDone() ? 13 : CM2010_PROGRAM_CODES[programIndex(b)]);
        f[2] = (byte) phaseCode(b);
        int t = b.getElapsedSeconds();
        f[5] = (byte) Math.min(255, t / 60);
        f[6] = (byte) (t % 60);
        put(f, 13, 2, b.getCurrentMa());
        put(f, 15, 2, b.getMillivolts());
        put(f, 17, 3, Math.round(b.getChargedMah() * 100));
        put(f, 20, 3, Math.round(b.getDischargedMah() * 100));
        return f;
    }

    /**
     * Builds one 22-byte CM2020 frame: [0] slot, [3] mode nibble (low) and 4 = ready (high), [4] phase,
     * [5..7] charged mAh*100, [8..10] discharged mAh*100, [11..12] mV, [13..14] mA, [15] minutes, [16] seconds,
     * [18] battery present, [21] 0x1E while charging, 0x05 while discharging (numbers big-endian).
     */
    static byte[] frameCm2020(int slot, SimulatedBattery b) {
        byte[] f = new byte[22];
        f[0] = (byte) slot;
        if (!b.present) {
            return f;
        }
        f[3] = (byte) ((b.isDone() ? 0x40 : 0) | CM2020_PROGRAM_CODES[programIndex(b)]);
        f[4] = (byte) phaseCode(b);
        put(f, 5, 3, Math.round(b.getChargedMah() * 100));
        put(f, 8, 3, Math.round(b.getDischargedMah() * 100));
        put(f, 11, 2, b.getMillivolts());
        put(f, 13, 2, b.getCurrentMa());
        int t = b.getElapsedSeconds();
        f[15] = (byte) Math.min(255, t / 60);
        f[16] = (byte) (t % 60);
        f[18] = 1;
        f[21] = (byte) (b.isCharging() ? 0x1E : (b.isDischarging() ? 0x05 : 0));
        return f;
    }

    private static int programIndex(SimulatedBattery b) {
        return Arrays.asList(SimulatedBattery.PROGRAMS).indexOf(b.program);
    }

    /** @return the phase number in the sequence charge(1), discharge(2), charge(3)...; 0 when done */
    private static int phaseCode(SimulatedBattery b) {
        if (b.isDone()) {
            return 0;
        }
        return (b.phases[0].equals("DIS") ? 2 : 1) + b.getPhase();
    }

    private static void put(byte[] f, int offset, int length, long value) {
        for (int i = length - 1; i >= 0; i--) {
            f[offset + i] = (byte) (value & 0xFF);
            value >>= 8;
        }
    }

    private static void runScanner(OutputStream out, Map<String, String> options) throws IOException, InterruptedException {
        String eol = options.getOrDefault("--eol", "crlf").toLowerCase().replace("cr", "\r").replace("lf", "\n");
        if (options.containsKey("--stdin")) {
            System.out.println("Barcode scanner emulator: one code per line on standard input");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
            for (String line; (line = in.readLine()) != null;) {
                if (!line.isEmpty()) {
                    scan(out, line, eol);
                }
            }
            return;
        }
        String[] codes = options.getOrDefault("--codes", DEFAULT_CODES).split(",");
        long interval = Math.round(Double.parseDouble(options.getOrDefault("--interval", "5")) * 1000);
        System.out.println("Barcode scanner emulator: " + codes.length + " codes, one every " + interval + " ms");
        for (int i = 0;; i = (i + 1) % codes.length) {
            Thread.sleep(interval);
            scan(out, codes[i], eol);
        }
    }

    private static void scan(OutputStream out, String code, String eol) throws IOException {
        out.write((code + eol).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        System.out.println("scanned " + code);
    }
}
