/*
 * Holds one series key, its label and two lists of database rows as public fields; matches
 * compares two instances through BeanUtil.equalProperties.
 */
package com.lf.battman.battery;

import com.lf.commons.db.DbRecord;
import com.lf.commons.util.BeanUtil;

import java.beans.Beans;
import java.util.List;

public class SeriesInfo {

	public String mxSeries;
	public String label;
	public List<DbRecord> firstRows;
	public List<DbRecord> lastRows;

	public SeriesInfo() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!"); //$NON-NLS-1$
	}

	/**
	 * Raw lists are stored as given.
	 */
	public SeriesInfo(String mxSeries, String label, List items, List extras) {
		super();
		this.mxSeries = mxSeries;
		this.label = label;
		this.firstRows = items;
		this.lastRows = extras;
	}

	public String toString() {
		return "mxseries=" + mxSeries; //$NON-NLS-1$
	}
	
	public boolean matches(SeriesInfo si) {
		return BeanUtil.equalProperties(this, si);
	}
}
