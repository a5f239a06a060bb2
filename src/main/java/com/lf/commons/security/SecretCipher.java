package com.lf.commons.security;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.lf.commons.product.ProductPrice;

/**
 * A named secret cipher (AES/GCM through the JCA) with optional versioned extra keys.<br><br>
 * Subclasses supply the AES key.
 */
public abstract class SecretCipher implements ProductPrice {

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private final String id;

	/** Extra keys by version, in the order added */
	protected final Map<String, String> keys = new LinkedHashMap<>();

	/**
	 * @param id the name of the cipher
	 */
	protected SecretCipher(String id) {
		this.id = id;
	}

	/** @return the name of the cipher */
	public String getId() {
		return id;
	}

	/**
	 * Adds a versioned key; the last one added is the current one.<br><br>
	 *
	 * @param version the key version
	 * @param key the key text
	 */
	public void addKey(String version, String key) {
		keys.put(version, key);
	}

	/** @return the AES key bytes (16, 24 or 32 bytes) */
	protected abstract byte[] getKeyBytes();

	/**
	 * Encrypts with AES/GCM; the random IV precedes the cipher text.<br><br>
	 */
	@Override
	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKeyBytes(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(data);
		return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
	}

	/**
	 * Decrypts data made by {@link #encrypt(byte[])}; fails on a wrong key or damaged data.<br><br>
	 */
	@Override
	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		if (data == null || data.length < IV_LENGTH + TAG_BITS / 8) {
			throw new GeneralSecurityException("Data too short");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKeyBytes(), "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
