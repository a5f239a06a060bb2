package com.lf.commons.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher that encrypts with an inner cipher and signs the result with an HMAC-SHA256 over the
 * current versioned key (see {@link #addKey(String, String)}); decryption checks the signature
 * with the key of the version recorded in the data.<br><br>
 */
public class WrappedCipher extends SecretCipher {

	private final SecretCipher inner;

	/**
	 * @param inner the cipher that encrypts the data
	 * @param id the name of this cipher
	 */
	public WrappedCipher(SecretCipher inner, String id) {
		super(id);
		this.inner = inner;
	}

	@Override
	protected byte[] getKeyBytes() {
		return inner.getKeyBytes();
	}

	private byte[] sign(String version, byte[] payload) throws GeneralSecurityException {
		String key = keys.get(version);
		if (key == null) {
			throw new GeneralSecurityException("No key of version " + version);
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		mac.update(version.getBytes(StandardCharsets.UTF_8));
		return mac.doFinal(payload);
	}

	@Override
	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		if (keys.isEmpty()) {
			throw new GeneralSecurityException("No signing key");
		}
		String version = null;
		for (String v : keys.keySet()) {
			version = v;
		}
		byte[] v = version.getBytes(StandardCharsets.UTF_8);
		byte[] payload = inner.encrypt(data);
		byte[] signature = sign(version, payload);
		return ByteBuffer.allocate(2 + v.length + payload.length + signature.length)
			.putShort((short) v.length).put(v).put(payload).put(signature).array();
	}

	@Override
	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			byte[] v = new byte[buffer.getShort()];
			buffer.get(v);
			byte[] payload = new byte[buffer.remaining() - 32];
			buffer.get(payload);
			byte[] signature = new byte[32];
			buffer.get(signature);
			if (!MessageDigest.isEqual(signature, sign(new String(v, StandardCharsets.UTF_8), payload))) {
				throw new GeneralSecurityException("Signature mismatch");
			}
			return inner.decrypt(payload);
		}
		catch (RuntimeException ex) {
			throw new GeneralSecurityException("Damaged data", ex);
		}
	}
}
