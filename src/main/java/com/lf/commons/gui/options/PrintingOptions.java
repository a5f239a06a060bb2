/*
 * Edits the printing preferences of one unit through the keys of OptionStore. load rebuilds the
 * printer list on every call from the installed print services, with a placeholder for the default
 * printer at index 0, then selects the stored name. store saves the empty string for that
 * placeholder and the chosen name otherwise.
 */
package com.lf.commons.gui.options;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Options page "Printing": the printer, headers, footers, scale, margin, background and the
 * print dialog. The values share their keys with {@link OptionStore}.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Printing"),
	@TranslationEntry(key = "PRINTER", text = "Printer:"),
	@TranslationEntry(key = "DEFAULT_PRINTER", text = "(default printer)"),
	@TranslationEntry(key = "HEADER", text = "Print a header"),
	@TranslationEntry(key = "FOOTER", text = "Print a footer"),
	@TranslationEntry(key = "SCALE", text = "Scale (%):"),
	@TranslationEntry(key = "MARGIN", text = "Margin (mm):"),
	@TranslationEntry(key = "BACKGROUND", text = "Print background colours"),
	@TranslationEntry(key = "DIALOG", text = "Show the print dialog")
})
public class PrintingOptions extends OptionsPage {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> printer = new JComboBox<>();

	private final JCheckBox header = new JCheckBox(t("HEADER"));

	private final JCheckBox footer = new JCheckBox(t("FOOTER"));

	// Scale runs from 10 to 400 percent in steps of 5 and starts at 100; margin runs from 0 to 50
	// mm and starts at 6, matching the defaults passed in load.
	private final JSpinner scale = new JSpinner(new SpinnerNumberModel(100, 10, 400, 5));

	private final JSpinner margin = new JSpinner(new SpinnerNumberModel(6, 0, 50, 1));

	private final JCheckBox background = new JCheckBox(t("BACKGROUND"));

	private final JCheckBox dialog = new JCheckBox(t("DIALOG"));

	/**
	 * Creates the page.<br><br>
	 */
	public PrintingOptions() {
		super(t("TITLE"));
		addControl(row(t("PRINTER"), printer));
		addControl(header);
		addControl(footer);
		addControl(row(t("SCALE"), scale));
		addControl(row(t("MARGIN"), margin));
		addControl(background);
		addControl(dialog);
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(PrintingOptions.class, key);
	}

	private static JPanel row(String label, java.awt.Component control) {
		JPanel row = new JPanel();
		row.add(new JLabel(label));
		row.add(control);
		return row;
	}

	/**
	 * @param unit the options unit, e.g. OptionsPrinting
	 * @param config the preferences config
	 * @param def the default
	 * @return the name of the chosen printer, the default if none is chosen
	 */
	public static String getPrinterName(String unit, Config config, String def) {
		return (config == null) ? def : (String) config.get(key(unit, OptionStore.PRINTER), String.class, def);
	}

	@Override
	protected void load(String unit, Config config) {
		// load runs again on each reload, so the list is emptied first; without this, every reload
		// would append the printers once more.
		printer.removeAllItems();
		// The placeholder must stay at index 0, because store treats index 0 as "no printer
		// chosen".
		printer.addItem(t("DEFAULT_PRINTER"));
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			printer.addItem(service.getName());
		}
		// A missing name comes back as "", and both "" and null fall through to the placeholder.
		String name = getPrinterName(unit, config, "");
		if (name != null && !name.isEmpty()) {
			boolean found = false;
			for (int i = 0; i < printer.getItemCount(); i++) {
				// The loop does not stop early; once a match sets found to true, the |= keeps it
				// true.
				found |= name.equals(printer.getItemAt(i));
			}
			// A stored printer that is no longer installed is appended so it stays selected and
			// store writes it back unchanged. For example, with stored "P" and services A and B,
			// the list becomes placeholder, A, B, P, and P is selected.
			if (!found) {
				printer.addItem(name);
			}
			printer.setSelectedItem(name);
		}
		else {
			printer.setSelectedIndex(0);
		}
		header.setSelected(OptionStore.isPrintHeaders(unit, config, true));
		footer.setSelected(OptionStore.isPrintFooters(unit, config, true));
		scale.setValue(OptionStore.getScale(unit, config, 100));
		margin.setValue(OptionStore.getMargin(unit, config, 6));
		background.setSelected(OptionStore.getPrintBackgroundColor(unit, config, true));
		dialog.setSelected(OptionStore.getShowDialog(unit, config, true));
	}

	@Override
	protected void store(String unit, Config config) {
		// An index of 0 (placeholder) or -1 (nothing selected) stores "", which load reads back as
		// the default printer.
		config.setString(key(unit, OptionStore.PRINTER), (printer.getSelectedIndex() <= 0) ? "" : (String) printer.getSelectedItem());
		config.setBoolean(key(unit, OptionStore.PRINT_HEADER), header.isSelected());
		config.setBoolean(key(unit, OptionStore.PRINT_FOOTER), footer.isSelected());
		config.setInt(key(unit, OptionStore.SCALE), (Integer) scale.getValue());
		config.setInt(key(unit, OptionStore.MARGIN), (Integer) margin.getValue());
		config.setBoolean(key(unit, OptionStore.BACKGROUND_COLOR), background.isSelected());
		config.setBoolean(key(unit, OptionStore.SHOW_DIALOG), dialog.isSelected());
	}
}
