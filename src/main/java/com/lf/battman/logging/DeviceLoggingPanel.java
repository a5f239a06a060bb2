/*
 * A settings page that shows one titled panel with a slider. The slider sets how many pending
 * samples trigger a switch from database logging to local file logging. Components are built
 * lazily: initialize runs on the first onShown call, or the constructor builds them at once during
 * GUI design time. configureUnit and storeUnit keep the slider value per unit through
 * ConfigBinder, while the static helpers read and write the same
 * "<unitName>:sliderController.value" key directly. countMatchingUnits fills the shared units
 * vector and registers it, and releaseUnits unregisters and clears it, so a release needs an
 * earlier count.
 */
package com.lf.battman.logging;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.gui.EventMonitor;
import com.lf.commons.gui.settings.SettingsPage;
import com.lf.commons.i18n.I18nUtil;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ComponentRegistry;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.unit.ConfigBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.config.Config;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DeviceLoggingPanel extends JPanel implements SettingsPage, ConfigurableUnit {

  /**
   * Set once by initialize, so the layout is built and its texts applied only on the first onShown
   * call.
   */
  protected boolean initialized = false;
  /**
   * Holds the components gathered by countMatchingUnits. It is null before the first count and
   * again after releaseUnits.
   */
  protected Vector units = null;
  private JPanel loggingPanel;
  private JLabel labelController_I18N;
  private JSlider sliderController_I18N;
  private JLabel labelControllerSamples_I18N;

  
  @TranslationTexts(
    entries={@TranslationEntry(key="OVERVIEW_TEXT", text="Devices & Batteries")
      ,@TranslationEntry(key="TITLE", text="This is the place to configure global device and battery options")
      ,@TranslationEntry(key="BORDER_TITLE", text="Device Data Logging")
    }
  )
  public DeviceLoggingPanel() {
    // Outside design time the constructor creates no components, so the slider stays null until
    // initialize runs buildLayout.
    if (Beans.isDesignTime()) {
      buildLayout();
    }
  }
  
  
  protected void initialize() {
    
    // Makes repeated onShown calls no-ops, so buildLayout never replaces components that are
    // already bound to the config.
    if (initialized) return;
    initialized = true;
    
    buildLayout();
    
    BatteryManager.countTexts(this, DeviceLoggingPanel.class);
    // Replaces the hard-coded English border title set in buildLayout with the localized
    // BORDER_TITLE text.
    I18nUtil.setBorderTitle(loggingPanel, BatteryManager.getLocalizedText( getClass(), "BORDER_TITLE"));
    
  }
  
  
  @Override
  protected void finalize() throws Throwable {
    // If a count left the units vector filled, it is emptied when the panel is collected.
    super.finalize();
    if (units!=null) {
      units.removeAllElements();
    }
  }
  
  
  public void configureUnit(String unitName, Config config) {
    
    // Restores the slider state stored under "sliderController" for this unit. This needs the
    // slider created by buildLayout.
    ConfigBinder.restore(unitName, config, sliderController_I18N, "sliderController");
    
  }
  
  
  public void storeUnit(String unitName, Config config) {
    
    ConfigBinder.store(unitName, config, sliderController_I18N, "sliderController");
    
  }
  
  
  public static void writeThreshold(String unitName, Config config, int value) {
    
    // Unlike storeThreshold, this rejects a null unit name up front and lets config failures reach
    // the caller. For example, unit "dev1" writes the key "dev1:sliderController.value".
    if (unitName==null) throw new NullPointerException();
    config.setInt(unitName+":sliderController.value", value);
    
  }
  
  
  public void unitRegistered(UnitRef unitRef, String unitName) {}

  public void unitUnregistered(UnitRef unitRef, String unitName) {}

  public String getOverviewText() {
    return BatteryManager.getLocalizedText( DeviceLoggingPanel.class, "OVERVIEW_TEXT" );
  }

  public ImageIcon getScaledIcon() {
    // Scales the battery icon to 32 for the settings overview list.
    return ImageUtil.scaleIcon(getBatteryIcon(), 32);
  }

  
  public ImageIcon getBatteryIcon() {
    return (ImageIcon) IconLoader.getInstance().get( BattmanConstants.batteryIcon.toString() );
  }
  
  public String getTitleText() {
    return BatteryManager.getLocalizedText( DeviceLoggingPanel.class, "TITLE" );
  }

  public Component getPanel() {
    return this;
  }
    
  public synchronized int countMatchingUnits(String unitName) {
    
    // collect the components of this panel and register them for the unit
    units = new Vector(0);
    // Each call collects into a new vector, so the previous list is replaced rather than extended.
    ImageUtil.collectComponents(this, units, null);
    
    ComponentRegistry.register(units, unitName);
    
    return units.size();
  
  }
  
  
  public synchronized void releaseUnits(String unitName) {
    
    // Relies on units being non-null, which means countMatchingUnits must have run first.
    ComponentRegistry.unregister(units, unitName);
    
    units.removeAllElements();
    units = null;
    
  }
  
  
  public boolean isInitialized() {
    return initialized;
  }
    
  public boolean isUnitConfigurable() {
    return true;
  }
  

  public void onEventStarted(EventMonitor monitor, String unitName) {

  }

  public void onEventStopped(EventMonitor monitor, String unitName) {

  }

  public void onShown() {
    initialize();
  }

  public void onActivate(){}

  public void onDeactivate() {}

  public void onDispose() {}
  

  public static int loadThreshold(String unitName, Config config, int defaultValue) {
    
    try {
      
      // Any exception from the read is printed and the default is returned, so the caller always
      // gets a value.
      return config.getInt(unitName + ":sliderController.value", defaultValue);
      
    } catch (Exception e) {
      
      e.printStackTrace();
      return defaultValue;
      
    }
    
  }
  

  public static void storeThreshold(String unitName, Config config, int value) {
    
    try {
      
      // A failure is printed and swallowed, and the caller gets no sign that the value was not
      // stored.
      config.setInt(unitName + ":sliderController.value", value);
      
    } catch (Exception e) {
      
      e.printStackTrace();
      
    }
    
  }
  
  
  private void buildLayout() {
    
    loggingPanel = new JPanel();
    labelController_I18N = new JLabel();
    sliderController_I18N = new JSlider();
    labelControllerSamples_I18N = new JLabel();

    setBorder(new EmptyBorder(5, 5, 5, 5));
    setName("this");
    // One fill column. The first row has zero height, so the logging panel in row 1 sits at the
    // top, inset only by the 5px border.
    setLayout(new TableLayout(new double[][] {
      {TableLayout.FILL},
      {0, TableLayout.PREFERRED}}));
    ((TableLayout) getLayout()).setHGap(10);
    ((TableLayout) getLayout()).setVGap(5);

    //======== loggingPanel ========
    {
      loggingPanel.setBorder(new TitledBorder(null, "Device Data Logging", TitledBorder.LEADING, TitledBorder.TOP));
      loggingPanel.setName("panelController");
      // Column 0 has zero width and column 1 is a 30px indent. The label spans columns 1–2 of row
      // 0, the slider spans columns 2–3 (180px) of row 1, and "samples" sits in column 4.
      loggingPanel.setLayout(new TableLayout(new double[][] {
        {0, 30, TableLayout.PREFERRED, 180, TableLayout.PREFERRED},
        {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
      ((TableLayout) loggingPanel.getLayout()).setHGap(5);
      ((TableLayout) loggingPanel.getLayout()).setVGap(5);

      //---- labelController_I18N ----
      labelController_I18N.setText("Switch to file logging at");
      labelController_I18N.setName("labelController_I18N");
      loggingPanel.add(labelController_I18N, new TableLayoutConstraints(1, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

      //---- sliderController_I18N ----
      sliderController_I18N.setMaximum(10000);
      sliderController_I18N.setPaintLabels(true);
      sliderController_I18N.setPaintTicks(true);
      sliderController_I18N.setToolTipText("<html>\nIf the device data cannot be logged into database (e.g. due to broken network<br>\nconnections), then the pending datasets can be safely stored into local files.<br>\nThese local files can be imported later when the database becomes available again.<br>\nPlease set a reasonable threshold value to switch to file logging.<br>\n</html>\n");
      // Major ticks fall at 0, 2500, 5000, 7500 and 10000. With snapping on, the value settles on
      // the nearest minor tick, a multiple of 500; for example, 5300 snaps to 5500.
      sliderController_I18N.setMajorTickSpacing(2500);
      sliderController_I18N.setMinorTickSpacing(500);
      // The default of 5000 lies in the middle of the 0–10000 range, and a restored config value
      // overrides it.
      sliderController_I18N.setValue(5000);
      sliderController_I18N.setSnapToTicks(true);
      sliderController_I18N.setName("sliderController_I18N");
      loggingPanel.add(sliderController_I18N, new TableLayoutConstraints(2, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      //---- labelControllerSamples_I18N ----
      labelControllerSamples_I18N.setText("samples");
      labelControllerSamples_I18N.setName("labelControllerSamples_I18N");
      loggingPanel.add(labelControllerSamples_I18N, new TableLayoutConstraints(4, 1, 4, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));
    }
    add(loggingPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
  }

}
