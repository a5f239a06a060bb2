package com.lf.battman.charger;

/**
 * Reader for the "Charge Manager 2024 (USB)" charger. It is connected via USB as a virtual serial port (CP210x).
 * No protocol of its own is known: it speaks the frames of the {@link RS232Charger} ("Charge Manager 2010"),
 * four slots of 34-byte frames streamed by the device, and shows them the same way.
 */
public class ChargeManager2024 extends RS232Charger {

    public static final String DEVICE_NAME = "Charge Manager 2024 (USB)";
    public static final String SLOT_NAMES[] = RS232Charger.SLOT_IDS;
    public static final String MODE_CODES[] = RS232Charger.MODE_NAMES;
    public static final String STATUS_CODES[] = RS232Charger.STATUS_NAMES;

    public ChargeManager2024() {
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
