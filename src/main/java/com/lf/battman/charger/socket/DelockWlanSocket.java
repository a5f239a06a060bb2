package com.lf.battman.charger.socket;

import com.lf.commons.i18n.TranslationTexts;

/**
 * Plugin for the Delock WLAN Power Socket Switch (11827).
 *
 */
public class DelockWlanSocket extends PowerSocketPlugin {

    /**
     * The name of the device
     */
    public static final String DISPLAY_NAME = "Delock WLAN Power Socket Switch (11827)";

    @TranslationTexts(entries = {})
    public DelockWlanSocket() {
        // The type is set to the display name, which identifies this plugin.
        type = DISPLAY_NAME;
    }

}
