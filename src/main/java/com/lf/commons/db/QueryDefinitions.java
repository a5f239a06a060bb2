package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The SQL texts of a class, read by {@link DbUtil#getText(Class, String, DatabaseRef)}.
 * The list may be given as <tt>value</tt> or <tt>queries</tt>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QueryDefinitions {

	/** the query definitions */
	QueryDefinition[] value() default {};

	/** the query definitions (alias of value) */
	QueryDefinition[] queries() default {};
}
