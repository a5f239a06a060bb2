package com.lf.battman.analyzer;

import com.lf.commons.util.ObjectUtils;

import java.beans.Beans;
import java.util.Date;

/**
 * Plain data holder for one device row. All fields are public and filled in by the full
 * constructor.
 */
public class DeviceRecord {

	public int myId;
	public String mxSeries;
	public String program;
	public Integer percent;
	public double discharged;
	public double charged;
	public Date created;
	public String source;
	public String sequence;
	
	/**
	 * Design time constructor only.
	 */
	public DeviceRecord() throws InstantiationException {
		// Outside a GUI builder this no-arg constructor always throws, so every runtime record
		// must come from the full constructor.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public DeviceRecord(int myId, String mxSeries, String program, Integer percent, double discharged, double charged, Date created,
			String source, String sequence) {
		this.myId = myId;
		this.mxSeries = mxSeries;
		this.program = program;
		this.percent = percent;
		this.discharged = discharged;
		this.charged = charged;
		this.created = created;
		this.source = source;
		this.sequence = sequence;
	}
	
	@Override
	public String toString() {
		// Only mxSeries is printed, so different records can show the same text.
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
		// Field comparison is a separate method because this class does not override equals or
		// hashCode. Hashing and collections therefore still compare identity.
		return ObjectUtils.equalsByFields(this, other);
	}
	
}
