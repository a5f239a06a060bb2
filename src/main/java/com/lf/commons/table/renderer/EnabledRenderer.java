package com.lf.commons.table.renderer;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Renders a two-state value (e.g. manual / device) as one of two icons with a tooltip;
 * the value is "enabled" when it matches the enabled pattern.
 */
public class EnabledRenderer extends BaseCellRenderer {
    private static final long serialVersionUID = 1L;

    protected final String enabledTip, enabledPrint, disabledTip, disabledPrint;
    protected Icon enabledIcon, disabledIcon;
    protected Pattern enabledPattern = Pattern.compile("Y|true|1");

    /** Creates the renderer.
     * @param enabledTip the tooltip of an enabled value
     * @param enabledPrint the printed text of an enabled value
     * @param disabledTip the tooltip of a disabled value
     * @param disabledPrint the printed text of a disabled value
     */
    public EnabledRenderer(String enabledTip, String enabledPrint, String disabledTip, String disabledPrint) {
        this.enabledTip = enabledTip;
        this.enabledPrint = enabledPrint;
        this.disabledTip = disabledTip;
        this.disabledPrint = disabledPrint;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Sets the icon of an enabled value. */
    public void setEnabledIcon(Icon icon) {
        this.enabledIcon = icon;
    }

    /** Sets the icon of a disabled value. */
    public void setDisabledIcon(Icon icon) {
        this.disabledIcon = icon;
    }

    /** Same as {@link #setEnabledIcon(Icon)}. */
    public void setManualIcon(Icon icon) {
        setEnabledIcon(icon);
    }

    /** Same as {@link #setDisabledIcon(Icon)}. */
    public void setDeviceIcon(Icon icon) {
        setDisabledIcon(icon);
    }

    /** Sets the regular expression an enabled value matches. */
    public void setEnabledPattern(String regex) {
        this.enabledPattern = Pattern.compile(regex);
    }

    /** Same as {@link #setEnabledPattern(String)}. */
    public void setManualMarker(String regex) {
        setEnabledPattern(regex);
    }

    /** Returns whether a value is enabled. */
    protected boolean isEnabledValue(Object value) {
        return value != null && enabledPattern.matcher(String.valueOf(value)).matches();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        boolean enabled = isEnabledValue(value);
        Icon icon = enabled ? enabledIcon : disabledIcon;
        setIcon(icon);
        setText(icon == null && value != null ? (enabled ? enabledPrint : disabledPrint) : null);
        setToolTipText(value == null ? null : enabled ? enabledTip : disabledTip);
        return this;
    }

    @Override
    public String getPrintText(Object value, int row, int column, Component component) {
        if (value == null) return "";
        String text = isEnabledValue(value) ? enabledPrint : disabledPrint;
        return text == null ? String.valueOf(value) : text;
    }
}
