/*
 * Mutable holder for a capacity value in capaInmA plus charge and discharge ratio strings, each
 * with a standard and a fast variant. toString lists every field, and sameAs compares two
 * instances through EqualsUtil.fieldsEqual.
 */
package com.lf.battman.battery;

import com.lf.commons.util.EqualsUtil;

public class RatioData {
	public Double capaInmA;
	public String ratioText;
	public String ratioStdCharge;
	public String ratioFstCharge;
	public String ratioStdDischarge;
	public String ratioFstDischarge;

	public RatioData() {
		// Every field starts null until a caller assigns it.
		capaInmA = null;
		ratioText = null;
		ratioStdCharge = null;
		ratioFstCharge = null;
		ratioStdDischarge = null;
		ratioFstDischarge = null;
	}
	
	public RatioData(Double capaInmA, String ratioText, String ratioStdCharge, String ratioFstCharge,
			String ratioStdDischarge, String ratioFstDischarge) {
		this.capaInmA = capaInmA;
		this.ratioText = ratioText;
		this.ratioStdCharge = ratioStdCharge;
		this.ratioFstCharge = ratioFstCharge;
		this.ratioStdDischarge = ratioStdDischarge;
		this.ratioFstDischarge = ratioFstDischarge;
	}
	
	@Override
	public String toString() {
		return "capaInmA=" + capaInmA + ", ratioText=" + ratioText + ", ratioStdCharge=" + ratioStdCharge + 
				", ratioFstCharge=" + ratioFstCharge + ", ratioStdDischarge=" + ratioStdDischarge + 
				", ratioFstDischarge=" + ratioFstDischarge; 
	}

	public boolean sameAs(RatioData data) {
		return EqualsUtil.fieldsEqual(this, data);
	}
}
