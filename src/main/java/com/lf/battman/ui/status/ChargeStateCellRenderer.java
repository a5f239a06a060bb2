/*
 * Shows a table column of charge-state codes ("C", "D", "I") as icons with localized tooltips, and
 * gives the same column filtering and print text. The rendering method lets the base renderer set
 * up first, then swaps the text for an icon and tooltip chosen by the code. The matches method
 * handles only the equals and contains-in filter types. The print method and the static
 * getStateLabel turn each code into a localized word and fall back to the raw value.
 */
package com.lf.battman.ui.status;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.table.FilterConstraint;
import com.lf.commons.table.FilterMatcher;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.renderer.BaseTableCellRenderer;
import com.lf.commons.util.StringLists;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders charge state values as icons.
 *
 */
public class ChargeStateCellRenderer extends BaseTableCellRenderer implements PrintTextProvider, FilterMatcher {

  /**
   * The URLs are turned into strings and used as IconLoader lookup keys when a cell is rendered.
   */
  public static final URL ARROW_UP_ICON = ChargeStateCellRenderer.class.getResource("/com/lf/battman/resource/arrow_up_16.png");
  public static final URL ARROW_DOWN_ICON = ChargeStateCellRenderer.class.getResource("/com/lf/battman/resource/arrow_down_16.png");
  public static final URL HOURGLASS_ICON = ChargeStateCellRenderer.class.getResource("/com/lf/battman/resource/hourglass_16.png");

  /**
   * Keys are looked up with this class; the TOOLTIP keys serve the renderer and the PRINT keys
   * serve getStateLabel.
   */
  @TranslationTexts(entries = {
    @TranslationEntry(key = "TOOLTIP_CHARGING", text = "The device was charging"),
    @TranslationEntry(key = "TOOLTIP_DISCHARGING", text = "The device was discharging"),
    @TranslationEntry(key = "TOOLTIP_IDLE", text = "The device was idle"),
    @TranslationEntry(key = "PRINT_CHARGING", text = "Charging"),
    @TranslationEntry(key = "PRINT_DISCHARGING", text = "Discharging"),
    @TranslationEntry(key = "PRINT_IDLE", text = "Idle")})
  public ChargeStateCellRenderer() {
    super.setHorizontalAlignment(SwingConstants.LEFT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object stateValue, boolean isSelected,
          boolean hasFocus, int row, int column) {

    // Let super set up, then change the render to our needs
    super.getTableCellRendererComponent(table, stateValue, isSelected, hasFocus, row, column);

    // Set up icon and tooltip
    String state = (String) stateValue;
    // Both stay null for a null or unknown code, so such a cell renders with no icon and no
    // tooltip.
    ImageIcon icon = null;
    String tootlTip = null;
    if (state != null) {
      switch (state) {
        case "C":
          icon = (ImageIcon) IconLoader.getInstance().getIcon((Object) ARROW_UP_ICON.toString());
          tootlTip = BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_CHARGING");
          break;
        case "D":
          icon = (ImageIcon) IconLoader.getInstance().getIcon((Object) ARROW_DOWN_ICON.toString());
          tootlTip = BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_DISCHARGING");
          break;
        case "I":
          icon = (ImageIcon) IconLoader.getInstance().getIcon((Object) HOURGLASS_ICON.toString());
          tootlTip = BatteryManager.getLocalizedText(this.getClass(), "TOOLTIP_IDLE");
          break;
        default:
          break;
      }
    }

    // The text set by the base class is cleared so only the icon shows; setting the icon and
    // tooltip even when null removes leftovers from the previous cell drawn by this same
    // component.
    super.setText(null);
    super.setIcon(icon);
    super.setToolTipText(tootlTip);

    return this;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // SORTING AND FILTERING SUPPORT                                          //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////
  public boolean matches(FilterConstraint filter, Object value) {

    // A failed cast or a null value (for example a non-String cell value) is caught by the empty
    // handler and the method returns false.
    try {
      int type = filter.getType();

      // Exact match: a filter value "C" matches only charging rows.
      if (type == 1) { // Equals
        String fv = (String) filter.getValue();
        return ((String) value).equals(fv);
      } else if (type == 2) { // Contains in
        // The filter value must be a String array of accepted codes, e.g. {"C", "D"} keeps
        // charging and discharging rows.
        String[] fvs = (String[]) filter.getValue();
        return StringLists.contains((String) value, fvs);
      }

      // Otherwise: unknown
      String filterType = FilterConstraint.getTypeName(type);
      // Any other constraint type is logged and falls through to false.
      BatteryManager.log2(Level.CONFIG, "Unsupported constraint type " + filterType);
    } catch (Exception ex) {
    }
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // PRINTING SUPPORT                                                       //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////
  @Override
  public String getPrintText(Object value, int row, int column, Component component) {

    String valueAsString = (String) value;
    if (valueAsString != null) {
      return getStateLabel(valueAsString);
    }

    // Reached only for a null value, which yields the string "null".
    return String.valueOf(value);
  }

  /*
   * Helper method which renders the charge state into a string
   */
  public static String getStateLabel(final String state) {

    if (state != null) {
      if (state.equals("C")) {
        return BatteryManager.getLocalizedText(ChargeStateCellRenderer.class, "PRINT_CHARGING");
      }
      else if (state.equals("D")) {
        return BatteryManager.getLocalizedText(ChargeStateCellRenderer.class, "PRINT_DISCHARGING");
      }
      else if (state.equals("I")) {
        return BatteryManager.getLocalizedText(ChargeStateCellRenderer.class, "PRINT_IDLE");
      }
    }
        
    // Unrecognised codes are returned unchanged, e.g. "X" prints as "X", and null becomes "null".
    return String.valueOf(state);
  }

}
