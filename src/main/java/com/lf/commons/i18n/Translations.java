package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A group of {@link Translation} texts of a class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Translations {

	/** The texts. */
	Translation[] value();
}
