package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The translatable texts of a class, declared on the class itself.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TranslationClass {

	/** The entries. */
	TranslationEntry[] entries();
}
