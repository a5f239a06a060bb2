/*
 * Renders a device-type table cell as an icon with a tooltip label and no text, using a generic
 * icon and "Unknown device" when the type cannot be resolved. The same class also filters cells by
 * equality or one-of constraints and supplies text for printing.
 */
package com.lf.battman.gui.device;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.Device;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.table.ConstraintMatcher;
import com.lf.commons.table.ConstraintValue;
import com.lf.commons.table.PrintableRenderer;
import com.lf.commons.table.renderer.BaseCellRenderer;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DeviceNameRenderer extends BaseCellRenderer implements PrintableRenderer, ConstraintMatcher {
    
    @TranslationTexts(entries = @TranslationEntry(key = "UNKNOWN", text = "Unknown device"))
    public DeviceNameRenderer() {
        super.setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The base call applies the selection and focus styling before the icon is set.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // A non-String value fails this cast.
        String deviceType = (String) value;
        ImageIcon icon = (ImageIcon) IconLoader.getInstance().getIcon(BattmanConstants.mdaIcon);
        String toolTip = BatteryManager.getLocalizedText(getClass(), "UNKNOWN");
        
        // Both the raw value and its resolved type must be non-null; otherwise the defaults stay.
        if (deviceType != null) {
            deviceType = Device.getDeviceType(deviceType);
            if (deviceType != null) {
                icon = Device.getTypeIcon(deviceType);
                toolTip = Device.getTypeLabel(deviceType);
            }
        }
        
        // The text is cleared so the cell shows only the icon.
        super.setText(null);
        super.setIcon(icon);
        super.setToolTipText(toolTip);
        
        return this;
    }
    
    /*
     * Whether the specified value is matching, or not, as per the specified constraint. 
     */
    @Override
    public boolean matchesConstraint(ConstraintValue constraint, Object value) {
        // Type 1 compares for equality, type 2 tests membership; other types are logged and do not
        // match. Any exception, such as a null value under type 1, also yields false.
        try {
            int type = constraint.getType();
            // equal-to constraint
            if (type == 1) {
                String matchValue = (String) constraint.getValue();
                return ((String) value).equals(matchValue);
            // one-of constraint
            } else if (type == 2) {
                String[] possibilities = (String[]) constraint.getValue();
                return ArrayUtils.contains((String) value, possibilities);
            } else {
                String constraintName = ConstraintValue.getTypeName(type);
                CoreConfig.log(Level.CONFIG, "Unsupported constraint type " + constraintName);
            }
        } catch (Exception ex) {
        }
        return false;
    }
    
    @Override
    public String getPrintText(Object value, int row, int col, Component comp) {
        String deviceType = (String) value;
        if (deviceType != null) {
            return getDisplayText(deviceType);
        }
        // Only reached for null, which prints as the string "null".
        return String.valueOf(value);
    }
    
    /**
     * Returns an empty string for every device type.
     */
    public static String getDisplayText(String deviceType) {
        return "";
    }
    
}
