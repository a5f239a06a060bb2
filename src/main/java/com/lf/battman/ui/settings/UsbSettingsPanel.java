/*
 * Shows a read-only summary of a USB connection as five caption/value rows (interface, speed,
 * vendor, product, release) in a titled box. initComponents builds nested TableLayout panels with
 * English placeholder text. Outside design time, the constructor then calls
 * BatteryManager.countTexts and installs a border titled with the text found for BORDER_TITLE.
 * loadProperties derives display text from the USB_* properties, substituting fallbacks for
 * missing entries, and aligns all five captions as one group. setBorderEnabled and hasBorder work
 * only on panelBaseProps_I18N.
 */
package com.lf.battman.ui.settings;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.Device;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This panel shows usb settings.
 */
public class UsbSettingsPanel extends JPanel {

  /**
   * Creates new <code>UsbSettingsPanel</code>.
   */
  @TranslationTexts( texts = @TranslationEntry( key = "BORDER_TITLE", text = "USB Settings" ) )
  public UsbSettingsPanel() {
    super();
    // Creates every field; setBorderEnabled below dereferences panelBaseProps_I18N, so this call
    // must come first.
    initComponents();
    // At design time the panel keeps the "USB Settings" placeholder title and skips countTexts.
    if( Beans.isDesignTime() ) return;
    BatteryManager.countTexts( this, UsbSettingsPanel.class );
    // Replaces the placeholder title with the text looked up for BORDER_TITLE.
    setBorderEnabled( true );
  }//UsbSettingsPanel()

  /**
   * Load usb connection settings properties.
   * 
   * @param props - properties of device connection.
   */
  public void loadProperties( Properties props ) {
    // props must not be null. Speed is derived only when USB_VERSION is present, so
    // Device.getUsbSpeedLabel is never called with null here.
    String version = props.getProperty( "USB_VERSION" );
    String speed = null;
    if( version != null ) speed = Device.getUsbSpeedLabel( version );

    // Example: USB_VERSION "2.0" gives "USB 2.0"; without USB_VERSION the label shows just "USB"
    // and speed stays null.
    labelInterface.setText( "USB" + ( version != null ? " " + version : "" ) );
    labelInterface.setToolTipText( labelInterface.getText() );
    // A null speed, whether from a missing version or from getUsbSpeedLabel returning null, is
    // shown as an empty string.
    labelSpeed.setText( speed != null ? speed : "" );
    labelSpeed.setToolTipText( labelSpeed.getText() );

    String vid = props.getProperty( "USB_VENDOR_ID" );
    String vendor = props.getProperty( "USB_VENDOR" );
    String pid = props.getProperty( "USB_PRODUCT_ID" );
    String product = props.getProperty( "USB_PRODUCT" );

    // Prefers the vendor name; a missing or empty USB_VENDOR falls back to the raw USB_VENDOR_ID,
    // and when both are absent the label receives null and shows nothing.
    labelVendor.setText( vendor != null && !vendor.isEmpty() ? vendor : vid );
    labelVendor.setToolTipText( labelVendor.getText() );
    // Product follows the same rule: USB_PRODUCT if non-empty, otherwise USB_PRODUCT_ID.
    labelProduct.setText( product != null && !product.isEmpty() ? product : pid );
    labelProduct.setToolTipText( labelProduct.getText() );
    // version is reused for the release string; the interface label already holds its text, so
    // this overwrite does not change it.
    version = props.getProperty( "USB_RELEASE" );
    // A missing USB_RELEASE shows as an empty label.
    labelRelease.setText( version != null ? version : "" );
    labelRelease.setToolTipText( labelRelease.getText() );

    // align the caption labels
    ImageUtil.alignLabels( new Component[] { labelInterface_I18N, labelSpeed_I18N, labelProduct_I18N, labelVendor_I18N,
        labelRelease_I18N } );

    // The new texts alter preferred sizes; invalidate marks panelBaseProps for a fresh TableLayout
    // pass, and repaint schedules a redraw.
    panelBaseProps.invalidate();
    panelBaseProps.repaint();
  }//loadProperties()

  /**
   * Adds/removes a border around text.<br>
   * 
   * @param enabled - <code>true</code> for an border, <code>false</code> removes any border.
   */
  @SuppressWarnings( "boxing" )
  public void setBorderEnabled( boolean enabled ) {
    // Each call with true builds a new TitledBorder from the text found for BORDER_TITLE under the
    // runtime class.
    if( enabled ) {
      String title = BatteryManager.getLocalizedText( getClass(), "BORDER_TITLE" );
      panelBaseProps_I18N.setBorder( new TitledBorder( null, title, TitledBorder.LEADING, TitledBorder.TOP ) );
    }//if( enabled )
    else {
      // Removing the titled border leaves the EmptyBorder padding of panelBaseProps and of the row
      // panels in place.
      panelBaseProps_I18N.setBorder( null );
    }
  }//setBorderEnabled()

  /**
   * Tests whether this panel has borders.
   * 
   * @return <code>true</code> if a border is set, <code>false</code> for no border.
   */
  public boolean hasBorder() {
    // Looks only at panelBaseProps_I18N; this is true after construction, and also at design time
    // because of the placeholder border.
    return( panelBaseProps_I18N.getBorder() != null );
  }//hasBorder()

  /**
   * Builds this (BorderLayout) > panelProperties > panelBaseProps_I18N > panelBaseProps > five row
   * panels, each with a bold caption in a PREFERRED column (-2.0) and a value label in a FILL
   * column (-1.0). The grid has a single column, so the rows stack vertically.
   */
  private void initComponents() {

    // All components are created before any configuration, so each block can add children that
    // already exist.
    panelProperties = new JPanel();
    panelBaseProps_I18N = new JPanel();
    panelBaseProps = new JPanel();
    panelInterface = new JPanel();
    labelInterface_I18N = new JLabel();
    labelInterface = new JLabel();
    panelSpeed = new JPanel();
    labelSpeed_I18N = new JLabel();
    labelSpeed = new JLabel();
    panelVendor = new JPanel();
    labelVendor_I18N = new JLabel();
    labelVendor = new JLabel();
    panelProduct = new JPanel();
    labelProduct_I18N = new JLabel();
    labelProduct = new JLabel();
    panelRelease = new JPanel();
    labelRelease_I18N = new JLabel();
    labelRelease = new JLabel();

    //======== this ========
    setName( "this" );
    setLayout( new BorderLayout( 0, 3 ) );

    //======== panelProperties ========
    {
      panelProperties.setName( "panelProperties" );
      // One FILL column and one PREFERRED row: the settings box spans the full width but takes
      // only the height it needs.
      panelProperties.setLayout( new TableLayout( new double[][] { { -1.0 }, { -2.0 } } ) );

      //======== panelBaseProps_I18N ========
      {
        // English placeholder title, replaced through setBorderEnabled(true) outside design time.
        panelBaseProps_I18N.setBorder( new TitledBorder( null, "USB Settings", TitledBorder.LEADING, TitledBorder.TOP ) );
        panelBaseProps_I18N.setName( "panelBaseProps_I18N" );
        panelBaseProps_I18N.setLayout( new TableLayout( new double[][] { { -1.0 }, { -2.0 } } ) );
        ( (TableLayout)panelBaseProps_I18N.getLayout() ).setVGap( 2 );

        //======== panelBaseProps ========
        {
          // Padding at the top, left and right; the bottom is 0 because each row panel adds 5
          // pixels below itself.
          panelBaseProps.setBorder( new EmptyBorder( 5, 5, 0, 5 ) );
          panelBaseProps.setName( "panelBaseProps" );
          // One FILL column by five PREFERRED rows; rows 0 to 4 hold interface, speed, vendor,
          // product and release.
          panelBaseProps.setLayout( new TableLayout( new double[][] { { -1.0 }, { -2.0, -2.0, -2.0, -2.0, -2.0 } } ) );
          ( (TableLayout)panelBaseProps.getLayout() ).setHGap( 15 );

          //======== panelInterface ========
          {
            panelInterface.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelInterface.setName( "panelInterface" );
            // Caption in a PREFERRED column, value in a FILL column, 10 pixels apart; this shape
            // repeats for all five rows.
            panelInterface.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelInterface.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelInterface.getLayout() ).setVGap( 5 );

            //---- labelInterface_I18N ----
            labelInterface_I18N.setText( "Interface" );
            // OR-ing Font.BOLD into the current style keeps any italic and the same family and
            // size.
            labelInterface_I18N.setFont( labelInterface_I18N.getFont().deriveFont( labelInterface_I18N.getFont()
                                                                                       .getStyle()
                                                                                   | Font.BOLD ) );
            labelInterface_I18N.setName( "labelInterface_I18N" );
            panelInterface.add( labelInterface_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                                TableLayoutConstraints.FULL ) );

            //---- labelInterface ----
            labelInterface.setFont( labelInterface.getFont().deriveFont( labelInterface.getFont().getStyle()
                                                                         & ~Font.BOLD ) );
            labelInterface.setName( "labelInterface" );
            // LEFT keeps the value at its preferred width beside the caption rather than
            // stretching it across the FILL column.
            panelInterface.add( labelInterface, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                            TableLayoutConstraints.FULL ) );
          }
          // Constraints are column 1, row 1, column 2, row 2, then horizontal and vertical
          // alignment; this places the panel in row 0 of the single column.
          panelBaseProps.add( panelInterface, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                          TableLayoutConstraints.FULL ) );

          //======== panelSpeed ========
          {
            panelSpeed.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelSpeed.setName( "panelSpeed" );
            panelSpeed.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelSpeed.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelSpeed.getLayout() ).setVGap( 5 );

            //---- labelSpeed_I18N ----
            labelSpeed_I18N.setText( "Speed" );
            labelSpeed_I18N.setFont( labelSpeed_I18N.getFont().deriveFont( labelSpeed_I18N.getFont().getStyle()
                                                                               | Font.BOLD ) );
            labelSpeed_I18N.setName( "labelSpeed_I18N" );
            panelSpeed.add( labelSpeed_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                         TableLayoutConstraints.FULL ) );

            //---- labelSpeed ----
            labelSpeed.setFont( labelSpeed.getFont().deriveFont( labelSpeed.getFont().getStyle() & ~Font.BOLD ) );
            labelSpeed.setName( "labelSpeed" );
            panelSpeed.add( labelSpeed, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                    TableLayoutConstraints.FULL ) );
          }
          // Row 1: the speed label derived from the version.
          panelBaseProps.add( panelSpeed, new TableLayoutConstraints( 0, 1, 0, 1, TableLayoutConstraints.FULL,
                                                                      TableLayoutConstraints.FULL ) );

          //======== panelVendor ========
          {
            panelVendor.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelVendor.setName( "panelVendor" );
            panelVendor.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelVendor.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelVendor.getLayout() ).setVGap( 5 );

            //---- labelVendor_I18N ----
            labelVendor_I18N.setText( "Vendor" );
            labelVendor_I18N.setFont( labelVendor_I18N.getFont().deriveFont( labelVendor_I18N.getFont().getStyle()
                                                                             | Font.BOLD ) );
            labelVendor_I18N.setName( "labelVendor_I18N" );
            panelVendor.add( labelVendor_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                           TableLayoutConstraints.FULL ) );

            //---- labelVendor ----
            labelVendor.setFont( labelVendor.getFont().deriveFont( labelVendor.getFont().getStyle() & ~Font.BOLD ) );
            labelVendor.setName( "labelVendor" );
            panelVendor.add( labelVendor, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                      TableLayoutConstraints.FULL ) );
          }
          // Row 2: the vendor name or id.
          panelBaseProps.add( panelVendor, new TableLayoutConstraints( 0, 2, 0, 2, TableLayoutConstraints.FULL,
                                                                       TableLayoutConstraints.FULL ) );

          //======== panelProduct ========
          {
            panelProduct.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelProduct.setName( "panelProduct" );
            panelProduct.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelProduct.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelProduct.getLayout() ).setVGap( 5 );

            //---- labelProduct_I18N ----
            labelProduct_I18N.setText( "Product" );
            labelProduct_I18N.setFont( labelProduct_I18N.getFont().deriveFont( labelProduct_I18N.getFont().getStyle()
                                                                               | Font.BOLD ) );
            labelProduct_I18N.setName( "labelProduct_I18N" );
            panelProduct.add( labelProduct_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                             TableLayoutConstraints.FULL ) );

            //---- labelProduct ----
            labelProduct.setFont( labelProduct.getFont().deriveFont( labelProduct.getFont().getStyle() & ~Font.BOLD ) );
            labelProduct.setName( "labelProduct" );
            panelProduct.add( labelProduct, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                        TableLayoutConstraints.FULL ) );
          }
          // Row 3: the product name or id.
          panelBaseProps.add( panelProduct, new TableLayoutConstraints( 0, 3, 0, 3, TableLayoutConstraints.FULL,
                                                                        TableLayoutConstraints.FULL ) );

          //======== panelRelease ========
          {
            panelRelease.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelRelease.setName( "panelRelease" );
            panelRelease.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelRelease.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelRelease.getLayout() ).setVGap( 5 );

            //---- labelRelease_I18N ----
            labelRelease_I18N.setText( "Release" );
            labelRelease_I18N.setFont( labelRelease_I18N.getFont().deriveFont( labelRelease_I18N.getFont().getStyle()
                                                                               | Font.BOLD ) );
            labelRelease_I18N.setName( "labelRelease_I18N" );
            panelRelease.add( labelRelease_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                             TableLayoutConstraints.FULL ) );

            //---- labelRelease ----
            labelRelease.setName( "labelRelease" );
            // labelRelease gets no font change, unlike the other four values, so it keeps the look
            // and feel's default label font.
            panelRelease.add( labelRelease, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                        TableLayoutConstraints.FULL ) );
          }
          // Last row, index 4, matching the fifth PREFERRED entry in the row spec.
          panelBaseProps.add( panelRelease, new TableLayoutConstraints( 0, 4, 0, 4, TableLayoutConstraints.FULL,
                                                                        TableLayoutConstraints.FULL ) );
        }
        // The grid is the titled panel's only child, so the border frames exactly the five rows.
        panelBaseProps_I18N.add( panelBaseProps, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                             TableLayoutConstraints.FULL ) );
      }
      panelProperties.add( panelBaseProps_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                            TableLayoutConstraints.FULL ) );
    }
    add( panelProperties, BorderLayout.CENTER );
  }//initComponents()

  // Variables declaration - do not modify
  protected JPanel panelProperties;
  /**
   * Panel with the titled border; setBorderEnabled and hasBorder use only this field.
   */
  protected JPanel panelBaseProps_I18N;
  /**
   * Five-row grid; loadProperties invalidates and repaints it after setting the texts.
   */
  protected JPanel panelBaseProps;
  /**
   * Row panels are private; captions and values are protected, so subclasses can reach them.
   */
  private JPanel panelInterface;
  /**
   * Captions ending in _I18N carry English placeholder text and are all aligned together in
   * loadProperties.
   */
  protected JLabel labelInterface_I18N;
  /**
   * Value labels stay empty until loadProperties fills them.
   */
  protected JLabel labelInterface;
  private JPanel panelSpeed;
  protected JLabel labelSpeed_I18N;
  protected JLabel labelSpeed;
  private JPanel panelVendor;
  protected JLabel labelVendor_I18N;
  protected JLabel labelVendor;
  private JPanel panelProduct;
  protected JLabel labelProduct_I18N;
  protected JLabel labelProduct;
  private JPanel panelRelease;
  protected JLabel labelRelease_I18N;
  protected JLabel labelRelease;
  // End of variables declaration
}//class UsbSettingsPanel
