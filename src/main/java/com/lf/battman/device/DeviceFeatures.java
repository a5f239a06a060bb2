/*
 * Contract for devices reporting feature codes and readback support.
 */
package com.lf.battman.device;

public interface DeviceFeatures {
	public int[] getFeatureCodes();
	public boolean supportsReadback();
}
