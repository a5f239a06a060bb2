package com.lf.commons.product;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * The source of the OpenPGP public keys that verify the signature of a product key
 * (the key store of the application implements it).<br><br>
 */
public interface ProductExtensions {

	/**
	 * Looks up a public key.<br><br>
	 *
	 * @param keyId the key ID (hexadecimal) or a part of the user ID
	 * @return the key, or null if unknown
	 */
	PGPPublicKey getPublicKey(String keyId);
}
