package com.lf.commons.report;

import java.awt.Image;

import com.lf.commons.print.PrintSettings;

/**
 * Creates table print jobs (see {@link PrintLayout}); run them with
 * {@link com.lf.commons.print.PrintJobRunner#print}.
 */
public final class PrintUtil {

	private PrintUtil() {
	}

	/**
	 * Creates a table print job.
	 *
	 * @param table the table, or a component holding it
	 * @param orientation 1 = portrait, 2 = landscape
	 * @param scale the scale of the table (1.0 = 100 %)
	 * @param fontName the font of header and footer
	 * @param quality a quality or size hint of the output (unused)
	 * @param title the title printed at the top
	 * @param header the text printed below the title
	 * @param footerLeft the text printed at the bottom left
	 * @param logo an image printed at the top right, may be null
	 * @param footerCenter the text printed at the bottom centre
	 * @param footerRight the text printed at the bottom right
	 * @param flag1 a layout hint (unused)
	 * @param flag2 a layout hint (unused)
	 * @param extra1 a layout hint (unused)
	 * @param extra2 a layout hint (unused)
	 * @param extra3 a layout hint (unused)
	 * @param columnHint a layout hint (unused)
	 * @param extra4 a layout hint (unused)
	 * @param extra5 a layout hint (unused)
	 * @param flag3 a layout hint (unused)
	 * @return the job, not started
	 */
	public static PrintSettings createSettings(Object table, int orientation, float scale, String fontName, int quality,
			String title, String header, String footerLeft, Image logo, String footerCenter, String footerRight,
			boolean flag1, boolean flag2, Object extra1, Object extra2, Object extra3, int columnHint, Object extra4,
			Object extra5, boolean flag3) {
		return new PrintLayout(table, orientation, scale, fontName, title, header, footerLeft, logo, footerCenter,
				footerRight);
	}

	/** Same as {@link #createSettings}. */
	public static PrintSettings createTableJob(Object table, int orientation, float scale, String fontName, int quality,
			String title, String header, String footerLeft, Image logo, String footerCenter, String footerRight,
			boolean flag1, boolean flag2, Object extra1, Object extra2, Object extra3, int columnHint, Object extra4,
			Object extra5, boolean flag3) {
		return createSettings(table, orientation, scale, fontName, quality, title, header, footerLeft, logo, footerCenter,
				footerRight, flag1, flag2, extra1, extra2, extra3, columnHint, extra4, extra5, flag3);
	}

	/** Same as {@link #createSettings}. */
	public static PrintSettings createPrintJob(Object table, int orientation, float scale, String fontName, int quality,
			String title, String header, String footerLeft, Image logo, String footerCenter, String footerRight,
			boolean flag1, boolean flag2, Object extra1, Object extra2, Object extra3, int columnHint, Object extra4,
			Object extra5, boolean flag3) {
		return createSettings(table, orientation, scale, fontName, quality, title, header, footerLeft, logo, footerCenter,
				footerRight, flag1, flag2, extra1, extra2, extra3, columnHint, extra4, extra5, flag3);
	}
}
