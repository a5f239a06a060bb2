package com.lf.commons.product;

/**
 * A secret cipher a product uses to protect its stored key data
 * (the application's secret ciphers implement it).<br><br>
 */
public interface ProductPrice {

	/**
	 * Encrypts data.<br><br>
	 *
	 * @param data the plain data
	 * @return the encrypted data
	 * @throws Exception if encryption fails
	 */
	byte[] encrypt(byte[] data) throws Exception;

	/**
	 * Decrypts data encrypted by {@link #encrypt(byte[])}.<br><br>
	 *
	 * @param data the encrypted data
	 * @return the plain data
	 * @throws Exception if the data cannot be decrypted (wrong key, damaged data)
	 */
	byte[] decrypt(byte[] data) throws Exception;
}
