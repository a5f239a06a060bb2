package com.lf.commons.scaling;

/**
 * Access to the font scaler.
 */
public class FontScaling {

	private static final FontScaler SCALER=new FontScaler();

	private FontScaling() {
	}

	/**
	 * Returns the font scaler.<br><br>
	 * @return the scaler
	 */
	public static FontScaler getScaler() {
		return SCALER;
	}
}
