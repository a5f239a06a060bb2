package com.lf.battman.charger.socket;

import com.lf.commons.i18n.TranslationTexts;

/**
 * This plugin represents a control for a EnerGenie EG-PMS2-WLAN device.
 *
 */
public class EnerGeniePms2WlanSocket extends EnergenieSwitch {

    public static final String DISPLAY_NAME = "EnerGenie EG-PMS2-WLAN";

    @TranslationTexts(entries = {})
    public EnerGeniePms2WlanSocket() {
        // The type is set to the display name, which identifies this plugin.
        type = DISPLAY_NAME;
    }

}
