package com.lf.battman.dbactions;

import com.lf.commons.gui.units.UnitView;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Unit view that database session units register with
 *
 */
public class SessionAwareUnit extends UnitView
{
    @TranslationTexts(texts = {})
    public SessionAwareUnit() {

	}
	
	@Override
	protected void finalize() {
		super.finalize();
	}
}
