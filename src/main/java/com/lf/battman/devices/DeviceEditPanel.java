package com.lf.battman.devices;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.battman.data.editors.DeviceEditor;
import com.lf.battman.battery.MxDataQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.device.DeviceNameRenderer;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.QueryBuilder;
import com.lf.commons.db.QueryDefinition;
import com.lf.commons.db.QueryDefinitions;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.print.UnitConverter;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.report.PrintUtil;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.gui.cells.LinkAction;
import com.lf.commons.swing.cells.LinkCell;
import com.lf.commons.swing.cells.RowHighlighter;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowCheck;
import com.lf.commons.table.RowSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtil;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.model.DataTableModel;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringJoiner;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * This is a panel which shows a list of all available (trash-
 * listed) devices and allows to manipulate this data.
 */
@QueryDefinitions(
	queries={
		@QueryDefinition(key="COUNT_QUERY", query=
			"select count(*) from %DEVICE% "+
			"where DVROWSTATE in %rowstates% %constraints%"),
		@QueryDefinition(key="DATA_QUERY", query=
			"select DVID,DVROWSTATE,DVNAME,OGNAME,DVTYPE,DVTYPE,DVCOMMENT,"+
				"DVCREATED,DVCRUSER,DVCHANGED,DVCHUSER, OGID,OGROWSTATE "+
			"from %DEVICE% "+
			"left outer join %ORGANIZATION% "+
			"on OGID=DVOGID and OGROWSTATE in ('A', 'I') "+
			"where DVROWSTATE in %rowstates% %constraints% "+
			"order by DVNAME asc"),
		@QueryDefinition(key="SELECT_FOR_DELETE", query=""+ 
			"select %DEVICE%.* "+
			"from %DEVICE% where DVID in (%dvids%)"),
	})
public class DeviceEditPanel 
extends JPanel
implements ConfigurableUnit, ActionListener {
	/**
	 * The table's columns.
	 */
	public static final ColumnDefinition COLUMNS[]={
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVID"), "DVID", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVROWSTATE"), "DVROWSTATE", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVNAME"), "DVNAME", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_OGNAME"), "OGNAME", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVTYPE_ICON"), "DVTYPE_ICON", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVTYPE"), "DVTYPE", true),
		new ColumnDefinition(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "COLUMN_DVCOMMENT"), "DVCOMMENT", true),	
		new ColumnDefinition("", "DVCREATED", false),
		new ColumnDefinition("", "DVCRUSER", false),
		new ColumnDefinition("", "DVCHANGED", false),
		new ColumnDefinition("", "DVCHUSER", false),
		// value needed for LinkCell rendering
		new ColumnDefinition("", "OGID", false),
		// value needed for LinkCell rendering
		new ColumnDefinition("", "OGROWSTATE", false),
	};
	
	/**
	 * Dialog instance for modal running
	 */
	protected ModalDialog dialog=null;
	/**
	 * The database ref to work with.
	 */
	protected DatabaseRef dataSource=null;
	/**
	 * The list of allowed device types.
	 */
	protected Vector deviceTypes=null;
	/**
	 * This var holds the table.
	 */
	private TablePanel table;
	
	/**
	 * Constructor of this GUI panel.
	 */
	@TranslationTexts(entries={
		@TranslationEntry(key="DIALOG_TITLE", text="Edit Devices"),
		@TranslationEntry(key="CHOOSER_DIALOG_TITLE", text="Choose Devices"),
		@TranslationEntry(key="BUTTON_CLOSE", text="Close"),
		@TranslationEntry(key="BUTTON_KEEP", text="Keep"),
		
		@TranslationEntry(key="TABLE_TITLE", text="Devices"),
		@TranslationEntry(key="COLUMN_DVID", text="Id"),
		@TranslationEntry(key="COLUMN_DVROWSTATE", text="St"),
		@TranslationEntry(key="COLUMN_DVNAME", text="Name"),
		@TranslationEntry(key="COLUMN_OGNAME", text="Manufacturer"),
		@TranslationEntry(key="COLUMN_DVTYPE_ICON", text=" "),
		@TranslationEntry(key="COLUMN_DVTYPE", text="Type"),
		@TranslationEntry(key="COLUMN_DVCOMMENT", text="Comment"),
		@TranslationEntry(key="TOOLTIP_ADD", text="Create a new device"),
		@TranslationEntry(key="TOOLTIP_EDIT", text="Edit the selected devices"),
		@TranslationEntry(key="TOOLTIP_VIEW", text="View the selected devices (read-only)"),
		@TranslationEntry(key="TOOLTIP_COPY", text="Copy the selected devices"),
		@TranslationEntry(key="TOOLTIP_ACTIVE", text="Reactivate the selected devices"),
		@TranslationEntry(key="TOOLTIP_INACTIVE", text="Deactivate the selected devices"),
		@TranslationEntry(key="TOOLTIP_TRASH", text="Delete the selected devices (moved to trash)"),
		@TranslationEntry(key="TOOLTIP_DELETE", text="Delete the selected devices from trash (final delete)"),
		@TranslationEntry(key="TOOLTIP_REFRESH", text="Refresh the device list"),
		@TranslationEntry(key="TOOLTIP_PRINT", text="Print the device list, press arrow to choose orientation"),
		@TranslationEntry(key="POPUP_ADD", text="New Device..."),
		@TranslationEntry(key="POPUP_EDIT", text="Edit..."),
		@TranslationEntry(key="POPUP_VIEW", text="View..."),
		@TranslationEntry(key="POPUP_COPY", text="Copy..."),
		@TranslationEntry(key="POPUP_ACTIVE", text="Reactivate"),
		@TranslationEntry(key="POPUP_INACTIVE", text="Deactivate"),
		@TranslationEntry(key="POPUP_TRASH", text="Move to Trash"),
		@TranslationEntry(key="POPUP_DELETE", text="Delete..."),
		@TranslationEntry(key="POPUP_REFRESH", text="Refresh List"),
		@TranslationEntry(key="POPUP_PRINT", text="Print..."),
		
		@TranslationEntry(key="ERROR_CHANGE", text="Error: The selected device(s) could not be changed"),
		@TranslationEntry(key="SUCCESS_CHANGE", text="Successfully changed %count% device(s)"),
		@TranslationEntry(key="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),
		@TranslationEntry(key="SUCCESS_DELETED", text="Successfully deleted %count% device(s)"),
		
		@TranslationEntry(key="ASK_DELETE", text="<html>"+
			"Shall the device dataset(s) be deleted?<br>"+
			"You will not be able to restore it, the data will be lost!<br>&nbsp;<br>"+
			"Dataset references will be also unlinked:<br>&nbsp;<br>"+
			"Measurements</html>"),
		@TranslationEntry(key="BUTTON_DELETE", text="Delete"),
		@TranslationEntry(key="BUTTON_DELETE_KEEP", text="Keep"),
		
		@TranslationEntry(key="PRINT_TITLE", text="Devices [%database%]"),
		@TranslationEntry(key="PRINT_SEARCH", text="searching for"),
		@TranslationEntry(key="PRINT_FILTER", text="filtering"),
		@TranslationEntry(key="PRINT_ITEMS", text="Items %from%...%to% of %total%"),
	})
	public DeviceEditPanel() {
		// call layouting intercept-method
		buildLayout();
		
		// In a GUI builder the panel stops after the layout, so no translations, icons or toolbar
		// are set up.
		if(Beans.isDesignTime()) {
			return;
		}
		
		//-  add translatable headline to the table
		// count texts
		BatteryManager.countTexts(this, getClass());
		table.setTitle(BatteryManager.getLocalizedText(
			DeviceEditPanel.class, "TABLE_TITLE"));
		// set table header icon
		ImageIcon icon=(ImageIcon)
			IconLoader.getInstance().getIcon((Object)BattmanConstants.mdaIcon.toString());
		table.setTitleIcon(
			ImageUtil.scaleIcon(icon, 24));
		
		
		// assign cut and copy to table (override default behaviour of TablePanel!)
		table.getTableComponent().getActionMap().put("cut", new ShortcutAction(this, "cut"));
		table.getTableComponent().getActionMap().put("copy", new CopyAction(this, "copy"));
		// init row selection check
		RowCheck deleteCheck=component-> {
			// only a selection consisting of trashed rows may be deleted
			Object[][] rows=((TablePanel)component).getSelectedRows();
			// An empty selection disables final delete, and so does any single row not in state D.
			// Only rows already moved to the trash can be deleted for good.
			boolean deleteAllowed=rows.length>=1;
			for(Object[] row: rows) {
				if(!TableUtil.toRowMap(row, COLUMNS).
					get("DVROWSTATE").equals("D")) {
					deleteAllowed=false;
				}
			}
			return deleteAllowed;
		};
		table.getToolbar().setActions(new ToolbarAction[]{
			new ToolbarAction("Add", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_ADD"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_ADD")),
			new ToolbarAction("Separator"),
			new ToolbarAction("Edit", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_EDIT"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_EDIT")).
					setSelectionMode("+"),
			new ToolbarAction("View", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_VIEW"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_VIEW")).
					setSelectionMode("+"),
			new ToolbarAction("Copy", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_COPY"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_COPY")).
					setSelectionMode("+"),
			new ToolbarAction("Separator"),
			new ToolbarAction("Active", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_ACTIVE"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_ACTIVE")),
			new ToolbarAction("Inactive", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_INACTIVE"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_INACTIVE")),
			new ToolbarAction("Trash", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_TRASH"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_TRASH")).
					setSelectionMode("+"),
			new ToolbarAction("Delete", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_DELETE"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_DELETE")).
					setEnabledCheck(deleteCheck),
			new ToolbarAction("Separator"),
			new ToolbarAction("Refresh", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_REFRESH"),
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_REFRESH")),
			new ToolbarAction("Print", 
				BatteryManager.getLocalizedText(
					getClass(), "TOOLTIP_PRINT"),
				null,
				BatteryManager.getLocalizedText(
					getClass(), "POPUP_PRINT"),
					TableUtil.createPrintMenu(table),
					"printLandscape", "always"),
		});
		
		
		// init table properties
		// init columns
		table.setColumns(COLUMNS);
		table.setSearchEnabled(true);
		table.setFilterEnabled(true);
			// render row state
		StateRenderer stateRenderer=new StateRenderer();
		table.setColumnRenderer("DVROWSTATE", stateRenderer);
		RowHighlighter rowHighlighter=new RowHighlighter();
			// highlight when the attached organization is inactive
		table.setColumnRenderer("OGNAME", rowHighlighter);
		rowHighlighter.setHighlightCheck((cmp, row, col)-> {
			try {
				// Only rows whose organization is inactive are highlighted. Rows without an
				// organization yield "null" and stay plain.
				return String.valueOf(table.getValueAt(row, "OGROWSTATE")).equals("I") ?
					true:false;
			} catch(Exception exc) {
				exc.printStackTrace();
			}
			return false;
		});
		table.setColumnRenderer("DVTYPE_ICON", new DeviceNameRenderer());
		
			// DVID right aligned
		NumberRenderer renderer=new NumberRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// register column renderer
		table.setColumnRenderer("DVID", renderer);
		
		
		//- init number of rows per page
		table.getPager().setPageSize(15);
		// The table reloads only through refresh, which the pager, the toolbar and editor results
		// drive.
		table.setAutoRefresh(false);
	}
	
	/**
	 * This method defines the database reference. The
	 * unit is just a viewport for this db, this value must be
	 * set manually!
	 * 
	 * @param dataSrc The new db ref to be used.
	 * @param devTypes The list of allowed device types (vector of strings).
	 */
	public void setDataSource(DatabaseRef dataSrc, Vector devTypes) {
		dataSource=dataSrc;
		deviceTypes=devTypes;
		
		// A double-click triggers Edit, or View for users with the USER_RO role.
		JButton edit=(JButton)table.getToolbar().getButton("Edit");
		//if user is read-only disable edit function (and enable view)
		//and apply new rw-state if RO
		if("USER_RO".equals(
			((DatabaseManager)dataSource.getDatabase()).
				getUserRole(dataSource))) {
			edit=(JButton)table.getToolbar().getButton("View");
		}
		table.setDoubleClickButton(edit);
		
		// Data is loaded here. This must run before configureUnit or refresh, because both
		// dereference dataSource.
		loadData();
	}
	
	/**
	 * This method returns the current db ref of
	 * this panel.
	 * 
	 * @return The currently used db ref.
	 */
	public DatabaseRef getDataSource() {
		return dataSource;
	}
	
	/**
	 * This method loads the device table data into this panel.
	 */
	protected void loadData() {
		// check, if data source is loaded
		if(!dataSource.isLoaded()) {
			// Without a loaded source no model is set. Because the model stays null, a later
			// refresh builds it.
			return;
		}
		// load the data (once)
		if(table.getModel()==null) {
			// The builders run on every reload, so the current row state selection and device type
			// list are read each time, although the model itself is created only once.
			QueryBuilder qry=()-> {
				// prepare row states
				String rowstatesSelection=table.getRowStates();
				// load statement from the resources
				String statement=BatteryManager.
					getDatabaseText(DeviceEditPanel.class, 
						"DATA_QUERY",
						dataSource, true).replaceAll(
							"(%rowstates%)", rowstatesSelection);
				
				
				
				// restrict the list to the allowed device types
				if(deviceTypes!=null && !deviceTypes.isEmpty()) {
					// Each type is quoted and joined, so a list of X and Y gives "and DVTYPE in
					// ('X','Y')". A null or empty list only removes the placeholder, and then all
					// types are listed.
					StringJoiner dTypesStr=new StringJoiner(",");
					
					for(Object dType: deviceTypes) {
						dTypesStr.add("'"+(String)dType+"'");
					}
					// replace constraints
					statement=statement.replaceAll(
						"(%constraints%)", "and DVTYPE in ("+dTypesStr.toString()+")");
				} else {
					statement=statement.replaceAll("(%constraints%)", "");
				}
				
					
				
				return statement;
			};
			
			// count query
			QueryBuilder countQry=()-> {
				// prepare row states
				String rowstatesSelection=table.getRowStates();
				// load statement from the resources
				String statement=BatteryManager.
					getDatabaseText(DeviceEditPanel.class, 
						"COUNT_QUERY",
						dataSource, true).replaceAll(
							"(%rowstates%)", rowstatesSelection);
				
				
				// restrict the list to the allowed device types
				if(deviceTypes!=null && !deviceTypes.isEmpty()) {
					// This must apply the same constraint as the data query, or the pager's total
					// would not match the listed rows.
					StringJoiner dTypesStr=new StringJoiner(",");
					
					for(Object dType: deviceTypes) {
						dTypesStr.add("'"+(String)dType+"'");
					}
					// replace constraints
					statement=statement.replaceAll(
						"(%constraints%)", "and DVTYPE in ("+dTypesStr.toString()+")");
				} else {
					statement=statement.replaceAll("(%constraints%)", "");
				}
				
					
				
				return statement;
			};
			
			// set model for the table
			RowSource model=new DataTableModel(dataSource,
				countQry,
				qry);
			
			// create link action
			LinkAction orgCellAction=cell-> {
				// get id value
				int idVal=(Integer)cell.getUserData();
				
				// open editor for organization id
				OrganizationDao.openEditor(new String[]{
					String.valueOf(idVal)
				},
				table.isReadOnly()?4:2, null);
				
				// reset the cell's modified state
				cell.setModified(false);
			};
			
			
			// set transformer
			model.setRowTransformer(row-> {
				// get supported locale
				TranslationBundle defLoc=BatteryManager.getInstance().getLocale();
				
				// The source row is read strictly by position, so the select list of DATA_QUERY
				// and the COLUMNS array must keep the same order and length, 13 entries each.
				// DVTYPE is selected twice because it fills two columns, the type icon and the
				// type text; dropping either copy would shift every later value one column to the
				// left.
				int cI=0, vI=0;
				Object[] data=new Object[COLUMNS.length];
				Object value=row[vI++];
				// DVID is shown with locale grouping, so 1234567 becomes "1,234,567" with English
				// separators. For this reason every place that reads an id back from a row strips
				// all non-digits. The fallback argument is computed first, so a DVID that does not
				// parse as an int throws here.
				data[cI++]=NumberFormatter.format(value, TranslationBundle.toLocale(defLoc), 
					"#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(value))));
				data[cI++]=row[vI++]; // DVROWSTATE
				data[cI++]=row[vI++]; // DVNAME					
				
				// check for manufacturer name
				String commentString=(String)row[vI++]; // OGNAME
				LinkCell linkCell=null;
				// OGNAME is null when the outer join finds no organization in state A or I. Such
				// rows get an empty cell with no link action.
				if(commentString!=null) {
					//	set manufacturer as link cell
					linkCell=new LinkCell(commentString, orgCellAction, commentString);
				} else {
					// set empty string
					linkCell=new LinkCell("", (String)null, "");
				}
				data[cI++]=linkCell;
				data[cI++]=row[vI++]; // DVTYPE (icon)
				data[cI++]=row[vI++]; // DVTYPE						
				data[cI++]=row[vI++]; // DVCOMMENT
				data[cI++]=row[vI++]; // DVCREATED
				data[cI++]=row[vI++]; // DVCRUSER
				data[cI++]=row[vI++]; // DVCHANGED
				data[cI++]=row[vI++]; // DVCHUSER
				
				// organization id for the link cell
				int idxVal=0;
				data[cI++]=row[vI++]; // OGID
				// check for null
				try {
					// OGID is null for devices without a joined organization in state A or I.
					// String.valueOf then gives "null", parsing fails, and the link cell keeps 0
					// as its id.
					idxVal=Integer.parseInt(String.valueOf(row[vI-1]));
				} catch(Exception exc) {
					// ignore
				}
				// attach id value
				linkCell.setUserData(Integer.valueOf(idxVal));
				
				data[cI++]=row[vI++]; // OGROWSTATE
				
				return data;
			});
			table.setModel(model, null, null, false);
		}
	}
	

	@Override
	public void configureUnit(String unitId, Config config) {
		// init table headline and size
		table.configureUnit(unitId, config);
		
		// trigger refresh
		refresh();	
		
		//-  add nested listeners
		table.getPager().addActionListener(this);
		// Listeners are added on each call, so this is expected to run once per panel.
		table.getToolbar().addListener(this);
	}
	
	@Override
	public void storeUnit(String unitId, Config config) {
		table.storeUnit(unitId, config);	
	}
	
	@Override
	public void unitRegistered(UnitRef unit, String unitId) {
		// nothing to be done
	}
	
	@Override
	public void unitUnregistered(UnitRef unit, String unitId) {
		// nothing to be done
	}
	
	/**
	 * This method tells the unit to refresh its data.
	 */
	public void refresh() {
		loadData();
		table.reload();
		boolean restoreScrollPosition=(boolean)CoreConfig.getProperty(
			"GUIUnitScrollRestore", Boolean.TRUE);
		// Restoring the scroll position follows GUIUnitScrollRestore, which is on by default.
		table.restoreScrollPosition(restoreScrollPosition);
	}
	
	/**
	 * This method opens a modal dialog which contains this
	 * GUI panel.
	 * 
	 * @param parent The parent component.
	 * @param dSource The data source to be used.
	 * @param devTypes The list of allowed device types (vector of strings).
	 */
	public static void showEditDialog(Component parent, DatabaseRef dSource, Vector devTypes) {
		boolean readOnly="USER_RO".equals(
			((DatabaseManager)dSource.getDatabase()).getUserRole(dSource));
		DeviceEditPanel panel=new DeviceEditPanel();
		panel.setDataSource(dSource, devTypes);
		
		panel.getTable().setReadOnly(readOnly);
		
		ModalDialog dialog=ModalDialog.create(parent,
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "DIALOG_TITLE"),
				null, null, panel);
		panel.dialog=dialog;
		Dimension prefSize=new Dimension(860, 500);
		dialog.setSize(prefSize);
		
		if(parent instanceof Window) {
			Window parentWnd=(Window)parent;
			dialog.setLocation(
				DialogLocator.getCenteredLocation(
					parentWnd,
					prefSize.width, prefSize.height));
		}
		dialog.setIconImage(
			((ImageIcon)IconLoader.getInstance().
				getIcon(
					(Object)BattmanConstants.mdaIcon.toString())).getImage());
		// add escape-listener
		dialog.addEscapeListener(KeyEvent.VK_ESCAPE);
		
		// attach menu
		BatteryManager.getInstance().attachMenu((JDialog)dialog);
		// set helptextId
		dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_EDIT_DEVICES"));
		
		// standardize button label
		dialog.getOkButton().setText(
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "BUTTON_CLOSE"));
		// nuke the other button
		dialog.getCancelButton().getParent().remove(dialog.getCancelButton());
		
		//-  add alias as MDICapable
		String alias="DeviceCustom";
		BatteryManager.registerUnit(alias, dialog);
		int resultValue=dialog.showDialog();
		// The alias is registered only while the dialog is open, because showDialog blocks until
		// it closes.
		BatteryManager.removeUnit(alias);
		
		boolean ok=(resultValue==1);
	}
	
	/**
	 * This method opens a modal dialog which contains this
	 * GUI panel in selection/chooser mode.
	 * 
	 * @param parent The parent component.
	 * @param dSource The data source to be used.
	 * @param devTypes The list of allowed device types (vector of strings).
	 * @param devSelection The optional placeholder for an id selection,
	 * can be null.
	 * 
	 * @return The selected ids if OK was pressed, otherwise null.
	 */
	public static String[] showChooserDialog(Component parent,
		DatabaseRef dSource, Vector devTypes,
		Hashtable devSelection) {
		boolean readOnly="USER_RO".equals( 
			((DatabaseManager)dSource.getDatabase()).
				getUserRole(dSource));
		DeviceEditPanel panel=new DeviceEditPanel();
		panel.setDataSource(dSource, devTypes);
		panel.getTable().setReadOnly(readOnly);
		
		ModalDialog dialog=ModalDialog.create(parent,
			BatteryManager.getLocalizedText(
				DeviceEditPanel.class, "CHOOSER_DIALOG_TITLE"),
				null, null, panel);
		panel.dialog=dialog;
		Dimension prefSize=new Dimension(860, 500);
		dialog.setSize(prefSize);
		
		if(parent instanceof Window) {
			Window parentWnd=(Window)parent;
			dialog.setLocation(
				DialogLocator.getCenteredLocation(
					parentWnd,
					prefSize.width, prefSize.height));
		}
		dialog.setIconImage(
			((ImageIcon)IconLoader.getInstance().
				getIcon(
					(Object)BattmanConstants.mdaIcon.toString())).getImage());
		// add escape-listener
		dialog.addEscapeListener(KeyEvent.VK_ESCAPE);
		
		// attach menu
		BatteryManager.getInstance().attachMenu((JDialog)dialog);
		// set helptextId
		dialog.setHelpId(BatteryManager.lookupLogValue("BATTMAN_HELP_ID_EDIT_DEVICES"));
		
		//-  add alias as MDICapable
		String alias="DeviceCustom";
		BatteryManager.registerUnit(alias, dialog);
		
		
		// get table
		TablePanel table=panel.getTable();
		// Clearing the double-click button stops a double-click from opening the device editor in
		// chooser mode. Selection is handled by the mouse listener added below.
		table.setDoubleClickButton((JButton)null);
		// add listener for selection actions
		table.getTableComponent().addMouseListener(new ChooserSelectionListener(dialog, table));
		
		// check and set ok button status
		updateOkButton(dialog, table);
		
		// show dialog modally
		int resultValue=dialog.showDialog();
		BatteryManager.removeUnit(alias);
		
		boolean ok=(resultValue==1);
		String[] ids=null;
		// Cancel returns null. The loop handles any number of rows, although OK is enabled only
		// for exactly one.
		if(ok) {
			Object[][] rows=table.getSelectedRows();
			ids=new String[rows.length];
			for(int c=0; c<rows.length; c++) {
				Object[] row=rows[c];
				ids[c]=String.valueOf(
					row[table.getColumnIndex("DVID")]).replaceAll("[^0-9]", "");
				// add to optional selection hashtable
				if(devSelection!=null) {
					// This maps the digits-only id to the device type text.
					devSelection.put(ids[c], 
						String.valueOf(row[table.getColumnIndex("DVTYPE")]));
				}
			}
		}
		
		return ids;
	}
	
	/**
	 * This method evaluates the proper state of the dialog
	 * OK button.
	 * 
	 * @param dialog The dialog to be manipulated.
	 * @param table The table to be used.
	 */
	static void updateOkButton(ModalDialog dialog, TablePanel table) {
		// OK is enabled only when exactly one row is selected. No selection or several rows
		// disable it.
		Object[][] rows=table.getSelectedRows();
		String ids[]=new String[rows.length];
		for(int c=0; c<rows.length; c++) {
			ids[c]=String.valueOf(
				rows[c][table.getColumnIndex("DVID")]).replaceAll("[^0-9]", "");
		}
		
		// enable editor dialog button if one selected
		dialog.getOkButton().setEnabled(
			ids.length==1);
	}
	
	/**
	 * This method runs the desired toolbar action. It expects an
	 * action command.
	 * 
	 * @param actionCommand The action command.
	 */
	void runToolbarAction(String actionCommand) {
		Object[][] rows=table.getSelectedRows();
		String[] ids=new String[rows.length];
		for(int c=0; c<rows.length; c++) {
			// get id value for first column
			ids[c]=String.valueOf(rows[c][table.getColumnIndex("DVID")]).replaceAll("[^0-9]", "");
		}
		
		// dependent on the command take the selected or an empty-template
		int demandedState=2;
		// Add ignores the selection and passes the single id "-1" with mode 1. Edit keeps the
		// default 2, Copy uses 3 and View uses 4. Because the id array is replaced first, Add
		// passes the empty check below even with nothing selected.
		if(actionCommand.equals("Add")) {
			ids=new String[]{
				"-1",
			};
			demandedState=1;
		} else 
		if(actionCommand.equals("View")) {
			demandedState=4;
		} else 
		if(actionCommand.equals("Copy")) {
			demandedState=3;
		}
		// Every command other than Add needs at least one selected row.
		if(ids.length==0) {
			return;
		}
		
		
		
		// get optional search id for a new device creation
		String searchId=null;
		// An active search text is handed to the editor together with the ids.
		if(table.isSearchActive()) {
			searchId=table.getSearchText();
		}
		
		
		//	open editor dialog
		Vector changes=DeviceEditor.editDeviceData(
			dataSource, ids, demandedState, searchId);
		
		// A null or empty result means nothing changed, and the list is not reloaded.
		if(changes!=null && !changes.isEmpty()) {
			refresh();
		}
	}
	
	/**
	 * This method changes the status of the selected rows.
	 * 
	 * @param nuStatus The new row state.
	 */
	protected void changeStatus(char nuStatus) {
		// check database, exit if not loaded / inexistent
		if(!dataSource.isLoaded()) {
			return;
		}
		String schemaName=dataSource.getSchemaName();
		Connection connection=null;
		try {
			connection=dataSource.openConnection(schemaName);
		} catch(Exception exc) {
			// ignore non-opened connection
		}
		String userId=null;
		boolean success=false;
		int selectedRowsCount=0;
		boolean oldAutoCommit=false;
		try {
			// If the transaction cannot be started, the connection is closed and the method
			// returns without any status message.
			oldAutoCommit=DbUtil.beginTransaction(connection);
		} catch(Exception exc) {
			exc.printStackTrace();
			try {
				dataSource.closeConnection(connection, schemaName);
			} catch(Exception exc2) {
				// ignore non-opened connection
			}
			return;
		}
		
		DatabaseManager db=BatteryManager.getInstance().getDatabaseManager();
		// define log writer
		ChangeLogWriter chlog=db::createUpdateChangelog;
		
		try {
			StringJoiner idsFilter=new StringJoiner(",");
			Object[][] rows=table.getSelectedRows();
			selectedRowsCount=rows.length;
			for(Object[] row: rows) {
				// Digits only, because the displayed DVID carries grouping separators.
				idsFilter.add(
					String.valueOf(row[table.getColumnIndex("DVID")]).replaceAll("[^0-9]", ""));
			}
							
			// set all selected devices to the demanded state
			String whereClause="where DVID in ("+idsFilter+")";
			// get the physical table name
			String deviceTable=dataSource.getTableName("DEVICE");
			// success is exactly what updateRowState returns. An exception leaves it false.
			success=DbUtil.updateRowState(
				connection, 
				dataSource, 
				deviceTable,
				"DEVICE", 
				"DVROWSTATE", nuStatus,
				whereClause,
				"DVCHANGED", new Date(),
				"DVCHUSER", db.getUserName(dataSource),
				chlog);
			
		} catch(Exception exc) {
			// ignore
		}

		// finalize
		try {
			DbUtil.endTransaction(connection, success, oldAutoCommit);
		} catch(Exception exc) {
			success=false;
		}
		// close connection
		try {
			dataSource.closeConnection(connection, schemaName);
		} catch(Exception exc) {
			// ignore non-opened connection
		}

		if(success) {
			BatteryManager.getInstance().getMainWindow().getStatusBar().getMessageArea().
				showMessage(
					BatteryManager.getLocalizedText(
						getClass(), "SUCCESS_CHANGE",
						new String[] {
						"(%count%)",
					},
					new String[] {
						String.valueOf(selectedRowsCount),
					}),
					MessageType.SUCCESS, 5000);
			
			refresh();
		} else {
			BatteryManager.getInstance().getMainWindow().getStatusBar().getMessageArea().
				showPersistentMessage(
					BatteryManager.getLocalizedText(
							getClass(), "ERROR_CHANGE"),
						MessageType.ERROR);
		}
	}
	
	/**
	 * This method deletes the current selection. Beware! By permanent
	 * deletions all corresponding values (measurements, etc.) are lost.
	 */
	protected void deleteSelected() {
		// open security check dialog
		QuestionDialog chooser=QuestionDialog.create(
			BatteryManager.getInstance().getMainWindow());
		chooser.setQuestion(
			BatteryManager.getLocalizedText(getClass(), "ASK_DELETE"));
		// add escape-listener
		chooser.addEscapeListener(KeyEvent.VK_ESCAPE);

		BatteryManager.getInstance().attachMenu((JDialog)chooser);
		chooser.setSize(new Dimension(440, 350));
		
		// set helptextId
		chooser.setHelpId(
			CoreConfig.lookupHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		// add buttons
		chooser.addButton(
			BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE")).
			setName("BUTTON_DELETE");
		chooser.addButton(
			BatteryManager.getLocalizedText(getClass(), "BUTTON_DELETE_KEEP")).
			setName("BUTTON_DELETE_KEEP");
		chooser.addOptionButton(2).setName("BUTTON_CANCEL");
		// preselect the keep option
		chooser.setDefaultOption(1);
		
		//-  add alias as MDICapable
		String alias="DeleteDeviceDialog";
		BatteryManager.registerUnit(alias, chooser);
		// run dialog, get result
		int value=chooser.showDialog();
		BatteryManager.removeUnit(alias);
		
		// Only the first button, Delete, yields 0. Keep, Cancel and every other result abort
		// before any connection is opened.
		if(value!=0) {
			return;
		}
		
		// check database, exit if not loaded / inexistent
		if(!dataSource.isLoaded()) {
			return;
		}
		String schemaName=dataSource.getSchemaName();
		Connection connection=null;
		try {
			connection=dataSource.openConnection(schemaName);
		} catch(Exception exc) {
			// ignore non-opened connection
		}
		String userId=null;
		boolean success=false;
		String sqlStatement=null;
		int selectedRowsCount=0;
		int mxRowsUpdated=0;
		int individualRowsCount=0;
		ResultSet individuals=null;
		ResultSet mxResultSet=null;
		boolean oldAutoCommit=false;
		try {
			oldAutoCommit=DbUtil.beginTransaction(connection);
		} catch(Exception exc) {
			exc.printStackTrace();
			try {
				dataSource.closeConnection(connection, schemaName);
			} catch(Exception exc2) {
				// ignore non-opened connection
			}
			return;
		}
		
		DatabaseManager db=BatteryManager.getInstance().getDatabaseManager();
		// init log writer(s)
		DeleteLogWriter dellog=db::createDeleteChangelog;

		// define log writer
		ChangeLogWriter chlog=db::createUpdateChangelog;
		
		try {
			StringJoiner idsFilter=new StringJoiner(",");
			Object[][] rows=table.getSelectedRows();
			selectedRowsCount=rows.length;
			for(Object[] row: rows) {
				idsFilter.add(
					String.valueOf(row[table.getColumnIndex("DVID")]).replaceAll("[^0-9]", ""));
			}

			// delete selected devices and associated data,
			// update references first (raw measurement data rows)
			// get the db-dependant sql statement template for rows
			String selectMxDataForUpdateMxRawData=BatteryManager.getDatabaseText(
				MxDataQueries.class, "SELECT_FOR_UPDATE_MXRAWDATA_MRDVID", 
				dataSource, true);
				
			// replace the sub-select expression
			sqlStatement=selectMxDataForUpdateMxRawData.replaceAll(
				"(%dvids%)", idsFilter.toString());

			// References are cleared before the devices are removed: first MRDVID in MXRAWDATA,
			// then MXDVID in MXDATA, and only then the DEVICE rows. The result sets are opened
			// updatable because rows are changed and deleted through them.
			mxResultSet=DbUtil.openQuery(
				connection,
				sqlStatement,
				ResultSet.CONCUR_UPDATABLE);
			// process results
			while(mxResultSet.next()) {
				// create datasets
				List blobRecords=new ArrayList<>();
				// get original raw data
				byte[] rawData=dataSource.getBlob(
					mxResultSet, "MRDATA");

				// add blob parameters
				blobRecords.add(new ImmutablePair("MRDATA",	
					RecordMapper.toBlobValue(rawData)));
				
				// store dataset id
				int oldId=mxResultSet.getInt("MRID");				
				
				// create current record for log file
				DbRecord currentRecord=RecordMapper.toRecord(
					mxResultSet, dataSource, blobRecords);
				
				// remove the device id by setting it to null
				mxResultSet.updateNull("MRDVID");
				// The first record is taken before updateNull and the second after updateRow has
				// written the null, so the changelog gets both states of the same row.
				mxResultSet.updateRow();
					
				// create changelog entry
				DbRecord newRecord=RecordMapper.toRecord(
					mxResultSet, dataSource, blobRecords);
				
				chlog.createUPDATEChangelog(
					dataSource, 
					"MXRAWDATA", 
					currentRecord, newRecord, 
					oldId);
			}
			DbUtil.closeResultSet(mxResultSet);
			mxResultSet=null;
			
			//	update mx data rows (remove device id from dataset)
			// get the db-dependant sql statement template for rows
			String selectMxDataForUpdateMxData=BatteryManager.getDatabaseText(
				MxDataQueries.class, "SELECT_FOR_UPDATE_MXDATA_MXDVID", 
				dataSource, true);
			
			// replace the sub-select expression
			sqlStatement=selectMxDataForUpdateMxData.replaceAll(
				"(%dvids%)", idsFilter.toString());
			mxResultSet=DbUtil.openQuery(
				connection,
				sqlStatement,
				ResultSet.CONCUR_UPDATABLE);
			// process results
			while(mxResultSet.next()) {
				// store dataset id
				int oldId=mxResultSet.getInt("MXID");				
				
				// create current record for log file
				DbRecord currentRecord=RecordMapper.toRecord(
					mxResultSet, dataSource, null);
				
				// remove mxdvid by setting it to null
				mxResultSet.updateNull("MXDVID");
				mxResultSet.updateRow();
					
				// create changelog entry
				DbRecord newRecord=RecordMapper.toRecord(
					mxResultSet, dataSource, null);
				
				chlog.createUPDATEChangelog(
					dataSource, 
					"MXDATA", 
					currentRecord, newRecord, 
					oldId);
			}
			DbUtil.closeResultSet(mxResultSet);
			mxResultSet=null;
			
			
				
			//	delete devices 
			// get the db-dependant sql statement template for rows
			String selectDevicesForDelete=BatteryManager.getDatabaseText(
				DeviceEditPanel.class, "SELECT_FOR_DELETE", 
				dataSource, true);
				
			// replace the sub-select expression
			sqlStatement=selectDevicesForDelete.replaceAll(
				"(%dvids%)", idsFilter.toString());

			individuals=DbUtil.openQuery(connection,
				sqlStatement,
				ResultSet.CONCUR_UPDATABLE);
			// process resultset, deleting the rows
			while(individuals.next()) {
				//	create new dataset for the delete log
				List blobRecords=new ArrayList<>();
				// 	add blob parameters
				//		-- params (long)
				byte[] blobData=dataSource.getBlob(individuals, "DVPARAMS");
				blobRecords.add(new ImmutablePair("DVPARAMS", 
					RecordMapper.toBlobValue(blobData)));
				//		-- image (jpeg bin)
				blobData=dataSource.getBlob(individuals, "DVPHOTO");
				blobRecords.add(new ImmutablePair("DVPHOTO", 
					RecordMapper.toBlobValue(blobData)));
				
				// The id and the record, including both blobs, are read before deleteRow, because
				// the row cannot be read once it is deleted.
				int oldId=individuals.getInt("DVID");				
				
				// create current record for log file
				DbRecord currentRecord=RecordMapper.toRecord(
					individuals, dataSource, blobRecords);
				
				// delete row
				individuals.deleteRow();
				
				dellog.createDELETEChangelog(
					dataSource, 
					"DEVICE", 
					currentRecord, 
					oldId);
			}
			DbUtil.closeResultSet(individuals);
			individuals=null;
			
			
			// success is true only when all three steps finished. Any exception skips this line,
			// and the flag decides how endTransaction ends the single transaction that spans all
			// of them.
			success=true;
		} catch(Exception exc) {
			// ignore
		}

		// finalize
		try {
			// A failure to end the transaction also counts as failure and shows the error message.
			DbUtil.endTransaction(connection, success, oldAutoCommit);
		} catch(Exception exc) {
			success=false;
		}
		// close connection
		try {
			dataSource.closeConnection(connection, schemaName);
		} catch(Exception exc) {
			// ignore non-opened connection
		}

		if(success) {
			BatteryManager.getInstance().getMainWindow().getStatusBar().getMessageArea().
				showMessage(
					BatteryManager.getLocalizedText(
						getClass(), "SUCCESS_DELETED",
						new String[] {
						"(%count%)",
					},
					new String[] {
						String.valueOf(selectedRowsCount),
					}),
					MessageType.SUCCESS, 5000);
			
			refresh();
		} else {
			BatteryManager.getInstance().getMainWindow().getStatusBar().getMessageArea().
				showPersistentMessage(
					BatteryManager.getLocalizedText(
						getClass(), "ERROR_DELETED"),
						MessageType.ERROR);
		}
	}
	
	/**
	 * This method prints the device table
	 * 
	 * @param actionCmd The action command -> contains orientation hint.
	 */
	private void printTable(String actionCmd) {
		// for print job
		BatteryManager batMan=BatteryManager.getInstance();
		AppPreferences config=batMan.getOptions();
		PrintJobRunner printCache=batMan.getPrintJobRunner();
		ProductInfo deployProps=batMan.getDeployProperties();
		DatabaseManager dbMan=BatteryManager.getInstance().getDatabaseManager();
		DatabaseInfo info=dataSource.getDatabase().getInfo(dataSource);
		// 1: portrait, 2: landscape
		int orientation=2;
		// Any command other than printPortrait prints in landscape.
		if(actionCmd.equals("printPortrait")) {
			orientation=1;
		}
		
		boolean showHeadline=OptionStore.isHeadlineEnabled(
			"OptionsPrinting",
			config.getSettings(), true);
		boolean showFooter=OptionStore.isFooterEnabled(
			"OptionsPrinting",
			config.getSettings(), true);
		
		float margin=UnitConverter.toPoints(
			OptionStore.getMargin(
				"OptionsPrinting",
				config.getSettings(),
				100));
		String headline=deployProps.getProductName();
		int tableTitleFontSize=OptionStore.getTitleFontSize(
			"OptionsPrinting",
			config.getSettings(),
			6);
		
		// get database tags, texts, etc.
		String titleTxt=BatteryManager.getLocalizedText(
			getClass(), "PRINT_TITLE",
			new String[] {
				"(%database%)",
			},
			new String[] {
				info.getName("?"),
			});

		String tmpCount=String.valueOf(table.getPager().getTotalCount());
		// With no rows the start is forced to 0 instead of the pager's first index.
		String tmpFrom=String.valueOf(tmpCount.equals("0")?0:table.getPager().getFirstIndex());
		String tmpTo=String.valueOf(table.getPager().getLastIndex());
		String infoText=BatteryManager.getLocalizedText(
				getClass(), 
				"PRINT_ITEMS",
				new String[] {
					"(%from%)",
					"(%to%)",
					"(%total%)",
				},
				new String[] {
					tmpFrom,
					tmpTo,
					tmpCount,
				});
		
		// A search takes precedence over a filter, and only one of them is appended, e.g. '
		// (searching for "abc")'.
		if(table.isSearchActive()) {
			infoText+=" ("+
				BatteryManager.getLocalizedText(
						getClass(), "PRINT_SEARCH");
			infoText+=" \""+table.getSearchText()+"\")";
		} else 
		if(table.isFilterActive()) {
			infoText+=" ("+
				BatteryManager.getLocalizedText(
						getClass(), "PRINT_FILTER");
			infoText+=" \""+table.getFilterText()+"\")";
		}
		
		String userText=dbMan.getUserName(dataSource);
		
			// dynamically compile copyright information
		String copyrightStr=deployProps.getCopyright();
		copyrightStr=copyrightStr.replaceAll("(^Copyright[ ]*)", "");
		BufferedImage headlineIcon=
			ImageUtil.toBufferedImage(
				IconLoader.loadImage(MainWindow.batteryIconUrl.toString()));
		
		// get footer text
		String footerStr=deployProps.getFooterText();
		
		// open print dialog, get settings
		PrintSettings params=PrintUtil.createSettings(
			table, (byte)orientation, margin, headline, tableTitleFontSize,
			titleTxt, infoText, userText, headlineIcon, copyrightStr,
			footerStr,
			true, false, null, null, null, 3,
			null, null, true);
		
		// check, if printer exists
		String perPrinterPrint=OptionStore.getPrinterName(
			"OptionsPrinting",
			config.getSettings(), "");
		// The configured printer is used only when its name is not blank and the printer is
		// available. Otherwise null is passed as the printer.
		boolean printerExists=(perPrinterPrint!=null &&
			!perPrinterPrint.trim().isEmpty() && PrintJobRunner.isPrinterAvailable(perPrinterPrint, true));
		
		printCache.print(false,
			perPrinterPrint!=null && printerExists ? 
				PrintJobRunner.findPrinter(perPrinterPrint):
				null, 
			batMan.getMainWindow(), batMan.getMainWindow().getStatusBar(), 
			params,
			showHeadline,
			showFooter);
	}
	
	/**
	 * This method returns the table panel of this unit.
	 * 
	 * @return The table panel.
	 */
	public TablePanel getTable() {
		return table;
	}
	
	private void buildLayout() {
		table = new TablePanel(); 
		// this
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		// There is one cell of size -1.0, TableLayout's fill value, so the table takes the whole
		// panel.
		setLayout(new TableLayout(new double[][] {{-1.0}, {-1.0}}));
		
		// table
		table.setName("tablePanel");
		add(table, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// This runs after the toolbar or pager has finished its own event, and every branch runs
		// on the event dispatch thread. Named commands are checked before the source, so only
		// pager events with other commands fall through to the refresh.
		SwingUtilities.invokeLater(()-> {
			String actionCmd=event.getActionCommand();
			Object source=event.getSource();
			if(actionCmd.equals("Add") ||
				actionCmd.equals("Edit") ||
				actionCmd.equals("View") ||
				actionCmd.equals("Copy")) {
				// run toolbar action
				runToolbarAction(actionCmd);
			} else
			if(actionCmd.equals("Active")) {
				changeStatus('A');
			} else 
			if(actionCmd.equals("Inactive")) {
				changeStatus('I');
			} else 
			if(actionCmd.equals("Trash")) {
				// 'D' moves rows to the trash, which is the state the final delete requires.
				changeStatus('D');
			} else 
			if(actionCmd.equals("Delete")) {
				deleteSelected();
			} else 
			if(actionCmd.equals("Refresh")) {
				refresh();
			} else 
			if(actionCmd.equals("printPortrait") ||
				actionCmd.equals("printLandscape")) {
				// print table
				printTable(actionCmd);
			} else 
			if(source==table.getPager()) {
				refresh();
			}
		});
	}
}
