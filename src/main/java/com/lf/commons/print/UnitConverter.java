package com.lf.commons.print;

/**
 * Converts print option values: percentages to scale factors, millimetres to points.
 */
public final class UnitConverter {

	private UnitConverter() {
	}

	/**
	 * Converts a percentage to a factor (100 % = 1.0); values of 0 or less give 1.0.
	 */
	public static float percentToFactor(double percent) {
		return percent > 0 ? (float) (percent / 100.0) : 1f;
	}

	/** Same as {@link #percentToFactor(double)}. */
	public static float percentToFraction(double percent) {
		return percentToFactor(percent);
	}

	/** Same as {@link #percentToFactor(double)}. */
	public static float percentToScale(double percent) {
		return percentToFactor(percent);
	}

	/** Same as {@link #percentToFactor(double)}. */
	public static float toScale(double percent) {
		return percentToFactor(percent);
	}

	/** Same as {@link #percentToFactor(double)}. */
	public static float toScaleFactor(double percent) {
		return percentToFactor(percent);
	}

	/**
	 * Converts millimetres to points (1/72 inch).
	 */
	public static float toPoints(double millimetres) {
		return (float) (millimetres * 72.0 / 25.4);
	}
}
