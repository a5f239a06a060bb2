/*
 * Shows one charger slot's live readings, elapsed time, program and associated battery in a
 * gradient-backed Swing panel. A caller normally builds it through create, which wires the three
 * toolbar buttons to one action command and listener, and then pushes readings through update.
 * update stores the idle flag and rebuilds the title and HTML info line, the battery type and
 * charge-ratio labels, every measurement field, and then the logging and charts button states.
 * When idle it also drops the associated battery. The battery field set through setBattery feeds
 * the chemistry check, the ratio calculation, the tooltips and the button enablement, so it must
 * be set before an update that should show them.
 */
package com.lf.battman.battery.ui;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.battery.RatioData;
import com.lf.commons.db.DbRecord;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.UIColors;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.panels.GradientPanel;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import lombok.SneakyThrows;

/**
 * Panel to display various properties of a battery.
 */
public class BatteryInfoPanel extends GradientPanel
{
  /** Internal use. */
  public static DecimalFormat twoDigits = new DecimalFormat ("00");

  /**
   * Creates a new panel.
   *
   * This constructor creates a default instance of that panel. It is provided
   * mainly for visual editing of this form within the IDE.
   */
  @TranslationTexts(entries = {
    @TranslationEntry(key = "BORDER_TITLE", text = "[--:--:--]"),
    @TranslationEntry(key = "TIP_DBLOG", text = "Database logging is active"),
    @TranslationEntry(key = "TIP_DBLOG_ERROR", text = "Database logging is active, but datasets are pending (reconnect?)"),
    @TranslationEntry(key = "TIP_FILELOG", text = "Logging has been switched to file mode due to database errors"),
    @TranslationEntry(key = "TIP_NOLOG", text = "Start logging the measurement data into the database"),
    @TranslationEntry(key = "WARN_BATTERY_CELL_TYPE", text = "The program for %pgmtype% executed by the device does not fit the inserted battery of type %batttype%!"),
    @TranslationEntry(key = "TIP_UNSETBATTERY", text = "Unset associated battery and stop logging"),
    @TranslationEntry(key = "TIP_SETBATTERY", text = "Set a battery from the connected database")
  })
  @SneakyThrows
  public BatteryInfoPanel()
  {
    // Components are built before the design-time check so the form editor gets a laid-out panel.
    // Outside design time the checked InstantiationException passes undeclared through
    // SneakyThrows, so no instance is returned to the caller.
    initComponents();
    
    // This constructor may only be used for visual editing. Any other use
    // is undesired so we throw an exception.
    if (!Beans.isDesignTime())
      throw new InstantiationException ("Do not use this constructor!");
  }

  /**
   * Creates a new panel.
   *
   * @param slotName initial slot name
   */
  public BatteryInfoPanel (String slotName)
  {
    // All components must exist before any text, visibility or layout is touched below.
    initComponents();

    // Passes this class, whose design-time constructor declares through TranslationTexts the keys
    // that getLocalizedText looks up later (BORDER_TITLE, the TIP_ keys and
    // WARN_BATTERY_CELL_TYPE).
    BatteryManager.countTexts (this, BatteryInfoPanel.class);
    
    // Kept only as a field; in this class the slot label is its only visible use.
    this.slotName = slotName;
    
    labelSlot_I18N.setText (slotName);
    
    // Clears the editor placeholders. The info icon and the ratio and type-warning icons stay
    // hidden until a battery is set and the checks in updateBatteryType pass.
    infoLabel.setVisible (false);
    ratioLabel.setText (null);
    ratioInfoLabel.setVisible (false);
    battTypeLabel.setText (null);
    battTypeWarnLabel.setVisible (false);
    
    // The first update passes -1 for every time and measurement value and idle=true. This blanks
    // all fields with the inactive background and leaves the title placeholder unchanged. It also
    // calls setBattery(null), which installs the "set battery" icon and tooltip. Because slotId is
    // -1, it selects the grey logging icon with the TIP_NOLOG tooltip.
    update (
      -1, -1, -1, // hours, minutes, seconds
      null, // battery type
      null, // program name
      null, // status
      -1, -1, -1, -1, -1, -1, -1, // u, i, cc, cd, p, e, t
      null, // tempUnits
      -1, // dynamicR
      true, // idle
      -1, // slotId
      false, false, // chargeBgHilite, dischargeBgHilite
      -1, false, // logState, slotLocked
      null, -1, // chain, chainIndex
      null // suffix
    );
  }

  /**
   * Updates the data displayed by this panel.
   */
  public void update (
    int hours, int minutes, int seconds,
    String battType, String programName, String statusText,
    double u, double i, double cc, double cd, double p, double e,
    double t, String tempUnits, double dynamicR, boolean idle,
    int slotId, boolean chargeBgHilite, boolean dischargeBgHilite,
    int logState, boolean slotLocked, String[] chain, int chainIndex, String suffix
  )
  {
    // Must be stored first: updateLoggingButton at the end reads this field, not a parameter, to
    // decide whether logging may be enabled.
    this.idle = idle;

    // Both helpers run while the previous battery is still set. When idle, setBattery(null)
    // further down then clears the type and ratio labels and hides their icons again.
    updateInfoText (hours, minutes, seconds, programName, idle, chain, chainIndex, suffix);
    updateBatteryType (battType, idle, i, chargeBgHilite);

    // The inactive background comes from the look-and-feel defaults. It is used for every field
    // while idle, so idle always wins over the highlight flags.
    Color inactiveColor = UIManager.getDefaults().getColor ("TextField.inactiveBackground");
    Color hiliteColor = UIColors.highlight;

    // the status text falls back to the program name
    String status = null;
    Color statusColor = Color.BLACK;
    // A status is shown only while active. statusText is preferred and programName is the
    // fallback; when both are null or the slot is idle, the label is emptied and its tooltip set
    // to null.
    if (!idle)
    {
      if (statusText != null)
        status = statusText;
      else if (programName != null)
        status = programName;
    }
    statusLabel.setText (status != null ? status : "");
    statusLabel.setToolTipText (status);
    statusLabel.setForeground (statusColor);

    // Each measurement uses -1 to mean "not supplied". Text appears only when a value is supplied
    // and the slot is active, e.g. cc=1250.0 shows "1250.0", while the same value with idle=true
    // shows nothing. The unit label's visibility depends only on the -1 check, not on idle, so a
    // supplied value keeps its unit beside an emptied field.
    chargeField.setText (cc != -1 && !idle ? String.valueOf (cc) : null);
    // The tooltip mirrors the field text, so a value wider than the 55-pixel column can still be
    // read.
    chargeField.setToolTipText (chargeField.getText());
    // Background choice in order: inactive when idle, the highlight color when chargeBgHilite is
    // set, otherwise white. Only the charge and discharge fields take a highlight.
    chargeField.setBackground (idle ? inactiveColor : chargeBgHilite ? hiliteColor : Color.WHITE);
    chargeUnitLabel.setVisible (cc != -1);

    // Same rule as the charge field, driven by its own dischargeBgHilite flag.
    dischargeField.setText (cd != -1 && !idle ? String.valueOf (cd) : null);
    dischargeField.setToolTipText (dischargeField.getText());
    dischargeField.setBackground (idle ? inactiveColor : dischargeBgHilite ? hiliteColor : Color.WHITE);
    dischargeUnitLabel.setVisible (cd != -1);

    // Voltage, current, power, energy, temperature and resistance follow the same sentinel and
    // idle rule, without any highlight.
    voltageField.setText (u != -1 && !idle ? String.valueOf (u) : null);
    voltageField.setToolTipText (voltageField.getText());
    voltageField.setBackground (idle ? inactiveColor : Color.WHITE);
    voltsLabel.setVisible (u != -1);

    currentField.setText (i != -1 && !idle ? String.valueOf (i) : null);
    currentField.setToolTipText (currentField.getText());
    currentField.setBackground (idle ? inactiveColor : Color.WHITE);
    ampereLabel.setVisible (i != -1);

    powerField.setText (p != -1 && !idle ? String.valueOf (p) : null);
    powerField.setToolTipText (powerField.getText());
    powerField.setBackground (idle ? inactiveColor : Color.WHITE);
    wattsLabel.setVisible (p != -1);

    energyField.setText (e != -1 && !idle ? String.valueOf (e) : null);
    energyField.setToolTipText (energyField.getText());
    energyField.setBackground (idle ? inactiveColor : Color.WHITE);
    wattHoursLabel.setVisible (e != -1);

    temperatureField.setText (t != -1 && !idle ? String.valueOf (t) : null);
    temperatureField.setToolTipText (temperatureField.getText());
    temperatureField.setBackground (idle ? inactiveColor : Color.WHITE);
    // The unit text is cleared when idle or null, while the label's visibility still follows t
    // alone.
    tempUnitsLabel.setText (tempUnits != null && !idle ? tempUnits : null);
    tempUnitsLabel.setVisible (t != -1);

    resistenceField.setText (dynamicR != -1 && !idle ? String.valueOf (dynamicR) : null);
    resistenceField.setToolTipText (resistenceField.getText());
    resistenceField.setBackground (idle ? inactiveColor : Color.WHITE);
    milliOhmLabel.setVisible (dynamicR != -1);

    // The battery button is usable only while the slot is active, so a battery can be chosen only
    // for a running slot.
    buttonBattery_I18N.setEnabled (!this.idle);

    // Going idle discards the association. This also restores the "set battery" icon and tooltip
    // and hides the info, ratio and warning icons.
    if (this.idle)
      setBattery (null);

    // Runs after setBattery so that the logging button's enablement sees the battery already
    // cleared when idle.
    updateLoggingButton (logState, slotId, slotLocked);

    // Label texts and HTML content change their preferred sizes, so the layout is invalidated
    // before repainting.
    mainPanel.invalidate();
    mainPanel.repaint();
  }

  /** Updates the info text */
  protected void updateInfoText (int hours, int minutes, int seconds, String programName, boolean idle, String[] chain, int chainIndex, String suffix)
  {
    // Separators use the HTML non-breaking space because the label renders HTML, where plain
    // spaces would collapse and could become wrap points.
    String nbsp = "&nbsp;";

    // The localized title is expected to contain the text "--:--:--". It is replaced only when all
    // three time parts are supplied and the slot is active. replaceAll takes a regex, and here the
    // parentheses only group, so the literal text is matched. Example: 1, 5 and 9 give
    // "[01:05:09]" with the default translation; a translation without the placeholder stays
    // unchanged.
    String title_i18ntxt = BatteryManager.getLocalizedText (getClass(), "BORDER_TITLE");
    if (hours != -1 && minutes != -1 && seconds != -1 && !idle)
      title_i18ntxt = title_i18ntxt.replaceAll (
        "(--:--:--)",
        twoDigits.format (hours) + ":" + twoDigits.format (minutes) + ":" + twoDigits.format (seconds)
      );
    elapsedLabel.setText (title_i18ntxt);
    
    // The HTML line is assembled in a fixed order: bold battery name, capacity text, bold program
    // name, step chain and suffix. Each part except the suffix is followed by a separator.
    String labelText = "<html>";
    String aux=null;

    // Name and capacity depend only on the battery field, not on idle, and a null result adds
    // nothing.
    aux = BatteryQueries.getName (battery, null);
    if (aux != null)
      labelText += "<b>" + aux + "</b>" + nbsp;

    aux = BatteryQueries.getCapacityText (battery, null, true);
    if (aux != null)
      labelText += aux + nbsp;

    // The program name appears only while active.
    if (programName != null && !idle)
      labelText +="<b>" + programName + "</b>" + nbsp;

    // The chain appears only while active and non-empty. A valid index bolds the current step:
    // {"A","B","C"} with index 1 gives "(A><b>B</b>>C)". An index out of range, including -1,
    // falls back to a plain join "(A>B>C)".
    if (chain != null && chain.length >= 1 && !idle)
    {
        if (chainIndex >= 0 && chainIndex < chain.length)
        {
            StringBuilder txt = new StringBuilder (0);

            for (int idx=0; idx < chain.length; ++idx)
            {
                // A separator is added before every element after the first; whether an element
                // came first is judged by the builder being non-empty.
                if (txt.length() > 0)
                    txt.append (">");

                if (idx == chainIndex)
                {
                    txt.append ("<b>");
                    txt.append (chain [idx]);
                    txt.append ("</b>");
                }
                else
                    txt.append (chain[idx]);
            }

            labelText += "(" + txt + ")" + nbsp;
        }
        else
            labelText += "(" + StringMatcher.join(chain, ">") + ")" + nbsp;
    }

    // The suffix is appended unescaped, so it may carry its own HTML markup.
    if (suffix != null)
        labelText += suffix;

    labelText += "</html>";

    // The whole label text is replaced on every call, so nothing from an earlier call remains.
    borderLabel.setText (labelText);
  }

  /** Updates the battery type information */
  protected void updateBatteryType (String battType, boolean idle, double iValue, boolean highlightCharged)
  {
    // Starts as an empty string so that getText returns "" rather than null when no type is shown,
    // which keeps the isEmpty check below valid.
    String txt="";

    if (battType != null && !idle)
      txt += battType;

    battTypeLabel.setText (txt);

    boolean showBattTypeWarn=false;
    // A warning is possible only when a type is shown (non-null and active) and a battery is
    // associated. matchesChemistry returning false turns it on, and the tooltip template gets
    // %pgmtype% replaced by the program's type and %batttype% by the battery's cell type, or
    // "n/a".
    if (!battTypeLabel.getText().isEmpty() && null != battery)
    {
      showBattTypeWarn = !BatteryQueries.matchesChemistry (battery, battType);
      
      if (showBattTypeWarn)
      {
        String tooltipText = BatteryManager.getLocalizedText (
          getClass(),
          "WARN_BATTERY_CELL_TYPE",
          new String[]{"%pgmtype%", "%batttype%"},
          new String[]{battType, BatteryQueries.getCellType (battery, "n/a")}
        );
        battTypeWarnLabel.setToolTipText (tooltipText);
      }
    }

    // Visibility is written on every call, so an earlier warning disappears once the types match
    // or the slot goes idle.
    battTypeWarnLabel.setVisible (showBattTypeWarn);

    // update the charge/discharge ratio information if battery data is present
    String ratioText = "";
    RatioData ratioData = null;

    // The ratio needs a type, an active slot and a battery; the current reading iValue is passed
    // through to the calculation. In every other case ratioData stays null and the text stays
    // empty.
    if (battType != null && !idle && battery != null)
    {
        ratioData = BatteryQueries.calculateChargeRates (battery, battType, iValue);
        ratioText = ratioData.ratioText;
    }

    // An empty string clears any ratio shown by an earlier call.
    ratioLabel.setText (ratioText);

    boolean showRatioInfo=false;
    // The info icon shows only for non-empty ratio text that came from calculated data. Its HTML
    // tooltip is built from that data, the battery and the charge-highlight flag that update
    // passes in.
    if (!ratioLabel.getText().isEmpty ())
    {
      if (ratioData != null)
      {
        showRatioInfo = true;
        
        String tooltipText = BatteryQueries.buildChargeHtml (ratioData, battery, highlightCharged);
        ratioInfoLabel.setToolTipText (tooltipText);
      }
    }

    // Written on every call so a stale ratio icon is hidden once the conditions fail.
    ratioInfoLabel.setVisible (showRatioInfo);
  }

  /** Internal use. */
  public void updateLoggingButton (int logState, int slotId, boolean slotLocked)
  {    
    URL iconUrl = null;
    String tooltipText = null;
    // Set only for a negative slot id or logState 1; together with the logging button's state it
    // decides whether the charts button is enabled.
    boolean updateLogger = false;

    // A negative slot id is checked first and wins over any logState. Otherwise logState 1 selects
    // the green icon with TIP_DBLOG, 2 the red icon with TIP_DBLOG_ERROR, and 4 the yellow icon
    // with TIP_FILELOG. Any other state leaves the icon and tooltip as they were.
    if (slotId < 0) {
        iconUrl = getClass().getResource ("/com/lf/battman/resource/bullet_ball_glass_grey_16.png");
        tooltipText = BatteryManager.getLocalizedText (getClass(), "TIP_NOLOG");
        updateLogger = true;
    }
    else if (logState == 1) {
        iconUrl = getClass().getResource ("/com/lf/battman/resource/bullet_ball_glass_green_16.png");
        tooltipText = BatteryManager.getLocalizedText (getClass(), "TIP_DBLOG");
        updateLogger = true;
    }
    else if (logState == 2) {
        iconUrl = getClass().getResource ("/com/lf/battman/resource/bullet_ball_glass_red_16.png");
        tooltipText = BatteryManager.getLocalizedText (getClass(), "TIP_DBLOG_ERROR");
    }
    else if (logState == 4) {
        iconUrl = getClass().getResource ("/com/lf/battman/resource/bullet_ball_glass_yellow_16.png");
        tooltipText = BatteryManager.getLocalizedText (getClass(), "TIP_FILELOG");
    }

    // Skipped when no branch matched or getResource found nothing. The icon from the loader is
    // cast to ImageIcon before it is set.
    if (iconUrl != null && tooltipText != null) {
        buttonLogging_I18N.setIcon ((ImageIcon) IconLoader.getInstance().getIcon (iconUrl.toString()));
        buttonLogging_I18N.setToolTipText (tooltipText);
    }
    
    // disable the logging button when there is no battery set
    buttonLogging_I18N.setEnabled (!idle && battery != null && !slotLocked);
    
    // the charts button is only enabled for inactive or database logging
    buttonCharts_I18N.setEnabled (updateLogger && buttonLogging_I18N.isEnabled());
  }

  /**
   * Report whether the last update reported the battery as idle or not.
   *
   * @return <code>true</code> if the battery was idle when the last update was posted, <code>false</code> otherwise
   */
  public boolean isInactive()
  {
    // Returns the flag last written by update or reset; it is true before the first update.
    return idle;
  }

  /**
   * Reset data into meaningless values.
   */
  public void reset()
  {
    // Marks the slot idle and drops the battery, then redraws only the title, the info line and
    // the type and ratio labels. The measurement fields, the status label and the logging and
    // charts buttons keep their last state until the next update.
    idle = true;
    setBattery ((DbRecord)null);

    // With -1 time values the title keeps its placeholder, and with the battery already null no
    // name or capacity is added.
    updateInfoText (-1, -1, -1, null, idle, null, -1, null);
    // Idle and a null type clear the type text, the warning and the ratio display.
    updateBatteryType (null, true, -1, true);
  }

  /**
   * Sets a battery to be associated with this panel.
   *
   * @param battery The associated battery. If <code>null</code>, unassociate the battery.
   */
  public void setBattery (DbRecord battery)
  {
    // Stored before anything reads it; the info icon's tooltip is an HTML description built from
    // this record.
    this.battery = battery;

    infoLabel.setVisible (battery != null);
    if (infoLabel.isVisible())
      infoLabel.setToolTipText (BatteryQueries.buildHtmlDescription (battery));

    // Ratio and warning info are always hidden and their texts cleared. They come back only
    // through the next update's updateBatteryType, which uses the new battery.
    ratioInfoLabel.setVisible (false);
    battTypeWarnLabel.setVisible (false);

    ratioLabel.setText (null);
    battTypeLabel.setText (null);

    // The same button toggles between the "unset battery" and "set battery" icon and tooltip. The
    // shared action command does not tell which action is meant; hasBattery does.
    if (this.battery != null)
    {
      buttonBattery_I18N.setIcon (new ImageIcon (getClass().getResource ("/com/lf/battman/resource/data_delete_16.png")));
      buttonBattery_I18N.setToolTipText (BatteryManager.getLocalizedText (getClass(), "TIP_UNSETBATTERY"));
    }
    else
    {
      buttonBattery_I18N.setIcon (new ImageIcon (getClass().getResource ("/com/lf/battman/resource/battery_16.png")));
      buttonBattery_I18N.setToolTipText (BatteryManager.getLocalizedText (getClass(), "TIP_SETBATTERY"));
    }
  }

  /**
   * Report whether a battery is set for this panel or not.
   *
   * @return <code>true</code> if a battery is associated to this panel, <code>false</code> otherwise
   */
  public boolean hasBattery()
  {
    // True once setBattery received a non-null record, until update goes idle, reset runs or
    // setBattery(null) is called.
    return battery != null;
  }

  /**
   * Returns the button used for setting a battery.
   *
   * @return battery button
   */
  public JButton getBatteryButton()
  {
    // Exposed so that callers can attach listeners; create wires it this way.
    return buttonBattery_I18N;
  }

  /**
   * Returns the button used for logging.
   *
   * @return logging button
   */
  public JButton getLoggingButton()
  {
    return buttonLogging_I18N;
  }

  /**
   * Returns the button used for chart viewing.
   *
   * @return charts button
   */
  public JButton getChartsButton()
  {
    return buttonCharts_I18N;
  }

  /**
   * Creates a new panel.
   *
   * @param slotName initial slot name
   * @param actionCommand command used in the action events fired by the buttons
   * @param actionListener listener for the action events fired by the buttons
   * @param changeListener listener for property change events fired by the logging button
   * @param isUnsupportedSlot <code>true</code> to use a white background, <code>false</code> otherwise
   * @return The newly created panel
   */
  public static BatteryInfoPanel create (
    String slotName,
    String actionCommand,
    ActionListener actionListener,
    PropertyChangeListener changeListener,
    boolean isUnsupportedSlot
  )
  {
    // The constructor leaves the panel idle with no battery, the grey logging icon and the battery
    // button disabled.
    BatteryInfoPanel newPanel = new BatteryInfoPanel (slotName);

    // All three buttons share one action command, so the listener tells them apart by comparing
    // the event source with these getters.
    newPanel.getBatteryButton().setActionCommand (actionCommand);
    newPanel.getBatteryButton().addActionListener (actionListener);

    newPanel.getLoggingButton().setActionCommand (actionCommand);
    newPanel.getLoggingButton().addActionListener (actionListener);
    // Only the logging button also reports property changes.
    newPanel.getLoggingButton().addPropertyChangeListener (changeListener);

    newPanel.getChartsButton().setActionCommand (actionCommand);
    newPanel.getChartsButton().addActionListener (actionListener);

    // isUnsupportedSlot is passed as the idle parameter in NOOP mode: true gives a flat white
    // background, false the look-and-feel panel background.
    newPanel.setStatusColor ("NOOP", isUnsupportedSlot);

    return newPanel;
  }

  /** Internal use. */
  public void setStatusColor (String gaugeMode, boolean idle)
  {
    // Sets the gradient's start and end colors per mode; equal colors give a flat fill, and the
    // _UNKNOWN modes blend from the secondary color into the mode's main color. A null or unknown
    // mode matches no branch and keeps the previous colors.
    if ("NOOP".equals (gaugeMode))
    {
      Color noopColor = UIManager.getDefaults().getColor ("Panel.background");
      setStartColor (idle ? Color.WHITE : noopColor);
      setEndColor (idle ? Color.WHITE : noopColor);
    }
    else if ("CHARGING".equals (gaugeMode))
    {
      setStartColor (BattmanConstants.primaryColor);
      setEndColor (BattmanConstants.primaryColor);
    }
    else if ("CHARGING_UNKNOWN".equals (gaugeMode))
    {
      setStartColor (BattmanConstants.secondaryColor);
      setEndColor (BattmanConstants.primaryColor);
    }
    else if ("SUCCESS".equals (gaugeMode))
    {
      setStartColor (BattmanConstants.tertiaryColor);
      setEndColor (BattmanConstants.tertiaryColor);
    }
    else if ("SUCCESS_UNKNOWN".equals (gaugeMode))
    {
      setStartColor (BattmanConstants.secondaryColor);
      setEndColor (BattmanConstants.tertiaryColor);
    }
    else if ("ERROR".equals (gaugeMode))
    {
      setStartColor (BattmanConstants.quaternaryColor);
      setEndColor (BattmanConstants.quaternaryColor);
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {

    // Every component is created first and then configured in grid order; panel1, panel2 and
    // toolBar stay local because no method uses them afterwards.
    mainPanel = new JPanel ();
    JPanel panel1 = new JPanel ();
    elapsedLabel = new JLabel ();
    borderPanel = new JPanel ();
    infoLabel = new JLabel ();
    borderLabel = new JLabel ();
    labelSlot_I18N = new JLabel ();
    labelCharge_I18N = new JLabel ();
    chargeField = new JTextField ();
    chargeUnitLabel = new JLabel ();
    labelVoltage_I18N = new JLabel ();
    voltageField = new JTextField ();
    voltsLabel = new JLabel ();
    JPanel panel2 = new JPanel ();
    statusLabel = new JLabel ();
    labelDischarge_I18N = new JLabel ();
    dischargeField = new JTextField ();
    dischargeUnitLabel = new JLabel ();
    labelCurrent_I18N = new JLabel ();
    currentField = new JTextField ();
    ampereLabel = new JLabel ();
    ratioPanel = new JPanel ();
    ratioLabel = new JLabel ();
    ratioInfoLabel = new JLabel ();
    JPanel toolBar = new JPanel ();
    buttonBattery_I18N = new SlotButton ();
    buttonLogging_I18N = new SlotButton ();
    buttonCharts_I18N = new SlotButton ();
    labelPower_I18N = new JLabel ();
    powerField = new JTextField ();
    wattsLabel = new JLabel ();
    labelEnergy_I18N = new JLabel ();
    energyField = new JTextField ();
    wattHoursLabel = new JLabel ();
    battTypePanel = new JPanel ();
    battTypeLabel = new JLabel ();
    battTypeWarnLabel = new JLabel ();
    labelTemperature_I18N = new JLabel ();
    temperatureField = new JTextField ();
    tempUnitsLabel = new JLabel ();
    labelResistence_I18N = new JLabel ();
    resistenceField = new JTextField ();
    milliOhmLabel = new JLabel ();

    setName ("this"); // NOI18N
    setLayout (new BorderLayout ());

    mainPanel.setOpaque (false);
    mainPanel.setName ("panelMain"); // NOI18N
    mainPanel.setLayout (new BorderLayout ());

    panel1.setOpaque (false);
    panel1.setBorder (new EmptyBorder (0, 5, 2, 5));
    panel1.setName ("panel1"); // NOI18N
    // panel1 has an 11-column grid. Its columns are: slot number, a 10-pixel gap, a 17-pixel
    // symbol, a 55-pixel value and its unit; a second 10-pixel gap, symbol, 55-pixel value and
    // unit; the status and tools column; and a filler. Its rows are the title, a 2-pixel spacer
    // and four 22-pixel measurement rows.
    panel1.setLayout (new TableLayout (new double []
      {
        TableLayoutConstraints.PREFERRED, 10, 17, 55,
        TableLayoutConstraints.PREFERRED, 10,
        TableLayoutConstraints.PREFERRED, 55,
        TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED, TableLayoutConstraints.FILL
      }, new double []
      {
        TableLayoutConstraints.PREFERRED,  2, 22, 22, 22, 22
      }
    ));
    ((TableLayout)(panel1.getLayout ())).setHGap (2);

    // This placeholder matches the BORDER_TITLE default, which updateInfoText overwrites on every
    // call.
    elapsedLabel.setText ("[--:--:--]");
    elapsedLabel.setIconTextGap (0);
    elapsedLabel.setHorizontalTextPosition (SwingConstants.LEFT);
    elapsedLabel.setName ("labelElapsed"); // NOI18N
    // Constraints give first column, first row, last column, last row and the alignments, so the
    // title spans columns 0–2 of row 0 and the border panel spans columns 3–10.
    panel1.add (elapsedLabel, new TableLayoutConstraints (0, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

    borderPanel.setOpaque (false);
    borderPanel.setName ("panelBorder"); // NOI18N
    // Zero gaps place the info icon directly before the HTML info text.
    borderPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));

    infoLabel.setIcon (new ImageIcon (getClass().getResource ("/com/lf/commons/resource/about_16.png"))); // NOI18N
    infoLabel.setOpaque (false);
    infoLabel.setName ("labelInfo");
    borderPanel.add (infoLabel);

    borderLabel.setText (null);
    borderLabel.setName ("labelBorder");
    borderPanel.add (borderLabel);

    panel1.add (borderPanel, new TableLayoutConstraints (3, 0, 10, 0, TableLayout.FULL, TableLayout.FULL));

    labelSlot_I18N.setText ("#"); // NOI18N
    // The large bold slot number spans measurement rows 2 and 3 and is aligned to their top.
    labelSlot_I18N.setFont (new Font ("Tahoma", 1, 36)); // NOI18N
    labelSlot_I18N.setName ("labelSlot_I18N");
    panel1.add (labelSlot_I18N, new TableLayoutConstraints (0, 2, 0, 3, TableLayout.FULL, TableLayout.TOP));

    // Each measurement row follows one pattern: symbol in column 2 or 6, read-only right-aligned
    // field in 3 or 7, unit in 4 or 8. Rows hold C/U, D/I, P/E and T/R in turn.
    labelCharge_I18N.setText ("C="); // NOI18N
    labelCharge_I18N.setToolTipText ("Charged capacity");
    labelCharge_I18N.setName ("labelCharge_I18N"); // NOI18N
    panel1.add (labelCharge_I18N, new TableLayoutConstraints (2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

    chargeField.setEditable (false);
    chargeField.setHorizontalAlignment (JTextField.RIGHT);
    chargeField.setName ("fieldCharge"); // NOI18N
    panel1.add (chargeField, new TableLayoutConstraints (3, 2, 3, 2, TableLayout.FULL, TableLayout.CENTER));

    chargeUnitLabel.setText ("mAh"); // NOI18N
    chargeUnitLabel.setName ("labelCCap"); // NOI18N
    panel1.add (chargeUnitLabel, new TableLayoutConstraints (4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

    labelVoltage_I18N.setText ("U="); // NOI18N
    labelVoltage_I18N.setToolTipText ("Voltage");
    labelVoltage_I18N.setName ("labelVoltage_I18N"); // NOI18N
    panel1.add (labelVoltage_I18N, new TableLayoutConstraints (6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

    voltageField.setEditable (false);
    voltageField.setHorizontalAlignment (JTextField.RIGHT);
    voltageField.setName ("fieldVoltage"); // NOI18N
    panel1.add (voltageField, new TableLayoutConstraints (7, 2, 7, 2, TableLayout.FULL, TableLayout.CENTER));

    voltsLabel.setText ("V"); // NOI18N
    voltsLabel.setName ("labelVolts"); // NOI18N
    panel1.add (voltsLabel, new TableLayoutConstraints (8, 2, 8, 2, TableLayout.FULL, TableLayout.FULL));

    // A single 25-pixel-high cell holding the status text, placed in column 9 of the first
    // measurement row.
    panel2.setBorder (new EmptyBorder (0, 5, 0, 0));
    panel2.setOpaque (false);
    panel2.setName ("panel2"); // NOI18N
    panel2.setLayout (new TableLayout (new double []
      {
        TableLayoutConstraints.PREFERRED
      }, new double []
      {
        25
      }
    ));
    ((TableLayout)(panel2.getLayout ())).setHGap (2);

    // Placeholder only; update replaces it with the status or program name, or clears it.
    statusLabel.setText ("Charge"); // NOI18N
    statusLabel.setFont (new Font ("Tahoma", 1, 16)); // NOI18N
    statusLabel.setName ("labelStatus"); // NOI18N
    panel2.add (statusLabel, new TableLayoutConstraints (0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

    panel1.add (panel2, new TableLayoutConstraints (9, 2, 9, 2, TableLayout.FULL, TableLayout.FULL));

    labelDischarge_I18N.setText ("D="); // NOI18N
    labelDischarge_I18N.setToolTipText ("Discharged capacity");
    labelDischarge_I18N.setName ("labelDischarge_I18N"); // NOI18N
    panel1.add (labelDischarge_I18N, new TableLayoutConstraints (2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

    dischargeField.setEditable (false);
    dischargeField.setHorizontalAlignment (JTextField.RIGHT);
    dischargeField.setName ("fieldDischarge"); // NOI18N
    panel1.add (dischargeField, new TableLayoutConstraints (3, 3, 3, 3, TableLayout.FULL, TableLayout.CENTER));

    dischargeUnitLabel.setText ("mAh"); // NOI18N
    dischargeUnitLabel.setName ("labelDCap"); // NOI18N
    panel1.add (dischargeUnitLabel, new TableLayoutConstraints (4, 3, 4, 3, TableLayout.FULL, TableLayout.FULL));

    labelCurrent_I18N.setText ("I="); // NOI18N
    labelCurrent_I18N.setToolTipText ("Current (charging or discharging depending on current program step)");
    labelCurrent_I18N.setName ("labelCurrent_I18N"); // NOI18N
    panel1.add (labelCurrent_I18N, new TableLayoutConstraints (6, 3, 6, 3, TableLayout.FULL, TableLayout.FULL));

    currentField.setEditable (false);
    currentField.setHorizontalAlignment (JTextField.RIGHT);
    currentField.setName ("fieldCurrent"); // NOI18N
    panel1.add (currentField, new TableLayoutConstraints (7, 3, 7, 3, TableLayout.FULL, TableLayout.CENTER));

    ampereLabel.setText ("mA"); // NOI18N
    ampereLabel.setName ("labelAmpere"); // NOI18N
    panel1.add (ampereLabel, new TableLayoutConstraints (8, 3, 8, 3, TableLayout.FULL, TableLayout.FULL));

    ratioPanel.setOpaque (false);
    ratioPanel.setName ("panelRatio"); // NOI18N
    // A 10-pixel indent column is followed by the ratio text and its info icon with 5-pixel gaps;
    // the panel sits left-aligned in column 9, row 3.
    ratioPanel.setLayout (new TableLayout (new double []
      {
        10,  TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED
      }, new double []
      {
        TableLayoutConstraints.PREFERRED
      }
    ));
    ((TableLayout)(ratioPanel.getLayout ())).setHGap (5);

    // Placeholder; the constructor clears it before first display.
    ratioLabel.setText ("0.5C"); // NOI18N
    ratioLabel.setName ("labelRatio"); // NOI18N
    ratioPanel.add (ratioLabel, new TableLayoutConstraints (1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

    ratioInfoLabel.setIcon (new ImageIcon (getClass().getResource ("/com/lf/commons/resource/about_16.png"))); // NOI18N
    ratioInfoLabel.setOpaque (false);
    ratioInfoLabel.setName ("labelRatioInfo"); // NOI18N
    ratioPanel.add (ratioInfoLabel, new TableLayoutConstraints (2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

    panel1.add (ratioPanel, new TableLayoutConstraints (9, 3, 9, 3, TableLayout.LEFT, TableLayout.CENTER));

    toolBar.setOpaque (false);
    toolBar.setName ("toolBar"); // NOI18N
    // Three 22-pixel cells hold the battery, logging and charts buttons, placed in column 9 of the
    // last row.
    toolBar.setLayout (new TableLayout (new double []
      {
        22, 22, 22
      }, new double []
      {
        TableLayoutConstraints.PREFERRED
      }
    ));

    buttonBattery_I18N.setIcon (new ImageIcon (getClass().getResource ("/com/lf/battman/resource/battery_16.png"))); // NOI18N
    // This tooltip and the logging tooltip below are replaced during construction by setBattery
    // and updateLoggingButton.
    buttonBattery_I18N.setToolTipText ("Set a battery from the connected database");
    buttonBattery_I18N.setOpaque (false);
    buttonBattery_I18N.setIconTextGap (0);
    buttonBattery_I18N.setName ("buttonBattery_I18N"); // NOI18N
    toolBar.add (buttonBattery_I18N, new TableLayoutConstraints (0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

    buttonLogging_I18N.setIcon (new ImageIcon (getClass().getResource ("/com/lf/battman/resource/bullet_ball_glass_grey_16.png"))); // NOI18N
    buttonLogging_I18N.setToolTipText ("Start logging the measurement data into the database, please a choose a battery first");
    buttonLogging_I18N.setOpaque (false);
    buttonLogging_I18N.setIconTextGap (0);
    buttonLogging_I18N.setName ("buttonLogging_I18N"); // NOI18N
    toolBar.add (buttonLogging_I18N, new TableLayoutConstraints (1, 0, 1, 0, TableLayout.FULL, TableLayout.TOP));

    buttonCharts_I18N.setIcon (new ImageIcon (getClass().getResource ("/com/lf/battman/resource/chart_line_16.png"))); // NOI18N
    buttonCharts_I18N.setToolTipText ("Display the charts for the logged measurements");
    buttonCharts_I18N.setOpaque (false);
    buttonCharts_I18N.setIconTextGap (0);
    buttonCharts_I18N.setName ("buttonCharts_I18N"); // NOI18N
    toolBar.add (buttonCharts_I18N, new TableLayoutConstraints (2, 0, 2, 0, TableLayout.FULL, TableLayout.TOP));

    panel1.add (toolBar, new TableLayoutConstraints (9, 5, 9, 5, TableLayout.FULL, TableLayout.FULL));

    labelPower_I18N.setText ("P="); // NOI18N
    labelPower_I18N.setToolTipText ("Power");
    labelPower_I18N.setName ("labelPower_I18N"); // NOI18N
    panel1.add (labelPower_I18N, new TableLayoutConstraints (2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

    powerField.setEditable (false);
    powerField.setHorizontalAlignment (JTextField.RIGHT);
    powerField.setName ("fieldPower"); // NOI18N
    panel1.add (powerField, new TableLayoutConstraints (3, 4, 3, 4, TableLayout.FULL, TableLayout.CENTER));

    wattsLabel.setText ("W"); // NOI18N
    wattsLabel.setName ("labelWatts"); // NOI18N
    panel1.add (wattsLabel, new TableLayoutConstraints (4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

    labelEnergy_I18N.setText ("E="); // NOI18N
    labelEnergy_I18N.setToolTipText ("Energy");
    labelEnergy_I18N.setName ("labelEnergy_I18N"); // NOI18N
    panel1.add (labelEnergy_I18N, new TableLayoutConstraints (6, 4, 6, 4, TableLayout.FULL, TableLayout.FULL));

    energyField.setEditable (false);
    energyField.setHorizontalAlignment (JTextField.RIGHT);
    energyField.setName ("fieldEnergy"); // NOI18N
    panel1.add (energyField, new TableLayoutConstraints (7, 4, 7, 4, TableLayout.FULL, TableLayout.CENTER));

    wattHoursLabel.setText ("Wh"); // NOI18N
    wattHoursLabel.setName ("labelWattHours"); // NOI18N
    panel1.add (wattHoursLabel, new TableLayoutConstraints (8, 4, 8, 4, TableLayout.FULL, TableLayout.FULL));

    battTypePanel.setOpaque (false);
    battTypePanel.setName ("panelType"); // NOI18N
    // Same layout as the ratio panel, holding the type text and its warning icon in column 9, row
    // 4.
    battTypePanel.setLayout (new TableLayout (new double []
      {
        10,  TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED
      }, new double []
      {
        TableLayoutConstraints.PREFERRED
      }
    ));
    ((TableLayout)(battTypePanel.getLayout ())).setHGap (5);

    // Placeholder; the constructor clears it.
    battTypeLabel.setText ("NiMH"); // NOI18N
    battTypeLabel.setName ("labelBattType"); // NOI18N
    battTypePanel.add (battTypeLabel, new TableLayoutConstraints (1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

    battTypeWarnLabel.setIcon (new ImageIcon (getClass().getResource ("/com/lf/commons/resource/warning_16.png"))); // NOI18N
    battTypeWarnLabel.setOpaque (false);
    battTypeWarnLabel.setName ("labelBattTypeWarn"); // NOI18N
    battTypePanel.add (battTypeWarnLabel, new TableLayoutConstraints (2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

    panel1.add (battTypePanel, new TableLayoutConstraints (9, 4, 9, 4, TableLayout.LEFT, TableLayout.CENTER));

    labelTemperature_I18N.setText ("T="); // NOI18N
    labelTemperature_I18N.setToolTipText ("Battery temperature");
    labelTemperature_I18N.setName ("labelTemperature_I18N"); // NOI18N
    panel1.add (labelTemperature_I18N, new TableLayoutConstraints (2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

    temperatureField.setEditable (false);
    temperatureField.setHorizontalAlignment (JTextField.RIGHT);
    temperatureField.setName ("fieldTemperature"); // NOI18N
    panel1.add (temperatureField, new TableLayoutConstraints (3, 5, 3, 5, TableLayout.FULL, TableLayout.CENTER));

    // Shows both unit symbols until update supplies the real unit or clears it.
    tempUnitsLabel.setText ("\u00b0C/\u00b0F"); // NOI18N
    tempUnitsLabel.setName ("labelTempUnits"); // NOI18N
    panel1.add (tempUnitsLabel, new TableLayoutConstraints (4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

    labelResistence_I18N.setText ("R="); // NOI18N
    labelResistence_I18N.setToolTipText ("Battery IR");
    labelResistence_I18N.setName ("labelResistence_I18N"); // NOI18N
    panel1.add (labelResistence_I18N, new TableLayoutConstraints (6, 5, 6, 5, TableLayout.FULL, TableLayout.FULL));

    resistenceField.setEditable (false);
    resistenceField.setHorizontalAlignment (JTextField.RIGHT);
    resistenceField.setName ("fieldResistence"); // NOI18N
    panel1.add (resistenceField, new TableLayoutConstraints (7, 5, 7, 5, TableLayout.FULL, TableLayout.CENTER));

    milliOhmLabel.setText ("m\u2126"); // NOI18N
    milliOhmLabel.setName ("labelMilliOhm"); // NOI18N
    panel1.add (milliOhmLabel, new TableLayoutConstraints (8, 5, 8, 5, TableLayout.FULL, TableLayout.FULL));

    // Adding the grid at NORTH inside mainPanel, and mainPanel at NORTH inside the panel, keeps
    // the grid at its preferred height at the top instead of stretched over the panel.
    mainPanel.add (panel1, BorderLayout.NORTH);

    add (mainPanel, BorderLayout.NORTH);
  }

  /**
   * Protected; update invalidates and repaints it after each data change.
   */
  protected JPanel mainPanel;
  private JLabel elapsedLabel;
  private JPanel borderPanel;
  private JLabel infoLabel;
  private JLabel borderLabel;
  protected JLabel labelSlot_I18N;
  private JLabel labelCharge_I18N;
  private JTextField chargeField;
  private JLabel chargeUnitLabel;
  private JLabel labelVoltage_I18N;
  private JTextField voltageField;
  private JLabel voltsLabel;
  private JLabel statusLabel;
  private JLabel labelDischarge_I18N;
  private JTextField dischargeField;
  private JLabel dischargeUnitLabel;
  private JLabel labelCurrent_I18N;
  private JTextField currentField;
  private JLabel ampereLabel;
  private JPanel ratioPanel;
  private JLabel ratioLabel;
  private JLabel ratioInfoLabel;
  private SlotButton buttonBattery_I18N;
  private SlotButton buttonLogging_I18N;
  private SlotButton buttonCharts_I18N;
  private JLabel labelPower_I18N;
  private JTextField powerField;
  private JLabel wattsLabel;
  private JLabel labelEnergy_I18N;
  private JTextField energyField;
  private JLabel wattHoursLabel;
  private JPanel battTypePanel;
  private JLabel battTypeLabel;
  private JLabel battTypeWarnLabel;
  private JLabel labelTemperature_I18N;
  private JTextField temperatureField;
  private JLabel tempUnitsLabel;
  private JLabel labelResistence_I18N;
  private JTextField resistenceField;
  private JLabel milliOhmLabel;

  protected String slotName=null;
  /**
   * Null means no association. updateInfoText, updateBatteryType and updateLoggingButton read it,
   * and setBattery is the only writer in this class.
   */
  protected DbRecord battery=null;
  /**
   * Starts true, so the panel counts as inactive until an update reports activity.
   */
  protected boolean idle=true;
}
