package com.lf.battman.core.i18n.eng_US;

import com.lf.battman.i18n.spi.BattManLocalization;

/**
 * The English (United States) localization; its texts lie beside this class.
 */
public class BattManLocalization_eng_US implements BattManLocalization {

	@Override
	public String getLocaleCode() {
		return "eng_US";
	}
}
