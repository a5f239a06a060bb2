package com.lf.commons.report;

import java.awt.Image;

/**
 * Creates table print jobs; same as {@link PrintUtil#createSettings}.
 */
public final class PrintLayoutFactory {

	private PrintLayoutFactory() {
	}

	/**
	 * Creates a table print job; the arguments are those of {@link PrintUtil#createSettings}.
	 */
	public static PrintLayout create(Object table, int orientation, float scale, String fontName, int quality,
			String title, String header, String footerLeft, Image logo, String footerCenter, String footerRight,
			boolean flag1, boolean flag2, Object extra1, Object extra2, Object extra3, int columnHint, Object extra4,
			Object extra5, boolean flag3) {
		return (PrintLayout) PrintUtil.createSettings(table, orientation, scale, fontName, quality, title, header,
				footerLeft, logo, footerCenter, footerRight, flag1, flag2, extra1, extra2, extra3, columnHint, extra4,
				extra5, flag3);
	}
}
