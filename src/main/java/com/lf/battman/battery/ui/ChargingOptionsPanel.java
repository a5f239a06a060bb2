/*
 * Shows two checkboxes under a titled border. The first applies the latest recognized battery on
 * insertion; the second resets the barcode afterwards. The second box is registered through
 * ImageUtil as a dependent of the first. Callers read both boxes through the getters.
 * setBorderVisible switches between a localized titled border and none.
 */
package com.lf.battman.battery.ui;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ChargingOptionsPanel extends JPanel {
	
	@TranslationTexts({
		@TranslationEntry(key="BORDER_TITLE", text="Charging Options"),
	})
	public ChargingOptionsPanel() {
		// At design time it returns after building, so the hard-coded English title stays. At run
		// time the title is replaced by the localized BORDER_TITLE text.
		initComponents();
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, ChargingOptionsPanel.class);
		setBorderVisible(true);
		ImageUtil.linkDependents(checkBoxClipboard_I18N, new Component[]{checkBoxReset_I18N});
	}
	
	/**
	 * Creates a new TitledBorder each time it is shown. Passing false removes the border, so
	 * hasBorder then returns false.
	 */
	public void setBorderVisible(boolean visible) {
		if (visible) {
			String borderTitle = BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE");
			panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
		} else
			panelBaseProps_I18N.setBorder(null);
	}
	
	public boolean hasBorder() {
		return panelBaseProps_I18N.getBorder() != null;
	}
	
	public JCheckBox getClipboardCheckBox() {
		return checkBoxClipboard_I18N;
	}
	
	public JCheckBox getResetCheckBox() {
		return checkBoxReset_I18N;
	}
	
	private void initComponents() {
		outerPanel = new JPanel();
		panelBaseProps_I18N = new JPanel();
		optionsPanel = new JPanel();
		checkBoxClipboard_I18N = new JCheckBox();
		checkBoxReset_I18N = new JCheckBox();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== outerPanel ========
		{
			outerPanel.setName("panelProperties");
			outerPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}}));
			((TableLayout)outerPanel.getLayout()).setVGap(15);

			//======== panelBaseProps_I18N ========
			{
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Charging Options", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== optionsPanel ========
				{
					optionsPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
					optionsPanel.setName("panelBaseProps");
					// Column 0 is a 20-pixel indent. The clipboard box spans all three columns of
					// row 0, while the reset box sits in column 1 of row 1. So the reset box
					// appears indented under the first box by the 20-pixel column plus the 5-pixel
					// gap.
					optionsPanel.setLayout(new TableLayout(new double[][] {
						{20, TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)optionsPanel.getLayout()).setHGap(5);

					//---- checkBoxClipboard_I18N ----
					checkBoxClipboard_I18N.setText("Use latest recognized battery automatically");
					// Both boxes start selected.
					checkBoxClipboard_I18N.setSelected(true);
					checkBoxClipboard_I18N.setToolTipText("The battery for the latest recognized barcode is applied when a battery is inserted");
					checkBoxClipboard_I18N.setName("checkBoxClipboard_I18N");
					optionsPanel.add(checkBoxClipboard_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

					//---- checkBoxReset_I18N ----
					checkBoxReset_I18N.setText("Reset barcode afterward");
					checkBoxReset_I18N.setSelected(true);
					checkBoxReset_I18N.setName("checkBoxReset_I18N");
					optionsPanel.add(checkBoxReset_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));
				}
				panelBaseProps_I18N.add(optionsPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			}
			outerPanel.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(outerPanel, BorderLayout.CENTER);
	}

	protected JPanel outerPanel;
	protected JPanel panelBaseProps_I18N;
	protected JPanel optionsPanel;
	private JCheckBox checkBoxClipboard_I18N;
	private JCheckBox checkBoxReset_I18N;
}
