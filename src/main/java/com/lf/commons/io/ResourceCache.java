package com.lf.commons.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads named resources of the program once and keeps them until released.
 * Known names: "usb.ids" (an {@link IdListFile} of USB vendor and product names,
 * read from the system's usb.ids if present, else from the copy shipped with the program).
 */
public final class ResourceCache {

	private static final ResourceCache INSTANCE = new ResourceCache();

	private static final String[] SYSTEM_USB_IDS = { "/usr/share/hwdata/usb.ids", "/usr/share/misc/usb.ids",
			"/var/lib/usbutils/usb.ids", "/usr/share/usb.ids" };

	private final Map<String, Object> entries = new ConcurrentHashMap<>();

	private ResourceCache() {
	}

	/**
	 * Returns the cache.
	 *
	 * @return the one instance
	 */
	public static ResourceCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a resource, loading it on first use.
	 *
	 * @param name the resource name, e.g. "usb.ids"
	 * @return the resource, or null if the name is unknown
	 */
	public Object get(String name) {
		Object value = entries.get(name);
		if (value == null) {
			value = load(name);
			if (value != null) {
				entries.put(name, value);
			}
		}
		return value;
	}

	/**
	 * Releases all loaded resources; they are loaded again when next asked for.
	 */
	public void clear() {
		entries.clear();
	}

	private Object load(String name) {
		if (!name.endsWith(".ids")) {
			return null;
		}
		try {
			if (name.equals("usb.ids")) {
				for (String path : SYSTEM_USB_IDS) {
					File f = new File(path);
					if (f.isFile()) {
						return new IdListFile(new FileInputStream(f));
					}
				}
			}
			InputStream in = ResourceCache.class.getResourceAsStream(name);
			if (in != null) {
				return new IdListFile(in);
			}
		} catch (Exception e) {
			Logger.getLogger(ResourceCache.class.getName()).log(Level.WARNING, "Cannot read " + name, e);
		}
		return new IdListFile();
	}
}
