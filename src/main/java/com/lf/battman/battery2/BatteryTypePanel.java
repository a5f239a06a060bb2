/*
 * Edits one record of the BATTERY table in a three-tab Swing form and stores it as an insert or an
 * update with a change-log entry. open checks the parameter table built by createParams2 and
 * builds and wires the form once. load fills the pick lists, opens a pooled connection and binds
 * an updatable result set to the panels. fillFields shows the row, commitRow finishes reading, and
 * validateInput and saveRecord write edits back. Mode, connector, connection, result set and photo
 * state are shared fields, so load must follow open, and fillFields and saveRecord must follow
 * load; onCancel closes the result set and returns the connection.
 */
package com.lf.battman.battery2;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DatabaseManager;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.db.DataBinder;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.changelog.RecordMapper;
import com.lf.commons.gui.FileDialogs;
import com.lf.commons.format.FieldFormatter;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.ExtensionFilter;
import com.lf.commons.swing.FocusRequest;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.SearchHighlighter;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.swing.combo.ComboUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.swing.editor.EditorFormatter;
import com.lf.commons.gui.form.RecordEditor;
import com.lf.commons.swing.history.HistoryField;
import com.lf.commons.swing.input.InputFilters;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.input.TimestampPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberFormatter;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Editor panel for battery types.
 */
public class BatteryTypePanel extends JPanel
   implements RecordEditor, ConfigurableUnit, ActionListener
{
   /**
    * Pairs each key that this class looks up through BatteryManager.getLocalizedText with its
    * English text. TOOLTIP_PREVIEW carries the %name%, %width% and %height% placeholders that
    * loadPhoto fills in, and AUTO_INCREMENT is the id placeholder shown for records that do not
    * have a key yet.
    */
   @TranslationTexts(value = {
         @TranslationEntry(key = "TITLE", text = "Battery Types"),
         @TranslationEntry(key = "LOADING", text = "Loading battery types data..."),
         @TranslationEntry(key = "SAVING", text = "Saving battery types data..."),
         @TranslationEntry(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
         @TranslationEntry(key = "AUTO_INCREMENT", text = "<Automatic>"),
         @TranslationEntry(key = "OPEN_DIALOG_TITLE", text = "Please choose photo file to open"),
         @TranslationEntry(key = "OPEN_FAILED", text = "Error: photo file cannot be imported"),
         @TranslationEntry(key = "TOOLTIP_PREVIEW", text = "Photo %name% (%width% x %height% pixels)"),
         @TranslationEntry(key = "NAME_EMPTY", text = "The battery name cannot be empty"),
         @TranslationEntry(key = "NAME_NOT_UNIQUE", text = "The battery name already exists"),
         @TranslationEntry(key = "TAB_PRODUCT", text = "Product"),
         @TranslationEntry(key = "TAB_DATA", text = "Data Sheet"),
         @TranslationEntry(key = "TAB_COMMENT", text = "Comment") })
   public BatteryTypePanel()
   {
      // Initialize the form builder panel
      if (Beans.isDesignTime()) {
         // Beans.isDesignTime is true only inside a GUI builder, so at runtime the constructor
         // creates no components. The form is built on the first call to open instead, which
         // checks the initialized flag. Any method that touches a component therefore depends on
         // open having run first.
         initComponents();
      }
   }


   /**
    * Releases what findMatches and load acquired if the panel is collected without onCancel having
    * run: it empties the search list, closes the result set and gives the connection back to the
    * pool under the connector's pool key. Failures while releasing the connection are swallowed,
    * so finalization always completes.
    */
   @Override
   protected void finalize() throws Throwable
   {
      // Finalize base class
      super.finalize();

      if (searchResults != null) searchResults.removeAllElements();

      DbUtil.close(resultSet);

      try { connector.releaseConnection(connection, connector.getPoolKey()); } catch (Exception e) { }
   }


   // ----- Local constants -----

   protected static final URL iconUrl = BatteryTypePanel.class.getResource("/com/lf/battman/resource/document_text_24.png");

   /**
    * Keys of the per-record parameter table: createParams2 writes them and open reads them. Both
    * sides must use these constants, or open finds neither id nor connector and throws.
    */
   protected static final String baidParamKey = "PARAM_BAID";
   protected static final String connectorParamKey = "PARAM_CONNECTOR";

   // ----- Attributes -----

   protected int mode = -1;
   /**
    * Key of the record to edit, taken from the parameters on every open. It may be null only in
    * mode 1 (new record). isNameUnique compares it with the id found for the entered name, so an
    * edited record can keep its own name.
    */
   protected String batteryId = null;

   /**
    * Set by open from the parameter table. It supplies the connections, blob access, id sequence,
    * insert and update that load and saveRecord use, and getTitle asks its driver for a
    * description.
    */
   protected DatabaseRef connector = null;
   /**
    * Pooled connection opened in load and held while resultSet is in use. onCancel and finalize
    * return it with the same pool key it was taken with.
    */
   protected Connection connection = null;
   /**
    * Cursor over the queried row. It is read-only in view mode 4 and updatable otherwise.
    * fillFields reads it; saveRecord writes into it, moving to the insert row for new and copied
    * records.
    */
   protected ResultSet resultSet = null;

   /**
    * Status bar for progress and messages. open, commitRow and saveRecord check it for null, but
    * validateInput, the failure branch of loadPhoto and the open-file and clear-preview actions
    * call it directly, so it must be set before those run.
    */
   protected StatusBar taskMonitor = null;
   /**
    * Dialog buttons passed in through setButton. Of these, open uses only firstButton, the OK
    * button, which it links to the form's text fields.
    */
   protected JButton firstButton = null;
   protected JButton secondButton = null;
   protected JButton thirdButton = null;
   protected JButton fourthButton = null;
   protected JButton fifthButton = null;

   /**
    * Becomes true once the first open has built and wired the components. Later opens reuse them
    * and only refresh mode, id and connector.
    */
   protected boolean initialized = false;
   /**
    * Components collected by findMatches. They are kept until finishSearch unhighlights them and
    * drops the list; null between searches.
    */
   protected Vector searchResults = null;
   /**
    * Created anew by every load. It binds result set columns to the components of the four listed
    * panels and is used in turn by fillFields, commitRow and saveRecord.
    */
   protected DataBinder dataBinder = null;

   /**
    * Name and configuration kept by configureUnit; open passes them back to configureUnit after
    * the form is first built.
    */
   protected String unitName = null;
   protected Config unit = null;


   /**
    * Bytes of the photo in the preview, or null when there is none. Kept in step with photoName;
    * saveRecord writes the two together into BAPHOTO and BAPHOTONAME.
    */
   protected byte[] photoBytes = null;
   protected String photoName = null;
   /**
    * True after the user opened or cleared a photo since it was loaded. For existing records
    * saveRecord rewrites the photo columns only when this is set; new and copied records always
    * write them.
    */
   protected boolean photoChanged = false;


   //----- Form builder -----

   private JTabbedPane tabbedPane;

   /**
    * The three scroll panes are the tabs, in index order Product, Data Sheet, Comment. open and
    * buildFormatters address the tab titles by index 0 to 2, and focusSelectedTab compares the
    * selected tab against these panes.
    */
   private JScrollPane productScrollPane;
   private JPanel productPanel;
   private JLabel labelBAID_I18N;
   private JLabel batteryIdValue;
   private JLabel labelBAOGID_I18N;
   private JPanel manufacturerPanel;
   private JComboBox manufacturerCombo;
   private JToolBar orgToolBar;
   private JButton buttonAddOrg_I18N;
   private JButton buttonEditOrg_I18N;
   private JButton buttonViewOrg_I18N;
   private JButton buttonCopyOrg_I18N;
   private JLabel labelBANAME_I18N;
   private JTextField nameField;
   private JLabel labelBAID1_I18N;
   private JTextField id1Field;
   private JLabel labelBAID2_I18N;
   private JTextField id2Field;
   private JLabel labelBAURL_I18N;
   private JTextField urlField;
   private JLabel labelBAYEAR_I18N;
   private JTextField yearField;
   private JLabel labelBAROWSTATE_I18N;
   private JComboBox rowStateCombo;
   private JLabel labelBACHANGED_I18N;
   /**
    * Show the change stamp (BACHANGED, BACHUSER) and the creation stamp (BACREATED, BACRUSER) that
    * fillFields reads. clearFields empties both.
    */
   private TimestampPanel changedPanel;
   private JLabel labelBACREATED_I18N;
   private TimestampPanel createdPanel;

   private JScrollPane dataSheetScrollPane;
   private JPanel dataSheetPanel;
   private JPanel dataPanel;
   private JLabel labelSize_I18N;
   /**
    * History fields combine free text with suggestions. loadSizes, loadIecs, loadSizeOthers and
    * loadCellTypes fill these suggestions from the database on every load.
    */
   private HistoryField sizeField;
   private JLabel labelIEC_I18N;
   private HistoryField iecField;
   private JLabel labelSizeOther_I18N;
   private HistoryField sizeOtherField;
   private JLabel labelBACELLTYPE_I18N;
   private HistoryField cellTypeField;
   private JLabel labelBARECHARGEABLE_I18N;
   private JComboBox rechargeableCombo;
   private JLabel labelBAVOLTAGE_I18N;
   private JTextField voltageField;
   private JLabel labelVoltageUnit_I18N;
   private JLabel labelBACAPACITY_I18N;
   private JTextField capacityField;
   private JComboBox capacityUnitCombo;
   private JLabel labelStdCharging_I18N;
   /**
    * Each charging rule is a duration with its time unit, a joining label, and a current with its
    * current unit. The fast-charging group below is built the same way, and buildFormatters joins
    * each group into one line.
    */
   private JTextField stdChargeHField;
   private JComboBox stdTimeUnitCombo;
   private JLabel labelStdChargeUnit_I18N;
   private JTextField stdChargeMaField;
   private JComboBox stdChargeUnitCombo;
   private JLabel labelFstCharging_I18N;
   private JTextField fstChargeHField;
   private JComboBox fstTimeUnitCombo;
   private JLabel labelFstChargeUnit_I18N;
   private JTextField fstChargeMaField;
   private JComboBox fstChargeUnitCombo;
   private JPanel photoPanel;
   private JLabel labelBAPHOTO_I18N;
   private JLabel labelPreview_I18N;
   private JToolBar photoToolBar;
   private JButton buttonOpenFile_I18N;
   private JButton buttonClearPreview_I18N;

   private JScrollPane commentScrollPane;
   private JPanel commentPanel;
   private JLabel labelBACOMMENT_I18N;
   private JScrollPane commentTextScroll;
   private JTextArea commentArea;


   /**
    * Builds one parameter table per id for open, each holding the id under baidParamKey and the
    * shared connector under connectorParamKey. For ids {"5", "9"} it returns two Hashtables that
    * differ only in the id. A null id makes Hashtable.put throw. A null connector is accepted
    * here, but open then rejects the table.
    */
   public static Object[] createParams2(String[] ids, DatabaseRef connector)
   {
      Object[] params = new Object[ids.length];
      for (int i = 0; i < ids.length; i++) {
         Hashtable hashtable = new Hashtable(2);
         hashtable.put(baidParamKey, ids[i]);
         hashtable.put(connectorParamKey, connector);
         params[i] = hashtable;
      }

      return params;
   }


   /**
    * Get the long descriptive title of this particular editor.
    */
   public String getTitle()
   {
      String shortDescription = null;
      // The driver's description of the connection is appended in parentheses when it can be
      // fetched. Any failure, or a missing connector, leaves just the localized TITLE.
      if (connector != null) try { shortDescription = connector.getDriver().getDescription(connector); } catch (Exception e) { }

      return BatteryManager.getLocalizedText(BatteryTypePanel.class, "TITLE") + (shortDescription != null ? " (" + shortDescription + ")" : "");
   }


   /**
    * The icon resource URL is turned into a string key for the shared icon loader, and the result
    * is cast to ImageIcon.
    */
   public ImageIcon getIcon() { return (ImageIcon) IconLoader.getInstance().getIcon(iconUrl.toString()); }


   public void setTaskMonitor(StatusBar taskMonitor) { this.taskMonitor = taskMonitor; }

   /**
    * Stores the button for a dialog position; positions that match none of the checks are ignored.
    * firstButton must be set before the first open to be linked to the fields, because linking
    * happens only once.
    */
   public void setButton(int position, JButton button)
   {
      if (position == RecordEditor.BUTTON_OK) firstButton = button;
      else if (position == RecordEditor.BUTTON_CANCEL) secondButton = button;
      else if (position == RecordEditor.BUTTON_APPLY) thirdButton = button;
      else if (position == 103) fourthButton = button;
      else if (position == 111) fifthButton = button;
   }


   @Override
   public void setEnabled(boolean enabled)
   {
      try {
         // photoPanel lies inside dataSheetPanel, so it is switched twice. updateOrgButtons then
         // applies the mode and selection rules again, so in view mode 4 the add, edit and copy
         // buttons stay off even when enabling.
         ImageUtil.setEnabledDeep(productPanel, enabled);
         ImageUtil.setEnabledDeep(dataSheetPanel, enabled);
         ImageUtil.setEnabledDeep(photoPanel, enabled);
         ImageUtil.setEnabledDeep(commentPanel, enabled);

         updateOrgButtons();
      }
      catch (Exception ignored)
      {
         // may happen when the buttons or combo boxes do not yet exist
      }
   }


   /**
    * Collects every component of the editor, with no type filter, into a new searchResults list.
    * It highlights the search text through SearchHighlighter and returns the size of that list.
    */
   public int findMatches(String findString)
   {
      searchResults = new Vector(0);
      ImageUtil.collectComponents(this, searchResults, null);

      SearchHighlighter.highlight(searchResults, findString);

      return searchResults.size();
   }

   /**
    * Must follow findMatches, because it uses searchResults without a null check. It removes the
    * highlighting, then empties and drops the list.
    */
   public void finishSearch(String findString)
   {
      SearchHighlighter.unhighlight(searchResults, findString);
      searchResults.removeAllElements();
      searchResults = null;
   }


   /**
    * Builds the formatted overview of the editor fields.
    * @return Returns the editor panels by tab title combined with the
    *    formatters which are applied for individual fields.
    * @see EditorFormatter#format(ValueMap, Hashtable, Vector)
    */
   public ValueMap buildFormatters()
   {
      // Maps each tab title to the panel on that tab, in tab order. photoPanel is not listed
      // separately because it sits inside dataSheetPanel.
      ValueMap pages = new ValueMap(3);
      pages.put(tabbedPane.getTitleAt(0), productPanel);
      pages.put(tabbedPane.getTitleAt(1), dataSheetPanel);
      pages.put(tabbedPane.getTitleAt(2), commentPanel);

      Hashtable formatters = new Hashtable(1);
      // The formatters ignore their arguments and read the live component instead. Voltage text
      // "3.7" yields "3.7 V"; blank text yields an empty string, and any exception also yields an
      // empty string.
      formatters.put(voltageField, (FieldFormatter) (rs, dataType, scale, object) -> {
         try {
            String value = voltageField.getText();
            return !value.trim().isEmpty() ? value + " V" : "";
         }
         catch (Exception e) {
            return "";
         }
      });

      formatters.put(capacityField, (FieldFormatter) (rs, dataType, scale, object) -> {
         try {
            String value = capacityField.getText();
            // The unit is the key of the selected DeviceSelection, so "2500" with key mAh gives
            // "2500 mAh". With no selection the cast item is null, getKey throws, and the catch
            // returns an empty string.
            String unit = String.valueOf(((DeviceSelection) capacityUnitCombo.getSelectedItem()).getKey());
            return !value.trim().isEmpty() ? value + " " + unit : "";
         }
         catch (Exception e) {
            return "";
         }
      });

      // Produces "duration timeUnit label current currentUnit". With duration "14", time key
      // HOURS, label text "at", a blank current and key mA, it gives "14 HOURS at ? mA". A blank
      // duration yields an empty string even when a current is entered.
      formatters.put(stdChargeHField, (FieldFormatter) (rs, dataType, scale, object) -> {
         try {
            String value = stdChargeHField.getText();
            String valueMa = stdChargeMaField.getText();
            String unitH = ((DeviceSelection) stdTimeUnitCombo.getSelectedItem()).getKey();
            String unitMa = ((DeviceSelection) stdChargeUnitCombo.getSelectedItem()).getKey();
            StringBuilder buffer = new StringBuilder(0);

            if (!value.trim().isEmpty()) {
               buffer.append(value + " " + unitH + " " + labelStdChargeUnit_I18N.getText());

               String displayMa = !valueMa.trim().isEmpty() ? valueMa : "?";
               buffer.append(" " + displayMa + " " + unitMa);
            }

            return buffer.toString();
         }
         catch (Exception e) {
            return "";
         }
      });

      // Same layout as the standard-charging formatter, but reading the fast-charging fields,
      // combos and labelFstChargeUnit_I18N.
      formatters.put(fstChargeHField, (FieldFormatter) (rs, dataType, scale, object) -> {
         try {
            String value = fstChargeHField.getText();
            String valueMa = fstChargeMaField.getText();
            String unitH = ((DeviceSelection) fstTimeUnitCombo.getSelectedItem()).getKey();
            String unitMa = ((DeviceSelection) fstChargeUnitCombo.getSelectedItem()).getKey();
            StringBuilder buffer = new StringBuilder(0);

            if (!value.trim().isEmpty()) {
               buffer.append(value + " " + unitH + " " + labelFstChargeUnit_I18N.getText());

               String displayMa = !valueMa.trim().isEmpty() ? valueMa : "?";
               buffer.append(" " + displayMa + " " + unitMa);
            }

            return buffer.toString();
         }
         catch (Exception e) {
            return "";
         }
      });

      Vector overwriteFormatters = new Vector(0);
      // The photo label is the only entry of the overwrite list handed to EditorFormatter.format,
      // together with the page map and the four field formatters.
      overwriteFormatters.addElement(labelBAPHOTO_I18N);
      return EditorFormatter.format(pages, formatters, overwriteFormatters);
   }


   /**
    * Validates the parameters and builds the form on the first call only. It then sets the status
    * bar to an indeterminate LOADING state, which commitRow clears later. It returns this panel as
    * the component to display.
    */
   public Component open(Object params, int mode)
   {
      // A parameter that is not a Hashtable, a missing id outside mode 1, or a connector that is
      // missing, not configured or not available all end in IllegalArgumentException. A value of
      // the wrong type fails its cast, is printed, and leads to the same exception.
      boolean ok = (params instanceof Hashtable);
      if (ok) {
         try {
            this.mode = mode;
            Hashtable hashtable = (Hashtable) params;
            batteryId = (String) hashtable.get(baidParamKey);
            // mode 1: new record
            ok = (batteryId != null || this.mode == 1);

            // The connector is replaced on every open, so one panel can edit records from
            // different connections in turn.
            connector = (DatabaseRef) hashtable.get(connectorParamKey);
            ok = ok && (connector != null && connector.isConfigured() && connector.isAvailable());
         }
         catch (Exception e) {
            e.printStackTrace();
            ok = false;
         }
      }

      if (!ok)
         throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");

      // Everything in this block runs once per panel. Listeners are therefore never added twice,
      // and the field list is gathered only once.
      if (!initialized) {
         // Initialize panel
         initComponents();

         // Tab titles replace the designer texts by index, so the tab order built in
         // initComponents must stay Product, Data Sheet, Comment.
         tabbedPane.setTitleAt(0, BatteryManager.getLocalizedText(this.getClass(), "TAB_PRODUCT"));
         tabbedPane.setTitleAt(1, BatteryManager.getLocalizedText(this.getClass(), "TAB_DATA"));
         tabbedPane.setTitleAt(2, BatteryManager.getLocalizedText(this.getClass(), "TAB_COMMENT"));

         labelBAID_I18N.setLabelFor(batteryIdValue);
         labelBAPHOTO_I18N.setLabelFor(labelPreview_I18N);

         // Remains visible until fillFields writes the real BAID. New and copied records keep this
         // placeholder because they only get an id when saved.
         batteryIdValue.setText(BatteryManager.getLocalizedText(BatteryTypePanel.class, "AUTO_INCREMENT"));

         // The year accepts whole numbers from 1900 to 2050 only.
         ImageUtil.setDecimalsAllowed(yearField, false);
         ImageUtil.setInputFilter(yearField, InputFilters.integerRange(1900, 2050));

         TranslationBundle lang = BatteryManager.getInstance().getLocale();

         // Voltage and capacity accept decimals from 0 to 100000 in the user's locale, using the
         // same pattern that fillFields formats with and saveRecord parses with.
         ImageUtil.setInputFilter(voltageField, InputFilters.decimalRange(0.0, 100000.0, TranslationBundle.toLocale(lang), "##########.##########"));
         ImageUtil.setInputFilter(capacityField, InputFilters.decimalRange(0.0, 100000.0, TranslationBundle.toLocale(lang), "##########.##########"));

         // Charging durations are whole numbers from 0 to 1000 and charging currents whole numbers
         // from 0 to 10000; the standard and fast groups use the same limits.
         ImageUtil.setDecimalsAllowed(stdChargeHField, false);
         ImageUtil.setInputFilter(stdChargeHField, InputFilters.integerRange(0, 1000));
         ImageUtil.setDecimalsAllowed(stdChargeMaField, false);
         ImageUtil.setInputFilter(stdChargeMaField, InputFilters.integerRange(0, 10000));

         ImageUtil.setDecimalsAllowed(fstChargeHField, false);
         ImageUtil.setInputFilter(fstChargeHField, InputFilters.integerRange(0, 1000));
         ImageUtil.setDecimalsAllowed(fstChargeMaField, false);
         ImageUtil.setInputFilter(fstChargeMaField, InputFilters.integerRange(0, 10000));

         BatteryManager.countTexts(this, BatteryTypePanel.class);

         // Fills the status combo, which initComponents leaves disabled and onCancel resets to its
         // first entry.
         ComboUtil.fillRowStates(rowStateCombo, null, 7);

         // Assemble list of fields on the edit page
         Vector fields = new Vector(0);
         // commentPanel contains only a JTextArea and no JTextField, so the comment adds nothing
         // to this list. clearFields blanks commentArea separately.
         ImageUtil.collectComponents(productPanel, fields, JTextField.class.getName());
         ImageUtil.collectComponents(productPanel, fields, HistoryField.class.getName());
         ImageUtil.collectComponents(dataSheetPanel, fields, JTextField.class.getName());
         ImageUtil.collectComponents(dataSheetPanel, fields, HistoryField.class.getName());
         ImageUtil.collectComponents(commentPanel, fields, JTextField.class.getName());

         // Prepare every text field of the edit page
         for (Object field : fields)
            if (field instanceof JTextField)
               ImageUtil.installEditMenu((JTextField) field);
            else
               ImageUtil.installEditMenu(((HistoryField) field).getTextField());

         // Connect field elements with the first action button
         if (firstButton != null) {
            // HistoryField entries are replaced by their inner text fields, in collection order,
            // so that linkButton receives plain JTextFields only.
            JTextField[] box = new JTextField[fields.size()];
            for (int i = 0; i < box.length; i++) {
               if (fields.elementAt(i) instanceof JTextField)
                  box[i] = (JTextField) fields.elementAt(i);
               else
                  box[i] = ((HistoryField) fields.elementAt(i)).getTextField();
            }

            ImageUtil.linkButton(firstButton, box);
         }

         // One label from each tab is passed to ImageUtil.adjustLabels in a single call.
         ImageUtil.adjustLabels(new Component[] { labelBAOGID_I18N,
                                                  labelFstCharging_I18N,
                                                  labelBACOMMENT_I18N });

         // Install event handlers
         buttonAddOrg_I18N.addActionListener(this);
         // All six toolbar buttons share actionPerformed, which tells them apart by comparing the
         // event source.
         buttonEditOrg_I18N.addActionListener(this);
         buttonViewOrg_I18N.addActionListener(this);
         buttonCopyOrg_I18N.addActionListener(this);
         buttonOpenFile_I18N.addActionListener(this);
         buttonClearPreview_I18N.addActionListener(this);

         // Focus first field when activating another tab
         tabbedPane.addChangeListener(e -> focusSelectedTab());
         // Selecting another manufacturer recomputes which organization buttons are enabled.
         manufacturerCombo.addActionListener(e -> updateOrgButtons());

         // Set before configureUnit runs, so a configuration stored before the first open reaches
         // a form that already exists.
         initialized = true;

         // Apply configuration (if any)
         if (unit != null)
             configureUnit(unitName, unit);
      }

      // This busy state stays on until commitRow or saveRecord's finally block turns the progress
      // bar back to determinate.
      if (taskMonitor != null) {
         taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(true);
         taskMonitor.showMessage(BatteryManager.getLocalizedText(BatteryTypePanel.class, "LOADING"), MessageType.WORKING);
      }

      return this;
   }


   /**
    * Fills the combo boxes and queries the record to edit.
    *
    * @param options Receives the key values of the queried record.
    * @see #open
    */
   public void load(Object component, Properties options)
   {
      // Every exception in load is printed and swallowed. fillFields then catches its own
      // resulting failure, such as a null resultSet, and reports false.
      try {
         // Make combo boxes available
         loadOrganizations(-1);
         loadSizes();
         loadIecs();
         loadSizeOthers();
         loadCellTypes();

         // Each combo is emptied before it is refilled, because the components outlive a single
         // open and load runs for every record.
         rechargeableCombo.removeAllItems();
         ComboUtil.fillYesNo(rechargeableCombo, null, true);
         capacityUnitCombo.removeAllItems();
         BatteryQueries.fillCapacityUnits(capacityUnitCombo, "mAh", true);
         stdTimeUnitCombo.removeAllItems();
         BatteryQueries.fillTimeUnits(stdTimeUnitCombo, "HOURS", true);
         stdChargeUnitCombo.removeAllItems();
         BatteryQueries.fillCurrentUnits(stdChargeUnitCombo, "mA", true);
         fstTimeUnitCombo.removeAllItems();
         BatteryQueries.fillTimeUnits(fstTimeUnitCombo, "HOURS", true);
         fstChargeUnitCombo.removeAllItems();
         BatteryQueries.fillCurrentUnits(fstChargeUnitCombo, "mA", true);

         // Open database connection and query the selected records (read-only in view mode 4)
         connection = connector.getConnection(connector.getPoolKey());
         // New records query the placeholder id -1 instead of a real key, which still yields the
         // updatable cursor that saveRecord moves to the insert row. Mode 4 asks for a read-only
         // cursor, all others for an updatable one.
         resultSet = BatteryQueries.queryBatteriesByIds(connector, connection, mode == 1 ? new String[] { "-1" } : new String[] { batteryId },
                                         7,
                                         mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
         resultSet.beforeFirst();

         // When a row exists, its key values are copied into options for the caller. The cursor is
         // then rewound, so that the next() in fillFields lands on that same row.
         if (resultSet.next()) {
            DbUtil.storeKeys(resultSet, options, connector);
            resultSet.beforeFirst();
         }

         // A new binder, named after this class, covers all four panels. photoPanel is listed
         // explicitly even though it is nested in dataSheetPanel.
         dataBinder = new DataBinder(this.getClass().getSimpleName());
         dataBinder.bind(connector, resultSet, new Container[] { productPanel, dataSheetPanel, photoPanel, commentPanel });
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Reads the row only for existing and copied records. In mode 1 the cursor is never advanced,
    * the fields stay as they are, and the result is true. Any exception is printed and returns
    * false.
    */
   public boolean fillFields(Object component)
   {
      boolean ok = true;
      try {
         if (mode != 1 && resultSet.next()) {
            ok = dataBinder.readRow(resultSet);

            // Copies (mode 3) keep the placeholder instead of the source BAID, since saveRecord
            // gives them a new id.
            if (mode != 3) batteryIdValue.setText(resultSet.getString("BAID").trim());
            // The change stamp is shown only when both the time and the user are present, so a row
            // that was never changed leaves changedPanel unchanged.
            if (resultSet.getObject("BACHANGED") != null && resultSet.getString("BACHUSER") != null) {
               changedPanel.setTimestamp(resultSet.getTimestamp("BACHANGED"));
               changedPanel.setUser(resultSet.getString("BACHUSER").trim());
            }

            // The creation stamp is always read. A null BACRUSER makes trim throw, and the outer
            // catch turns that into a false result.
            createdPanel.setTimestamp(resultSet.getTimestamp("BACREATED"));
            createdPanel.setUser(resultSet.getString("BACRUSER").trim());

            // getDouble returns 0 for SQL NULL, so a NULL, zero or negative voltage shows as an
            // empty field. Capacity below is handled the same way, matching saveRecord, which
            // stores 0 or less as NULL.
            double voltage = resultSet.getDouble("BAVOLTAGE");
            TranslationBundle lang = BatteryManager.getInstance().getLocale();
            String voltageText = NumberFormatter.format(voltage, TranslationBundle.toLocale(lang), "##########.##########", String.valueOf(voltage));
            voltageField.setText(voltage > 0 ? voltageText : "");

            double capacity = resultSet.getDouble("BACAPACITY");
            String capacityText = NumberFormatter.format(capacity, TranslationBundle.toLocale(lang), "##########.##########", String.valueOf(capacity));
            capacityField.setText(capacity > 0 ? capacityText : "");

            // Load the stored photo into the preview
            try {
               // Photo errors are caught here, so a bad blob does not fail the whole row. Empty or
               // missing blobs are skipped. loadPhoto gets markChanged false because the bytes
               // match what is already stored.
               byte[] blob = connector.getBlob(resultSet, "BAPHOTO");
               if (blob != null && blob.length >= 1) {
                  String photoName = resultSet.getString("BAPHOTONAME");
                  loadPhoto(new ByteArrayInputStream(blob), photoName, false);
               }
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         ok = false;
      }

      return ok;
   }


   /**
    * For records read from the database, it finishes the read started in fillFields and resets the
    * binder state. In every case it clears the LOADING message and stops the indeterminate
    * progress that open started.
    */
   public boolean commitRow(Object component)
   {
      boolean ok = true;
      try {
         if (mode != 1) {
            ok = dataBinder.finishReading(resultSet);
            dataBinder.resetState();
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         ok = false;
      }
      finally {
         if (taskMonitor != null) {
            taskMonitor.showMessage("", MessageType.OK);
            taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(false);
         }
      }

      return ok;
   }


   /**
    * New and copied records always start on the Product tab, where the required name is entered.
    * Other modes keep whichever tab was last selected, and in every mode focus goes to the first
    * field of the shown tab.
    */
   public void onActivate(Object component)
   {
      // modes 1 and 3: new and copied record
      if (mode == 1 || mode == 3)
         tabbedPane.setSelectedComponent(productScrollPane);

      focusSelectedTab();
   }


   /**
    * Validate minimum data to allow saving the record of a battery type.
    * @param component Not used for validation.
    */
   public boolean validateInput(Object component)
   {
      // Only modes 1, 2 and 3 are checked; any other mode, view mode 4 included, passes. The name
      // must be non-blank after trimming and unique in the table, and each failure shows a message
      // and returns false.
      if (mode == 1 || mode == 3 || mode == 2) {
         // "Name" field must be specified
         if (nameField.getText().trim().isEmpty()) {
            String message = BatteryManager.getLocalizedText(this.getClass(), "NAME_EMPTY");
            taskMonitor.showMessage(message, MessageType.ERROR);
            return false;
         }

         // "Name" field must be unique
         if (!isNameUnique(nameField.getText())) {
            String message = BatteryManager.getLocalizedText(this.getClass(), "NAME_NOT_UNIQUE");
            taskMonitor.showMessage(message, MessageType.ERROR);
            return false;
         }
      }

      return true;
   }

   /**
    * Existing records are snapshotted for the log, written and updated. New and copied records get
    * the next BATTERY sequence id and are inserted. Both are logged through the database manager.
    * Key values go into values; on any exception values is cleared, false is returned, and
    * ERROR_SAVE is shown.
    */
   public boolean saveRecord(Object component, Properties values)
   {
      boolean ok = false;

      if (taskMonitor != null) {
         taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(true);
         taskMonitor.showMessage(BatteryManager.getLocalizedText(BatteryTypePanel.class, "SAVING"), MessageType.WORKING);
      } // if

      try {
         DbRecord oldRecord = null;
         Integer oldBaid = null;
         // The snapshot for logUpdate is taken before writeRow changes the row. The stored photo
         // is read and written back so that the snapshot's BAPHOTO pair matches it; a missing blob
         // is recorded as null.
         if (mode != 1 && mode != 3) {
            List blobs = new ArrayList();
            byte[] blob = connector.getBlob(resultSet, "BAPHOTO");
            if (blob != null) {
               blobs.add(new ImmutablePair("BAPHOTO", RecordMapper.blobValue(blob)));
               connector.setBlob(resultSet, "BAPHOTO", blob);
            } else {
               blobs.add(new ImmutablePair("BAPHOTO", RecordMapper.blobValue((byte[]) null)));
               resultSet.updateObject("BAPHOTO", null);
            }
            oldRecord = RecordMapper.toRecord(resultSet, connector, blobs);
            // The key is read before editing, so the update log refers to the record as it was
            // loaded.
            oldBaid = resultSet.getInt("BAID");
         } else resultSet.moveToInsertRow();

         // writeRow copies the bound components into the row. Only when it succeeds are id, photo,
         // stamps and numbers added and insertRow or updateRow called; otherwise the method
         // returns false without storing.
         ok = dataBinder.writeRow(resultSet);
         dataBinder.finishWriting();

         if (ok) {
            // Determine the primary key of a new record
            List blobs = new ArrayList();
            int baid = -1;
            if (mode == 1 || mode == 3) {
               // The new key comes from the table's sequence and is kept in baid for the insert
               // log entry. Updates leave baid at -1 and log with oldBaid instead.
               int newId = connector.nextId(connector.getSequence("BATTERY"), "BATTERY");
               baid = newId;
               resultSet.updateInt("BAID", newId);
            }

            // Modify fields which need to be treated separately...
            if (photoChanged || mode == 1 || mode == 3) {
               if (photoBytes != null && photoName != null) {
                  connector.setBlob(resultSet, "BAPHOTO", photoBytes);
                  blobs.add(new ImmutablePair("BAPHOTO", RecordMapper.blobValue(photoBytes)));
                  resultSet.updateString("BAPHOTONAME", photoName);
               }
               else {
                  resultSet.updateObject("BAPHOTO", null);
                  blobs.add(new ImmutablePair("BAPHOTO", RecordMapper.blobValue((byte[]) null)));
                  resultSet.updateString("BAPHOTONAME", "");
               }
            }

            // Update user and timestamp info.
            DatabaseManager manager = BatteryManager.getInstance().getDatabaseManager();
            // Inserts get a creation stamp and updates a change stamp, each made of the current
            // time and the user name the database manager reports for this connector.
            if (mode == 1 || mode == 3) {
               resultSet.updateTimestamp("BACREATED", new Timestamp((new Date()).getTime()));
               resultSet.updateString("BACRUSER", manager.getUserName(connector));
            }
            else {
               resultSet.updateTimestamp("BACHANGED", new Timestamp((new Date()).getTime()));
               resultSet.updateString("BACHUSER", manager.getUserName(connector));
            }

            // Parsed with the same locale and pattern fillFields formats with; a plain Java parse
            // of the text is passed as the fourth argument. Unparsable input leaves -1, and any
            // value of 0 or less is stored as NULL; "0" and "" both become NULL.
            double voltage = -1;
            TranslationBundle lang = BatteryManager.getInstance().getLocale();
            try {
               double defaultVal = -1;
               try { defaultVal = Double.parseDouble(voltageField.getText()); } catch (Exception t) { }
               voltage = NumberFormatter.parse(voltageField.getText(), TranslationBundle.toLocale(lang), "##########.##########", defaultVal);
            }
            catch (Exception e) { }
            if (voltage <= 0) resultSet.updateObject("BAVOLTAGE", null);
            else resultSet.updateDouble("BAVOLTAGE", voltage);

            // Capacity follows exactly the voltage rules: the same pattern, a fallback from a
            // plain parse, and NULL for 0 or less.
            double capacity = -1;
            try {
               double defaultVal = -1;
               try { defaultVal = Double.parseDouble(capacityField.getText()); } catch (Exception t) { }
               capacity = NumberFormatter.parse(capacityField.getText(), TranslationBundle.toLocale(lang), "##########.##########", defaultVal);
            }
            catch (Exception e) { }
            if (capacity <= 0) resultSet.updateObject("BACAPACITY", null);
            else resultSet.updateDouble("BACAPACITY", capacity);

            // Stored after the new id is set, so the caller receives the key of an inserted row as
            // well.
            DbUtil.storeKeys(resultSet, values, connector);

            // Store the record and log the change
            if (mode == 1 || mode == 3) {
               // Insert the new record
               DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, blobs);

               // For inserts the log record is built before insertRow, while the cursor is still
               // on the insert row. For updates it is built after updateRow, from the row as
               // stored.
               connector.insertRow(resultSet);
               manager.logInsert(connector, "BATTERY", newRecord, baid);
            }
            else {
               // Update the existing record
               connector.updateRow(resultSet);
               DbRecord newRecord = RecordMapper.toRecord(resultSet, connector, blobs);

               // logUpdate receives the snapshot from before the edit, the record after it, and
               // the key read before editing.
               manager.logUpdate(connector, "BATTERY", oldRecord, newRecord, oldBaid);
            }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         // Clearing values means the caller gets no key for a record that may not have been
         // stored.
         values.clear();
         ok = false;
      }
      finally {
         // The progress bar stops in every case. The message follows ok, so a refusal by writeRow
         // also shows ERROR_SAVE.
         if (taskMonitor != null) {
            taskMonitor.getProgressPanel().getProgressBar().setIndeterminate(false);
            if (ok) taskMonitor.showMessage("", MessageType.OK);
            else taskMonitor.showMessage(BatteryManager.getLocalizedText(BatteryTypePanel.class, "ERROR_SAVE"), MessageType.ERROR);
         }
      }

      return ok;
   }


   /**
    * Resets the status combo to its first entry, closes the result set and returns the connection
    * to the pool, ignoring release errors. The next load opens a fresh connection.
    */
   public void onCancel(Object component)
   {
      // Reset combo boxes with ROW_STATEs
      rowStateCombo.setSelectedIndex(0);
      // Close database connection and associated objects
      DbUtil.close(resultSet);
      try { connector.releaseConnection(connection, connector.getPoolKey()); } catch (Exception e) { }
   }


   /**
    * Clear all editor fields.
    * @param component Not used for clearing.
    */
   @Override
   public void clearFields(Object component)
   {
      // Get a list of all field elements which may be blanked out and use it to clear them...
      Vector fields = new Vector(0);
      ImageUtil.collectComponents(productPanel, fields, JTextField.class.getName());
      ImageUtil.collectComponents(productPanel, fields, HistoryField.class.getName());
      ImageUtil.collectComponents(dataSheetPanel, fields, JTextField.class.getName());
      ImageUtil.collectComponents(dataSheetPanel, fields, HistoryField.class.getName());
      ImageUtil.collectComponents(commentPanel, fields, JTextField.class.getName());
      for (Object field : fields)
         if (field instanceof JTextField) ((JTextField) field).setText("");
         else ((HistoryField) field).setValue("");

      commentArea.setText("");
      batteryIdValue.setText(BatteryManager.getLocalizedText(BatteryTypePanel.class, "AUTO_INCREMENT"));
      changedPanel.clear();
      createdPanel.clear();
      labelPreview_I18N.setIcon(null);
      labelPreview_I18N.setToolTipText(null);

      photoBytes = null;
      photoName = null;
      photoChanged = false;
   }


   /**
    * Stores the name and configuration of the configurable unit.
    * @param config Configuration object of the unit.
    */
   public void configureUnit(String name, Config config)
   {
      // Only stores the name and configuration; open calls it again after building the form so the
      // stored values reach an initialized panel.
      unitName = name;
      unit = config;
      if (!initialized) return;
   }

   /**
    * These unit callbacks have no effect in this editor.
    */
   public void storeUnit(String name, Config config) { }
   public void unitRegistered(UnitRef unitRef, String name) { }
   public void unitUnregistered(UnitRef unitRef, String name) { }


   protected void focusSelectedTab()
   {
      // Picks the first input of the visible tab by comparing the selected component with the
      // three scroll panes. Any other selection requests no focus.
      if (tabbedPane.getSelectedComponent() == productScrollPane)
         new FocusRequest(nameField);
      else if (tabbedPane.getSelectedComponent() == dataSheetScrollPane)
         new FocusRequest(sizeField);
      else if (tabbedPane.getSelectedComponent() == commentScrollPane)
         new FocusRequest(commentArea);
   }


   // ----- Load combo boxes -----

   protected void loadOrganizations(int ogid)
   {
      // Refills the manufacturer combo from the organization query, with its %rowstates%
      // placeholder replaced by DbUtil.getRowStates(3). An ogid other than -1 is passed as text
      // for the selection, so an OGID of 57 returned by an organization dialog can be shown as
      // selected; -1 passes null.
      manufacturerCombo.removeAllItems();
      String sql = BatteryManager.getDatabaseText(OrganizationDao.class, "QUERY_ORGANIZATION_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
      ComboUtil.fillFromQuery(manufacturerCombo, connector, connector.getDriver(), sql, ogid != -1 ? String.valueOf(ogid) : null, true, false, false);

   }

   protected void loadSizes()
   {
      // Value and suggestions are emptied before QUERY_SIZE_ALL is run with the %rowstates%
      // placeholder replaced, so nothing from the previous record is kept in the field.
      sizeField.setValue(null);
      sizeField.setHistory(new String[0]);
      String sql = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_SIZE_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
      ComboUtil.fillHistory(sizeField, connector, connector.getDriver(), sql, true, false, false);

   }

   protected void loadIecs()
   {
      // Same pattern for the IEC field with QUERY_IEC_ALL.
      iecField.setValue(null);
      iecField.setHistory(new String[0]);
      String sql = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_IEC_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
      ComboUtil.fillHistory(iecField, connector, connector.getDriver(), sql, true, false, false);

   }

   protected void loadSizeOthers()
   {
      // Same pattern for the other-sizes field with QUERY_SIZE_OTHER_ALL.
      sizeOtherField.setValue(null);
      sizeOtherField.setHistory(new String[0]);
      String sql = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_SIZE_OTHER_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
      ComboUtil.fillHistory(sizeOtherField, connector, connector.getDriver(), sql, true, false, false);

   }

   protected void loadCellTypes()
   {
      // Same pattern for the cell-type field with QUERY_CELLTYPE_ALL.
      cellTypeField.setValue(null);
      cellTypeField.setHistory(new String[0]);
      String sql = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_CELLTYPE_ALL", connector, true).replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
      ComboUtil.fillHistory(cellTypeField, connector, connector.getDriver(), sql, true, false, false);

   }


   /**
    * Reads the whole stream into photoBytes and shows a scaled icon with a size tooltip;
    * markChanged says whether this counts as an edit. The stream is always closed in finally. If
    * reading fails or the bytes are not a displayable image, the photo state is dropped, the
    * preview is emptied and a timed OPEN_FAILED error is shown.
    */
   protected void loadPhoto(InputStream stream, String name, boolean markChanged)
   {
      try {
         try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the stream in 1024-byte chunks until read returns -1, so input of any length
            // is read completely.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1)
               baos.write(buffer, 0, bytesRead);

            baos.flush();
            photoBytes = baos.toByteArray();
            // photoBytes is replaced before decoding. An ImageIcon whose bytes cannot be decoded
            // reports -1 as width or height, and the check below treats that as failure.
            ImageIcon image = ImageUtil.createIcon(photoBytes);

            // Check if the image can be represented in the preview label as it is...
            if (image != null && image.getIconWidth() != -1 && image.getIconHeight() != -1) {
               // Scale the image to the size of the preview label
               Dimension dim = labelPreview_I18N.getSize();
               // The target size is the preview label's current size minus 5 pixels each way: a
               // 200 by 150 label gives 195 by 145 for ImageUtil.scaleImage.
               int height = dim.height - 5;
               int width = dim.width - 5;

               Image scaledImage = ImageUtil.scaleImage(image.getImage(), this, width, height);
               labelPreview_I18N.setIcon(new ImageIcon(scaledImage));

               // photoName and photoChanged are set only on success.
               photoName = name;
               photoChanged = markChanged;

               // Fills the placeholders of TOOLTIP_PREVIEW, so a 640 by 480 image named cell.png
               // shows "Photo cell.png (640 x 480 pixels)". The label's tip text is then removed
               // in favour of the image.
               String message = BatteryManager.getLocalizedText(BatteryTypePanel.class, "TOOLTIP_PREVIEW",
                     new String[] { "(%width%)", "(%height%)", "(%name%)" },
                     new String[] { String.valueOf(image.getIconWidth()), String.valueOf(image.getIconHeight()), String.valueOf(photoName) });
               labelPreview_I18N.setToolTipText(message);
               labelPreview_I18N.setText(null);
               return;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      finally {
         try { stream.close(); } catch (Exception e) { }
      }

      // The photo could not be loaded
      photoChanged = markChanged && (photoBytes != null);
      // Before this point photoChanged is set true only when marking was requested and photoBytes
      // was non-null. photoBytes holds the new bytes if reading finished, or the previous photo if
      // it failed early. Then the photo state is dropped.
      photoBytes = null;
      photoName = null;

      labelPreview_I18N.setIcon(null);
      labelPreview_I18N.setToolTipText(null);

      String message = BatteryManager.getLocalizedText(BatteryTypePanel.class, "OPEN_FAILED");
      // taskMonitor must be set here, since this branch has no null check.
      taskMonitor.showTimedMessage(message, MessageType.ERROR, 15000);
   }


   protected void updateOrgButtons()
   {
      // The id is parsed from the selected item's key; no selection or a non-numeric key leaves
      // -1. Add needs only an editable mode, Edit and Copy need a selection in an editable mode,
      // and View needs only a selection. With key 12 in mode 4, only View is enabled.
      int ogId = -1;
      try { ogId = Integer.parseInt(String.valueOf(((DeviceSelection) manufacturerCombo.getSelectedItem()).getKey())); }
      catch (Exception e) { }

      // mode 4: view only
      boolean readOnly = (mode == 4);
      buttonAddOrg_I18N.setEnabled(!readOnly);
      buttonEditOrg_I18N.setEnabled(ogId != -1 && !readOnly);
      buttonViewOrg_I18N.setEnabled(ogId != -1);
      buttonCopyOrg_I18N.setEnabled(ogId != -1 && !readOnly);
   }

   // ----- Event handlers -----

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Work is run later on the event thread through invokeLater. The selected organization id is
      // read first, -1 if there is none, and edit, view and copy open the organization editor with
      // it.
      SwingUtilities.invokeLater(() -> {
         Object source = e.getSource();
         int oldOgid = -1;
         try { oldOgid = Integer.parseInt(String.valueOf(((DeviceSelection) manufacturerCombo.getSelectedItem()).getKey())); }
         catch (Exception ex) { }

         if (source == buttonAddOrg_I18N) {
            // Adding opens the organization editor for id -1 in mode 1. If it returns key sets,
            // the OGID of the last one is reloaded and selected. A missing or unparsable OGID
            // leaves the combo as it was.
            Vector keys = OrganizationDao.openEditor(new String[] { "-1" }, 1, null);
            if (keys != null && !keys.isEmpty()) {
               try { loadOrganizations(Integer.parseInt(((Properties) keys.elementAt(keys.size() - 1)).getProperty("OGID"))); }
               catch (Exception ex) { }
            }
         }
         else if (source == buttonEditOrg_I18N) {
            // Editing uses mode 2 with the selected id and reloads the combo with the OGID
            // returned last, so a changed name is shown.
            Vector keys = OrganizationDao.openEditor(new String[] { String.valueOf(oldOgid) }, 2, null);
            if (keys != null && !keys.isEmpty()) {
               try { loadOrganizations(Integer.parseInt(((Properties) keys.elementAt(keys.size() - 1)).getProperty("OGID"))); }
               catch (Exception ex) { }
            }
         }
         else if (source == buttonViewOrg_I18N) {
            // Viewing uses mode 4 and changes nothing here, so the combo is not reloaded.
            OrganizationDao.openEditor(new String[] { String.valueOf(oldOgid) }, 4, null);
         }
         else if (source == buttonCopyOrg_I18N) {
            // Copying uses mode 3 with the selected id and selects the OGID of the copy that comes
            // back.
            Vector keys = OrganizationDao.openEditor(new String[] { String.valueOf(oldOgid) }, 3, null);
            if (keys != null && !keys.isEmpty()) {
               try { loadOrganizations(Integer.parseInt(((Properties) keys.elementAt(keys.size() - 1)).getProperty("OGID"))); }
               catch (Exception ex) { }
            }
         }
         else if (source == buttonOpenFile_I18N) {
            // Clears any earlier message, offers the image filters from ImageUtil, and loads only
            // the first chosen file, marked as changed. No selection leaves the current photo in
            // place.
            taskMonitor.setMessage(null);
            Vector filters = ImageUtil.getImageFileFilters();
            ExtensionFilter[] extensions = new ExtensionFilter[filters.size()];
            ArrayUtils.copyInto(filters, extensions);

            File[] files = FileDialogs.showOpenDialog(this, BatteryManager.getLocalizedText(BatteryTypePanel.class, "OPEN_DIALOG_TITLE"),
                  CoreConfig.getString("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"),
                  extensions, true, null, JFileChooser.FILES_ONLY,
                  false, null, BatteryManager.getInstance().getOptions(),
                  "FileDialogBatteryPhoto", FileDialogs.MODE_OPEN, null, null, null, null);

            if (files != null) {
               try { loadPhoto(new FileInputStream(files[0]), files[0].getName(), true); }
               catch (Exception ex) { ex.printStackTrace(); }
            }
         }
         else if (source == buttonClearPreview_I18N) {
            taskMonitor.setMessage(null);
            // Clearing counts as a change only when a photo was present, so clearing an empty
            // preview does not make saveRecord rewrite the photo columns.
            photoChanged = (photoBytes != null);
            photoBytes = null;
            photoName = null;
            labelPreview_I18N.setIcon(null);
            labelPreview_I18N.setToolTipText(null);
         }
      });
   }

   /**
    * Looks up the id of a record with this name over its own pooled connection, which is released
    * in finally. New and copied records pass only when nothing is found. In mode 2 with a known id
    * the match may be the record itself: batteryId "42" with found id 42 passes, 17 fails. Any
    * other mode or an exception returns true.
    */
   private boolean isNameUnique(String name)
   {
      Connection connection = null;
      try {
         connection = connector.getConnection(connector.getPoolKey());
         Integer refId = BatteryQueries.findBatteryId(connector, connection, name);

         if (mode == 1 || mode == 3)
            return (refId == null);

         if (mode == 2 && batteryId != null)
            return refId == null || batteryId.equals(String.valueOf(refId));
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         try { connector.releaseConnection(connection, connector.getPoolKey()); } catch (Exception e) { }
      }

      return true;
   }


   // ----- JFormDesigner -----

   private void initComponents()
   {
      // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
      tabbedPane = new JTabbedPane();
      productScrollPane = new JScrollPane();
      productPanel = new JPanel();
      labelBAID_I18N = new JLabel();
      batteryIdValue = new JLabel();
      labelBAOGID_I18N = new JLabel();
      manufacturerPanel = new JPanel();
      manufacturerCombo = new JComboBox();
      orgToolBar = new JToolBar();
      buttonAddOrg_I18N = new JButton();
      buttonEditOrg_I18N = new JButton();
      buttonViewOrg_I18N = new JButton();
      buttonCopyOrg_I18N = new JButton();
      labelBANAME_I18N = new JLabel();
      nameField = new JTextField();
      labelBAID1_I18N = new JLabel();
      id1Field = new JTextField();
      labelBAID2_I18N = new JLabel();
      id2Field = new JTextField();
      labelBAURL_I18N = new JLabel();
      urlField = new JTextField();
      labelBAYEAR_I18N = new JLabel();
      yearField = new JTextField();
      labelBAROWSTATE_I18N = new JLabel();
      rowStateCombo = new JComboBox();
      labelBACHANGED_I18N = new JLabel();
      changedPanel = new TimestampPanel();
      labelBACREATED_I18N = new JLabel();
      createdPanel = new TimestampPanel();
      dataSheetScrollPane = new JScrollPane();
      dataSheetPanel = new JPanel();
      dataPanel = new JPanel();
      labelSize_I18N = new JLabel();
      sizeField = new HistoryField();
      labelIEC_I18N = new JLabel();
      iecField = new HistoryField();
      labelSizeOther_I18N = new JLabel();
      sizeOtherField = new HistoryField();
      labelBACELLTYPE_I18N = new JLabel();
      cellTypeField = new HistoryField();
      labelBARECHARGEABLE_I18N = new JLabel();
      rechargeableCombo = new JComboBox();
      labelBAVOLTAGE_I18N = new JLabel();
      var panel2 = new JPanel();
      voltageField = new JTextField();
      labelVoltageUnit_I18N = new JLabel();
      labelBACAPACITY_I18N = new JLabel();
      var panel3 = new JPanel();
      capacityField = new JTextField();
      capacityUnitCombo = new JComboBox();
      labelStdCharging_I18N = new JLabel();
      var panel4 = new JPanel();
      stdChargeHField = new JTextField();
      stdTimeUnitCombo = new JComboBox();
      labelStdChargeUnit_I18N = new JLabel();
      stdChargeMaField = new JTextField();
      stdChargeUnitCombo = new JComboBox();
      labelFstCharging_I18N = new JLabel();
      var panel5 = new JPanel();
      fstChargeHField = new JTextField();
      fstTimeUnitCombo = new JComboBox();
      labelFstChargeUnit_I18N = new JLabel();
      fstChargeMaField = new JTextField();
      fstChargeUnitCombo = new JComboBox();
      photoPanel = new JPanel();
      labelBAPHOTO_I18N = new JLabel();
      labelPreview_I18N = new JLabel();
      photoToolBar = new JToolBar();
      buttonOpenFile_I18N = new JButton();
      buttonClearPreview_I18N = new JButton();
      commentScrollPane = new JScrollPane();
      commentPanel = new JPanel();
      labelBACOMMENT_I18N = new JLabel();
      commentTextScroll = new JScrollPane();
      commentArea = new JTextArea();

      //======== this ========
      setBorder(null);
      // The panel holds a single child, the tab pane, inside a BorderLayout.
      setName("this");
      setLayout(new BorderLayout());

      //======== tabbedPane ========
      {
         tabbedPane.setName("tabbedPane");

         //======== productScrollPane ========
         {
            productScrollPane.setViewportBorder(null);
            productScrollPane.setBorder(null);
            productScrollPane.setName("scrollPaneProduct");

            //======== productPanel ========
            {
               productPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
               productPanel.setAutoscrolls(true);
               productPanel.setName("panelProduct");
               // Two columns: labels at preferred width, fields filling the rest. Ten rows, with
               // the id row and both stamp rows fixed at 20 pixels. TableLayoutConstraints name
               // the first and last column and row of a cell, followed by the horizontal and
               // vertical alignment.
               productPanel.setLayout(new TableLayout(new double[][] {
                  {TableLayout.PREFERRED, TableLayout.FILL},
                  {20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20, 20}}));
               ((TableLayout)productPanel.getLayout()).setHGap(5);
               ((TableLayout)productPanel.getLayout()).setVGap(5);

               //---- labelBAID_I18N ----
               labelBAID_I18N.setText("Battery:");
               labelBAID_I18N.setName("labelBAID_I18N");
               productPanel.add(labelBAID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));

               //---- batteryIdValue ----
               batteryIdValue.setFont(new Font("Tahoma", Font.BOLD, 13));
               batteryIdValue.setName("labelBAID");
               productPanel.add(batteryIdValue, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

               //---- labelBAOGID_I18N ----
               labelBAOGID_I18N.setText("Manufacturer:");
               labelBAOGID_I18N.setLabelFor(manufacturerCombo);
               labelBAOGID_I18N.setName("labelBAOGID_I18N");
               productPanel.add(labelBAOGID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

               //======== manufacturerPanel ========
               {
                  manufacturerPanel.setName("panel2");
                  // Holds the combo, the organization toolbar and a filling column that keeps both
                  // at their preferred width.
                  manufacturerPanel.setLayout(new TableLayout(new double[][] {
                     {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                     {TableLayout.PREFERRED}}));
                  ((TableLayout)manufacturerPanel.getLayout()).setHGap(5);
                  ((TableLayout)manufacturerPanel.getLayout()).setVGap(5);

                  //---- manufacturerCombo ----
                  manufacturerCombo.setName("comboBox_BAOGID");
                  manufacturerPanel.add(manufacturerCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

                  //======== orgToolBar ========
                  {
                     orgToolBar.setFloatable(false);
                     orgToolBar.setName("toolBar2");

                     //---- buttonAddOrg_I18N ----
                     buttonAddOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                     buttonAddOrg_I18N.setToolTipText("Add new manufacturer");
                     buttonAddOrg_I18N.setName("buttonAddOrg_I18N");
                     orgToolBar.add(buttonAddOrg_I18N);

                     //---- buttonEditOrg_I18N ----
                     buttonEditOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                     buttonEditOrg_I18N.setToolTipText("Edit the selected manufacturer");
                     buttonEditOrg_I18N.setName("buttonEditOrg_I18N");
                     orgToolBar.add(buttonEditOrg_I18N);

                     //---- buttonViewOrg_I18N ----
                     buttonViewOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                     buttonViewOrg_I18N.setToolTipText("View the selected manufacturer (read-only)");
                     buttonViewOrg_I18N.setName("buttonViewOrg_I18N");
                     orgToolBar.add(buttonViewOrg_I18N);

                     //---- buttonCopyOrg_I18N ----
                     buttonCopyOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                     buttonCopyOrg_I18N.setToolTipText("Copy the selected manufacturer");
                     buttonCopyOrg_I18N.setName("buttonCopyOrg_I18N");
                     orgToolBar.add(buttonCopyOrg_I18N);
                  }
                  manufacturerPanel.add(orgToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
               }
               productPanel.add(manufacturerPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

               //---- labelBANAME_I18N ----
               labelBANAME_I18N.setText("Name:");
               labelBANAME_I18N.setLabelFor(nameField);
               labelBANAME_I18N.setName("labelBANAME_I18N");
               productPanel.add(labelBANAME_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

               //---- nameField ----
               nameField.setColumns(50);
               nameField.setName("textField_BANAME");
               productPanel.add(nameField, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

               //---- labelBAID1_I18N ----
               labelBAID1_I18N.setText("ID 1");
               labelBAID1_I18N.setLabelFor(id1Field);
               labelBAID1_I18N.setName("labelBAID1_I18N");
               productPanel.add(labelBAID1_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

               //---- id1Field ----
               id1Field.setColumns(50);
               id1Field.setName("textField_BAID1");
               productPanel.add(id1Field, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

               //---- labelBAID2_I18N ----
               labelBAID2_I18N.setText("ID 2");
               labelBAID2_I18N.setLabelFor(id2Field);
               labelBAID2_I18N.setName("labelBAID2_I18N");
               productPanel.add(labelBAID2_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

               //---- id2Field ----
               id2Field.setColumns(50);
               id2Field.setName("textField_BAID2");
               productPanel.add(id2Field, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

               //---- labelBAURL_I18N ----
               labelBAURL_I18N.setText("Internet:");
               labelBAURL_I18N.setLabelFor(urlField);
               labelBAURL_I18N.setName("labelBAURL_I18N");
               productPanel.add(labelBAURL_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

               //---- urlField ----
               urlField.setColumns(50);
               urlField.setName("textField_BAURL");
               productPanel.add(urlField, new TableLayoutConstraints(1, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

               //---- labelBAYEAR_I18N ----
               labelBAYEAR_I18N.setText("Year:");
               labelBAYEAR_I18N.setLabelFor(yearField);
               labelBAYEAR_I18N.setName("labelBAYEAR_I18N");
               productPanel.add(labelBAYEAR_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

               //---- yearField ----
               yearField.setColumns(4);
               yearField.setName("textField_BAYEAR");
               productPanel.add(yearField, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.LEFT, TableLayout.FULL));

               //---- labelBAROWSTATE_I18N ----
               labelBAROWSTATE_I18N.setText("Status:");
               labelBAROWSTATE_I18N.setLabelFor(rowStateCombo);
               labelBAROWSTATE_I18N.setName("labelBAROWSTATE_I18N");
               productPanel.add(labelBAROWSTATE_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

               //---- rowStateCombo ----
               rowStateCombo.setEnabled(false);
               // The status combo starts disabled and is reset to its first entry by onCancel.
               rowStateCombo.setName("comboBox_BAROWSTATE");
               productPanel.add(rowStateCombo, new TableLayoutConstraints(1, 7, 1, 7, TableLayout.LEFT, TableLayout.FULL));

               //---- labelBACHANGED_I18N ----
               labelBACHANGED_I18N.setText("Changed:");
               labelBACHANGED_I18N.setLabelFor(changedPanel);
               labelBACHANGED_I18N.setName("labelBACHANGED_I18N");
               productPanel.add(labelBACHANGED_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayout.FULL, TableLayout.FULL));

               //---- changedPanel ----
               changedPanel.setName("timestampPanelChanged");
               productPanel.add(changedPanel, new TableLayoutConstraints(1, 8, 1, 8, TableLayout.LEFT, TableLayout.CENTER));

               //---- labelBACREATED_I18N ----
               labelBACREATED_I18N.setText("Created:");
               labelBACREATED_I18N.setLabelFor(createdPanel);
               labelBACREATED_I18N.setName("labelBACREATED_I18N");
               productPanel.add(labelBACREATED_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayout.FULL, TableLayout.FULL));

               //---- createdPanel ----
               createdPanel.setName("timestampPanelCreated");
               productPanel.add(createdPanel, new TableLayoutConstraints(1, 9, 1, 9, TableLayout.LEFT, TableLayout.CENTER));
            }
            productScrollPane.setViewportView(productPanel);
         }
         // Tab 0; open and buildFormatters rely on this index.
         tabbedPane.addTab("Product", productScrollPane);

         //======== dataSheetScrollPane ========
         {
            dataSheetScrollPane.setViewportBorder(null);
            dataSheetScrollPane.setBorder(null);
            dataSheetScrollPane.setName("scrollPaneDataSheet");

            //======== dataSheetPanel ========
            {
               dataSheetPanel.setName("panelDataSheet");
               // A fixed 350-pixel left column holds the data fields, and the right column,
               // filling the rest, holds the photo.
               dataSheetPanel.setLayout(new TableLayout(new double[][] {
                  {350, TableLayout.FILL},
                  {TableLayout.FILL}}));

               //======== dataPanel ========
               {
                  dataPanel.setBorder(new EmptyBorder(10, 10, 10, 0));
                  dataPanel.setAutoscrolls(true);
                  dataPanel.setName("panelData");
                  dataPanel.setLayout(new TableLayout(new double[][] {
                     {TableLayout.PREFERRED, TableLayout.FILL},
                     {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                  ((TableLayout)dataPanel.getLayout()).setHGap(5);
                  ((TableLayout)dataPanel.getLayout()).setVGap(5);

                  //---- labelSize_I18N ----
                  labelSize_I18N.setText("Size:");
                  labelSize_I18N.setIcon(null);
                  labelSize_I18N.setLabelFor(sizeField);
                  labelSize_I18N.setName("labelSize_I18N");
                  dataPanel.add(labelSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                  //---- sizeField ----
                  sizeField.setName("historyField_BASIZE");
                  dataPanel.add(sizeField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

                  //---- labelIEC_I18N ----
                  labelIEC_I18N.setText("IEC Name:");
                  labelIEC_I18N.setLabelFor(iecField);
                  labelIEC_I18N.setName("labelIEC_I18N");
                  dataPanel.add(labelIEC_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                  //---- iecField ----
                  iecField.setName("historyField_BAIEC");
                  dataPanel.add(iecField, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL));

                  //---- labelSizeOther_I18N ----
                  labelSizeOther_I18N.setText("Other Sizes:");
                  labelSizeOther_I18N.setLabelFor(sizeOtherField);
                  labelSizeOther_I18N.setName("labelSizeOther_I18N");
                  dataPanel.add(labelSizeOther_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                  //---- sizeOtherField ----
                  sizeOtherField.setName("historyField_BASIZEOTHER");
                  dataPanel.add(sizeOtherField, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                  //---- labelBACELLTYPE_I18N ----
                  labelBACELLTYPE_I18N.setText("Cell Type:");
                  labelBACELLTYPE_I18N.setLabelFor(cellTypeField);
                  labelBACELLTYPE_I18N.setName("labelBACELLTYPE_I18N");
                  dataPanel.add(labelBACELLTYPE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                  //---- cellTypeField ----
                  cellTypeField.setName("historyField_BACELLTYPE");
                  dataPanel.add(cellTypeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.LEFT, TableLayout.FULL));

                  //---- labelBARECHARGEABLE_I18N ----
                  labelBARECHARGEABLE_I18N.setText("Rechargeable:");
                  labelBARECHARGEABLE_I18N.setLabelFor(rechargeableCombo);
                  labelBARECHARGEABLE_I18N.setName("labelBARECHARGEABLE_I18N");
                  dataPanel.add(labelBARECHARGEABLE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

                  //---- rechargeableCombo ----
                  rechargeableCombo.setName("comboBox_BARECHARGEABLE");
                  dataPanel.add(rechargeableCombo, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.LEFT, TableLayout.FULL));

                  //---- labelBAVOLTAGE_I18N ----
                  labelBAVOLTAGE_I18N.setText("Voltage:");
                  labelBAVOLTAGE_I18N.setLabelFor(voltageField);
                  labelBAVOLTAGE_I18N.setName("labelBAVOLTAGE_I18N");
                  dataPanel.add(labelBAVOLTAGE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

                  //======== panel2 ========
                  {
                     panel2.setName("panel1");
                     // Each unit panel is the field, a 5-pixel gap column and the unit. panel4 and
                     // panel5 repeat this across five cells: duration, time unit, joining label,
                     // current, current unit.
                     panel2.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                     ((TableLayout)panel2.getLayout()).setVGap(5);

                     //---- voltageField ----
                     voltageField.setColumns(5);
                     voltageField.setName("textFieldBAVOLTAGE");
                     panel2.add(voltageField, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- labelVoltageUnit_I18N ----
                     labelVoltageUnit_I18N.setText("V");
                     labelVoltageUnit_I18N.setName("labelVoltageUnit_I18N");
                     panel2.add(labelVoltageUnit_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
                  }
                  dataPanel.add(panel2, new TableLayoutConstraints(1, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

                  //---- labelBACAPACITY_I18N ----
                  labelBACAPACITY_I18N.setText("Capacity:");
                  labelBACAPACITY_I18N.setLabelFor(capacityField);
                  labelBACAPACITY_I18N.setName("labelBACAPACITY_I18N");
                  dataPanel.add(labelBACAPACITY_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

                  //======== panel3 ========
                  {
                     panel3.setName("panel3");
                     panel3.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                     ((TableLayout)panel3.getLayout()).setVGap(5);

                     //---- capacityField ----
                     capacityField.setColumns(5);
                     capacityField.setName("textFieldBACAPACITY");
                     panel3.add(capacityField, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- capacityUnitCombo ----
                     capacityUnitCombo.setName("comboBox_BACAPAUNIT");
                     panel3.add(capacityUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));
                  }
                  dataPanel.add(panel3, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

                  //---- labelStdCharging_I18N ----
                  labelStdCharging_I18N.setText("Charging (Std.):");
                  labelStdCharging_I18N.setLabelFor(stdChargeHField);
                  labelStdCharging_I18N.setName("labelStdCharging_I18N");
                  dataPanel.add(labelStdCharging_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

                  //======== panel4 ========
                  {
                     panel4.setName("panel4");
                     panel4.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                     ((TableLayout)panel4.getLayout()).setVGap(5);

                     //---- stdChargeHField ----
                     stdChargeHField.setColumns(5);
                     stdChargeHField.setName("textField_BASTDCHARGEH");
                     panel4.add(stdChargeHField, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- stdTimeUnitCombo ----
                     stdTimeUnitCombo.setName("comboBox_BASTDTIMEUNIT");
                     panel4.add(stdTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- labelStdChargeUnit_I18N ----
                     labelStdChargeUnit_I18N.setText("at");
                     labelStdChargeUnit_I18N.setName("labelStdChargeUnit_I18N");
                     panel4.add(labelStdChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- stdChargeMaField ----
                     stdChargeMaField.setColumns(5);
                     stdChargeMaField.setName("textField_BASTDCHARGEMA");
                     panel4.add(stdChargeMaField, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- stdChargeUnitCombo ----
                     stdChargeUnitCombo.setName("comboBox_BASTDCHRGUNIT");
                     panel4.add(stdChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayout.FULL, TableLayout.FULL));
                  }
                  dataPanel.add(panel4, new TableLayoutConstraints(1, 7, 1, 7, TableLayout.FULL, TableLayout.FULL));

                  //---- labelFstCharging_I18N ----
                  labelFstCharging_I18N.setText("Charging (Fast):");
                  labelFstCharging_I18N.setLabelFor(fstChargeHField);
                  labelFstCharging_I18N.setName("labelFstCharging_I18N");
                  dataPanel.add(labelFstCharging_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayout.FULL, TableLayout.FULL));

                  //======== panel5 ========
                  {
                     panel5.setName("panel5");
                     panel5.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                     ((TableLayout)panel5.getLayout()).setVGap(5);

                     //---- fstChargeHField ----
                     fstChargeHField.setColumns(5);
                     fstChargeHField.setName("textField_BAFSTCHARGEH");
                     panel5.add(fstChargeHField, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- fstTimeUnitCombo ----
                     fstTimeUnitCombo.setName("comboBox_BAFSTTIMEUNIT");
                     panel5.add(fstTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- labelFstChargeUnit_I18N ----
                     labelFstChargeUnit_I18N.setText("at");
                     labelFstChargeUnit_I18N.setName("labelFstChargeUnit_I18N");
                     panel5.add(labelFstChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- fstChargeMaField ----
                     fstChargeMaField.setColumns(5);
                     fstChargeMaField.setName("textField_BAFSTCHARGEMA");
                     panel5.add(fstChargeMaField, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));

                     //---- fstChargeUnitCombo ----
                     fstChargeUnitCombo.setName("comboBox_BAFSTCHRGUNIT");
                     panel5.add(fstChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayout.FULL, TableLayout.FULL));
                  }
                  dataPanel.add(panel5, new TableLayoutConstraints(1, 8, 1, 8, TableLayout.FULL, TableLayout.FULL));
               }
               dataSheetPanel.add(dataPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

               //======== photoPanel ========
               {
                  photoPanel.setBorder(new EmptyBorder(10, 0, 10, 20));
                  photoPanel.setName("panelPhoto");
                  // The preview fills the upper right cell, so its size drives the scaling in
                  // loadPhoto. The toolbar sits below it, aligned right.
                  photoPanel.setLayout(new TableLayout(new double[][] {
                     {TableLayout.PREFERRED, TableLayout.FILL},
                     {TableLayout.FILL, TableLayout.PREFERRED}}));
                  ((TableLayout)photoPanel.getLayout()).setHGap(5);
                  ((TableLayout)photoPanel.getLayout()).setVGap(5);

                  //---- labelBAPHOTO_I18N ----
                  labelBAPHOTO_I18N.setText("Photo:");
                  labelBAPHOTO_I18N.setName("labelBAPHOTO_I18N");
                  photoPanel.add(labelBAPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

                  //---- labelPreview_I18N ----
                  labelPreview_I18N.setBorder(new EtchedBorder());
                  // This tip text stays until loadPhoto shows an image and sets the label text to
                  // null.
                  labelPreview_I18N.setText("<html>\n<b>Tip:</b><br>\nShould have at least 100x100 pixels (no borders).<br>\nPlease use a transparent background to display<br>\nrechargeables nicely on device figure.<br>\n</html>");
                  labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
                  labelPreview_I18N.setName("labelPreview_I18N");
                  photoPanel.add(labelPreview_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                  //======== photoToolBar ========
                  {
                     photoToolBar.setFloatable(false);
                     photoToolBar.setName("toolBar3");

                     //---- buttonOpenFile_I18N ----
                     buttonOpenFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
                     buttonOpenFile_I18N.setToolTipText("Open photo file...");
                     buttonOpenFile_I18N.setName("buttonOpenFile_I18N");
                     photoToolBar.add(buttonOpenFile_I18N);

                     //---- buttonClearPreview_I18N ----
                     buttonClearPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
                     buttonClearPreview_I18N.setToolTipText("Clear preview");
                     buttonClearPreview_I18N.setName("buttonClearPreview_I18N");
                     photoToolBar.add(buttonClearPreview_I18N);
                  }
                  photoPanel.add(photoToolBar, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.RIGHT, TableLayout.FULL));
               }
               dataSheetPanel.add(photoPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
            }
            dataSheetScrollPane.setViewportView(dataSheetPanel);
         }
         // Tab 1; the photo panel is reached through this tab.
         tabbedPane.addTab("Data Sheet", dataSheetScrollPane);

         //======== commentScrollPane ========
         {
            commentScrollPane.setViewportBorder(null);
            commentScrollPane.setBorder(null);
            commentScrollPane.setName("scrollPaneComment");

            //======== commentPanel ========
            {
               commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
               commentPanel.setAutoscrolls(true);
               commentPanel.setName("panelComment");
               // A single row: the label stays at the top while the scrolled comment area fills
               // the remaining width.
               commentPanel.setLayout(new TableLayout(new double[][] {
                  {TableLayout.PREFERRED, TableLayout.FILL},
                  {TableLayout.PREFERRED}}));
               ((TableLayout)commentPanel.getLayout()).setHGap(5);
               ((TableLayout)commentPanel.getLayout()).setVGap(5);

               //---- labelBACOMMENT_I18N ----
               labelBACOMMENT_I18N.setText("Comment:");
               labelBACOMMENT_I18N.setLabelFor(commentArea);
               labelBACOMMENT_I18N.setName("labelBACOMMENT_I18N");
               commentPanel.add(labelBACOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

               //======== commentTextScroll ========
               {
                  commentTextScroll.setName("scrollPane");

                  //---- commentArea ----
                  commentArea.setRows(20);
                  // 20 rows by 50 columns set the comment area's preferred size; its scroll pane
                  // handles longer text.
                  commentArea.setColumns(50);
                  commentArea.setName("textArea_BACOMMENT");
                  commentTextScroll.setViewportView(commentArea);
               }
               commentPanel.add(commentTextScroll, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
            }
            commentScrollPane.setViewportView(commentPanel);
         }
         // Tab 2, the last one; focusSelectedTab focuses commentArea when it is shown.
         tabbedPane.addTab("Comment", commentScrollPane);
      }
      // At NORTH the tab pane gets its preferred height and the full width, rather than being
      // stretched to the panel's height.
      add(tabbedPane, BorderLayout.NORTH);
      // JFormDesigner - End of component initialization  //GEN-END:initComponents
   }
}
