package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The translatable texts of a class, declared on the class or on one of its constructors, fields or methods.<br><br>
 * The entries may be given as <code>value</code>, <code>entries</code>, <code>texts</code> or <code>values</code>.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TranslationTexts {

	/** The entries. */
	TranslationEntry[] value() default {};

	/** Alternative spelling of {@link #value()}. */
	TranslationEntry[] entries() default {};

	/** Alternative spelling of {@link #value()}. */
	TranslationEntry[] texts() default {};

	/** Alternative spelling of {@link #value()}. */
	TranslationEntry[] values() default {};
}
