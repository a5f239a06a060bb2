/*
 * Shows a read-only summary of a serial connection's settings as six caption/value pairs inside a
 * titled box. initComponents builds the nested panels with hard-coded English captions and an
 * English title. Outside design time, the constructor then passes the panel to
 * BatteryManager.countTexts and replaces the title border with one whose text is looked up for
 * BORDER_TITLE. loadProperties fills the value labels from a Properties object, converting stop
 * bits, parity and flow control through Device label helpers, and then aligns the captions column
 * by column. setBorderEnabled and hasBorder both act on panelBaseProps_I18N, the titled panel that
 * wraps the grid.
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
 * The panel shows serial interface settings.
 */
public class SerialSettingsPanel2 extends JPanel {

  /**
   * Creates new <code>SerialSettingsPanel2</code>.
   */
  @TranslationTexts( texts = @TranslationEntry( key = "BORDER_TITLE", text = "Serial Settings" ) )
  public SerialSettingsPanel2() {
    super();
    // Creates and nests every component; all fields stay null until this returns, so
    // setBorderEnabled below depends on this call coming first.
    initComponents();
    // In a GUI builder Beans.isDesignTime() is true and the constructor stops here, so the panel
    // keeps the hard-coded "Serial Settings" title from initComponents and countTexts is not
    // called.
    if( Beans.isDesignTime() ) return;
    // Passes this panel and the class whose constructor carries the @TranslationTexts annotation
    // declaring the BORDER_TITLE default text.
    BatteryManager.countTexts( this, SerialSettingsPanel2.class );
    // Replaces the hard-coded title border with one whose title is looked up for BORDER_TITLE.
    setBorderEnabled( true );
  }//SerialSettingsPanel2()

  /**
   * Load Serial port connection settings.
   * 
   * @param props - properties of device connection.
   */
  public void loadProperties( Properties props ) {
    // props must not be null, or getProperty throws NullPointerException. A missing key yields
    // null, and a JLabel given null text shows nothing.
    String value = props.getProperty( "INTERFACE" );
    labelInterface.setText( value );
    // The tooltip repeats the shown text, so a value clipped by a narrow column can still be read
    // in full; when the text is null, setToolTipText(null) switches the tooltip off.
    labelInterface.setToolTipText( labelInterface.getText() );

    // Interface, baud rate and data bits are shown exactly as stored; only the last three keys are
    // converted before display.
    value = props.getProperty( "BAUDRATE" );
    labelBaudrate.setText( value );
    labelBaudrate.setToolTipText( labelBaudrate.getText() );

    value = props.getProperty( "DATABITS" );
    labelDatabits.setText( value );
    labelDatabits.setToolTipText( labelDatabits.getText() );

    value = props.getProperty( "STOPBITS" );
    // The raw STOPBITS value, which is null when the key is absent, is turned into display text by
    // Device.getStopBitsLabel before it reaches the label.
    value = Device.getStopBitsLabel( value );
    labelStopbits.setText( value );
    labelStopbits.setToolTipText( labelStopbits.getText() );

    value = props.getProperty( "PARITY" );
    // PARITY goes through Device.getParityLabel in the same way; value is reused, so each lookup
    // is consumed by its own setText before the next key overwrites it.
    value = Device.getParityLabel( value );
    labelParity.setText( value );
    labelParity.setToolTipText( labelParity.getText() );

    value = props.getProperty( "FLOWCONTROL" );
    // FLOWCONTROL likewise goes through Device.getFlowControlLabel.
    value = Device.getFlowControlLabel( value );
    labelFlowControl.setText( value );
    labelFlowControl.setToolTipText( labelFlowControl.getText() );

    // align the caption labels of each column
    ImageUtil.alignLabels( new Component[] { labelInterface_I18N, labelDatabits_I18N, labelParity_I18N } );
    // The right-hand grid column: baud rate, stop bits and flow control sit at column 1, rows 0 to
    // 2, while the group above is column 0. Alignment runs on every call, after the value texts
    // are set.
    ImageUtil.alignLabels( new Component[] { labelBaudrate_I18N, labelStopbits_I18N, labelFlowControl_I18N } );

    // The new texts change preferred sizes; invalidate marks panelBaseProps stale so its
    // TableLayout recomputes the PREFERRED rows and columns on the next validation, and repaint
    // schedules a redraw.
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
    // The title is looked up with getClass(), the runtime class, not SerialSettingsPanel2.class as
    // in the constructor, so for a subclass the lookup uses the subclass. Each call with true
    // builds a fresh TitledBorder.
    if( enabled ) {
      String title = BatteryManager.getLocalizedText( getClass(), "BORDER_TITLE" );
      panelBaseProps_I18N.setBorder( new TitledBorder( null, title, TitledBorder.LEADING, TitledBorder.TOP ) );
    }//if( enabled )
    else {
      // Only the outer titled border goes away; the EmptyBorder padding on panelBaseProps and on
      // the cell panels stays.
      panelBaseProps_I18N.setBorder( null );
    }
  }//setBorderEnabled()

  /**
   * Tests whether this panel has borders.
   * 
   * @return <code>true</code> if a border is set, <code>false</code> for no border.
   */
  public boolean hasBorder() {
    // Checks only panelBaseProps_I18N; this is true right after construction, including at design
    // time, where the hard-coded TitledBorder is still set.
    return( panelBaseProps_I18N.getBorder() != null );
  }//hasBorder()

  /**
   * Builds this (BorderLayout) > panelProperties > panelBaseProps_I18N > panelBaseProps > six cell
   * panels, each holding a bold caption and a value label. In TableLayout size arrays, -1.0 is
   * FILL (takes leftover space) and -2.0 is PREFERRED (fits the content). This must run before any
   * other method, because it creates every field.
   */
  private void initComponents() {

    // All components are created up front, so each block below can configure a panel and add
    // children that already exist.
    panelProperties = new JPanel();
    panelBaseProps_I18N = new JPanel();
    panelBaseProps = new JPanel();
    panelInterface = new JPanel();
    labelInterface_I18N = new JLabel();
    labelInterface = new JLabel();
    panelBaudrate = new JPanel();
    labelBaudrate_I18N = new JLabel();
    labelBaudrate = new JLabel();
    panelDatabits = new JPanel();
    labelDatabits_I18N = new JLabel();
    labelDatabits = new JLabel();
    panelStopbits = new JPanel();
    labelStopbits_I18N = new JLabel();
    labelStopbits = new JLabel();
    panelParity = new JPanel();
    labelParity_I18N = new JLabel();
    labelParity = new JLabel();
    panelFlowControl = new JPanel();
    labelFlowControl_I18N = new JLabel();
    labelFlowControl = new JLabel();

    //======== this ========
    setName( "this" );
    // panelProperties is added at CENTER, so it takes all the space this panel receives.
    setLayout( new BorderLayout() );

    //======== panelProperties ========
    {
      panelProperties.setName( "panelProperties" );
      // One FILL column and one PREFERRED row: the settings box spans the full width but takes
      // only the height it needs.
      panelProperties.setLayout( new TableLayout( new double[][] { { -1.0 }, { -2.0 } } ) );
      ( (TableLayout)panelProperties.getLayout() ).setVGap( 15 );

      //======== panelBaseProps_I18N ========
      {
        // English placeholder title; outside design time the constructor overwrites it through
        // setBorderEnabled(true).
        panelBaseProps_I18N.setBorder( new TitledBorder( null, "Serial Settings", TitledBorder.LEADING,
                                                         TitledBorder.TOP ) );
        panelBaseProps_I18N.setName( "panelBaseProps_I18N" );
        panelBaseProps_I18N.setLayout( new TableLayout( new double[][] { { -1.0 }, { -2.0 } } ) );
        ( (TableLayout)panelBaseProps_I18N.getLayout() ).setVGap( 2 );

        //======== panelBaseProps ========
        {
          // Adds 5 pixels of padding at the top, left and right inside the titled border; the
          // bottom is 0 because each cell panel already adds 5 pixels below itself.
          panelBaseProps.setBorder( new EmptyBorder( 5, 5, 0, 5 ) );
          panelBaseProps.setName( "panelBaseProps" );
          // Two columns (PREFERRED, FILL) by three PREFERRED rows, with 15 pixels between the
          // columns. The left column holds interface, data bits and parity; the right column holds
          // baud rate, stop bits and flow control and takes any extra width.
          panelBaseProps.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0, -2.0, -2.0 } } ) );
          ( (TableLayout)panelBaseProps.getLayout() ).setHGap( 15 );

          //======== panelInterface ========
          {
            // The 5-pixel bottom padding on each cell panel provides the spacing between grid
            // rows.
            panelInterface.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelInterface.setName( "panelInterface" );
            // Caption in a PREFERRED column, value in a FILL column, 10 pixels apart; the same
            // shape repeats for all six cells.
            panelInterface.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelInterface.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelInterface.getLayout() ).setVGap( 5 );

            //---- labelInterface_I18N ----
            labelInterface_I18N.setText( "Interface" );
            // deriveFont(int) keeps the family and size and ORs BOLD into the current style, so an
            // italic default would become bold italic.
            labelInterface_I18N.setFont( labelInterface_I18N.getFont().deriveFont( labelInterface_I18N.getFont()
                                                                                       .getStyle()
                                                                                   | Font.BOLD ) );
            labelInterface_I18N.setName( "labelInterface_I18N" );
            // TableLayoutConstraints takes column 1, row 1, column 2, row 2, then horizontal and
            // vertical alignment; (0,0,0,0) places the caption in the single first cell.
            panelInterface.add( labelInterface_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                                TableLayoutConstraints.FULL ) );

            //---- labelInterface ----
            labelInterface.setFont( labelInterface.getFont().deriveFont( labelInterface.getFont().getStyle()
                                                                         & ~Font.BOLD ) );
            labelInterface.setName( "labelInterface" );
            // LEFT alignment keeps the value at its preferred width next to the caption instead of
            // stretching it across the FILL column.
            panelInterface.add( labelInterface, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                            TableLayoutConstraints.FULL ) );
          }
          // Cell (0,0): the top of the left column.
          panelBaseProps.add( panelInterface, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                          TableLayoutConstraints.FULL ) );

          //======== panelBaudrate ========
          {
            panelBaudrate.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelBaudrate.setName( "panelBaudrate" );
            panelBaudrate.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelBaudrate.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelBaudrate.getLayout() ).setVGap( 5 );

            //---- labelBaudrate_I18N ----
            labelBaudrate_I18N.setText( "Baud Rate" );
            labelBaudrate_I18N.setFont( labelBaudrate_I18N.getFont().deriveFont( labelBaudrate_I18N.getFont()
                                                                                     .getStyle()
                                                                                 | Font.BOLD ) );
            labelBaudrate_I18N.setName( "labelBaudrate_I18N" );
            panelBaudrate.add( labelBaudrate_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                               TableLayoutConstraints.FULL ) );

            //---- labelBaudrate ----
            labelBaudrate.setFont( labelBaudrate.getFont().deriveFont( labelBaudrate.getFont().getStyle()
                                                                       & ~Font.BOLD ) );
            labelBaudrate.setName( "labelBaudrate" );
            panelBaudrate.add( labelBaudrate, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                          TableLayoutConstraints.FULL ) );
          }
          // Cell (1,0): the top of the right column.
          panelBaseProps.add( panelBaudrate, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.FULL,
                                                                         TableLayoutConstraints.FULL ) );

          //======== panelDatabits ========
          {
            panelDatabits.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelDatabits.setName( "panelDatabits" );
            panelDatabits.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelDatabits.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelDatabits.getLayout() ).setVGap( 5 );

            //---- labelDatabits_I18N ----
            labelDatabits_I18N.setText( "Data Bits" );
            labelDatabits_I18N
                .setFont( labelDatabits_I18N.getFont().deriveFont( labelDatabits_I18N.getFont().getStyle()
                                                                   | Font.BOLD ) );
            labelDatabits_I18N.setName( "labelDatabits_I18N" );
            panelDatabits.add( labelDatabits_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                               TableLayoutConstraints.FULL ) );

            //---- labelDatabits ----
            labelDatabits.setFont( labelDatabits.getFont().deriveFont( labelDatabits.getFont().getStyle()
                                                                       & ~Font.BOLD ) );
            labelDatabits.setName( "labelDatabits" );
            panelDatabits.add( labelDatabits, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                          TableLayoutConstraints.FULL ) );
          }
          // Row 1 of the left column.
          panelBaseProps.add( panelDatabits, new TableLayoutConstraints( 0, 1, 0, 1, TableLayoutConstraints.FULL,
                                                                         TableLayoutConstraints.FULL ) );

          //======== panelStopbits ========
          {
            panelStopbits.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelStopbits.setName( "panelStopbits" );
            panelStopbits.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelStopbits.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelStopbits.getLayout() ).setVGap( 5 );

            //---- labelStopbits_I18N ----
            labelStopbits_I18N.setText( "Stop Bits" );
            labelStopbits_I18N.setFont( labelStopbits_I18N.getFont().deriveFont( labelStopbits_I18N.getFont()
                                                                                    .getStyle()
                                                                                | Font.BOLD ) );
            labelStopbits_I18N.setName( "labelStopbits_I18N" );
            panelStopbits.add( labelStopbits_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                               TableLayoutConstraints.FULL ) );

            //---- labelStopbits ----
            labelStopbits.setFont( labelStopbits.getFont().deriveFont( labelStopbits.getFont().getStyle()
                                                                       & ~Font.BOLD ) );
            labelStopbits.setName( "labelStopbits" );
            panelStopbits.add( labelStopbits, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                          TableLayoutConstraints.FULL ) );
          }
          // Row 1 of the right column.
          panelBaseProps.add( panelStopbits, new TableLayoutConstraints( 1, 1, 1, 1, TableLayoutConstraints.FULL,
                                                                         TableLayoutConstraints.FULL ) );

          //======== panelParity ========
          {
            panelParity.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelParity.setName( "panelParity" );
            panelParity.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelParity.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelParity.getLayout() ).setVGap( 5 );

            //---- labelParity_I18N ----
            labelParity_I18N.setText( "Parity" );
            labelParity_I18N.setFont( labelParity_I18N.getFont().deriveFont( labelParity_I18N.getFont()
                                                                                 .getStyle()
                                                                             | Font.BOLD ) );
            labelParity_I18N.setName( "labelParity_I18N" );
            panelParity.add( labelParity_I18N, new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                                           TableLayoutConstraints.FULL ) );

            //---- labelParity ----
            labelParity.setName( "labelParity" );
            // labelParity gets no font change here, unlike the first four value labels, so it
            // keeps the look and feel's default label font.
            panelParity.add( labelParity, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                      TableLayoutConstraints.FULL ) );
          }
          // Bottom row of the left column.
          panelBaseProps.add( panelParity, new TableLayoutConstraints( 0, 2, 0, 2, TableLayoutConstraints.FULL,
                                                                       TableLayoutConstraints.FULL ) );

          //======== panelFlowControl ========
          {
            panelFlowControl.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );
            panelFlowControl.setName( "panelFlowControl" );
            panelFlowControl.setLayout( new TableLayout( new double[][] { { -2.0, -1.0 }, { -2.0 } } ) );
            ( (TableLayout)panelFlowControl.getLayout() ).setHGap( 10 );
            ( (TableLayout)panelFlowControl.getLayout() ).setVGap( 5 );

            //---- labelFlowControl_I18N ----
            labelFlowControl_I18N.setText( "Flow Control " );
            labelFlowControl_I18N.setFont( labelFlowControl_I18N.getFont().deriveFont( labelFlowControl_I18N.getFont()
                                                                                          .getStyle()
                                                                                      | Font.BOLD ) );
            labelFlowControl_I18N.setName( "labelFlowControl_I18N" );
            panelFlowControl.add( labelFlowControl_I18N, new TableLayoutConstraints( 0, 0, 0, 0,
                                                                                     TableLayoutConstraints.FULL,
                                                                                     TableLayoutConstraints.FULL ) );

            //---- labelFlowControl ----
            labelFlowControl.setName( "labelFlowControl" );
            // labelFlowControl also keeps the default label font.
            panelFlowControl.add( labelFlowControl, new TableLayoutConstraints( 1, 0, 1, 0, TableLayoutConstraints.LEFT,
                                                                                TableLayoutConstraints.FULL ) );
          }
          // Bottom row of the right column.
          panelBaseProps.add( panelFlowControl, new TableLayoutConstraints( 1, 2, 1, 2, TableLayoutConstraints.FULL,
                                                                            TableLayoutConstraints.FULL ) );
        }
        // The grid is the titled panel's only child, so the title border frames exactly the six
        // cells.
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
   * Panel carrying the titled border; setBorderEnabled and hasBorder act on this field only.
   */
  protected JPanel panelBaseProps_I18N;
  /**
   * Two-by-three grid of the cell panels; loadProperties invalidates and repaints it after
   * changing the texts.
   */
  protected JPanel panelBaseProps;
  /**
   * Cell panels are private, while captions and values are protected, so subclasses can reach the
   * labels.
   */
  private JPanel panelInterface;
  /**
   * Captions ending in _I18N hold the hard-coded English text and are the labels aligned in
   * loadProperties.
   */
  protected JLabel labelInterface_I18N;
  /**
   * Value labels such as this one stay empty until loadProperties sets them.
   */
  protected JLabel labelInterface;
  private JPanel panelBaudrate;
  protected JLabel labelBaudrate_I18N;
  protected JLabel labelBaudrate;
  private JPanel panelDatabits;
  protected JLabel labelDatabits_I18N;
  protected JLabel labelDatabits;
  private JPanel panelStopbits;
  protected JLabel labelStopbits_I18N;
  protected JLabel labelStopbits;
  private JPanel panelParity;
  protected JLabel labelParity_I18N;
  protected JLabel labelParity;
  private JPanel panelFlowControl;
  protected JLabel labelFlowControl_I18N;
  protected JLabel labelFlowControl;
  // End of variables declaration
}//class SerialSettingsPanel2
