package com.lf.commons.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;

import com.lf.commons.product.ProductExtensions;

/**
 * The key store of the application: OpenPGP public keys (read with BouncyCastle from public or
 * secret key rings, binary or armored) and the secret ciphers of the application.<br><br>
 */
public class AppKeyStore implements ProductExtensions {

	private final String passphrase;

	private final File storeDir;

	private final List<PGPPublicKey> publicKeys = new ArrayList<>();

	private final Map<String, SecretCipher> ciphers = new LinkedHashMap<>();

	/**
	 * @param passphrase the passphrase of the secret keys imported
	 * @param storeDir the directory of the user's key files
	 */
	public AppKeyStore(String passphrase, File storeDir) {
		this.passphrase = passphrase;
		this.storeDir = storeDir;
	}

	/**
	 * Whether OpenPGP keys can be read here (the BouncyCastle OpenPGP classes are present).<br><br>
	 *
	 * @return true if supported
	 */
	public static boolean isSupported() {
		try {
			Class.forName("org.bouncycastle.openpgp.PGPPublicKeyRing");
			return true;
		}
		catch (ClassNotFoundException | LinkageError ex) {
			return false;
		}
	}

	/**
	 * Imports all public keys of the key rings in a stream (public rings, and the public parts of
	 * secret rings).<br><br>
	 *
	 * @param in the key ring data
	 * @throws IOException if the data is not OpenPGP key data
	 */
	public void importKeys(InputStream in) throws IOException {
		JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
		Object object;
		int count = 0;
		while ((object = factory.nextObject()) != null) {
			Iterator<PGPPublicKey> keys;
			if (object instanceof PGPPublicKeyRing) {
				keys = ((PGPPublicKeyRing) object).getPublicKeys();
			}
			else if (object instanceof PGPSecretKeyRing) {
				keys = ((PGPSecretKeyRing) object).getPublicKeys();
			}
			else {
				continue;
			}
			while (keys.hasNext()) {
				publicKeys.add(keys.next());
				count++;
			}
		}
		if (count == 0) {
			throw new IOException("No OpenPGP keys found");
		}
	}

	/**
	 * Looks up a public key by its ID (hexadecimal, full or the last 8 digits) or by a part of a
	 * user ID of its key ring's master key.<br><br>
	 *
	 * @param keyId the key ID or user ID part
	 * @return the key, or null if none matches
	 */
	@Override
	public PGPPublicKey getPublicKey(String keyId) {
		if (keyId == null || keyId.isEmpty()) {
			return null;
		}
		String hex = keyId.toUpperCase(Locale.ROOT).replaceFirst("^0X", "");
		for (PGPPublicKey key : publicKeys) {
			if (KeyIds.format(key.getKeyID()).endsWith(hex) && hex.length() >= 8) {
				return key;
			}
		}
		for (PGPPublicKey key : publicKeys) {
			Iterator<String> ids = key.getUserIDs();
			while (ids.hasNext()) {
				if (ids.next().contains(keyId)) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a secret cipher, replacing one of the same name.<br><br>
	 *
	 * @param cipher the cipher
	 */
	public void addCipher(SecretCipher cipher) {
		ciphers.put(cipher.getId(), cipher);
	}
}
