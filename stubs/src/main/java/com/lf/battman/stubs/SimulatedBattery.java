package com.lf.battman.stubs;

/**
 * Stand-in for a battery in a charger slot (used by the device emulators of this package, not by the program).
 * <br><br>
 * It runs a charger program, a list of phases "CHA" (charge) and "DIS" (discharge), on a simulated cell:
 * the stored charge, the voltage and the charged/discharged mAh follow from the current and the simulated
 * time. When the last phase ends the slot is ready (current 0, the voltage rests at the open-circuit value).
 * <br><br>
 * A slot is described by the text <code>PROGRAM[:capacity_mAh[:start_charge_percent[:chemistry]]]</code>, for example
 * <code>CHA:2000:10</code>, or <code>-</code> for an empty slot. Programs: CHA (charge), DIS (discharge),
 * CHK (discharge, charge), CYC (charge, discharge, charge), ALV (charge, discharge, charge, discharge, charge).
 * Chemistries: NiMH (default, 1.0..1.4 V) and LiIon (3.0..4.2 V).
 */
public class SimulatedBattery {

    /** The programs and their phases. */
    public static final String[] PROGRAMS = { "CHA", "DIS", "CHK", "CYC", "ALV" };
    private static final String[][] PHASES = { { "CHA" }, { "DIS" }, { "DIS", "CHA" }, { "CHA", "DIS", "CHA" },
            { "CHA", "DIS", "CHA", "DIS", "CHA" } };

    public final boolean present;
    public final String program;
    public final String[] phases;
    public final boolean lithium;
    public final double capacityMah;
    public final int chargeCurrentMa;
    public final int dischargeCurrentMa;

    protected double storedMah;
    protected int phase;
    protected double elapsedSeconds;
    protected double chargedMah;
    protected double dischargedMah;
    protected double energyMwh;

    /**
     * Creates a slot from its description (see the class comment); null, "" or "-" is an empty slot.
     *
     * @param spec the description
     */
    public SimulatedBattery(String spec) {
        String[] p = (spec == null || spec.trim().isEmpty() || spec.trim().equals("-")) ? new String[0] : spec.trim().split(":");
        present = p.length > 0;
        int prog = present ? indexOf(PROGRAMS, p[0].toUpperCase()) : 0;
        if (prog < 0) {
            throw new IllegalArgumentException("Unknown program " + p[0] + " (one of CHA, DIS, CHK, CYC, ALV)");
        }
        program = present ? PROGRAMS[prog] : null;
        phases = present ? PHASES[prog] : new String[0];
        capacityMah = p.length > 1 ? Double.parseDouble(p[1]) : 2000;
        double startPercent = p.length > 2 ? Double.parseDouble(p[2]) : (phases.length > 0 && phases[0].equals("CHA") ? 10 : 90);
        lithium = p.length > 3 && p[3].toLowerCase().startsWith("li");
        storedMah = capacityMah * startPercent / 100.0;
        chargeCurrentMa = (int) Math.round(capacityMah / 2);
        dischargeCurrentMa = (int) Math.round(capacityMah / 4);
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lets the given simulated time pass.
     *
     * @param seconds simulated seconds
     */
    public synchronized void step(double seconds) {
        if (!present || isDone()) {
            return;
        }
        elapsedSeconds += seconds;
        double mah = getCurrentMa() * seconds / 3600.0;
        energyMwh += mah * getMillivolts() / 1000.0;
        boolean phaseOver;
        if (isCharging()) {
            chargedMah += mah;
            storedMah = Math.min(capacityMah, storedMah + mah * (lithium ? 1.0 : 0.9));
            phaseOver = storedMah >= capacityMah;
        } else {
            dischargedMah += mah;
            storedMah = Math.max(0, storedMah - mah);
            phaseOver = storedMah <= 0;
        }
        if (phaseOver && ++phase < phases.length) {
            // the next phase counts from zero
            if (isCharging()) {
                chargedMah = 0;
            } else {
                dischargedMah = 0;
            }
        }
    }

    /** @return true when the program is over (the slot is "ready") */
    public synchronized boolean isDone() {
        return present && phase >= phases.length;
    }

    /** @return true while a charge phase runs */
    public synchronized boolean isCharging() {
        return present && !isDone() && phases[phase].equals("CHA");
    }

    /** @return true while a discharge phase runs */
    public synchronized boolean isDischarging() {
        return present && !isDone() && phases[phase].equals("DIS");
    }

    /** @return the index of the running phase (0-based), the number of phases when done */
    public synchronized int getPhase() {
        return phase;
    }

    /** @return the current in mA (always positive, 0 when idle) */
    public synchronized int getCurrentMa() {
        return isCharging() ? chargeCurrentMa : (isDischarging() ? dischargeCurrentMa : 0);
    }

    /** @return the cell voltage in mV under the present current */
    public synchronized int getMillivolts() {
        if (!present) {
            return 0;
        }
        double soc = storedMah / capacityMah;
        double v = lithium ? 3.0 + 1.2 * soc : 1.0 + 0.4 * soc;
        double load = lithium ? 0.1 : 0.05;
        v += isCharging() ? load : (isDischarging() ? -load : 0);
        return (int) Math.round(v * 1000);
    }

    /** @return the mAh charged in the last charge phase */
    public synchronized double getChargedMah() {
        return chargedMah;
    }

    /** @return the mAh discharged in the last discharge phase */
    public synchronized double getDischargedMah() {
        return dischargedMah;
    }

    /** @return the energy moved since the program start, in mWh */
    public synchronized double getEnergyMwh() {
        return energyMwh;
    }

    /** @return the simulated seconds since the program start (stops when done) */
    public synchronized int getElapsedSeconds() {
        return (int) elapsedSeconds;
    }

    /**
     * Parses a comma-separated list of slot descriptions, padding with empty slots or using the defaults.
     *
     * @param specs the list, null for the defaults
     * @param defaults the default list
     * @param count the number of slots
     * @return the slots
     */
    public static SimulatedBattery[] parseSlots(String specs, String defaults, int count) {
        String[] s = (specs != null ? specs : defaults).split(",", -1);
        SimulatedBattery[] slots = new SimulatedBattery[count];
        for (int i = 0; i < count; i++) {
            slots[i] = new SimulatedBattery(i < s.length ? s[i] : "-");
        }
        return slots;
    }
}
