package com.lf.commons.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A list of vendor and product ids in the format of the usb.ids file of the
 * Linux USB project: a vendor line "vvvv  Vendor name", followed by product lines
 * "&lt;tab&gt;pppp  Product name". Comments (#) and other sections are skipped.
 */
public class IdListFile {

	private final Map<Integer, String> vendors = new HashMap<>();
	private final Map<Long, String> products = new HashMap<>();

	/**
	 * Creates an empty list.
	 */
	public IdListFile() {
	}

	/**
	 * Reads a list from a stream (UTF-8) and closes it.
	 *
	 * @param in the stream
	 * @throws IOException on read errors
	 */
	public IdListFile(InputStream in) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			Integer vendor = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("\t\t")) {
					continue; // interfaces
				}
				if (line.startsWith("\t")) {
					if (vendor != null) {
						String[] parts = split(line.substring(1));
						Integer product = parts == null ? null : parseHex(parts[0]);
						if (product != null) {
							products.put(key(vendor, product), parts[1]);
						}
					}
					continue;
				}
				String[] parts = split(line);
				vendor = parts == null ? null : parseHex(parts[0]);
				if (vendor != null) {
					vendors.put(vendor, parts[1]);
				}
			}
		}
	}

	private static String[] split(String line) {
		int space = line.indexOf(' ');
		if (space <= 0) {
			return null;
		}
		return new String[] { line.substring(0, space), line.substring(space).trim() };
	}

	private static Integer parseHex(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim().toLowerCase(Locale.ROOT);
		if (t.startsWith("0x")) {
			t = t.substring(2);
		}
		if (t.isEmpty() || t.length() > 4) {
			return null;
		}
		try {
			return Integer.parseInt(t, 16);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long key(int vendor, int product) {
		return ((long) vendor << 16) | product;
	}

	/**
	 * Returns the name of a vendor.
	 *
	 * @param vendorId the vendor id in hex, with or without 0x
	 * @return the name or null if unknown
	 */
	public String getVendor(String vendorId) {
		Integer v = parseHex(vendorId);
		return v == null ? null : vendors.get(v);
	}

	/**
	 * Returns the name of a product.
	 *
	 * @param vendorId the vendor id in hex, with or without 0x
	 * @param productId the product id in hex, with or without 0x
	 * @return the name or null if unknown
	 */
	public String getProduct(String vendorId, String productId) {
		Integer v = parseHex(vendorId);
		Integer p = parseHex(productId);
		return v == null || p == null ? null : products.get(key(v, p));
	}
}
