package com.lf.battman.analyzer;

import com.lf.commons.util.ObjectUtils;

import java.beans.Beans;
import java.util.Date;

public class DeviceRecord {

	public int deviceId;
	public String mxSeries;
	public String category;
	public Integer revision;
	public double voltage;
	public double current;
	public Date releaseDate;
	public String description;
	public String notes;
	
	/**
	 * Design time constructor only.
	 */
	public DeviceRecord() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public DeviceRecord(int deviceId, String mxSeries, String category, Integer revision, double voltage, double current, Date releaseDate,
			String description, String notes) {
		this.deviceId = deviceId;
		this.mxSeries = mxSeries;
		this.category = category;
		this.revision = revision;
		this.voltage = voltage;
		this.current = current;
		this.releaseDate = releaseDate;
		this.description = description;
		this.notes = notes;
	}
	
	@Override
	public String toString() {
		return "mxseries=" + mxSeries;
	}
	
	/**
	 * Compares this record with another one field by field.
	 * 
	 * @see ObjectUtils#equalsByFields(Object, Object)
	 * @param other the other object to compare against
	 * @return boolean
	 */
	public boolean isSameAs(DeviceRecord other) {
		return ObjectUtils.equalsByFields(this, other);
	}
	
}
