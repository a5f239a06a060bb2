/*
 * Builds a Swing panel of barcode options: a beep checkbox, a clipboard checkbox (selected by
 * default) and a reset-delay text field with its labels. These sit in a titled panel inside a
 * TableLayout container. The constructor lays out every component first. Then, unless running in a
 * GUI builder, it hands the panel to BatteryManager.countTexts and swaps the hard-coded border
 * title for a localized one. Callers read the user's choices through the three component getters
 * and may hide the title with setBorderTitleVisible.
 */
package com.lf.battman.barcode;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.i18n.TranslationEntry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class BarcodeSettingsPanel extends JPanel {
	protected JPanel propertiesPanel;
	protected JPanel panelBaseProps_I18N;
	protected JPanel optionsPanel;
	private JCheckBox checkBoxBeep_I18N;
	private JCheckBox checkBoxClipboard_I18N;
	private JPanel resetPanel;
	private JLabel labelReset_I18N;
	private JTextField textFieldReset_I18N;
	private JLabel labelSeconds_I18N;


	/**
	 * Declares the default text for BORDER_TITLE, the key looked up by setBorderTitleVisible.
	 */
	@TranslationTexts(value ={  //以下为默认值
			@TranslationEntry(key = "BORDER_TITLE", defaultText = "Barcode Settings")
	})
	public BarcodeSettingsPanel() {
		initComponents();
		// At design time the panel keeps the hard-coded texts from initComponents and skips the
		// BatteryManager calls.
		if (Beans.isDesignTime()) {
			return;
		}
		BatteryManager.countTexts(this, BarcodeSettingsPanel.class);
		setBorderTitleVisible(true);
	}

	/**
	 * Passing true rebuilds the titled border with the text localized for the runtime class's
	 * BORDER_TITLE key; false removes the border entirely, outline and title both.
	 */
	public void setBorderTitleVisible(boolean b) {
		if(b){
			String title = BatteryManager.getLocalizedText(this.getClass(),"BORDER_TITLE");
			panelBaseProps_I18N.setBorder(new TitledBorder(null, title, TitledBorder.LEADING,TitledBorder.TOP));
		}else{
			panelBaseProps_I18N.setBorder(null);
		}
	}

	/**
	 * Any border at all counts as a visible title, so this is also true right after
	 * initComponents, before any localization.
	 */
	public boolean isBorderTitleVisible() {
		Border border = panelBaseProps_I18N.getBorder();
		return border!=null;
	}
	
	public JCheckBox getCheckBoxBeep_I18N() {
		return checkBoxBeep_I18N;
	}

	public JCheckBox getCheckBoxClipboard_I18N() {
		return checkBoxClipboard_I18N;
	}

	public JTextField getTextFieldReset_I18N() {
		return textFieldReset_I18N;
	}

	
	/**
	 * Creates all components before configuring them, then nests optionsPanel in
	 * panelBaseProps_I18N, that in propertiesPanel, and that in the center of this BorderLayout
	 * panel.
	 */
	private void initComponents() {
		propertiesPanel = new JPanel();
		panelBaseProps_I18N = new JPanel();
		optionsPanel = new JPanel();
		checkBoxBeep_I18N = new JCheckBox();
		checkBoxClipboard_I18N = new JCheckBox();
		resetPanel = new JPanel();
		labelReset_I18N = new JLabel();
		textFieldReset_I18N = new JTextField();
		labelSeconds_I18N = new JLabel();
		setName("this");
		setLayout(new BorderLayout());
		propertiesPanel.setName("panelProperties");
		propertiesPanel.setLayout(new TableLayout(new double[][] {
				{ TableLayout.FILL},
				{ TableLayout.PREFERRED } }));
		((TableLayout) propertiesPanel.getLayout()).setVGap(15);
		panelBaseProps_I18N.setBorder(new TitledBorder(null, "Barcode Options",
				TitledBorder.LEADING, TitledBorder.TOP));
		panelBaseProps_I18N.setName("panelBaseProps_I18N");
		panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED,TableLayout.PREFERRED} }));
		((TableLayout) panelBaseProps_I18N.getLayout()).setVGap(2);
			optionsPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
			optionsPanel.setName("panelBaseProps");
			// Three columns (two preferred-width, the last filling) by four rows; the third row is
			// a fixed 10-pixel spacer separating the checkboxes from the reset row.
			optionsPanel.setLayout(new TableLayout(new double[][] {
					{ TableLayout.PREFERRED, TableLayout.PREFERRED,TableLayout.FILL },
					{ TableLayout.PREFERRED, TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED}
					}));
			((TableLayout) optionsPanel.getLayout()).setHGap(10);
			checkBoxBeep_I18N.setText("Beep when new barcode is recognized");
			checkBoxBeep_I18N.setName("checkBoxBeep_I18N");
			// Constraints read column 0, row 0 to column 2, row 0, so the checkbox spans all three
			// columns, left-aligned.
			optionsPanel.add(checkBoxBeep_I18N, new TableLayoutConstraints(0, 0, 2, 0,TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
			checkBoxClipboard_I18N.setText("Copy barcode text to clipboard");
			checkBoxClipboard_I18N.setSelected(true);
			checkBoxClipboard_I18N.setName("checkBoxClipboard_I18N");
			optionsPanel.add(checkBoxClipboard_I18N, new TableLayoutConstraints(0, 1, 2, 1,TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
			resetPanel.setName("panel1");
			resetPanel.setLayout(new TableLayout(new double[][] {{ TableLayout.PREFERRED },{ TableLayout.PREFERRED } }));
			((TableLayout) resetPanel.getLayout()).setHGap(5);
			((TableLayout) resetPanel.getLayout()).setVGap(5);
			labelReset_I18N.setText("Reset barcode after");
			labelReset_I18N.setName("labelReset_I18N");
			resetPanel.add(labelReset_I18N, new TableLayoutConstraints(0, 0, 0,0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
			// Row 3 places the label panel, the text field and the seconds label in columns 0, 1
			// and 2.
			optionsPanel.add(resetPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL,TableLayoutConstraints.FULL));
			textFieldReset_I18N.setToolTipText("Reject tag ID after a certain period of time, leave empty to keep tag ID forever");
			// Four columns set the field's preferred width, which its preferred-width grid column
			// then follows.
			textFieldReset_I18N.setColumns(4);
			textFieldReset_I18N.setName("textFieldReset_I18N");	
			optionsPanel.add(textFieldReset_I18N, new TableLayoutConstraints(1, 3, 1, 3,TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			labelSeconds_I18N.setText("seconds");
			labelSeconds_I18N.setName("labelSeconds_I18N");
			optionsPanel.add(labelSeconds_I18N, new TableLayoutConstraints(2, 3, 2, 3, TableLayoutConstraints.LEFT,TableLayoutConstraints.FULL));
			panelBaseProps_I18N.add(optionsPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		propertiesPanel.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		add(propertiesPanel, BorderLayout.CENTER);
	}

}
