package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One named SQL text of a class. The key may be given as <tt>key</tt>, <tt>name</tt> or <tt>id</tt>,
 * the SQL as <tt>query</tt>, <tt>sql</tt>, <tt>statement</tt> or <tt>text</tt>.
 * Table placeholders such as <tt>%MXDATA%</tt> are expanded by {@link DatabaseRef#prepare(String)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
public @interface QueryDefinition {

	/** the key of the query */
	String key() default "";

	/** the key of the query (alias of key) */
	String name() default "";

	/** the key of the query (alias of key) */
	String id() default "";

	/** the SQL text */
	String query() default "";

	/** the SQL text (alias of query) */
	String sql() default "";

	/** the SQL text (alias of query) */
	String statement() default "";

	/** the SQL text (alias of query) */
	String text() default "";
}
