package com.lf.battman.charger;

/**
 * Reader for the "Charge Manager 2015 (RS-232)" charger. It is connected via RS-232.
 * No protocol of its own is known: it speaks the frames of the {@link RS232Charger} ("Charge Manager 2010"),
 * four slots of 34-byte frames streamed by the device, and shows them the same way.
 */
public class ChargeManager2015Rs232 extends RS232Charger {

    public static final String DEVICE_NAME = "Charge Manager 2015 (RS-232)";
    public static final String SLOT_NAMES[] = RS232Charger.SLOT_IDS;
    public static final String MODE_NAMES[] = RS232Charger.MODE_NAMES;
    public static final String STATE_NAMES[] = RS232Charger.STATUS_NAMES;

    public ChargeManager2015Rs232() {
        super();
        type = DEVICE_NAME;
    }

    /**
     * Places the slot buttons over the picture of the charger (called by its component listener).
     */
    protected void layoutSlots() {
        layoutSlotButtons();
    }
}
