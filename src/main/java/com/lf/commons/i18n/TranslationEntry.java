package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One translatable text: a key and its English default text.<br><br>
 * The key may be given as <code>key</code>, <code>name</code> or <code>id</code>, the text as
 * <code>text</code>, <code>defaultText</code>, <code>en</code> or <code>value</code>.
 * {@link AnnotatedTexts} reads them.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TranslationEntry {

	/** The key of the text. */
	String key() default "";

	/** Alternative spelling of {@link #key()}. */
	String name() default "";

	/** Alternative spelling of {@link #key()}. */
	String id() default "";

	/** The English text. */
	String text() default "";

	/** Alternative spelling of {@link #text()}. */
	String defaultText() default "";

	/** Alternative spelling of {@link #text()}. */
	String en() default "";

	/** Alternative spelling of {@link #text()}. */
	String value() default "";
}
