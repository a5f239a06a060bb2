/*
 * Gathers the application-wide constants: icon URLs from the classpath, string identifiers for
 * measurement types, database tables, battery statuses, entity states, roles and chemistries, a
 * set of colors, and capacity-decay curves stored as functions. All members are static, and the
 * constructor refuses to run outside design time. The annotation on the constructor carries the
 * default English texts that getAccessLevelNames and getUserTypeNames look up through
 * BatteryManager.getLocalizedText against this class. loadIcon turns one of the URL constants into
 * an ImageIcon via IconLoader.
 */
package com.lf.battman.core;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.util.ValueMap;

import java.awt.Color;
import java.beans.Beans;
import java.net.URL;
import java.util.function.Function;

import javax.swing.ImageIcon;

public class BattmanConstants {

  // global icon resources
  public static final URL documentIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/document_text_16.png");
  /**
   * Each URL is resolved once, when the class initializes. getResource returns null when the image
   * is not on the classpath, and loadIcon then fails with a NullPointerException on u.toString().
   */
  public static final URL earthIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/earth_location_16.png");
  public static final URL batteryIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/battery_16.png");
  public static final URL batteryLargeIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/battery_256.png");
  public static final URL officeIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/office-building_16.png");
  public static final URL mdaIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/mda_16.png");
  public static final URL oscillographIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/oszillograph_16.png");
  /**
   * The leading slash makes the path absolute, so the class named here only supplies the class
   * loader. The commons images resolve the same way whether CoreConfig or BattmanConstants is
   * used, as usersIcon below shows.
   */
  public static final URL pencilIcon = CoreConfig.class.getResource("/com/lf/commons/resource/pencil2_16.png");
  public static final URL lightbulbIcon = CoreConfig.class.getResource("/com/lf/commons/resource/lightbulb_on_16.png");
  public static final URL usersIcon = BattmanConstants.class.getResource("/com/lf/commons/resource/users_16.png");
  public static final URL percentIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/percent_16.png");
  public static final URL recycleIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/recycle_16.png");
  public static final URL barcodeIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/barcode_16.png");
  public static final URL plugIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/plug_16.png");
  public static final URL lineChartIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/chart_line_16.png");
  public static final URL renkoChartIcon = BattmanConstants.class.getResource("/com/lf/battman/resource/chart_renko_16.png");
  
  public static final URL windowGearIcon = BattmanConstants.class.getResource("/com/lf/commons/resource/window_gear_16.png");
  
  // constants for measurements
  public static final String voltageType = "VOLTAGE";
  public static final String currentType = "CURRENT";
  public static final String ccapType = "CCAP";
  public static final String dcapType = "DCAP";
  public static final String powerType = "POWER";
  public static final String energyType = "ENERGY";
  public static final java.lang.String tempType = "TEMP";
  public static final String irType = "IR";
  public static final String ccapDcapType = "CCAP_DCAP";

  // color constants
  public static final Color blueColor = Color.BLUE;
  public static final Color blackColor = Color.BLACK;
  public static final Color greenColor = Color.GREEN;
  public static final Color lightGrayColor = Color.LIGHT_GRAY;
  public static final Color magentaColor = Color.MAGENTA;
  public static final Color orangeColor = Color.ORANGE;
  public static final Color redColor = Color.RED;
  public static final Color grayColor = Color.GRAY;

  // names of database tables
  public static final String batteryTable = "BATTERY";
  public static final String locationTable = "LOCATION";
  public static final String myBatteryTable = "MYBATTERY";
  public static final String organizationTable = "ORGANIZATION";
  public static final String deviceTable = "DEVICE";
  public static final String mxDataTable = "MXDATA";
  public static final String mxRawDataTable = "MXRAWDATA";
  public static final String sysUserTable = "SYSUSER";
  public static final String prognosisTable = "PROGNOSIS";
  public static final String postChargeTable = "POSTCHARGE";
  public static final String preventionTable = "PREVENTION";
  public static final String lifecycleTable = "LIFECYCLE";
  public static final String sysConfigTable = "SYSCONFIG";
  public static final String sysSchemaPropTable = "SYSSCHEMAPROP";
  public static final String sysUpdateLogTable = "SYSUPDATELOG";
  public static final String sysUpdateLogEntryTable = "SYSUPDATELOGENTRY";
  
  // database identifiers for battery status
  public static final String statusNew = "NEW";
  public static final String statusDeployed = "DEPLOYED";
  public static final String statusIdle = "IDLE";
  public static final String statusExhausted = "EXHAUSTED";
  public static final String statusDefect = "DEFECT";
  /**
   * The stored identifier for statusReturned is RETOUR, which does not match the field name.
   * Lookups must use the constant rather than a string derived from the name.
   */
  public static final String statusReturned = "RETOUR";
  public static final String statusDisposed = "DISPOSED";
  public static final String statusGivenAway = "GIVENAWAY";
  public static final String customStatus1 = "CUST1";
  public static final String customStatus2 = "CUST2";
  public static final String customStatus3 = "CUST3";
  public static final String statusUnknown = "UNKNOWN";
  public static final String statusEol = "EOL";
  public static final String statusNoop = "NOOP";
  
  // entity states
  public static final String chargingState = "CHARGING";
  public static final String chargingUnknownState = "CHARGING_UNKNOWN";
  public static final String successState = "SUCCESS";
  public static final String successUnknownState = "SUCCESS_UNKNOWN";
  public static final String errorState = "ERROR";
  
  // shared colors
  public static final Color primaryColor = ImageUtil.primaryColor;
  public static final Color secondaryColor = ImageUtil.secondaryColor;
  public static final Color tertiaryColor = ImageUtil.tertiaryColor;
  public static final Color quaternaryColor = ImageUtil.quaternaryColor;

  // constants for battman users and privileges
  public static final String roleAdmin = "ADMIN";
  public static final String roleUserReadWrite = "USER_RW";
  public static final String roleUserReadOnly = "USER_RO";
  public static final String roleApplicationUser = "APPLICATION_USER";
  
  // battery chemistries
  public static final String liIonChemistry = "LiIon";
  public static final String liFePo4Chemistry = "LiFePO4";
  public static final String liHvChemistry = "LiHV";
  public static final String niMhChemistry = "NiMH";
  public static final String niCdChemistry = "NiCd";
  public static final String niZnChemistry = "NiZn";
  public static final String eneloopChemistry = "Eneloop";
  
  public static final String ramType = "RAM";
  
  // used decay formulas
  public static final Function mildDecayFunction = (Function<Integer, Double>) (ti) -> 100. * Math.exp( -.000334 * ti );
  /**
   * This is the slowest curve: ti = 1000 gives about 92.0.
   */
  public static final Function minimalDecayFunction = (Function<Integer, Double>) (ti) -> 100. * Math.exp( -.0000838 * ti );
  /**
   * ti = 1000 gives 100 * e^-0.67 ≈ 51.2, about twice the decay rate of the mild curve.
   */
  public static final Function gentleDecayFunction = (Function<Integer, Double>) (ti) -> 100.  * Math.exp( -.00067 * ti );
  /**
   * This is the fastest curve: ti = 100 gives 100 * e^-1.2 ≈ 30.1.
   */
  public static final Function steepDecayFunction = (Function<Integer, Double>) (ti) -> 100.  * Math.exp( -.012 * ti );
  /**
   * ti = 100 gives 100 * e^-0.7 ≈ 49.7.
   */
  public static final Function moderateDecayFunction = (Function<Integer, Double>) (ti) -> 100.  * Math.exp( -.007 * ti );
  public static final Function piecewiseLiIonFunction = (Function<Integer, Double>) (ti) -> 
    {
      // There are two phases split at ti = 30: the first decays from 100, the second from 85 at a
      // slower rate. At ti = 30 the first branch yields about 84.3, while ti = 31 yields 85 *
      // e^-0.00068 ≈ 84.94. Values just past the split therefore sit slightly above the last value
      // before it.
      if (ti <= 30) 
        return 100. * Math.exp(-0.0057 * ti);
      else 
        return 85. * Math.exp(-0.00068 * (ti - 30));
    };
    
  public static final Function piecewiseNiMHFunction = (Function<Integer, Double>) (ti) -> 
    {
      // Same two-phase shape as the Li-ion curve. ti = 30 gives about 89.98 and the second phase
      // restarts at 90, so the two branches meet almost exactly.
      if (ti <= 30) 
        return 100. * Math.exp(-0.00352 * ti);
      else 
        return 90. * Math.exp(-0.000502 * (ti - 30));
    };
    
  /**
   * ti = 1000 gives 100 * e^-2.002 ≈ 13.5.
   */
  public static final Function shortDecayFunction = (Function<Integer, Double>) (ti) -> 100.  * Math.exp( -.002002 * ti );
  
  // battery and device prefixes
  public static final String manPrefix = "MAN";
  public static final String devPrefix = "DEV";
  
  // capacity unit
  public static final String milliampHourUnit = "mAh";

  // names of translation texts
  @TranslationTexts(
    entries={@TranslationEntry(key="CONFIG_ARCHIVE_SUFFIX", text="Configuration Archive")
      ,@TranslationEntry(key="ENCRYPTED_SUFFIX", text="PGP Encrypted File")
      ,@TranslationEntry(key="KEYRING_SUFFIX", text="PGP Keyring File")
      ,@TranslationEntry(key="ACCESS_ADMIN", text="Administrator")
      ,@TranslationEntry(key="ACCESS_USER_RW", text="User (read-write)")
      ,@TranslationEntry(key="ACCESS_USER_RO", text="User (read-only)")
      ,@TranslationEntry(key="USER_TYPE_APPLICATION", text="Application User")
    }
  )
  public BattmanConstants() throws InstantiationException {
    
    // Beans.isDesignTime lets a GUI builder create an instance. At run time every construction
    // throws, so the class is usable only through its static members.
    if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  
  }
  
  
  public static ImageIcon loadIcon(URL u) {
    // The URL's string form is the key passed to IconLoader. The cast requires the loader to
    // return an ImageIcon for that key.
    return (ImageIcon) IconLoader.getInstance().get( u.toString() );
  }
  
  
  public static ValueMap getAccessLevelNames() {
    
    // A fresh map is built on each call and its texts are resolved at that moment. Only the three
    // access roles are included; roleApplicationUser appears in getUserTypeNames instead.
    ValueMap accessNames = new ValueMap(3);
    accessNames.put( roleAdmin, BatteryManager.getLocalizedText( BattmanConstants.class, "ACCESS_ADMIN" ));
    accessNames.put( roleUserReadWrite, BatteryManager.getLocalizedText( BattmanConstants.class, "ACCESS_USER_RW" ));
    accessNames.put( roleUserReadOnly, BatteryManager.getLocalizedText( BattmanConstants.class, "ACCESS_USER_RO" ));
    return accessNames;
    
  }
  
  
  public static ValueMap getUserTypeNames() {
    
    // Created with the same size argument as the access map but filled with a single entry,
    // mapping roleApplicationUser to its localized label.
    ValueMap userTypes = new ValueMap(3);
    userTypes.put( roleApplicationUser, BatteryManager.getLocalizedText( BattmanConstants.class, "USER_TYPE_APPLICATION" ));
    return userTypes;
    
  }
  
}
