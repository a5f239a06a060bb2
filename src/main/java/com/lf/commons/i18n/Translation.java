package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One translatable text (key and English text), grouped by {@link Translations}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Translation {

	/** The key of the text. */
	String key();

	/** The English text. */
	String text();
}
