package com.lf.commons.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.PrintSettings;

/**
 * A print job that prints a table with a page header (title, text, logo) and a page footer (three texts
 * and the page number), on a printer or into a PostScript file.
 */
public class PrintLayout extends PrintSettings implements Runnable, Printable {

	/**
	 * Heights in points (1/72 inch, the unit of PageFormat); the table body gets the imageable
	 * height minus 68.
	 */
	private static final int HEADER_HEIGHT = 48;
	private static final int FOOTER_HEIGHT = 20;

	private final Object table;
	private final int orientation;
	private final float scale;
	private final String fontName;
	private final String header;
	private final String footerLeft;
	private final Image logo;
	private final String footerCenter;
	private final String footerRight;
	private final String title;

	private Object output = null;
	private boolean showDialog = false;
	private Component owner = null;
	private boolean gridLines = true;
	private boolean fitWidth = true;
	private Printable tablePrintable = null;
	private JTable printTable = null;
	private boolean savedGrid = true;

	/**
	 * Creates a table print job.
	 *
	 * @param table the table, or a component holding it
	 * @param orientation 1 = portrait, 2 = landscape
	 * @param scale the scale of the table (1.0 = 100 %)
	 * @param fontName the font of header and footer, may be null
	 * @param title the title printed at the top
	 * @param header the text printed below the title
	 * @param footerLeft the text printed at the bottom left
	 * @param logo an image printed at the top right, may be null
	 * @param footerCenter the text printed at the bottom centre
	 * @param footerRight the text printed at the bottom right
	 */
	public PrintLayout(Object table, int orientation, float scale, String fontName, String title, String header,
			String footerLeft, Image logo, String footerCenter, String footerRight) {
		super(null, title, title, "PrintLayout", 0, false, false, -1, false, null, false, false, false, false, null, false);
		this.table = table;
		this.orientation = orientation;
		// A scale of zero or less becomes 1, so print() never divides by zero when it converts
		// page sizes into table units.
		this.scale = scale > 0 ? scale : 1f;
		this.fontName = fontName;
		this.title = title;
		this.header = header;
		this.footerLeft = footerLeft;
		this.logo = logo;
		this.footerCenter = footerCenter;
		this.footerRight = footerRight;
	}

	/**
	 * Sets where and how the job prints.
	 *
	 * @param output a PrintService, a File (PostScript), or null for the default printer
	 * @param showDialog true to let the user choose the printer first
	 * @param owner the owner of the print dialog
	 * @param gridLines true to print grid lines
	 * @param fitWidth true to fit the table to the page width
	 */
	public void setOutput(Object output, boolean showDialog, Component owner, boolean gridLines, boolean fitWidth) {
		this.output = output;
		this.showDialog = showDialog;
		this.owner = owner;
		this.gridLines = gridLines;
		this.fitWidth = fitWidth;
	}

	/**
	 * Depth-first: returns the first JTable found in component order, or null when there is none.
	 */
	private static JTable findTable(Object component) {
		if (component instanceof JTable) {
			return (JTable) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTable found = findTable(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Prints the job (run by the job's thread).
	 */
	@Override
	public void run() {
		printTable = findTable(table);
		if (printTable == null) {
			setStatus(4, "No table to print");
			return;
		}
		// Read before anything can fail, so the finally block restores the grid even if the job
		// ends before the table is prepared.
		savedGrid = printTable.getShowHorizontalLines();
		OutputStream stream = null;
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(title != null ? title : "Print");
			if (output instanceof File) {
				StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
						DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
				if (factories.length == 0) {
					setStatus(4, "PostScript output is not available");
					return;
				}
				// Opened only after a PostScript factory was found; closed in the finally block.
				stream = new FileOutputStream((File) output);
				StreamPrintService service = factories[0].getPrintService(stream);
				job.setPrintService(service);
			}
			else if (output instanceof PrintService) {
				job.setPrintService((PrintService) output);
			}
			else {
				// The application's default printer comes first, then the system default. With
				// neither, a headless run fails; otherwise the dialog lets the user pick one.
				PrintService service = PrintJobRunner.findPrintService(PrintJobRunner.getDefaultPrinter());
				if (service == null) {
					service = PrintServiceLookup.lookupDefaultPrintService();
				}
				if (service != null) {
					job.setPrintService(service);
				}
				else if (GraphicsEnvironment.isHeadless()) {
					setStatus(4, "No printer available");
					return;
				}
				else {
					showDialog = true;
				}
			}
			PageFormat format = job.defaultPage();
			format.setOrientation(orientation == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			// A file target already fixes the print service, so no dialog is shown for it.
			if (showDialog && !(output instanceof File)) {
				AtomicBoolean ok = new AtomicBoolean(false);
				// The print dialog is Swing, so it runs on the event thread. The AtomicBoolean
				// carries its answer out of the lambda.
				SwingUtilities.invokeAndWait(() -> ok.set(job.printDialog()));
				if (!ok.get()) {
					setStatus(6, "Printing cancelled");
					return;
				}
			}
			SwingUtilities.invokeAndWait(() -> {
				if (printTable.getWidth() <= 0 || printTable.getHeight() <= 0) {
					// a table never shown has no size yet: give it its preferred one
					printTable.setSize(printTable.getPreferredSize());
					printTable.doLayout();
				}
				// Read again on the event thread right before the grid is changed.
				savedGrid = printTable.getShowHorizontalLines();
				printTable.setShowGrid(gridLines);
				tablePrintable = printTable.getPrintable(fitWidth ? JTable.PrintMode.FIT_WIDTH : JTable.PrintMode.NORMAL,
						null, null);
			});
			// validatePage fits the format to the chosen printer's paper.
			job.setPrintable(this, job.validatePage(format));
			setProgress(10f);
			job.print();
			if (isCancelled()) {
				setStatus(6, "Printing cancelled");
			}
			else {
				setStatus(2, output instanceof File ? "Printed to " + output : "Printed");
			}
		}
		catch (Exception e) {
			// A failure after a cancel is reported as cancelled (6), not failed (5).
			setStatus(isCancelled() ? 6 : 5, "Printing failed: " + e.getMessage());
		}
		finally {
			if (printTable != null) {
				JTable t = printTable;
				// The local copy is captured for the later event-thread call.
				SwingUtilities.invokeLater(() -> t.setShowGrid(savedGrid));
			}
			if (stream != null) {
				try {
					stream.close();
				}
				catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * Prints a page: header, the table's part, footer.
	 */
	@Override
	public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
		// Returning NO_SUCH_PAGE ends the job; run() then reports the cancel.
		if (isCancelled()) {
			return NO_SUCH_PAGE;
		}
		// A copy, so translations, fonts and colours do not leak into the caller's Graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			double x = format.getImageableX();
			double y = format.getImageableY();
			double w = format.getImageableWidth();
			double h = format.getImageableHeight();
			double bodyHeight = h - HEADER_HEIGHT - FOOTER_HEIGHT;

			// the table's part, scaled into the body
			Paper paper = new Paper();
			// Sizes are divided by scale because tg is scaled. For example, w = 468 and scale 0.5
			// give the table 936 units of width. The paper is kept larger than the imageable area,
			// which starts at 0,0 because tg is already translated.
			paper.setSize((x + w) / scale + 1, (y + HEADER_HEIGHT + bodyHeight) / scale + 1);
			paper.setImageableArea(0, 0, w / scale, bodyHeight / scale);
			PageFormat body = new PageFormat();
			body.setPaper(paper);
			Graphics2D tg = (Graphics2D) g.create();
			tg.translate(x, y + HEADER_HEIGHT);
			tg.scale(scale, scale);
			// Keeps the table out of the header and footer.
			tg.clipRect(0, 0, (int) Math.ceil(w / scale), (int) Math.ceil(bodyHeight / scale));
			// The table is printed first, so a page past its end returns before any header is
			// drawn.
			int result = tablePrintable.print(tg, body, pageIndex);
			tg.dispose();
			if (result == NO_SUCH_PAGE) {
				return NO_SUCH_PAGE;
			}

			// header
			g.setColor(Color.BLACK);
			Font base = new Font(fontName != null ? fontName : Font.SANS_SERIF, Font.PLAIN, 9);
			g.setFont(base.deriveFont(Font.BOLD, 13f));
			FontMetrics fm = g.getFontMetrics();
			int textWidth = (int) w;
			// The logo is scaled to 36 points high, keeping its aspect ratio: a 200×100 image
			// becomes 72×36. A height of zero or less (unknown or not loaded) skips it.
			if (logo != null && logo.getHeight(null) > 0) {
				int lh = HEADER_HEIGHT - 12;
				int lw = logo.getWidth(null) * lh / logo.getHeight(null);
				g.drawImage(logo, (int) (x + w - lw), (int) y, lw, lh, null);
				// The title and header text also leave room for the logo plus a 6-point gap.
				textWidth -= lw + 6;
			}
			g.drawString(fit(title, fm, textWidth), (int) x, (int) y + fm.getAscent());
			g.setFont(base);
			fm = g.getFontMetrics();
			g.drawString(fit(header, fm, textWidth), (int) x, (int) y + 20 + fm.getAscent());
			g.drawLine((int) x, (int) (y + HEADER_HEIGHT - 6), (int) (x + w), (int) (y + HEADER_HEIGHT - 6));

			// footer
			int fy = (int) (y + h - FOOTER_HEIGHT + 6);
			g.drawLine((int) x, fy - 4, (int) (x + w), fy - 4);
			// fm still holds the metrics of the 9-point base font.
			int baseLine = fy + fm.getAscent();
			String page = MessageFormat.format("{0}", pageIndex + 1);
			// Each footer text gets a third of the width, less a 4-point gap.
			int third = (int) (w / 3);
			g.drawString(fit(footerLeft, fm, third - 4), (int) x, baseLine);
			String center = fit(footerCenter, fm, third - 4);
			g.drawString(center, (int) (x + (w - fm.stringWidth(center)) / 2), baseLine);
			String right = fit((footerRight != null && !footerRight.isEmpty() ? footerRight + "  " : "") + page, fm, third - 4);
			g.drawString(right, (int) (x + w - fm.stringWidth(right)), baseLine);
			// 10 plus 10 per page, capped at 95: page 1 gives 20, page 9 and later give 95.
			setProgress(Math.min(95f, 10f + (pageIndex + 1) * 10f));
			return PAGE_EXISTS;
		}
		finally {
			g.dispose();
		}
	}

	/**
	 * Null gives "". Text that fits is unchanged. Otherwise characters are cut from the end until
	 * text + "..." fits; at least one character is kept, so the result can still be wider than the
	 * width.
	 */
	private static String fit(String text, FontMetrics fm, int width) {
		if (text == null) {
			return "";
		}
		if (fm.stringWidth(text) <= width) {
			return text;
		}
		String t = text;
		while (t.length() > 1 && fm.stringWidth(t + "...") > width) {
			t = t.substring(0, t.length() - 1);
		}
		return t + "...";
	}
}
