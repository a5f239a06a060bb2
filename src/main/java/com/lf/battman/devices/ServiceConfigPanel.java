/*
 * Shows the SYSCONFIG service keys (service id, qualifier, key and value) in a paged, sortable
 * table, and lets the user edit, view, delete and print them or restore and update the defaults.
 * The constructor builds the table and its toolbar, setControls wires the outer status bar and
 * buttons, and setDataset stores the database reference and builds the data model. configureUnit
 * then loads the saved table state and starts the first reload. Every action is moved onto the
 * Swing event queue by actionPerformed and routed first by command and then by event source.
 * Deletes and restores remove rows through an updatable cursor, write a delete changelog entry per
 * row and then reload the list asynchronously before reporting.
 */
package com.lf.battman.devices;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.ChangelogSettings;
import com.lf.battman.core.ConnectionInfo;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.core.DialogManager;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.battman.battery2.ServiceConfigKey;
import com.lf.battman.battery.ServiceConfigDao;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.UnitDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.IoUtil;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.RefreshTask;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.TextJoiner;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Table panel for the service configuration keys.
 * <p>
 * Implements the interfaces ConfigurableUnit, ActionListener.
 *
 */
@QueryDefinitions({
		// Query templates read through getDatabaseText; the code fills %rowstates% with the
		// table's row-state list, always fills %constraints% with an empty string, and fills %pks%
		// with an OR-joined key predicate. COUNT_QUERY and DATA_QUERY share the same where clause
		// so the page count matches the rows, and the fixed ordering keeps paging stable.
		@QueryDefinition(key = "COUNT_QUERY", sql =
				 "select count(*) from %SYSCONFIG% where " +
				 "CFROWSTATE in %rowstates% %constraints%"
				 ),
		@QueryDefinition(key = "DATA_QUERY", sql =
				 "select " +
				 "CFROWSTATE,CFCREATED,CFSERVICEID,CFQUALIFIER,CFKEY,CFVALUE,CFCREATED,CFCRUSER,CFCHANGED,CFCHUSER from %SYSCONFIG% where " +
				 "CFROWSTATE in %rowstates% %constraints% " +
				 "order by CFSERVICEID asc, CFQUALIFIER asc, CFKEY asc"
				 ),
		@QueryDefinition(key = "SELECT_FOR_DELETE", sql =
				"select %SYSCONFIG%.* from %SYSCONFIG% where %pks%"),
		@QueryDefinition(key = "SELECT_FOR_DELETE_ALL", sql =
				"select %SYSCONFIG%.* from %SYSCONFIG%")
})
public class ServiceConfigPanel extends JPanel implements ConfigurableUnit, ActionListener {

	// Column order must match the array the row converter builds, index by index: the first six
	// columns are visible and the last four hidden audit columns. Other code finds columns by name
	// through getColumnIndex, so the names CFSERVICEID, CFQUALIFIER and CFKEY must stay.
	public final static ColumnDefinition[] columns = new ColumnDefinition[] {
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CFROWSTATE"), "CFROWSTATE", true), // 0
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CREATED"), "CREATED", true), // 1
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CFSERVICEID"), "CFSERVICEID", true), // 2
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CFQUALIFIER"), "CFQUALIFIER", true), // 3
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CFKEY"), "CFKEY", true), // 4
		new ColumnDefinition(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "COLUMN_CFVALUE"), "CFVALUE", true), // 5
		new ColumnDefinition("", "CFCREATED", false), // 6
		new ColumnDefinition("", "CFCRUSER", false), // 7
		new ColumnDefinition("", "CFCHANGED", false), // 8
		new ColumnDefinition("", "CFCHUSER", false), // 9
	};

	// Set by setControls; null until then, and the success and failure messages after delete,
	// restore and update write to it, so setControls must run before those actions.
	protected StatusBar messageHandler = null;
	// The restore and update buttons below belong to the enclosing window; actionPerformed tells
	// them apart by comparing the event source against these fields.
	protected AbstractButton updateButton = null;
	protected AbstractButton restoreButton = null;

	// Null until setDataset; loadData, deleteKeys, printKeys and both default actions dereference
	// it.
	protected DatabaseRef dataset = null;
	// Derived in setDataset from the role text "USER_RO"; it picks the default button and, after
	// each reload, whether the table is enabled.
	protected boolean readOnly = false; // true means the dataset is read-only

	/**
	 * Constructor.
	 */
	@TranslationTexts({
			// Callers pass the placeholders in these texts as regex patterns, such as "(%count%)"
			// for SUCCESS_DELETED, together with the values that replace them.
			@TranslationEntry(key = "DIALOG_TITLE", text = "Service Configuration Dialog"),
			@TranslationEntry(key = "BUTTON_CLOSE", text = "Close"),
			@TranslationEntry(key = "BUTTON_UPDATE", text = "Update"),
			@TranslationEntry(key = "BUTTON_RESTORE", text = "Restore Defaults"),
			@TranslationEntry(key = "TABLE_TITLE", text = "Service Configuration"),
			@TranslationEntry(key = "COLUMN_CFROWSTATE", text = "St"),
			@TranslationEntry(key = "COLUMN_CREATED", text = "Created"),
			@TranslationEntry(key = "COLUMN_CFSERVICEID", text = "Service ID"),
			@TranslationEntry(key = "COLUMN_CFQUALIFIER", text = "Service Qualifier"),
			@TranslationEntry(key = "COLUMN_CFKEY", text = "Key"),
			@TranslationEntry(key = "COLUMN_CFVALUE", text = "Value"),
			@TranslationEntry(key = "TOOLTIP_EDIT", text = "Edit the selected keys"),
			@TranslationEntry(key = "TOOLTIP_VIEW", text = "View the selected keys (read-only)"),
			@TranslationEntry(key = "TOOLTIP_DELETE", text = "Delete the selected keys (final delete)"),
			@TranslationEntry(key = "TOOLTIP_REFRESH", text = "Refresh the key list"),
			@TranslationEntry(key = "TOOLTIP_PRINT", text = "Print the key list, press arrow to choose orientation"),
			@TranslationEntry(key = "TOOLTIP_UPDATE", text = "Add new keys and values, existing keys are kept"),
			@TranslationEntry(key = "TOOLTIP_RESTORE", text = "Restore the default keys and values"),
			@TranslationEntry(key = "POPUP_EDIT", text = "Edit..."),
			@TranslationEntry(key = "POPUP_VIEW", text = "View..."),
			@TranslationEntry(key = "POPUP_DELETE", text = "Delete..."),
			@TranslationEntry(key = "POPUP_REFRESH", text = "Refresh List"),
			@TranslationEntry(key = "POPUP_PRINT", text = "Print..."),
			@TranslationEntry(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
			@TranslationEntry(key = "SUCCESS_DELETED", text = "Successfully deleted %count% key(s)"),
			@TranslationEntry(key = "ASK_DELETE", text = "<html>Shall the key dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@TranslationEntry(key = "BUTTON_DELETE", text = "Delete"),
			@TranslationEntry(key = "BUTTON_DELETE_KEEP", text = "Keep"),
			@TranslationEntry(key = "HINT_SAVED", text = "Users must reconnect to get the new service configuration effective"),
			@TranslationEntry(key = "PRINT_TITLE", text = "Service Configuration [%database%]"),
			@TranslationEntry(key = "PRINT_SEARCH", text = "searching for"),
			@TranslationEntry(key = "PRINT_FILTER", text = "filtering"),
			@TranslationEntry(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
			@TranslationEntry(key = "RESTORE_DATA", text = "Restore Now"),
			@TranslationEntry(key = "RESTORE_DATA_MESSAGE", text = "<html>All existing keys and values will to be deleted.<br>Do you want to restore the defaults now?</html>"),
			@TranslationEntry(key = "UPDATE_DATA", text = "Update Now"),
			@TranslationEntry(key = "UPDATE_DATA_MESSAGE", text = "<html>New keys and values will to be added.<br>Do you want to update the defaults now?</html>"),
			@TranslationEntry(key = "MESSAGE_RESTORE_OK", text = "Default keys and values have been restored"),
			@TranslationEntry(key = "MESSAGE_RESTORE_FAILED", text = "Sorry, the restore could not be completed"),
			@TranslationEntry(key = "MESSAGE_UPDATE_OK", text = "Keys and values are up-to-date now"),
			@TranslationEntry(key = "MESSAGE_UPDATE_FAILED", text = "Sorry, the update could not be completed")
	})
	public ServiceConfigPanel() {
		// initLayout creates the table, so it must run before any statement below that uses it; at
		// design time the method stops after the layout so a GUI builder never reaches the
		// BatteryManager calls.
		initLayout();

		if (Beans.isDesignTime())
			return;

		// translate texts
		BatteryManager.countTexts(this, getClass());

		table.setTitle(BatteryManager.getLocalizedText(ServiceConfigPanel.class, "TABLE_TITLE"));
		ImageIcon image = (ImageIcon)IconLoader.getInstance().getIcon((Object)BattmanConstants.windowGearIcon.toString());
		// The gear icon is scaled to 24 pixels for the table header.
		table.setIcon(ImageUtil.scaleIcon(image, 24));
		// The action names ("Edit", "View", "Delete", "Refresh") come back as action commands that
		// actionPerformed matches, and setDataset looks up buttons by the same names. The print
		// action carries a menu built from the table, and its portrait and landscape commands are
		// routed to printKeys.
		table.getToolbar().setActions(new ToolbarAction[] {
				new ToolbarAction("Edit",
						BatteryManager.getLocalizedText(getClass(), "TOOLTIP_EDIT"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_EDIT")).requireSelection("+"),
				new ToolbarAction("View",
						BatteryManager.getLocalizedText(getClass(), "TOOLTIP_VIEW"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_VIEW")).requireSelection("+"),
				new ToolbarAction("Separator"),
				new ToolbarAction("Delete",
						BatteryManager.getLocalizedText(getClass(), "TOOLTIP_DELETE"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_DELETE")).requireSelection("+"),
				new ToolbarAction("Separator"),
				new ToolbarAction("Refresh",
						BatteryManager.getLocalizedText(getClass(), "TOOLTIP_REFRESH"),
						BatteryManager.getLocalizedText(getClass(), "POPUP_REFRESH")),
				new ToolbarAction("Print",
						BatteryManager.getLocalizedText(getClass(), "TOOLTIP_PRINT"),
						null,
						BatteryManager.getLocalizedText(getClass(), "POPUP_PRINT"),
						TableUtil.createPrintMenu(table),
						"printLandscape", "always"),
		});
		table.setColumns(ServiceConfigPanel.columns);
		table.setSortable(true);
		table.setExportEnabled(false);

		// The row-state column is drawn with a StateRenderer instead of the raw value.
		StateRenderer p1 = new StateRenderer();
		table.setColumnRenderer("CFROWSTATE", p1);

		// The list is paged 15 rows at a time, and the filter bar is hidden.
		table.getToolbar().setPageSize(15);
		table.setFilterVisible(false);
	}

	/**
	 * Set the main controls.
	 *
	 * @param messageHandler the status bar for displaying messages
	 * @param updateButton update button
	 * @param restoreButton restore button
	 */
	public void setControls(StatusBar messageHandler, AbstractButton updateButton, AbstractButton restoreButton) {
		// Both buttons get this panel as a listener; each call adds another registration, so
		// calling this twice makes each click run its action twice, and null buttons throw here.
		this.messageHandler = messageHandler;
		this.updateButton = updateButton;
		this.updateButton.addActionListener(this);
		this.restoreButton = restoreButton;
		this.restoreButton.addActionListener(this);
	}

	/**
	 * Set the current dataset and load the keys.
	 */
	public void setDataset(DatabaseRef dataset) {
		this.dataset = dataset;
		JButton button = (JButton)table.getToolbar().getButton("Edit");
		// The role decides the default button: "USER_RO" users get View so a double click opens
		// the read-only editor, every other user gets Edit.
		readOnly = "USER_RO".equals(((DatabaseManager)dataset.getManager()).getUserRole(dataset));
		if (readOnly) {
			button = (JButton)table.getToolbar().getButton("View");
		}
		table.setDefaultButton(button);
		// The model is built only on the first call; later calls keep it, and its query lambdas
		// read the dataset field each time they run.
		loadData();
	}

	public DatabaseRef getDataset() {
		return dataset;
	}

	/**
	 * Load config keys, fill the table, call after setting the dataset.
	 */
	protected void loadData() {
		// A disconnected dataset leaves the table without a model.
		if (!dataset.isConnected()) return;
		if (table.getModel() == null) {
			// The builders are called each time the model loads, so the row-state choice current
			// in the table at that moment goes into the SQL.
			QueryBuilder queryBuilder =  
				() -> {
					String rowStates = table.getRowStates();
					return BatteryManager.getDatabaseText(ServiceConfigPanel.class, "DATA_QUERY", dataset, true)
					.replaceAll("(%rowstates%)", rowStates)
					.replaceAll("(%constraints%)", ""); };

			QueryBuilder countBuilder =  
				() -> {
					String rowStates = table.getRowStates();
					return BatteryManager.getDatabaseText(ServiceConfigPanel.class, "COUNT_QUERY", dataset, true)
					.replaceAll("(%rowstates%)", rowStates)
					.replaceAll("(%constraints%)", ""); };

			// get values from the result set and convert to the local format
			final RowSource tableModel = new DataTableModel(dataset, countBuilder, queryBuilder);
			// Converts one result array in DATA_QUERY order into one display row in column order,
			// with j and k advancing together. rs[0] row state goes to result[0], the CFCREATED
			// timestamp rs[1] becomes a date string in result[1], rs[2..4] are copied, and rs[5]
			// becomes the value text. rs[6..9], the second CFCREATED and the user and change
			// columns, fill the hidden result[6..9].
			tableModel.setRowConverter(rs -> {
				int j = 0, k = 0;
				Object[] result = new Object[columns.length];
				result[j++] = rs[k++];
				Timestamp created = (Timestamp)rs[k++];
				result[j++] = MeasurementTab.dateFormat.format(created.getTime());
				result[j++] = rs[k++];
				result[j++] = rs[k++];
				result[j++] = rs[k++];
				Object value = rs[k++];
				try {
					// A Clob is read fully through its character stream so the table holds plain
					// text rather than the Clob object.
					if (value instanceof Clob)
						result[j++] = new String(IoUtil.readAll(((Clob)value).getCharacterStream()));
					else if (value instanceof String)
						result[j++] = value;
					else j++; // a NULL CFVALUE still takes its column
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				result[j++] = rs[k++];
				result[j++] = rs[k++];
				result[j++] = rs[k++];
				result[j++] = rs[k++];
				return result;
			});
			table.setModel(tableModel, null, null, false);
		}
	}

	/**
	 * Configure (load) the tool panel.
	 */
	@Override
	public void configureUnit(String prefix, Config config) {
		// Restores the saved table settings under the prefix and then reloads, which goes through
		// loadData and needs the dataset, so setDataset must run first; the listener and owner are
		// attached after the reload, and each call adds the listener again.
		table.configureUnit(prefix, config);
		refresh();

		table.getToolbar().addActionListener(this);

		table.getToolbar().setOwner(this);
	}

	/**
	 * Store (persist) the tool panel.
	 */
	@Override
	public void storeUnit(String prefix, Config config) {
		// openForDataset calls this after each open so the table state under the dialog name stays
		// current.
		table.storeUnit(prefix, config);
	}

	// Registry events need no action here.
	@Override
	public void unitRegistered(UnitRef reference, String name) {
	}

	@Override
	public void unitUnregistered(UnitRef reference, String name) {
	}

	/**
	 * Reload the key list.
	 */
	public void refresh() {
		// Same reload with nothing run afterwards.
		refreshAsync((Runnable)null);
	}

	/**
	 * Reload the key list in a background thread.
	 *
	 * @param atEnd a Runnable which allows to execute something after the refresh
	 */
	public void refreshAsync(Runnable atEnd) {
		// Ensures the model exists, empties the table and gets a refresh task; scroll restore
		// follows the GUIUnitScrollRestore setting, true when unset. If the table returns no task,
		// nothing is loaded and atEnd never runs, so completion messages passed here are not
		// shown.
		loadData();
		table.clear();
		final boolean isScrolled = (Boolean)CoreConfig.getValue("GUIUnitScrollRestore", Boolean.TRUE);
		final RefreshTask r = table.createRefreshTask(isScrolled);
		if (r != null) {
			// The load runs on its own named thread so database work does not block the event
			// thread; all Swing changes go back through invokeLater.
			new Thread(() -> {
				r.run();
				SwingUtilities.invokeLater(() -> {
					try {
						// Runs only after the load: a read-only user gets a disabled table, and
						// the progress text is cleared.
						table.setEnabled(!readOnly);
						if (messageHandler != null) {
							messageHandler.setProgressText(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs in finally so the follow-up, usually a status message, appears even
						// if the Swing updates above throw.
						if (atEnd != null) atEnd.run();
					}
				});
			}, "[battman] Service Config Refresher").start();
		}
	}

	/**
	 * Open (make visible) the service configuration dialog for the dataset.
	 */
	public static void openForDataset(DatabaseRef dataset) {
		// One shared dialog is reused for every dataset: its panel gets the new dataset and
		// read-only flag, the first open registers it as a unit and later opens reload the list,
		// and the dialog is opened if hidden and brought to front.
		BatteryManager batteryManager = BatteryManager.getInstance();
		DialogManager dialogManager = DialogManager.getInstance();

		// Read before registerUnit below, so it tells whether this is the first open.
		boolean isRegistered = dialogManager.isRegistered(DialogManager.serviceConfigCustomKey);
		UnitDialog dialog = (UnitDialog)dialogManager.getDialog(DialogManager.serviceConfigCustomKey);
		final ServiceConfigPanel panel = (ServiceConfigPanel)dialog.getContent();
		// The same "USER_RO" rule as setDataset, applied to the table's read-only mode.
		final boolean readOnly = "USER_RO".equals(((DatabaseManager)dataset.getManager()).getUserRole(dataset));

		panel.setDataset(dataset);
		panel.getTable().setReadOnly(readOnly);

		final String dialogName = "ServiceConfigCustom";
		if (!isRegistered) {
			BatteryManager.registerUnit(dialogName, dialog);
		} else {
			panel.refresh();
		}
		if (!dialog.isVisible()) {
			dialog.open();
		}
		dialog.toFront();

		// cross update of changed config info
		ConnectionInfo connectionInfo = (ConnectionInfo)dataset.getSessionHandle();
		// Only a connection with session info gets the configuration reloaded from this dataset.
		if (connectionInfo != null) {
			// replace the current setting with the new one from this dataset
			connectionInfo.setUnit(ServiceConfigDao.loadConfig(dataset));
		}

		try {
			// Saving the table state is best effort: a failure is printed and the dialog stays
			// open.
			panel.storeUnit(dialogName, batteryManager.getOptions().getConfig());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Edit the selected keys.
	 */
	private void editKeys(String command) {
		// Each selected row becomes a ServiceConfigKey from its id, qualifier and key cells;
		// String.valueOf turns a null cell into the text "null", and the value type is looked up
		// by key name.
		Object[][] rows = table.getSelectedRows();
		ServiceConfigKey[] keys = new ServiceConfigKey[rows.length];
		for (int i = 0; i < rows.length; i++) {
			Object[] row = rows[i];
			String serviceId = String.valueOf(row[table.getColumnIndex("CFSERVICEID")]);
			String qualifier = String.valueOf(row[table.getColumnIndex("CFQUALIFIER")]);
			String key = String.valueOf(row[table.getColumnIndex("CFKEY")]);
			String valueType = ChangelogSettings.getValueType(key);
			keys[i] = new ServiceConfigKey(serviceId, qualifier, key, valueType);
		}
		// View passes 4 and every other command passes 2 as the editor mode.
		int editMode = 2;
		if (command.equals("View")) editMode = 4;
		// An empty selection returns before the editor opens.
		if (keys.length == 0) return;

		String selectorTitle = null;
		// The active search text, if any, is passed to the editor as its selector title.
		if (table.isSearchActive()) selectorTitle = table.getSearchText();
		Vector v = ServiceConfigDao.openEditor(keys, editMode, selectorTitle);
		// Only a non-empty result from the editor triggers a reload.
		if (v == null || v.isEmpty()) return;

		refresh();
	}

	/**
	 * Delete the selected keys, after asking, and report the result.
	 */
	protected void deleteKeys() {
		// The confirmation dialog is registered as a unit only while it is shown; any result other
		// than 0 returns with nothing deleted.
		ChoiceDialog dlg = ChoiceDialog.create(BatteryManager.getInstance().getMainWindow());
		dlg.setMessage(BatteryManager.getLocalizedText(getClass(), "ASK_DELETE"));
		dlg.addStandardButton(27);
		BatteryManager.getInstance().attachMenu((JDialog)dlg);
		dlg.setSize(new Dimension(440, 180));
		dlg.setHelpId(CoreConfig.getString("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		dlg.addButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
		dlg.addButton(BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		dlg.addStandardButton(2).setName("BUTTON_CANCEL");
		dlg.setDefaultChoice(1);
		final String dialogName = "DeleteServiceConfigDialog";
		BatteryManager.registerUnit(dialogName, dlg);
		int result = dlg.showDialog();
		BatteryManager.removeUnit(dialogName);
		if (result != 0) return;

		if (!dataset.isConnected()) return;
		String databaseUrl = dataset.getUrl();
		// A failed connection attempt is swallowed, leaving con null.
		Connection con = null;
		try {
			con = dataset.getConnection(databaseUrl);
		} catch (Exception ex) {}
		int count = 0;
		boolean oldAutoCommit;
		try {
			// beginTransaction returns the previous auto-commit mode, which endTransaction
			// restores; if it fails the connection is released and the method returns without a
			// status message.
			oldAutoCommit = DbUtil.beginTransaction(con);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				dataset.releaseConnection(con, databaseUrl);
			} catch (Exception e) {}
			return;
		}
		// A method reference adapts the database manager's createDeleteChangelog to the
		// DeleteLogWriter interface.
		final DeleteLogWriter writeChangelog = BatteryManager.getInstance().getDatabaseManager()::createDeleteChangelog;
		boolean success = true;

		try {
			// Builds one predicate per selected row, joined with " or ", and doubles single quotes
			// in each value: two rows give "(CFSERVICEID='a' and CFQUALIFIER='q' and CFKEY='k') or
			// (...)", and a key O'Neil becomes 'O''Neil'.
			TextJoiner sj = new TextJoiner(" or ");
			Object[][] rows = table.getSelectedRows();
			// The count reported later is the number of selected rows, not the number of rows the
			// cursor deleted.
			count = rows.length;
			for (Object[] row : rows) {
				sj.add("(" +
						"CFSERVICEID='" + String.valueOf(row[table.getColumnIndex("CFSERVICEID")]).replace("'", "''") + "' and " +
						"CFQUALIFIER='" + String.valueOf(row[table.getColumnIndex("CFQUALIFIER")]).replace("'", "''") + "' and " +
						"CFKEY='" + String.valueOf(row[table.getColumnIndex("CFKEY")]).replace("'", "''") + "'" +
						")");
			}
			// quoteReplacement stops replaceAll from reading "$" or "\" in the values as group
			// references; the updatable cursor lets each row be deleted in place.
			ResultSet rxs = DbUtil.executeQuery(
					con,
					BatteryManager.getDatabaseText(ServiceConfigPanel.class, "SELECT_FOR_DELETE", dataset, true)
					.replaceAll("(%pks%)", Matcher.quoteReplacement(sj.toString())),
					ResultSet.CONCUR_UPDATABLE);
			// For each row the value is read as characters through the dataset and fixed into the
			// record, and the record is captured before deleteRow, since the cursor row cannot be
			// read once it is deleted; the changelog entry is written from that copy.
			while (rxs.next()) {
				List fixedValues = new ArrayList<>();
				char[] fixed = dataset.getChars(rxs, "CFVALUE");
				fixedValues.add(new ImmutablePair<String, Object>("CFVALUE", RecordMapper.toValue(new String(fixed))));
				DbRecord record = RecordMapper.createRecord(rxs, dataset, fixedValues);
				rxs.deleteRow();
				writeChangelog.createDELETEChangelog(dataset, "SYSCONFIG", record, null);
			}
			DbUtil.close(rxs);
		} catch (Exception ex) {
			success = false;
		}

		// do either commit or rollback
		try {
			// Commits on success and rolls back otherwise, restoring the old auto-commit; a failed
			// commit also counts as failure.
			DbUtil.endTransaction(con, success, oldAutoCommit);
		} catch (Exception e) {
			success = false;
		}

		try {
			dataset.releaseConnection(con, databaseUrl);
		} catch (Exception ex) {}

		// The success message waits for the async reload so it appears over the updated list; a
		// failure goes to the main window's status bar instead.
		if (success) {
			final String messageText = BatteryManager.getLocalizedText(getClass(), "SUCCESS_DELETED", new String[] {"(%count%)"}, new String[] {String.valueOf(count)});
			refreshAsync(() -> messageHandler.showMessage(messageText, MessageType.INFO, 5000));
		} else {
			BatteryManager.getInstance().getMainWindow().getRootPanel().getStatusBar().showMessage(BatteryManager.getLocalizedText(getClass(), "ERROR_DELETED"), MessageType.ERROR);
		}
	}

	/**
	 * Print the current key list in the given orientation.
	 */
	private void printKeys(final String command) {
		// Collects print options from the "OptionsPrinting" store (header and footer default to
		// on, scale to 100), builds a title with the database name and a subtitle with the shown
		// range plus any search or filter, and sends the table to the print runner.
		final BatteryManager batteryManager = BatteryManager.getInstance();
		final AppPreferences options = batteryManager.getOptions();
		final PrintJobRunner printAsset = batteryManager.getPrintJobRunner();
		final ProductInfo deployProperties = batteryManager.getDeployProperties();
		final DatabaseManager dbManager = BatteryManager.getInstance().getDatabaseManager();
		DatabaseInfo dbInfo = dataset.getManager().getDatabaseInfo(dataset);

		// printPortrait gives 1 and every other command, in practice printLandscape, gives 2.
		int orientation = command.equals("printPortrait") ? 1 : 2;
		boolean printHeader = OptionStore.getPrintHeader("OptionsPrinting", options.getConfig(),
				true);
		boolean printFooter = OptionStore.getPrintFooter("OptionsPrinting", options.getConfig(),
				true);
		float scale = UnitConverter.toScale(OptionStore.getScale("OptionsPrinting", options.getConfig(),
				100));
		String appName = deployProperties.getAppName();
		int paperSize = OptionStore.getPaperSize("OptionsPrinting", options.getConfig(),
				6);
		String title = BatteryManager.getLocalizedText(getClass(), "PRINT_TITLE", new String[] {"(%database%)"}, new String[] {dbInfo.getName("?")});
		String total = String.valueOf(table.getToolbar().getTotalCount());
		// With an empty list the first index is forced to 0, so the subtitle reads "Items 0...x of
		// 0".
		String from = String.valueOf(total.equals("0") ? 0 : table.getToolbar().getFirstIndex());
		String to = String.valueOf(table.getToolbar().getLastIndex());
		String subtitle = BatteryManager.getLocalizedText(getClass(), "PRINT_ITEMS", new String[] {"(%from%)", "(%to%)", "(%total%)"}, new String[] {from, to, total});
		// Search wins over filter, so only one is appended; a search for db adds (searching for
		// "db").
		if (table.isSearchActive()) {
			subtitle += " ("+BatteryManager.getLocalizedText(getClass(), "PRINT_SEARCH");
			subtitle += " \"" + table.getSearchText() + "\")";
		} else if (table.isFilterActive()) {
			subtitle += " ("+BatteryManager.getLocalizedText(getClass(), "PRINT_FILTER");
			subtitle += " \""+table.getFilterText()+"\")";
		}
		String user = dbManager.getUserName(dataset);
		String copyright = deployProperties.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		BufferedImage logo = ImageUtil.toBufferedImage(IconLoader.loadImage(MainWindow.LogoPath.toString()));
		String email = deployProperties.getEmail();
		boolean hyperlinks = true;
		boolean fitWidth = false;
		PrintSettings settings = PrintUtil.createSettings(table, (byte)orientation, scale, appName,
				paperSize, title, subtitle, user, logo, copyright, email, hyperlinks,
				fitWidth, null, null, null, 3, null, null, true);

		// A stored file name is used only if it is not blank and its path is writable, and then in
		// resolved form; otherwise null is passed.
		String fileName = OptionStore.getFileName("OptionsPrinting", options.getConfig(), "");
		if (fileName != null && !fileName.trim().isEmpty() &&
				PrintJobRunner.isWritablePath(fileName, true)) {
				fileName = PrintJobRunner.resolvePath(fileName);
		} else fileName = null;

		printAsset.print(false, fileName,
				batteryManager.getMainWindow(), batteryManager.getMainWindow().getRootPanel(), settings, printHeader, printFooter);
	}

	/**
	 * Delete all existing keys and restore the default service keys
	 * for this database.
	 *
	 * @return indicates whether the operation succeeded, or null if cancelled
	 */
	private Boolean restoreDefaults() {
		// After confirmation, deletes every SYSCONFIG row through an updatable cursor with a
		// changelog entry each, then writes the defaults with saveConfig. It returns null when
		// cancelled, so actionPerformed shows nothing; any exception gives false, and the
		// connection is released in every case.
		ChoiceDialog dlg = ChoiceDialog.create(ServiceConfigPanel.this);
		JButton yesButton = dlg.addStandardButton(3);
		yesButton.setText(BatteryManager.getLocalizedText(getClass(), "RESTORE_DATA"));
		yesButton.setName("BUTTON_YES");
		dlg.addStandardButton(2).setName("BUTTON_CANCEL");
		String message = BatteryManager.getLocalizedText(getClass(), "RESTORE_DATA_MESSAGE");
		dlg.setDefaultChoice(1);
		dlg.setMessage(message);
		final String dialogName = "RestoreServiceConfig";
		BatteryManager.registerUnit(dialogName, dlg);
		int result = dlg.showDialog();
		BatteryManager.removeUnit(dialogName);
		if (result != 0) return null;

		Connection con = null;
		final DeleteLogWriter writeChangelog = BatteryManager.getInstance().getDatabaseManager()::createDeleteChangelog;
		// Only the result of saveConfig can turn this true; a failure in the delete loop skips it.
		boolean success = false;
		try {
			con = dataset.getConnection(dataset.getUrl());

			// log deletes
			ResultSet rxs = DbUtil.executeQuery(
					con,
					BatteryManager.getDatabaseText(getClass(), "SELECT_FOR_DELETE_ALL", dataset, true),
					ResultSet.CONCUR_UPDATABLE);
			while (rxs.next()) {
				List fixedValues = new ArrayList<>();
				char[] fixed = dataset.getChars(rxs, "CFVALUE");
				fixedValues.add(new ImmutablePair<String, Object>("CFVALUE", RecordMapper.toValue(new String(fixed))));
				DbRecord record = RecordMapper.createRecord(rxs, dataset, fixedValues);
				rxs.deleteRow();
				writeChangelog.createDELETEChangelog(dataset, "SYSCONFIG", record, null);
			}
			DbUtil.close(rxs);

			success = ServiceConfigDao.saveConfig(dataset);
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		} finally {
			try {
				dataset.releaseConnection(con, dataset.getUrl());
			} catch (Exception ex) {}
		}

		return success;
	}

	/**
	 * Update the current database with the default service keys
	 * and values. New keys and values are added, existing keys are kept.
	 *
	 * @return indicates whether the operation succeeded, or null if cancelled
	 */
	private Boolean updateDefaults() {
		// After confirmation, calls updateConfig on the dataset, which per the dialog text adds
		// missing keys and keeps existing ones; it returns null when cancelled, false on an
		// exception, and always releases the connection.
		final ChoiceDialog dlg = ChoiceDialog.create(ServiceConfigPanel.this);
		JButton yesButton = dlg.addStandardButton(3);
		yesButton.setText(BatteryManager.getLocalizedText(getClass(), "UPDATE_DATA"));
		yesButton.setName("BUTTON_YES");
		dlg.addStandardButton(2).setName("BUTTON_CANCEL");
		String message = BatteryManager.getLocalizedText(getClass(), "UPDATE_DATA_MESSAGE");
		dlg.setDefaultChoice(1);
		dlg.setMessage(message);
		final String dialogName = "UpdateServiceConfig";
		BatteryManager.registerUnit(dialogName, dlg);
		int result = dlg.showDialog();
		BatteryManager.removeUnit(dialogName);
		if (result != 0) return null;

		Connection con = null;
		boolean success = false;
		try {
			con = dataset.getConnection(dataset.getUrl());
			success = ServiceConfigDao.updateConfig(dataset);
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		} finally {
			try {
				dataset.releaseConnection(con, dataset.getUrl());
			} catch (Exception ex) {}
		}

		return success;
	}

	/**
	 * Returns the table panel inside.
	 */
	public TablePanel getTable() {
		// openForDataset uses this to switch the table to read-only.
		return table;
	}

	// Created in initLayout, so it is non-null once the constructor has started its work.
	private TablePanel table;

	// A single-cell TableLayout whose row and column size -1.0 is TableLayout's fill value, with
	// the table stretched over the whole cell.
	private void initLayout() {
		table = new TablePanel();
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new TableLayout(new double[][] {{-1.0}, {-1.0}}));
		table.setName("tablePanel");
		add(table, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}

	/**
	 * Action listener for the toolbar and the update and restore buttons.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Handlers run later on the event queue, after the current event finishes. Known commands
		// are matched first and then the source: any other toolbar event reloads the list. Restore
		// and update show nothing on null (cancelled), an info message for 5 seconds after a
		// reload on true, and an error for 10 seconds without a reload on false.
		SwingUtilities.invokeLater(() -> {
			String command = e.getActionCommand();
			Object source = e.getSource();
			if (command.equals("Edit") || command.equals("View")) {
				editKeys(command);
			} else if (command.equals("Delete")) {
				deleteKeys();
			} else if (command.equals("Refresh")) {
				refresh();
			} else if (command.equals("printPortrait") || command.equals("printLandscape")) {
				printKeys(command);
			} else if (source == table.getToolbar()) {
				refresh();
			} else if (source == ServiceConfigPanel.this.restoreButton) {
				Boolean success = restoreDefaults();
				if (success != null) {
					if (success) {
						final String message = BatteryManager.getLocalizedText(ServiceConfigPanel.class, "MESSAGE_RESTORE_OK");
						refreshAsync(() -> messageHandler.showMessage(message, MessageType.INFO, 5000));
					} else {
						final String message = BatteryManager.getLocalizedText(ServiceConfigPanel.class, "MESSAGE_RESTORE_FAILED");
						messageHandler.showMessage(message, MessageType.ERROR, 10000);
					}
				}
			} else if (source == ServiceConfigPanel.this.updateButton) {
				Boolean success = updateDefaults();
				if (success != null) {
					if (success) {
						final String message = BatteryManager.getLocalizedText(ServiceConfigPanel.class, "MESSAGE_UPDATE_OK");
						refreshAsync(() -> messageHandler.showMessage(message, MessageType.INFO, 5000));
					} else {
						final String message = BatteryManager.getLocalizedText(ServiceConfigPanel.class, "MESSAGE_UPDATE_FAILED");
						messageHandler.showMessage(message, MessageType.ERROR, 10000);
					}
				}
			}
		});
	}

}
