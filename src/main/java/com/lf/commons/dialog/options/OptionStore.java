package com.lf.commons.dialog.options;

import com.lf.commons.config.Config;

/**
 * The options of an options unit (e.g. OptionsPrinting) stored in the preferences config under <code>unit:KEY</code>.<br><br>
 * Getters of the same option under several names read the same key; each returns the default when the option is not set.
 */
public class OptionStore {

	/** Key of the option read by {@link #isPrintHeaders(String, Config, boolean)}. */
	public static final String PRINT_HEADER="printHeader";

	/** Key of the option read by {@link #isPrintFooters(String, Config, boolean)}. */
	public static final String PRINT_FOOTER="printFooter";

	/** Key of the option read by {@link #getScale(String, Config, int)}. */
	public static final String SCALE="scale";

	/** Key of the option read by {@link #getMargin(String, Config, int)}. */
	public static final String MARGIN="margin";

	/** Key of the option read by {@link #getPrinter(String, Config, String)}. */
	public static final String PRINTER="printer";

	/** Key of the option read by {@link #getFileName(String, Config, String)}. */
	public static final String PRINT_FILE="printFile";

	/** Key of the option read by {@link #getPaperSize(String, Config, int)}. */
	public static final String PAPER_SIZE="paperSize";

	/** Key of the option read by {@link #getQuality(String, Config, int)}. */
	public static final String QUALITY="quality";

	/** Key of the option read by {@link #isLowInk(String, Config, boolean)}. */
	public static final String LOW_INK="lowInk";

	/** Key of the option read by {@link #isNoBackground(String, Config, boolean)}. */
	public static final String NO_BACKGROUND="noBackground";

	/** Key of the option read by {@link #readPageFlag(String, Config, boolean)}. */
	public static final String PAGE_NUMBERS="pageNumbers";

	/** Key of the option read by {@link #readLimit(String, Config, int)}. */
	public static final String LIMIT="limit";

	/** Key of the option read by {@link #isColorEnabled(String, Config, boolean)}. */
	public static final String COLOR="color";

	/** Key of the option read by {@link #isShrinkEnabled(String, Config, boolean)}. */
	public static final String SHRINK="shrink";

	/** Key of the option read by {@link #getPdfLevel(String, Config, int)}. */
	public static final String PDF_LEVEL="pdfLevel";

	/** Key of the option read by {@link #getPaintGrid(String, Config, boolean)}. */
	public static final String PAINT_GRID="paintGrid";

	/** Key of the option read by {@link #getFitPageWidth(String, Config, boolean)}. */
	public static final String FIT_PAGE_WIDTH="fitPageWidth";

	/** Key of the option read by {@link #getRows(String, Config, int)}. */
	public static final String ROWS="rows";

	/** Key of the option read by {@link #getShowDialog(String, Config, boolean)} and {@link #readPreviewFlag(String, Config, boolean)}. */
	public static final String SHOW_DIALOG="showDialog";

	/** Key of the option read by {@link #isBlackWhite(String, Config, boolean)}. */
	public static final String BLACK_WHITE="blackWhite";

	/** Key of the option read by {@link #getTitleFontSize(String, Config, int)}. */
	public static final String TITLE_FONT_SIZE="titleFontSize";

	/** Key of the option read by {@link #getPrintBackgroundColor(String, Config, boolean)}. */
	public static final String BACKGROUND_COLOR="backgroundColor";

	/** Key of the option read by {@link #getPrintBackgroundImage(String, Config, boolean)}. */
	public static final String BACKGROUND_IMAGE="backgroundImage";

	/** Key of the option read by {@link #getPrintBackgroundAlpha(String, Config, int)}. */
	public static final String BACKGROUND_ALPHA="backgroundAlpha";

	/** Key of the option read by {@link #getPageSelection(String, Config, int)}. */
	public static final String PAGE_SELECTION="pageSelection";

	private OptionStore() {
	}

	private static String key(String unit,String option) {
		return (unit!=null && !unit.isEmpty())? unit+':'+option : option;
	}

	/**
	 * Reads a flag of a unit.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param option the option key
	 * @param def the default
	 * @return the flag
	 */
	public static boolean getBoolean(String unit,Config config,String option,boolean def) {
		return (config!=null)? config.getBoolean(key(unit,option),def) : def;
	}

	/**
	 * Writes a flag of a unit.<br><br>
	 * @param unit the options unit
	 * @param config the preferences config
	 * @param option the option key
	 * @param value the value
	 */
	public static void setBoolean(String unit,Config config,String option,boolean value) {
		config.setBoolean(key(unit,option),value);
	}

	private static int readInt(String unit,Config config,String option,int def) {
		return (config!=null)? config.getInt(key(unit,option),def) : def;
	}

	private static String readString(String unit,Config config,String option,String def) {
		return (config!=null)? (String)config.get(key(unit,option),String.class,def) : def;
	}

	/**
	 * Tells whether a header (headline) is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isPrintHeaders(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_HEADER,def);
	}

	/**
	 * Tells whether a header (headline) is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isPrintHeader(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_HEADER,def);
	}

	/**
	 * Tells whether a header (headline) is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getPrintHeader(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_HEADER,def);
	}

	/**
	 * Tells whether a header (headline) is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isHeadlineEnabled(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_HEADER,def);
	}

	/**
	 * Tells whether a footer is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isPrintFooters(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_FOOTER,def);
	}

	/**
	 * Tells whether a footer is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isPrintFooter(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_FOOTER,def);
	}

	/**
	 * Tells whether a footer is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getPrintFooter(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_FOOTER,def);
	}

	/**
	 * Tells whether a footer is printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isFooterEnabled(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PRINT_FOOTER,def);
	}

	/**
	 * Returns the print scale in percent.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getScale(String unit,Config config,int def) {
		return readInt(unit,config,SCALE,def);
	}

	/**
	 * Returns the print scale in percent.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPrintScale(String unit,Config config,int def) {
		return readInt(unit,config,SCALE,def);
	}

	/**
	 * Returns the print scale in percent.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getScalePercent(String unit,Config config,int def) {
		return readInt(unit,config,SCALE,def);
	}

	/**
	 * Returns the print scale in percent.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int readZoom(String unit,Config config,int def) {
		return readInt(unit,config,SCALE,def);
	}

	/**
	 * Returns the page margin (millimetres).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getMargin(String unit,Config config,int def) {
		return readInt(unit,config,MARGIN,def);
	}

	/**
	 * Returns the page margin (millimetres).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPrintMargin(String unit,Config config,int def) {
		return readInt(unit,config,MARGIN,def);
	}

	/**
	 * Returns the name of the printer (empty for the default printer).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String getPrinter(String unit,Config config,String def) {
		return readString(unit,config,PRINTER,def);
	}

	/**
	 * Returns the name of the printer (empty for the default printer).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String getPrinterName(String unit,Config config,String def) {
		return readString(unit,config,PRINTER,def);
	}

	/**
	 * Returns the name of the printer (empty for the default printer).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String readPrinter(String unit,Config config,String def) {
		return readString(unit,config,PRINTER,def);
	}

	/**
	 * Returns the name of the printer (empty for the default printer).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String getString(String unit,Config config,String def) {
		return readString(unit,config,PRINTER,def);
	}

	/**
	 * Returns the name of the file printed to (empty to print on paper).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String getFileName(String unit,Config config,String def) {
		return readString(unit,config,PRINT_FILE,def);
	}

	/**
	 * Returns the name of the file printed to (empty to print on paper).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static String getPrintFile(String unit,Config config,String def) {
		return readString(unit,config,PRINT_FILE,def);
	}

	/**
	 * Returns the paper size index.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPaperSize(String unit,Config config,int def) {
		return readInt(unit,config,PAPER_SIZE,def);
	}

	/**
	 * Returns the paper size index.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPrintPaperSize(String unit,Config config,int def) {
		return readInt(unit,config,PAPER_SIZE,def);
	}

	/**
	 * Returns the print quality.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getQuality(String unit,Config config,int def) {
		return readInt(unit,config,QUALITY,def);
	}

	/**
	 * Tells whether ink is saved.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isLowInk(String unit,Config config,boolean def) {
		return getBoolean(unit,config,LOW_INK,def);
	}

	/**
	 * Tells whether backgrounds are left out.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isNoBackground(String unit,Config config,boolean def) {
		return getBoolean(unit,config,NO_BACKGROUND,def);
	}

	/**
	 * Tells whether a print preview is shown first: the option "Show the print dialog" of the page Printing.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean readPreviewFlag(String unit,Config config,boolean def) {
		return getBoolean(unit,config,SHOW_DIALOG,def);
	}

	/**
	 * Tells whether page numbers are printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean readPageFlag(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PAGE_NUMBERS,def);
	}

	/**
	 * Returns the row limit (in thousands).<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int readLimit(String unit,Config config,int def) {
		return readInt(unit,config,LIMIT,def);
	}

	/**
	 * Tells whether colors are printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isColorEnabled(String unit,Config config,boolean def) {
		return getBoolean(unit,config,COLOR,def);
	}

	/**
	 * Tells whether wide tables are shrunk to the page.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isShrinkEnabled(String unit,Config config,boolean def) {
		return getBoolean(unit,config,SHRINK,def);
	}

	/**
	 * Returns the PDF optimisation level.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPdfLevel(String unit,Config config,int def) {
		return readInt(unit,config,PDF_LEVEL,def);
	}

	/**
	 * Tells whether table grid lines are printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getPaintGrid(String unit,Config config,boolean def) {
		return getBoolean(unit,config,PAINT_GRID,def);
	}

	/**
	 * Tells whether tables are fitted to the page width.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getFitPageWidth(String unit,Config config,boolean def) {
		return getBoolean(unit,config,FIT_PAGE_WIDTH,def);
	}

	/**
	 * Returns the number of rows per page group.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getRows(String unit,Config config,int def) {
		return readInt(unit,config,ROWS,def);
	}

	/**
	 * Tells whether the print dialog is shown.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getShowDialog(String unit,Config config,boolean def) {
		return getBoolean(unit,config,SHOW_DIALOG,def);
	}

	/**
	 * Tells whether the output is black and white.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean isBlackWhite(String unit,Config config,boolean def) {
		return getBoolean(unit,config,BLACK_WHITE,def);
	}

	/**
	 * Returns the title font size.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getTitleFontSize(String unit,Config config,int def) {
		return readInt(unit,config,TITLE_FONT_SIZE,def);
	}

	/**
	 * Tells whether background colors are printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getPrintBackgroundColor(String unit,Config config,boolean def) {
		return getBoolean(unit,config,BACKGROUND_COLOR,def);
	}

	/**
	 * Tells whether background images are printed.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static boolean getPrintBackgroundImage(String unit,Config config,boolean def) {
		return getBoolean(unit,config,BACKGROUND_IMAGE,def);
	}

	/**
	 * Returns the opacity of printed backgrounds in percent.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPrintBackgroundAlpha(String unit,Config config,int def) {
		return readInt(unit,config,BACKGROUND_ALPHA,def);
	}

	/**
	 * Returns the page selection mode.<br><br>
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the value, or the default
	 */
	public static int getPageSelection(String unit,Config config,int def) {
		return readInt(unit,config,PAGE_SELECTION,def);
	}
}
