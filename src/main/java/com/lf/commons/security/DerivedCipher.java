package com.lf.commons.security;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A secret cipher whose key is derived (PBKDF2 with HMAC-SHA256) from a name and master key material.<br><br>
 */
public class DerivedCipher extends SecretCipher {

	private static final int ITERATIONS = 10000;

	private final byte[] keyBytes;

	/**
	 * Derives the key.<br><br>
	 *
	 * @param id the name the key is derived for (the password of the derivation)
	 * @param master the master key material (the salt of the derivation)
	 * @param length the number of key bytes derived; AES uses up to 32 of them
	 * @throws GeneralSecurityException if PBKDF2 is not available
	 */
	public DerivedCipher(String id, byte[] master, int length) throws GeneralSecurityException {
		super(id);
		PBEKeySpec spec = new PBEKeySpec(id.toCharArray(), master, ITERATIONS, length * 8);
		byte[] material = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		spec.clearPassword();
		keyBytes = Arrays.copyOf(material, Math.min(32, material.length));
	}

	@Override
	protected byte[] getKeyBytes() {
		return keyBytes;
	}
}
