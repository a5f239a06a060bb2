package com.lf.commons.product;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.license.License;

/**
 * A licensed product: its edition and release, and the product key that unlocks it.<br><br>
 * A product key is an OpenPGP clear-signed properties text. It is accepted only if its signature
 * verifies with the vendor's public key (looked up in the key source by the key ID given as the
 * product name); otherwise the product runs unlicensed. Stored key files may be encrypted with the
 * licence cipher.
 */
public class ProductInfo extends License {

	/** Status of a verified, current key */
	public static final String STATUS_OK = "OK";

	/** Status when no key data is present */
	public static final String STATUS_NO_KEY = "NO_KEY";

	/** Status of key data that could not be verified */
	public static final String STATUS_INVALID = "INVALID";

	/** Status of a verified key whose validity has ended */
	public static final String STATUS_EXPIRED = "EXPIRED";

	private static final String BEGIN_MESSAGE = "-----BEGIN PGP SIGNED MESSAGE-----";

	private static final String BEGIN_SIGNATURE = "-----BEGIN PGP SIGNATURE-----";

	/** The verified licence (this product once a key is verified), null while unlicensed */
	protected License license;

	/** The edition label of this build */
	protected String versionLabel;

	/** The release date of this build */
	protected Date releaseDate;

	/** The ID of the vendor key that signs product keys */
	protected String productName;

	/** The version of the product key format */
	protected String productNumber;

	/** The source of the vendor's public keys */
	protected ProductExtensions extensionPacks;

	/** The cipher of stored key files */
	protected ProductPrice licensePrice;

	/** The signing cipher of the product */
	protected ProductPrice supportPrice;

	private String status = STATUS_NO_KEY;

	/**
	 * Creates an unlicensed product without key material (design time only).<br><br>
	 */
	@TranslationTexts({
		@TranslationEntry(key = "CONFIG_TEXT_UNLIMITED", text = "Unlimited"),
		@TranslationEntry(key = "KEY_MISSING", text = "No product key has been given"),
		@TranslationEntry(key = "KEY_INVALID", text = "The product key could not be verified"),
		@TranslationEntry(key = "KEY_EXPIRED", text = "The product key has expired")
	})
	public ProductInfo() {
	}

	/**
	 * Creates an unlicensed product.<br><br>
	 *
	 * @param versionLabel the edition label of this build
	 * @param date the release date of this build
	 * @param productName the ID of the vendor key that signs product keys
	 * @param productNumber the version of the product key format
	 * @param extensionPacks the source of the vendor's public keys
	 * @param licensePrice the cipher of stored key files
	 * @param supportPrice the signing cipher of the product
	 */
	public ProductInfo(String versionLabel, Date date, String productName, String productNumber,
			ProductExtensions extensionPacks, ProductPrice licensePrice, ProductPrice supportPrice) {
		this.versionLabel = versionLabel;
		this.releaseDate = date;
		this.productName = productName;
		this.productNumber = productNumber;
		this.extensionPacks = extensionPacks;
		this.licensePrice = licensePrice;
		this.supportPrice = supportPrice;
	}

	/**
	 * Loads and verifies the product key file.<br><br>
	 *
	 * @param file the key file
	 * @return true if the key is verified and current
	 * @throws IOException if the file exists but cannot be read
	 */
	public boolean load(File file) throws IOException {
		if (file == null || !file.isFile()) {
			setKeyData(null);
			return false;
		}
		setKeyData(Files.readAllBytes(file.toPath()));
		return isLicensed();
	}

	/**
	 * Sets the product key text (as entered by the user) and verifies it.<br><br>
	 *
	 * @param key the key text, null to remove the key
	 */
	public void setLicenseKey(String key) {
		setKeyData((key == null) ? null : key.getBytes(StandardCharsets.UTF_8));
	}

	private void setKeyData(byte[] data) {
		rawData = data;
		licenseKey = null;
		license = null;
		properties = null;
		if (data == null || data.length == 0) {
			rawData = null;
			status = STATUS_NO_KEY;
			return;
		}
		String text = new String(data, StandardCharsets.UTF_8);
		if (!text.contains(BEGIN_MESSAGE) && licensePrice != null) {
			try {
				text = new String(licensePrice.decrypt(data), StandardCharsets.UTF_8);
			}
			catch (Exception ex) {
				// not an encrypted key file: verify the text as it is
			}
		}
		licenseKey = text.trim();
		Properties verified = verify(licenseKey);
		if (verified == null) {
			status = STATUS_INVALID;
			return;
		}
		properties = verified;
		license = this;
		status = isExpired() ? STATUS_EXPIRED : STATUS_OK;
	}

	/**
	 * Verifies a clear-signed key text with the vendor key and returns its properties.<br><br>
	 *
	 * @return the signed properties, or null if the signature does not verify
	 */
	private Properties verify(String text) {
		try {
			if (extensionPacks == null) {
				return null;
			}
			PGPPublicKey vendorKey = extensionPacks.getPublicKey(productName);
			int begin = text.indexOf(BEGIN_MESSAGE);
			int sigBegin = text.indexOf(BEGIN_SIGNATURE);
			if (vendorKey == null || begin < 0 || sigBegin < begin) {
				return null;
			}
			String[] head = text.substring(begin, sigBegin).split("\r?\n", -1);
			int i = 1;
			while (i < head.length && !head[i].trim().isEmpty()) {
				i++; // armour headers such as "Hash: SHA256"
			}
			StringBuilder signed = new StringBuilder();
			StringBuilder plain = new StringBuilder();
			int last = head.length - 1;
			while (last > i && head[last].isEmpty()) {
				last--; // the line break before the signature belongs to the armour
			}
			for (int n = i + 1; n <= last; n++) {
				String line = head[n].startsWith("- ") ? head[n].substring(2) : head[n];
				if (n > i + 1) {
					signed.append("\r\n");
				}
				signed.append(line.replaceAll("[ \t]+$", ""));
				plain.append(line).append('\n');
			}
			PGPSignature signature = readSignature(text.substring(sigBegin).getBytes(StandardCharsets.US_ASCII));
			if (signature == null || signature.getKeyID() != vendorKey.getKeyID()) {
				return null;
			}
			signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(new BouncyCastleProvider()), vendorKey);
			signature.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			if (!signature.verify()) {
				return null;
			}
			Properties p = new Properties();
			p.load(new StringReader(plain.toString()));
			return p;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private static PGPSignature readSignature(byte[] armored) throws IOException {
		try (InputStream in = new ArmoredInputStream(new ByteArrayInputStream(armored))) {
			JcaPGPObjectFactory factory = new JcaPGPObjectFactory(in);
			Object object = factory.nextObject();
			if (object instanceof PGPSignatureList && !((PGPSignatureList) object).isEmpty()) {
				return ((PGPSignatureList) object).get(0);
			}
			return null;
		}
	}

	private String property(String key) {
		return (properties == null) ? null : properties.getProperty(key);
	}

	/**
	 * The state of the product key: "OK", "NO_KEY", "INVALID" or "EXPIRED".<br><br>
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/** @return true if a verified, current product key is present */
	public boolean isLicensed() {
		return STATUS_OK.equals(status);
	}

	/** @return true if the verified key is an evaluation key */
	public boolean isEvaluation() {
		return "Evaluation".equalsIgnoreCase(property("info_type")) || "true".equalsIgnoreCase(property("evaluation"));
	}

	/** @return true if the verified key names a last day of validity that has passed */
	public boolean isExpired() {
		String until = property("valid_until");
		if (until == null || until.trim().isEmpty()) {
			return false;
		}
		try {
			Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(until.trim());
			return System.currentTimeMillis() >= end.getTime() + 24L * 3600L * 1000L;
		}
		catch (ParseException ex) {
			return true;
		}
	}

	/** @return true if the verified key lifts the user security of the databases */
	public boolean isOverridden() {
		return isLicensed() && "true".equalsIgnoreCase(property("override_security"));
	}

	/** @return the suffix of the product title: the licensed product type, else the edition label of the build */
	public String getSuffix() {
		String type = property("product_type");
		return (type != null) ? type : versionLabel;
	}

	/** @return the vendor that issued the verified key, null if none */
	public String getVendor() {
		return property("vendor");
	}

	/** @return the release date of this build */
	public Date getReleaseDate() {
		return releaseDate;
	}

	/**
	 * Why the product key is not accepted.<br><br>
	 *
	 * @return the message, null if the key is accepted
	 */
	public String getValidationMessage() {
		if (isLicensed()) {
			return null;
		}
		String key = STATUS_EXPIRED.equals(status) ? "KEY_EXPIRED" : STATUS_INVALID.equals(status) ? "KEY_INVALID" : "KEY_MISSING";
		return CoreConfig.getLocalizedText(ProductInfo.class, key);
	}

	/** @return the licence agreements of the verified key (none while unlicensed) */
	public LicenseAgreement[] getLicenseAgreements() {
		return (license != null) ? license.getAgreements() : new LicenseAgreement[0];
	}
}
