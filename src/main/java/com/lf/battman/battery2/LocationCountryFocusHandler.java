/*
 * When a field it listens to loses focus, this fills the location's country text with the
 * translated name of the selected country code. It does so only when a non-blank code is selected
 * and the text is still blank, so existing text is never overwritten. Any exception along the way
 * is printed and ignored.
 */
package com.lf.battman.battery2;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.Translator;
import com.lf.commons.i18n.TranslatorRegistry;
import com.lf.commons.swing.combo.DeviceSelection;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LocationCountryFocusHandler extends FocusAdapter {
	
	final LocationEditor owner; 
	
	LocationCountryFocusHandler(LocationEditor owner) {
		
		this.owner = owner; 
		
	}

    @Override
    public void focusLost(FocusEvent e) {
        
        try {
                
            // If the country field is not selected, do it automatically 
            DeviceSelection selection = (DeviceSelection)owner.countryCodeCombo.getSelectedItem(); 
            // No selection, or a key that trims to empty, ends the handler with nothing written.
            if(selection == null) return; 
            
            String selection_Key = (String) selection.getKey(); 
            if(selection_Key.trim().isEmpty()) return;
            
            String locoCountry = owner.historyField_LOCOUNTRY_I18N.getText(); 
            // True only when the text field holds nothing but whitespace; any existing text stops
            // the handler here.
            boolean isSameCountry = locoCountry.trim().isEmpty(); 
            if(!isSameCountry) return; 
            
            // The code goes through the registry's country translator into the current translation
            // bundle; setText is the last step, so a failure before it leaves the field as it was.
            Translator translator = (Translator)TranslatorRegistry.getInstance().get(TranslatorRegistry.COUNTRY);
            TranslationBundle currentLanguage = CoreConfig.getInstance().getTranslationBundle(); 
            String text_Key = translator.translate(selection_Key, currentLanguage); 
            owner.historyField_LOCOUNTRY_I18N.setText(text_Key);
            
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        
    }
	
}
