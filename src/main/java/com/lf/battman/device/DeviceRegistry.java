/*
 * Keeps custom devices by string id in one shared map, hands out ids of the form "Custom_n" and
 * finds or removes entries by object identity. The first registry constructed, or the one
 * getInstance creates, becomes the shared instance.
 */
package com.lf.battman.device;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.util.ValueMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import lombok.SneakyThrows;

public class DeviceRegistry {
	
	/**
	 * Set by the first constructor call; later registries keep their own map but are not shared.
	 */
	protected static DeviceRegistry instance;

	protected ValueMap<String, CustomDevice> devices;

	public DeviceRegistry() {
		if(instance == null)
			instance = this;
		devices = new ValueMap<>(0);
	}

	@Override
	@SneakyThrows
	protected void finalize() {
		super.finalize();
		if(devices != null)
			devices.clear();
	}

	public static synchronized DeviceRegistry getInstance() {
		if(instance == null)
			instance = new DeviceRegistry();
		return instance;
	}

	public void clear() {
		devices.clear();
	}

	public String addDevice(CustomDevice dev) {
		return addDevice(dev, generateUniqueId());
	}

	public String addDevice(CustomDevice dev, String uniqueId) {
		// The map key is always the given id, while the device keeps the first id it was ever
		// given.
		dev.setUniqueId(uniqueId);
		devices.put(uniqueId, dev);
		BatteryManager.log2(Level.CONFIG, "Added new custom device with unique ID " + uniqueId);
		return uniqueId;
	}

	public String removeDevice(CustomDevice dev) {
		String id = null;
		// Matches by reference, not equals; only the first matching key is removed, and null is
		// returned when the device is absent.
		if((id = devices.getKeys().stream().filter(i -> {
			return devices.get(i) == dev;
		}).findFirst().orElse(null)) != null)
			devices.remove(id);
		return id;
	}

	public boolean hasDevice(String id) {
		return devices.containsKey(id);
	}

	public String findId(CustomDevice dev) {
		// A presence check runs first, then the identity search for the key.
		if(devices.contains(dev))
			return devices.keySet().stream().filter(i -> {
				return devices.get(i) == dev;
			}).findFirst().orElse(null);
		return null;
	}

	public CustomDevice getDevice(String id) {
		return devices.get(id);
	}

	public List<CustomDevice> getDevices() {
		return new ArrayList<>(devices.getValues());
	}

	public List<String> getDeviceIds() {
		return new ArrayList<>(devices.getKeys());
	}

	private synchronized String generateUniqueId() {
		int maxId = 1;
		// The next id is one past the largest numeric suffix: with Custom_1 and Custom_3 present
		// this gives Custom_4, and an empty registry gives Custom_1. A suffix that is not a number
		// throws NumberFormatException.
		String lastId = getDeviceIds().stream().max(Comparator.comparing(this::parseIdNumber)).orElse(null);
		if(lastId != null)
			maxId = parseIdNumber(lastId) + 1;
		return "Custom_" + maxId;
	}

	private int parseIdNumber(String id) {
		int pos = id.lastIndexOf('_');
		// An id without an underscore counts as 1.
		return pos != -1 ? Integer.parseInt(id.substring(pos + 1)) : 1;
	}

}
