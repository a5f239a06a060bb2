/*
 * Shows one battery's charging measurements in two tabs: a table of measurement series with the
 * latest capacity prognosis, and a scatter chart of remaining capacity over time. setMeasurement
 * fixes the battery id and the table title, and setBattery stores the database reference, works
 * out the read-only role and builds the table model once. refresh, also run from configureUnit,
 * loads rows on a background thread, then on the event thread looks up the prognosis, fills the
 * prognosis label and bar, and rebuilds the chart from the loaded rows. prognosisRecord is written
 * by refresh and read by the highlight predicate while cells are painted. Events from the update
 * button, the print button and the table toolbar all go through actionPerformed to
 * AnalysisController.
 */
package com.lf.battman.devices;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.ui.TableLoader;
import com.lf.commons.table.model.DataTableModel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.style.Styler;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.PrognosisDb;
import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.config.Config;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.ui.chart.ChartUtil;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.renderer.CellPredicate;
import com.lf.commons.ui.renderer.HighlightRenderer;
import com.lf.commons.swing.cells.ProgressRenderer;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.util.DateDiff;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringMatcher;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.renderer.EnabledRenderer;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;

/**
 * Both queries filter on POMYID, and loadTableData replaces %myid% with the current myId. The
 * numbered positions 0 to 16 are the order the row converter reads, so adding or moving a selected
 * column means the same change in the converter and in the columns array. The left outer join
 * keeps series that have no row-count entry, and rows come ordered by the last-row MXID of each
 * series, highest first.
 */
@QueryDefinitions(
	queries = {
			@QueryDefinition(key = "COUNT_QUERY", query = "select count(*) from %POSTCHARGE% where POMYID = %myid% "),
			@QueryDefinition(
					key = "DATA_QUERY",
					query = "select"
						+ " POID," // 0
						+ "POROWSTATE,"
						+ "MXMAIN.MXCREATED," // 2
						+ "ROWCOUNT.COUNT," // 3
						+ "PODISCHARGED," // 4
						+ "POCHARGED," // 5
						+ "POSOURCE," // 6
						+ "MXMAIN.MXDVTYPE," // 7
						+ "MXMAIN.MXPROGRAM," // 8
						+ "POSEQUENCE," // 9
						+ "MXMAIN.MXSTATUS," // 10
						+ "POPERCENT," // 11
						+ "POCREATED," // 12
						+ "POCRUSER," // 13
						+ "POCHANGED," // 14
						+ "POCHUSER," // 15
						+ "POMXSERIES " // 16
						+ "from %POSTCHARGE% PCHARGE "
						+ "inner join %MXDATA% MXMAIN on MXMAIN.MXSERIES=POMXSERIES "
						+ "inner join %VWMXLASTROW% LASTROW on MXMAIN.MXID = LASTROW.MXID "
                        + "left outer join %VWMXROWCOUNT% ROWCOUNT on ROWCOUNT.MXSERIES=POMXSERIES "
						+ "where POMYID = %myid% "
						+ "order by LASTROW.MXID desc")
			}
	)
public class ChargingHistoryPanel
		extends JPanel
		implements ConfigurableUnit, ActionListener {
	// Table columns in the order the row converter fills them, so entry i here describes result[i]
	// there. The first twelve carry localized headers; the last six have empty headers and a false
	// flag. Entry 17, MXCREATED, holds the raw Timestamp that collectChartSeries reads, while
	// entry 2 holds the same instant as formatted text.
	protected static final ColumnDefinition[] columns =
			{
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POID"), "POID", true), //  0
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POROWSTATE"), "POROWSTATE", true), //  1
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_CREATED"), "CREATED", true), //  2
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_COUNT"), "COUNT", true), //  3
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_PODISCHARGED"), "PODISCHARGED", true), //  4
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POCHARGED"), "POCHARGED", true), //  5
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POSOURCE"), "POSOURCE", true), //  6
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_MXDVTYPE"), "MXDVTYPE", true), //  7
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_MXPROGRAM"), "MXPROGRAM", true), //  8
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POSEQUENCE"), "POSEQUENCE", true), //  9
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_MXSTATUS"), "MXSTATUS", true), // 10
					new ColumnDefinition(BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "COLUMN_POPERCENT"), "POPERCENT", true), // 11
					new ColumnDefinition("", "POCREATED", false), // 12
					new ColumnDefinition("", "POCRUSER", false), // 13
					new ColumnDefinition("", "POCHANGED", false), // 14
					new ColumnDefinition("", "POCHUSER", false), // 15
					new ColumnDefinition("", "POMXSERIES", false), // 16
					new ColumnDefinition("", "MXCREATED", false) // 17
					// MXCREATED to match MXDATA.MXCREATED
			};

	// Substituted for %myid% in both queries and passed to the prognosis lookup; it stays -1 until
	// setMeasurement is called.
	protected int myId = -1;
	// Supplies the battery description for titles and the LIPHASE value that selects the prognosis
	// tooltip.
	protected DbRecord measurement = null;
	// Optional; refresh checks it for null before showing the empty-table message.
	protected StatusBar statusBar = null;
	// Optional; refresh checks it for null, and bindControls registers this panel as its listener.
	protected AbstractButton updateButton = null;
	// loadTableData and refresh dereference this without a null check, so setBattery must run
	// before refresh or configureUnit.
	protected DatabaseRef battery = null;
	protected Vector<String> items = null;
	// True when the user role is USER_RO; refresh then disables the table and the update button,
	// and setBattery picks the View button as default.
	protected boolean readOnly = false;
	protected PrintSettings printable = null;

	// The chart component now in historyPanel; updateChart removes it before adding the new one,
	// so the history tab holds only one chart.
	protected JPanel chartPanel = null;
	// The chart built by the last updateChart call; printChart does nothing while this is null.
	protected XYChart chart = null;

    // First prognosis found by the last refresh, or null. It is cleared at the start of each
    // refresh on the event thread, and the highlight predicate reads it whenever a Created cell is
    // painted.
    protected DbRecord prognosisRecord = null;


    // Builds the components, then localizes and configures the table. At design time it returns
    // right after initComponents, so tab titles, renderers, toolbar actions and the print listener
    // are set up only at run time. The translation entries declared here are the defaults for the
    // keys this class looks up through getLocalizedText.
    @TranslationTexts(
		entries = {
				@TranslationEntry(key = "COLUMN_POID", text = "Id"),
				@TranslationEntry(key = "COLUMN_POROWSTATE", text = "St"),
				@TranslationEntry(key = "COLUMN_CREATED", text = "Created"),
				@TranslationEntry(key = "COLUMN_COUNT", text = "Values"),
				@TranslationEntry(key = "COLUMN_PODISCHARGED", text = "Discharged"),
				@TranslationEntry(key = "COLUMN_POCHARGED", text = "Charged"),
				@TranslationEntry(key = "COLUMN_POSOURCE", text = "Src"),
				@TranslationEntry(key = "COLUMN_MXDVTYPE", text = "Device / Type"),
				@TranslationEntry(key = "COLUMN_MXPROGRAM", text = "Program"),
				@TranslationEntry(key = "COLUMN_POSEQUENCE", text = "Sequence"),
				@TranslationEntry(key = "COLUMN_MXSTATUS", text = "Status"),
                @TranslationEntry(key = "COLUMN_POPERCENT", text = "%"),
                @TranslationEntry(key = "DIALOG_TITLE", text = "Charging History"),
                @TranslationEntry(key = "BUTTON_CLOSE", text = "Close"),
                @TranslationEntry(key = "BUTTON_START", text = "Update"),
                @TranslationEntry(key = "TOOLTIP_START", text = "Click here to analyze the measurements for this battery"),
				@TranslationEntry(key = "TABLE_TITLE", text = "Measurements for %battery%"),
				@TranslationEntry(key = "INITIAL_EMPTY", text = "No measurements currently available for this battery"),
				@TranslationEntry(key = "MESSAGE_ANALYSIS_RUNNING", text = "Charging history is being updated, please wait"),
				@TranslationEntry(key = "MESSAGE_ANALYSIS_OK", text = "Charging history for this battery is up-to-date"),
				@TranslationEntry(key = "MESSAGE_ANALYSIS_CANCELLED", text = "Update has been cancelled"),
				@TranslationEntry(key = "MESSAGE_ANALYSIS_FAILED", text = "Sorry, the update could not be completed"),
				@TranslationEntry(key = "TOOLTIP_PRINT", text = "Print the measurement list, press arrow to choose orientation"),
				@TranslationEntry(key = "POPUP_PRINT", text = "Print..."),
				@TranslationEntry(key = "PRINT_TITLE", text = "Measurements for %battery% [%database%]"),
				@TranslationEntry(key = "PRINT_SEARCH", text = "searching for"),
				@TranslationEntry(key = "PRINT_FILTER", text = "filtering"),
				@TranslationEntry(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
                @TranslationEntry(key = "PROGRESS_TOOLTIP", text = "This battery had about %value% percent of its nominal capacity left after this measurement"),

				@TranslationEntry(key = "TITLE_XAXIS", text = "Date"), // X axis
				@TranslationEntry(key = "TITLE_YAXIS", text = "Percent of nominal capacity"), // Y axis
				@TranslationEntry(key = "TITLE_CAPA_SERIES", text = "Capacity %"),
				@TranslationEntry(
					key = "PROGNOSIS_SERIES_TOOLTIP",
					text = "<html>This battery has about %value% percent of its total capacity left (calculated %days%)."
							+ "<br>The two highlighted measurements were used to calculate the prognosis.<html>"),
				@TranslationEntry(
					key = "PROGNOSIS_SELFDISCHARGE_TOOLTIP",
					text = "<html>This battery has about %value% percent of its total capacity left (calculated %days%)."
							+ "<br>The typical self-discharge of this cell type has been used to calculate the prognosis%reason%.<html>"),

				@TranslationEntry(key = "TAB_HISTORY", text = "History"),
				@TranslationEntry(key = "TAB_DATASETS", text = "Datasets")
		})
	public ChargingHistoryPanel() {
		// Must come first, because every step below uses the components it creates.
		initComponents();
		if (Beans.isDesignTime()) {
			return;
		}

        BatteryManager.countTexts(this, getClass());

		// Indexes 0 and 1 follow the addTab order in initComponents; reordering the tabs there
		// means changing these indexes.
		tabs.setTitleAt(0, BatteryManager.getLocalizedText(getClass(), "TAB_HISTORY"));
		tabs.setTitleAt(1, BatteryManager.getLocalizedText(getClass(), "TAB_DATASETS"));

		// setMeasurement later rebuilds the title from the same key with the real battery
		// description.
		table.setTitle(
			BatteryManager.getLocalizedText(
				ChargingHistoryPanel.class,
				"TABLE_TITLE",
				new String[]{"(%battery%)"},
				new String[]{"-"} // placeholder until a measurement is set
					));
		final ImageIcon icon = (ImageIcon) IconLoader.getInstance().getIcon(BattmanConstants.renkoChartIcon.toString());
		table.setTitleIcon(ImageUtil.scale(icon, 24));

		// The print action carries the command printLandscape; printReport treats any command
		// other than printPortrait as landscape.
		table.getToolBar().addActions(new ToolbarAction[]
						{
								new ToolbarAction(
										"Print",
										BatteryManager.getLocalizedText(getClass(), "TOOLTIP_PRINT"),
										null,
										BatteryManager.getLocalizedText(getClass(), "POPUP_PRINT"),
										TableUtil.createPrintMenu(table),
										"printLandscape",
										"always")
						});
		// The column keys used by the renderers below and by getColumnIndex in collectChartSeries
		// are the second arguments of the columns array entries.
		table.setColumns(columns);
		table.setTitleVisible(true);
		table.setEditable(false);

        // renderer for the row state column
        final StateRenderer stateRenderer = new StateRenderer();
        table.setColumnRenderer("POROWSTATE", stateRenderer);

        // true for the two measurements the current prognosis was calculated from
        CellPredicate highlightPredicate = (component, row, column) -> {
            if (prognosisRecord != null) {
                final int from = NumberFormatter.toInt(prognosisRecord.get("POIDFROM", String.class, null), -1);
                final int to = NumberFormatter.toInt(prognosisRecord.get("POIDTO", String.class, null), -1);
                // A prognosis without both ids, which is the self-discharge case in refresh,
                // highlights no row.
                if (from != -1 && to != -1) {
                    TranslationBundle rb = BatteryManager.getInstance().getLocale();
                    final int current = NumberFormatter.parse(
                        String.valueOf(table.getValueAt(row, "POID")),
                        TranslationBundle.localeOf(rb),
                        "#,###,###,###",
                        -1);

                    return current == from || current == to;
                }
            }
            return false;
        };

        // highlight the measurements used for the prognosis in the "Created" column
        final HighlightRenderer createdRenderer = new HighlightRenderer(highlightPredicate, ImageUtil.HIGHLIGHT, Color.BLACK);
        createdRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        table.setColumnRenderer("CREATED", createdRenderer);

        // progress bar showing the remaining capacity
        final ProgressRenderer percentRenderer = new ProgressRenderer();
        percentRenderer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        percentRenderer.setToolTipTemplate(BatteryManager.getLocalizedText(getClass(), "PROGRESS_TOOLTIP"));
        table.setColumnRenderer("POPERCENT", percentRenderer);

        // renderer for the "Count" column
        final RowHighlighter countRenderer = new RowHighlighter();
        table.setColumnRenderer("COUNT", countRenderer);

        // style "POSOURCE" column
        EnabledRenderer enabledRenderer = new EnabledRenderer(
            BatteryManager.getLocalizedText(MeasurementTab.class, "ENABLED_RENDERER_TIP_MAN"),
            BatteryManager.getLocalizedText(MeasurementTab.class, "ENABLED_RENDERER_PRINT_MAN"),
            BatteryManager.getLocalizedText(MeasurementTab.class, "ENABLED_RENDERER_TIP_DEV"),
            BatteryManager.getLocalizedText(MeasurementTab.class, "ENABLED_RENDERER_PRINT_DEV")
        );
        enabledRenderer.setManualIcon(BattmanConstants.loadIcon(BattmanConstants.pencilIcon));
        enabledRenderer.setDeviceIcon(BattmanConstants.loadIcon(BattmanConstants.mdaIcon));
        enabledRenderer.setManualMarker("(MAN)");
        table.setColumnRenderer("POSOURCE", enabledRenderer);

        // One NumberRenderer instance is shared by the count column and both capacity columns,
        // whose cells already hold text formatted by the row converter.
        NumberRenderer numberRenderer = new NumberRenderer();
		numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.setColumnRenderer("COUNT", numberRenderer);
		table.setColumnRenderer("PODISCHARGED", numberRenderer);
        table.setColumnRenderer("POCHARGED", numberRenderer);

		// printReport still reads the total and the from and to positions from this pager when it
		// builds the item range for the print header.
		table.getPager().setPageSize(-1);
		table.setPagerVisible(false);

		// The print button, the update button from bindControls and the toolbar from configureUnit
		// all share actionPerformed.
		buttonPrint_I18N.addActionListener(this);
	}

	// =========================================
	// setters / getters
	// =========================================

	public void setMeasurement(final DbRecord myrecord, final int myid) {
		// Stores the record and id that later queries, titles and prognosis lookups use. It does
		// not reload anything, so the table follows a new id only after the next refresh.
		this.measurement = myrecord;
		this.myId = myid;

        // The battery description replaces %battery% in the title; printReport and updateChart
        // build their titles the same way.
        final String battery = BatteryQueries.describeBattery(measurement, myId);
		table.setTitle(
			BatteryManager.getLocalizedText(
				ChargingHistoryPanel.class,
				"TABLE_TITLE",
				new String[]{"(%battery%)"},
				new String[]{battery}));
	}

    public void resetProgress() {
        // refresh writes the bar and label only when a prognosis is found, so without this call a
        // value from an earlier battery would stay visible.
        progressBar.setValue(0);
        progressBar.setStringPainted(false);
        prognosisText.setText(null);
    }


	// =========================================
	// Binder
	// =========================================

	public void bindControls(final StatusBar statusBar, final AbstractButton updateButton) {
		this.statusBar = statusBar;
		this.updateButton = updateButton;
        // Clicks on the caller's button reach actionPerformed and from there AnalysisController.
        this.updateButton.addActionListener(this);
	}

	public void setBattery(final DatabaseRef battery) {
		this.battery = battery;

		// The default button is Edit for users who may write and View for users with the USER_RO
		// role.
		JButton toEdit = (JButton) this.table.getToolBar().getButton("Edit");
		this.readOnly = "USER_RO".equals(((DatabaseManager) battery.getManager()).getUserRole(battery));
		if (this.readOnly) {
			toEdit = (JButton) this.table.getToolBar().getButton("View");
		}
		this.table.setDefaultButton(toEdit);
		// The query lambdas built here read myId and battery when they run, not when the model is
		// created.
		this.loadTableData();
	}

	public DatabaseRef getBattery() {
		return this.battery;
	}

	protected void loadTableData() {
		// With no connection no model is built; a later call made after the connection exists
		// builds it then.
		if (!this.battery.isConnected()) {
			return;
		}
		// The model is built only once per panel; later calls keep it and rely on the lambdas
		// reading the current battery and myId.
		if (this.table.getModel() == null) {
			// The regex group "(%myid%)" matches the literal token, and each match is replaced by
			// the decimal id; for example, myId 42 gives "where POMYID = 42".
			QueryBuilder qb = () -> BatteryManager
				.getDatabaseText(ChargingHistoryPanel.class, "DATA_QUERY", this.battery, true)
				.replaceAll("(%myid%)", String.valueOf(this.myId));
			QueryBuilder cb = () -> BatteryManager
				.getDatabaseText(ChargingHistoryPanel.class, "COUNT_QUERY", this.battery, true)
				.replaceAll("(%myid%)", String.valueOf(this.myId));

			// cb supplies the row count query and qb the data query for the same battery.
			RowSource m = new DataTableModel(this.battery, cb, qb);
			m.setRowConverter(
                        row -> {
                                final TranslationBundle rb = BatteryManager.getInstance().getLocale();
                                int idx = 0;
                                int ptr = 0;
                                final Object[] result = new Object[columns.length];

                                // The id is shown with digit grouping.
                                // String.valueOf(Integer.parseInt(...)) is evaluated before format
                                // is called, so the id must be integer text or a
                                // NumberFormatException is thrown.
                                result[idx++] = NumberFormatter.format(
                                        row[ptr++], // 0: id
                                        TranslationBundle.localeOf(rb),
                                        "#,###,###,###",
                                        String.valueOf(Integer.parseInt(String.valueOf(row[ptr - 1]))));

                                result[idx++] = row[ptr++]; // 1: state

                                // The timestamp is kept in d so the same instant feeds both the
                                // formatted text here and hidden cell 17.
                                final Timestamp d = (Timestamp) row[ptr++]; // 2: created
                                result[idx++] = MeasurementTab.dateFormat.format(d.getTime());

                                result[idx++] = NumberFormatter.format(
                                        row[ptr++], // 3: count
                                        TranslationBundle.localeOf(rb),
                                        "#,###,###,###",
                                        String.valueOf(Integer.parseInt(String.valueOf(row[ptr - 1]))));

                                // Capacities get up to ten fraction digits and no grouping; for
                                // example, 1500.25 becomes "1500.25 mAh" with the locale's decimal
                                // separator.
                                Object nullString = NumberFormatter.format(
                                        row[ptr++], // 4: discharged
                                        TranslationBundle.localeOf(rb),
                                        "##########.##########",
                                        String.valueOf(row[ptr - 1]));
                                // When the formatted text is "null", the || short-circuits before
                                // the raw value is parsed. A raw value of 0 also gives an empty
                                // cell, so zero and missing capacities look the same in the table.
                                result[idx++] =
                                        (nullString.equals("null")
                                                || (Double.parseDouble(String.valueOf(row[ptr - 1])) == 0D))
                                                ? ""
                                                : String.valueOf(nullString) + " mAh";

                                nullString = NumberFormatter.format(
                                        row[ptr++], // 5: charged
                                        TranslationBundle.localeOf(rb),
                                        "##########.##########",
                                        String.valueOf(row[ptr - 1]));
                                result[idx++] =
                                        (nullString.equals("null")
                                                || (Double.parseDouble(String.valueOf(row[ptr - 1])) == 0D))
                                                ? ""
                                                : String.valueOf(nullString) + " mAh";

                                result[idx++] = row[ptr++]; // 6: source
                                result[idx++] = row[ptr++]; // 7: mxtype
                                result[idx++] = row[ptr++]; // 8: mxprogram
                                result[idx++] = row[ptr++]; // 9: poSequence
                                result[idx++] = row[ptr++]; // 10: mxstatus
                                // POPERCENT stays raw, because the progress renderer and the int
                                // cast in collectChartSeries work on the stored value.
                                result[idx++] = row[ptr++]; // 11: poPercent
                                result[idx++] = row[ptr++]; // 12: poCreated
                                result[idx++] = row[ptr++]; // 13: poCrUser
                                result[idx++] = row[ptr++]; // 14: poChanged
                                result[idx++] = row[ptr++]; // 15: poChUser
                                result[idx++] = row[ptr++]; // 16: poMxseries
                                result[idx++] = d; // 17: created timestamp, hidden column

                                return result;
                        });

			this.table.setModel(m, null, null, false);
		}
	}

	// =========================================
	// Implementation of ConfigurableUnit
	// =========================================

	@Override
	public void configureUnit(final String unit, final Config config) {
		// Restores the table settings stored for the unit, starts a refresh, then routes toolbar
		// actions to actionPerformed with this panel as owner.
		this.table.configureUnit(unit, config);
		this.refresh();
		this.table.getToolBar().addActionListener(this);
		this.table.getToolBar().setOwner(this);
	}

	@Override
	public void storeUnit(final String unit, final Config config) {
		// Only table settings are stored; the chart and the prognosis are rebuilt on every
		// refresh.
		this.table.storeUnit(unit, config);
	}

	@Override
	public void unitRegistered(final UnitRef ref, final String unit) {
		return;
	}

	@Override
	public void unitUnregistered(final UnitRef ref, final String unit) {
		return;
	}

	@Override
	public void refresh() {
		// The model has to exist before resetData and createLoader act on the table, which is why
		// loadTableData runs first.
		this.loadTableData();
		this.table.resetData();

		// GUIUnitScrollRestore defaults to true when unset, and the value must be a Boolean for
		// this cast.
		final boolean scrollRestore = (Boolean) CoreConfig.get("GUIUnitScrollRestore", Boolean.TRUE);
		final TableLoader l = this.table.createLoader(scrollRestore);
		// When createLoader returns null, nothing is loaded and the prognosis and chart are not
		// updated either.
		if (l != null) {
			// Rows load on a named background thread, and every Swing change after the load goes
			// through invokeLater onto the event thread.
			new Thread(
				() -> {
					l.load();
					SwingUtilities.invokeLater(
						() -> {
							try {
								// Cleared first so that an empty or failed prognosis lookup leaves
								// no highlight from an earlier refresh.
								this.prognosisRecord = null;
								this.table.setEnabled(!this.readOnly);
								if (this.updateButton != null) {
									this.updateButton.setEnabled(!this.readOnly);
								}
								if (this.statusBar != null) {
									// The empty-table notice stays for 15000 ms, that is 15
									// seconds.
									if (this.table.getRows().length == 0) {
										String message = BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "INITIAL_EMPTY");
										this.statusBar.showMessage(message, MessageType.INFO, 15000);
									}
								}

                                // The connection is borrowed and given back with the same
                                // connection key.
                                final Connection conn = this.battery.getConnection(this.battery.getConnectionKey());
                                List<DbRecord> prognoses =
                                    PrognosisDb.loadPrognoses(this.battery, conn, new String[]{String.valueOf(myId)});
                                this.battery.releaseConnection(conn, this.battery.getConnectionKey());

                                // Only the first record of the returned list is shown; with no
                                // records the bar and label keep their previous state.
                                if (!prognoses.isEmpty()) {
                                    this.prognosisRecord = prognoses.get(0);

                                    Object idFrom = prognosisRecord.get("POIDFROM", String.class, null);
                                    Object idTo = prognosisRecord.get("POIDTO", String.class, null);
                                    // When both POIDFROM and POIDTO are present, the
                                    // two-measurement tooltip applies; otherwise the
                                    // self-discharge tooltip is used.
                                    final boolean usedAlgo = (idFrom != null && idTo != null);
                                    final int progress = prognosisRecord.getInt("PRPERCENT");
                                    this.progressBar.setValue(progress);
                                    this.progressBar.setStringPainted(true);

                                    final Timestamp d = (Timestamp) prognosisRecord.getTyped("PRCREATED", Timestamp.class);
                                    // The age of the prognosis is measured from PRCREATED to the
                                    // current time.
                                    final String when = DateDiff.format(DateDiff.between(new Date(d.getTime()), new Date()), false);

                                    /**
                                     * <html>This battery has about %value% percent of its total capacity left (calculated %days%).<br>The
                                     * two highlighted measurements were used to calculate the prognosis.<html>
                                     */
                                    String tooltip =
                                        BatteryManager.getLocalizedText(ChargingHistoryPanel.class, "PROGNOSIS_SERIES_TOOLTIP");
                                    if (!usedAlgo) {
                                        // Phase IDLE fills %reason% with " (IDLE)"; any other
                                        // phase, or a missing one through the "" default, leaves
                                        // it empty.
                                        boolean idle = "IDLE".equals(measurement.get("LIPHASE", String.class, ""));

                                        /**
                                         * <html>This battery has about %value% percent of its total capacity left (calculated %days%).<br>The
                                         * typical self-discharge of this cell type has been used to calculate the prognosis%reason%.<html>
                                         */
                                        tooltip =
                                            BatteryManager.getLocalizedText(
                                                ChargingHistoryPanel.class,
                                                "PROGNOSIS_SELFDISCHARGE_TOOLTIP",
                                                new String[]{"(%reason%)"},
                                                new String[]{(idle ? " (IDLE)" : "")});
                                    }

                                    // For example, PRPERCENT 83 sets the bar to 83 and turns
                                    // %value% into "83", while %days% takes the formatted age.
                                    final String[] keys = new String[]{"(%value%)", "(%days%)"};
                                    final String[] values = new String[]{String.valueOf(progress), when};
                                    tooltip = StringMatcher.replace(tooltip, keys, values);

                                    prognosisText.setText(tooltip);
                                }
							} catch (Exception e) {
								e.printStackTrace();
							}

							// This sits outside the try, so the chart is rebuilt even when the
							// prognosis lookup throws.
							this.updateChart();
						});
				},
				"[battman] Charging History Refresher")
				.start();
		}
	}

	private void updateChart() {
		// These AtomicReferences act as out-parameters filled by collectChartSeries; index i of
		// each array describes one series.
		final AtomicReference<String[]> charts = new AtomicReference<>();
		final AtomicReference<Color[]> colors = new AtomicReference<>();
		final AtomicReference<List<?>[]> xx = new AtomicReference<>();
		final AtomicReference<List<?>[]> yy = new AtomicReference<>();
		this.collectChartSeries(charts, colors, xx, yy);

		final String battery = BatteryQueries.describeBattery(this.measurement, this.myId);

		// Each call builds a new chart object, and printChart prints whichever chart was built
		// last.
		this.chart = ChartUtil.createChart(
			battery,
			BatteryManager.getLocalizedText(getClass(), "TITLE_XAXIS"), // X axis
			BatteryManager.getLocalizedText(getClass(), "TITLE_YAXIS")); // Y axis

		this.chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
		this.chart.getStyler().setToolTipsEnabled(true);
		// Markers of size 25 are drawn as a scatter without connecting lines, one per measurement
		// series.
		this.chart.getStyler().setDefaultSeriesRenderStyle(XYSeries.XYSeriesRenderStyle.Scatter);
		this.chart.getStyler().setMarkerSize(25);

		// charts has length one, so this loop adds the single capacity series.
		for (int i = 0; i < charts.get().length; i++) {
			ChartUtil.addSeries(
				this.chart,
				charts.get()[i],
				colors.get()[i],
				xx.get()[i],
				yy.get()[i]);
		}

		// Without this removal the old chart panel would stay a child of historyPanel next to the
		// new one.
		if (this.chartPanel != null) {
			this.historyPanel.remove(this.chartPanel);
		}

		this.chartPanel = new XChartPanel<>(this.chart);
		this.historyPanel.add(this.chartPanel, BorderLayout.CENTER);

		// Layout and repaint are needed because the component tree changed after the panel was
		// first shown.
		this.doLayout();
		this.invalidate();
		this.repaint();
	}

	// Fills the four out-parameters with parallel arrays of length one: the series label, its
	// color and the date and percent lists. The unchecked cast is needed because a generic List
	// array cannot be created directly.
	@SuppressWarnings("unchecked")
	private void collectChartSeries(
		final AtomicReference<String[]> charts,
		final AtomicReference<Color[]> colors,
		final AtomicReference<List<?>[]> xValues,
		final AtomicReference<List<?>[]> yValues) {
		// -----------------------------------------------------------------------------------
		// label them
		// -----------------------------------------------------------------------------------

		charts.set(
			new String[]
					{
							BatteryManager.getLocalizedText(getClass(), "TITLE_CAPA_SERIES") // 0
					});

		// -----------------------------------------------------------------------------------
		// and color them
		// -----------------------------------------------------------------------------------

		colors.set(
			new Color[]
					{
							BattmanConstants.greenColor
					});

		// -----------------------------------------------------------------------------------
		// now the data
		// -----------------------------------------------------------------------------------

		final java.util.List<Date> x = new ArrayList<>();
		final java.util.List<Double> y = new ArrayList<>();

		// getAllRows covers every loaded row, so the chart is not limited to the visible part of
		// the table.
		Arrays.stream(this.table.getAllRows()).forEach(
			row -> {
				try {
					// Columns are looked up by key, so the chart uses the hidden MXCREATED
					// Timestamp and not the formatted CREATED text.
					final Object rawCapacity = row[this.table.getColumnIndex("POPERCENT")];
					final Object rawCreated = row[this.table.getColumnIndex("MXCREATED")];
					if (rawCapacity == null || rawCreated == null) {
						return;
					}

					// A capacity that is not an Integer throws ClassCastException; it is printed
					// and the row is skipped, while the other rows still plot.
					final int capacity = (int) rawCapacity;
					final Timestamp created = (Timestamp) rawCreated;

					x.add(new Date(created.getTime()));
					y.add((double) capacity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

		// an empty chart still gets one point
		if (y.isEmpty()) {
			// With no plottable rows, one point at the current time with 0 percent is added so the
			// series is never empty.
			x.add(new Date());
			y.add(0D);
		}

		// Array.newInstance with the ArrayList class creates a one-element ArrayList array that
		// holds the list of the only series.
		final List<?>[] xs = (List<?>[]) Array.newInstance(x.getClass(), 1);
		xs[0] = x;
		xValues.set(xs);
		final List<?>[] ys = (List<?>[]) Array.newInstance(y.getClass(), 1);
		ys[0] = y;
		yValues.set(ys);
	}

	// =========================================
	// Implementation
	// =========================================

	void printReport(final String cmd) {
		final BatteryManager m = BatteryManager.getInstance();
		final AppPreferences opts = m.getOptions();
		final PrintJobRunner cache = m.getPrintJobRunner();
		final ProductInfo deploy = m.getDeployProperties();
		final DatabaseManager dbm = BatteryManager.getInstance().getDatabaseManager();
		final DatabaseInfo info = this.battery.getManager().getDatabaseInfo(this.battery);
		// Any command other than "printPortrait", including the toolbar's "printLandscape", gives
		// orientation 2.
		final boolean isPortrait = cmd.equals("printPortrait");
		final byte orientation = isPortrait ? (byte) 1 : (byte) 2;
		// All print options come from the OptionsPrinting section, with these defaults: dialog
		// shown, black and white on, scale 100 and margin 6.
		final boolean showDialog = OptionStore.getShowDialog("OptionsPrinting", opts.getSettings(), true);
		final boolean revertBW = OptionStore.isBlackWhite("OptionsPrinting", opts.getSettings(), true);

		final float size = UnitConverter.toScale((OptionStore.getScale("OptionsPrinting", opts.getSettings(), 100)));
		final String product = deploy.getProductName();
		final int margin = OptionStore.getMargin("OptionsPrinting", opts.getSettings(), 6);
		final String battery = BatteryQueries.describeBattery(this.measurement, myId);
		final String title = BatteryManager.getLocalizedText(
			getClass(),
			"PRINT_TITLE",
			new String[]{"(%battery%)", "(%database%)"},
			new String[]{battery, info.getName("?")});

		// For example, with a total of 42, from 1 and to 42 the header reads "Items 1...42 of 42".
		// With a total of 0 the from value is shown as 0.
		final String max = String.valueOf(this.table.getPager().getTotal());
		final String min = String.valueOf(max.equals("0") ? 0 : this.table.getPager().getFrom());
		final String tmx = String.valueOf(this.table.getPager().getTo());
		String filter = BatteryManager.getLocalizedText(
			getClass(),
			"PRINT_ITEMS",
			new String[]{"(%from%)", "(%to%)", "(%total%)"},
			new String[]{min, tmx, max});

		// An active search takes precedence over a filter, and the text is added in quotes, for
		// example ' (searching for "abc")'.
		if (this.table.isSearching()) {
			filter += " (" + BatteryManager.getLocalizedText(getClass(), "PRINT_SEARCH");
			filter += " \"" + this.table.getSearchText() + "\")";
		} else if (this.table.isFiltering()) {
			filter += " (" + BatteryManager.getLocalizedText(getClass(), "PRINT_FILTER");
			filter += " \"" + this.table.getFilterText() + "\")";
		}

		final String user = dbm.getUserName(this.battery);
		final String copyright = deploy.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		final BufferedImage logo = ImageUtil.toBufferedImage(IconLoader.load(MainWindow.LogoPath.toString()));
		final String log = deploy.getFooterText();
		final boolean addTimestamp = true;
		final boolean forceColumns = false;
		final String orientationText = null;
		final String notice = null;
		final String icon = null;

		final int startColumn = 3;

		final PrintSettings p = PrintUtil.createSettings(
			this.table,
			orientation,
			size,
			product,
			margin,
			title,
			filter,
			user,
			logo,
			copyright,
			log,
			addTimestamp,
			forceColumns,
			orientationText,
			icon,
			notice,
			startColumn,
			null,
			null,
			true);

		final String printerId = OptionStore.getPrinter("OptionsPrinting", opts.getSettings(), "");
		// A null, blank or unavailable printer id gives a null service, which is then passed to
		// print.
		final PrintService ps = (printerId == null || printerId.trim().isEmpty() || !PrintJobRunner.isAvailable(printerId, true))
				? null
				: PrintJobRunner.lookup(printerId);

		cache.print(
			false,
			ps,
			m.getMainWindow(),
			m.getMainWindow().getDockingManager(),
			p,
			showDialog,
			revertBW);
	}

	final void printChart() {
		// Nothing prints until updateChart has built a chart at least once.
		if (this.chart == null) {
			return;
		}

		final DatabaseInfo info = this.battery.getManager().getDatabaseInfo(this.battery);
		final String battery = BatteryQueries.describeBattery(this.measurement, myId);
		final String title = BatteryManager.getLocalizedText(
			getClass(),
			"PRINT_TITLE",
			new String[]{"(%battery%)", "(%database%)"},
			new String[]{battery, info.getName("?")});

		final BufferedImage toPrint = ChartUtil.toImage(this.chart);
		final PrintService defaultService = (PrintService) CoreConfig.get("DefaultPrinter", null);
		// The DefaultPrinter setting is used only while a printer of that name is still available;
		// otherwise null is passed.
		final PrintService d = (defaultService == null ||
				!PrintJobRunner.isAvailable(defaultService.getName(), true)) ? null : defaultService;
		DialogLocator.printImage(toPrint, title, d);
	}

	public TablePanel getTable() {
		return this.table;
	}

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Every event, from the update button, the print button or the toolbar, is deferred to the
        // event queue and handed to AnalysisController with this panel and the event.
        SwingUtilities.invokeLater(
            new AnalysisController(this, e)
        );
    }


    // =========================================
	// GUI Construction
	// =========================================

	private void initComponents() {
		this.tabs = new JTabbedPane();
		this.historyPanel = new JPanel();
		this.bottomPanel = new JPanel();
		this.chooserPanel = new JPanel();
		this.printPanel = new JPanel();
		this.buttonPrint_I18N = new JButton();
		this.datasetsPanel = new JPanel();
		this.table = new TablePanel();
		// Kept local because only this method lays it out; refresh changes its children through
		// prognosisText and progressBar.
		JPanel prognosisPanel = new JPanel();
		this.prognosisIcon = new JLabel();
		this.prognosisText = new JLabel();
		this.progressBar = new JProgressBar();

		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new BorderLayout());

		this.tabs.setName("tabbedPane");

		this.historyPanel.setName("panelHistory");
		this.historyPanel.setLayout(new BorderLayout());

		this.bottomPanel.setName("panelBottom");
		this.bottomPanel.setLayout(new BorderLayout());

		this.chooserPanel.setName("panelChooser");
		this.chooserPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.bottomPanel.add(this.chooserPanel, BorderLayout.CENTER);

		this.printPanel.setName("panelPrint");
		this.printPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		this.buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_16.png"))); // NOI18N
		this.buttonPrint_I18N.setToolTipText("Print the selected chart...");
		this.buttonPrint_I18N.setName("buttonPrint_I18N"); // NOI18N
		this.printPanel.add(this.buttonPrint_I18N);

		this.bottomPanel.add(this.printPanel, BorderLayout.EAST);

		this.historyPanel.add(this.bottomPanel, BorderLayout.SOUTH);

		// The constructor replaces these literal tab titles with localized ones, except at design
		// time.
		this.tabs.addTab("History", this.historyPanel);

		this.datasetsPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		this.datasetsPanel.setAutoscrolls(true);
		this.datasetsPanel.setName("panelDatasets");
		// In TableLayout, -1.0 means FILL and -2.0 means PREFERRED, so the table row takes the
		// remaining height and the prognosis row keeps its preferred height.
		this.datasetsPanel.setLayout(
			new TableLayout(
				new double[][]
						{
								{-1.0},
								{-1.0, -2.0}
						}));
		((TableLayout) this.datasetsPanel.getLayout()).setVGap(10);

		this.table.setPreferredSize(new Dimension(1340, 350));
		this.table.setName("tablePanel");
		this.datasetsPanel.add(
			this.table,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		prognosisPanel.setBorder(new EtchedBorder());
		prognosisPanel.setBackground(Color.white);
		prognosisPanel.setName("panelPrognosis");
		// The icon and the progress bar keep their preferred widths, the text fills the middle
		// column, and there is a 10 pixel gap between them.
		prognosisPanel.setLayout(
			new TableLayout(
				new double[][]
						{
								{-2.0, -1.0, -2.0},
								{-1.0}
						}));
		((TableLayout) prognosisPanel.getLayout()).setHGap(10);

		this.prognosisIcon.setBorder(new EmptyBorder(3, 3, 3, 3));
		this.prognosisIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/percent_24.png"))); // NOI18N
		this.prognosisIcon.setName("labelPrognosisIcon"); // NOI18N
		prognosisPanel.add(
			this.prognosisIcon,
			new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// refresh replaces this text when a prognosis exists, and resetProgress clears it.
		this.prognosisText.setText("Explanation...");
		this.prognosisText.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
		this.prognosisText.setBorder(new EmptyBorder(3, 3, 3, 3));
		this.prognosisText.setName("labelPrognosisText");
		prognosisPanel.add(
			this.prognosisText,
			new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		this.progressBar.setOpaque(false);
		// resetProgress turns the painted percentage off, and refresh turns it back on when it
		// sets a value.
		this.progressBar.setStringPainted(true);
		this.progressBar.setName("progressBar");
		prognosisPanel.add(
			this.progressBar,
			new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		this.datasetsPanel.add(
			prognosisPanel,
			new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		this.tabs.addTab("Datasets", this.datasetsPanel);

		add(this.tabs, BorderLayout.CENTER);
	}

	// =========================================
	// Variables declaration - do not modify
	// =========================================

	private JTabbedPane tabs;
	private JPanel historyPanel;
	private JPanel bottomPanel;
	private JPanel chooserPanel;
	private JPanel printPanel;
	JButton buttonPrint_I18N;
	private JPanel datasetsPanel;
	private TablePanel table;
	private JLabel prognosisIcon;
	private JLabel prognosisText;
	private JProgressBar progressBar;
}
