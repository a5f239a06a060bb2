package com.lf.commons.dialogs.calendar;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date texts: the date format and the relative day names (TODAY, YESTERDAY, DAYS_AGO with the placeholder %days%).
 */
@TranslationTexts(entries={
	@TranslationEntry(key="TODAY",text="today"),
	@TranslationEntry(key="YESTERDAY",text="yesterday"),
	@TranslationEntry(key="DAYS_AGO",text="%days% days ago")
})
public class DateTexts {

	/** The format of a date shown to the user. */
	public static final DateFormat DATE_FORMAT=new SimpleDateFormat("yyyy-MM-dd");

	private DateTexts() {
	}
}
