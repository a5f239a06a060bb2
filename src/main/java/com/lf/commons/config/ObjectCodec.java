package com.lf.commons.config;

/**
 * Converts the values of one type to text and back, so that a {@link Config} can store them.<br><br>
 * A codec is registered with {@link Config#setDefaultCodec(ObjectCodec)} or found with {@link Codecs#forType(Class)}.
 */
public interface ObjectCodec {

	/**
	 * Returns the name of the class whose values this codec converts.<br><br>
	 * @return the class name, as by {@link Class#getName()}
	 */
	String getClassName();

	/**
	 * Returns the (array) type whose values this codec converts.<br><br>
	 * @return the type
	 */
	Class getArrayType();

	/**
	 * Converts a value to text.<br><br>
	 * @param obj the value
	 * @return the text
	 * @throws IllegalArgumentException if the value cannot be converted
	 */
	String serialize(Object obj);

	/**
	 * Converts a text made by {@link #serialize(Object)} back to the value.<br><br>
	 * @param str the text
	 * @return the value
	 * @throws IllegalArgumentException if the text cannot be converted
	 */
	Object deserialize(String str);
}
