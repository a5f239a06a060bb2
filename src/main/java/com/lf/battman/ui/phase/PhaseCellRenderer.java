/*
 * Renders battery lifecycle phase strings in table cells as localized labels with per-phase colors
 * and tooltips, and serves the same mapping for printing and filtering.
 * getTableCellRendererComponent feeds the cell value through four static lookups for label,
 * tooltip, background and foreground. Each lookup is a chain of equality tests over the same
 * thirteen phase names that returns null for null or unrecognised input. matches implements column
 * filtering on the raw phase strings, and getPrintText reuses the label lookup.
 */
package com.lf.battman.ui.phase;

import com.lf.battman.battery.BatteryLifecycle;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.table.ConstraintMatcher;
import com.lf.commons.table.FilterConstraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.renderer.BaseCellRenderer;
import com.lf.commons.util.ArrayUtils;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import lombok.SneakyThrows;

/**
 * Default table cell renderer which draws phase texts with a colored background
 */
public class PhaseCellRenderer extends BaseCellRenderer implements PrintTextProvider, ConstraintMatcher{
	
	private TablePanel provider = null;
	@SneakyThrows
	public PhaseCellRenderer(){
		if(Beans.isDesignTime()){
			return;
		}
		throw new InstantiationException("Do not use this constructor!");
	}
	
	public PhaseCellRenderer(TablePanel provider) {
		super();
		super.setHorizontalAlignment(SwingConstants.LEFT);
		this.provider=provider;
	}

	/**
	 * The base class prepares the component first, then this method overrides its text, tooltip
	 * and colors; the same instance is returned for every cell, so each call must reset all of
	 * them.
	 */
	public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row,int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		//若value为null时，应该设置成空字符串
		String phase=value!=null?(String)value:"";
		String text = "";
		String tooltip=null;
		Color bg_color = null;
		Color fg_color = null;
		super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		text=phaseLabel(phase);
		tooltip = tooltipText(phase);
		bg_color = phaseBackground(phase);
		fg_color = phaseForeground(phase);
		super.setText(text);
		super.setToolTipText(tooltip);
		// Selected rows take the look-and-feel selection colors instead of the phase colors, read
		// from Nimbus-specific UIManager keys when Nimbus is active.
		if (isSelected) {
			if (LookAndFeelManager.getInstance().isNimbus()){
				super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
				super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			}else{
				super.setForeground(UIManager.getColor("Table.selectionForeground"));
				super.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
		} else {
			// For an unrecognised phase both colors are null, and a Swing component with a null
			// color falls back to its parent's.
			super.setForeground(fg_color);
			super.setBackground(bg_color);
		}
		// This 3-pixel left padding is the border that is finally shown, replacing the one set
		// before the lookups.
		super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		return this;
		
	}
    
	/**
	 * Returns the text to display on the table cell. If null, an empty string
	 * will be displayed.
	 */
	public static String phaseLabel(String phase) {
    	if (phase==null){
    		return null;
    	}else if(phase.equals("NEW")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_NEW");
		}else if(phase.equals("DEPLOYED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEPLOYED");
		}else if(phase.equals("IDLE")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_IDLE");
		}else if(phase.equals("EXHAUSTED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EXHAUSTED");
		}else if(phase.equals("DEFECT")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DEFECT");
		}else if(phase.equals("RETOUR")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_RETOUR");
		}else if(phase.equals("DISPOSED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_DISPOSED");
		}else if(phase.equals("GIVENAWAY")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_GIVENAWAY");
		}else if(phase.equals("CUST1")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST1");
		}else if(phase.equals("CUST2")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST2");
		}else if(phase.equals("CUST3")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_CUST3");
		}else if(phase.equals("UNKNOWN")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_UNKNOWN");
		}else if(phase.equals("EOL")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "PHASE_EOL");
		}else{
			return null;
		}
    }
	
    /**
     * Returns the tooltip text for this table cell. If null, no tooltip text will be used.
     */
    public static String tooltipText(String phase) {
    	if(phase==null){
    		return null;
    	}else if(phase.equals("NEW")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_NEW");
		}else if(phase.equals("DEPLOYED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_DEPLOYED");
		}else if(phase.equals("IDLE")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_IDLE");
		}else if(phase.equals("EXHAUSTED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_EXHAUSTED");
		}else if(phase.equals("DEFECT")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_DEFECT");
		}else if(phase.equals("RETOUR")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_RETOUR");
		}else if(phase.equals("DISPOSED")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_DISPOSED");
		}else if(phase.equals("GIVENAWAY")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_GIVENAWAY");
		}else if(phase.equals("CUST1")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_CUST1");
		}else if(phase.equals("CUST2")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_CUST2");
		}else if(phase.equals("CUST3")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_CUST3");
		}else if(phase.equals("UNKNOWN")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_UNKNOWN");
		}else if(phase.equals("EOL")){
			return BatteryManager.getLocalizedText(BatteryLifecycle.class, "TOOLTIP_EOL");
		}else{
			return null;
		}
	}
    
    /**
     * Returns the color of the background for this table cell. If null the default
     * background color will be used for this cell.
     */
    public static Color phaseBackground(String phase) {
    	if(phase==null){
    		return null;
    	}else if(phase.equals("NEW")){
			return Color.YELLOW;
		}else if(phase.equals("DEPLOYED")){
			return ImageUtil.COLOR_DEPLOYED;
		}else if(phase.equals("IDLE")){
			return ImageUtil.COLOR_IDLE;
		}else if(phase.equals("EXHAUSTED")){
			return Color.ORANGE;
		}else if(phase.equals("DEFECT")){
			return ImageUtil.COLOR_DEFECT;
		}else if(phase.equals("RETOUR")){
			return ImageUtil.COLOR_RETOUR;
		}else if(phase.equals("DISPOSED")){
			return ImageUtil.COLOR_DISPOSED;
		}else if(phase.equals("GIVENAWAY")){
			return Color.MAGENTA;
		}else if(phase.equals("CUST1")){
			return Color.WHITE;
		}else if(phase.equals("CUST2")){
			return Color.WHITE;
		}else if(phase.equals("CUST3")){
			return Color.WHITE;
		}else if(phase.equals("UNKNOWN")){
			return Color.WHITE;
		}else if(phase.equals("EOL")){
			return Color.BLACK;
		}else{
			return null;
		}
    }
    
    /**
     * Returns the color of the text for this table cell. If null the default
     * foreground color will be used for this cell.
     */
    public static Color phaseForeground(String phase) {
    	if(phase==null){
    		return null;
    	}else if(phase.equals("NEW")){
			return Color.BLACK;
		}else if(phase.equals("DEPLOYED")){
			return Color.BLACK;
		}else if(phase.equals("IDLE")){
			return Color.BLACK;
		}else if(phase.equals("EXHAUSTED")){
			return Color.BLACK;
		}else if(phase.equals("DEFECT")){
			return Color.BLACK;
		}else if(phase.equals("RETOUR")){
			return Color.BLACK;
		}else if(phase.equals("DISPOSED")){
			return Color.BLACK;
		}else if(phase.equals("GIVENAWAY")){
			return Color.WHITE;
		}else if(phase.equals("CUST1")){
			return Color.BLACK;
		}else if(phase.equals("CUST2")){
			return Color.BLACK;
		}else if(phase.equals("CUST3")){
			return Color.BLACK;
		}else if(phase.equals("UNKNOWN")){
			return Color.BLACK;
		}else if(phase.equals("EOL")){
			return Color.WHITE;
		}else{
			return null;
		}
	}

	/**
	 * Type 1 compares the cell object with a single String value, and type 2 checks membership in
	 * a String array via ArrayUtils.contains. Any other type is logged at CONFIG level and treated
	 * as no match.
	 */
	@Override
	public boolean matches(FilterConstraint need, Object object) {
		int type;
		// Any exception, such as a ClassCastException from a non-String value or a
		// NullPointerException when a type 1 object is null, is reported as no match.
		try{
			type=need.getType();
			if(type==1){
				// single value constraint
				String value=(String)need.getValue();
				return ((String)object).equals(value);
			}else if(type==2){
				// any-of-these constraint
				String[] array=(String[])need.getValue();
				return ArrayUtils.contains((String)object, array);
			} else{
				BatteryManager.logMessage("Unsupported constraint type "+FilterConstraint.getTypeName(type), Level.CONFIG);
			}
		}catch(Exception e){
			//could not match, just return false
			return false;
		}
		return false;
	}

	@Override
	public String getPrintText(Object value, int row, int column,
			Component c) {
		// String.valueOf accepts any object through toString, so non-String values do not throw
		// here; a null cell becomes the text null, which matches no phase and gives null.
		return phaseLabel(String.valueOf(value));
	}
}
