/*
 * Holds a percentage with an id and a from/to series pair in public mutable fields; toString lists
 * all four fields, and isSameAs compares two instances by value through ObjectUtil.equalValues.
 */
package com.lf.battman.battery;

import com.lf.commons.util.ObjectUtil;

public class SeriesPercent{
	public int myid;
	public int percent;
	public String fromSeries = null;
	public String toSeries = null;
	
	public SeriesPercent() {
	}
	public SeriesPercent(int myid, int percent, String fromSeries, String toSeries) {
		this.myid = myid;
		this.percent = percent;
		this.fromSeries = fromSeries;
		this.toSeries = toSeries;
	}
	@Override
	public String toString() {
		return "myid=" + myid + ", percent=" + percent + ", fromSeries=" + fromSeries + ", toSeries=" + toSeries;
	}
	
	public boolean isSameAs(SeriesPercent other) {
		return ObjectUtil.equalValues(this, other);
	}
}
