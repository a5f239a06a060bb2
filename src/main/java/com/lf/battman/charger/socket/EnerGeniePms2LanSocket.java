package com.lf.battman.charger.socket;

import com.lf.commons.i18n.TranslationTexts;

/**
 * This plugin represents a control for a EnerGenie EG-PMS2-LAN device.
 *
 */
public class EnerGeniePms2LanSocket extends EnergenieSwitch {

    public static final String DISPLAY_NAME = "EnerGenie EG-PMS2-LAN";

    @TranslationTexts(entries = {})
    public EnerGeniePms2LanSocket() {
        // The type is set to the display name, which identifies this plugin.
        type = DISPLAY_NAME;
    }
}
