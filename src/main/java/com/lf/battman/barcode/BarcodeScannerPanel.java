/*
 * Swing panel that edits three barcode scanner settings: a format, a regular expression and a
 * group number, which it reads from and writes to a Properties object under fixed keys. The
 * constructor builds the widgets, fills both combo boxes and listens to the format combo. Any
 * change there, and any call to loadProperties or setReadOnly, ends in refreshState. refreshState
 * enables the expression and group inputs only for the generic format when the panel is not
 * read-only, and overwrites them with the predefined values that SerialDevice supplies for a
 * format. The readOnly flag is shared by all of these paths.
 */
package com.lf.battman.barcode;

import com.lf.battman.battery.DeviceQueries;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.SerialDevice;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.combo.ComboItems;
import com.lf.commons.gui.text.FieldFilter;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class BarcodeScannerPanel extends JPanel implements ActionListener {
	/**
	 * When true, refreshState disables all three inputs, but it still updates their values.
	 */
	private boolean readOnly = false;
	protected JPanel		panelProperties;
	protected JPanel		panelBaseProps_I18N;
	protected JPanel		panelFields;
	
	protected JLabel		labelFormat_I18N;
	protected JComboBox		comboBoxFormat;
	
	protected JLabel		labelFormatRegex_I18N;
	private JTextField		textFieldRegex_I18N;
	
	protected JLabel		labelFormatRegexGroup_I18N;
	protected JComboBox		comboBoxRegexGroup_I18N;
	
	@TranslationTexts(entries = {
	        @TranslationEntry(key = "BORDER_TITLE", text = "Barcode Scanner Settings")
	})
	public BarcodeScannerPanel() {
		// Must run first, because every later step dereferences the widgets created there.
		initComponents();

		// In a GUI builder the panel stops here and shows only the layout: no localized title, no
		// combo contents and no listener.
		if (Beans.isDesignTime()) {
			return;
		}
		
		BatteryManager.countTexts(this, BarcodeScannerPanel.class);

		// Replaces the hard-coded English border title from initComponents with the localized
		// BORDER_TITLE text.
		setBordered(true);
		
		DeviceQueries.fillComboFromArray(comboBoxFormat, SerialDevice.getBarcodeFormatKeys(), SerialDevice.getBarcodeFormatLabels(), null, true);
		
		// Groups one to ten, as strings, because stored and predefined group values are strings
		// that are looked up in this list.
		String[] groupNumbers = new String[] {"1","2","3","4","5","6","7","8","9","10"};
		DeviceQueries.fillComboFromArray(comboBoxRegexGroup_I18N, groupNumbers, null, null, false);
		
		ImageUtil.install(textFieldRegex_I18N, new FieldFilter(false));

		// The listener is registered after the combos are filled, so the filling itself cannot
		// call actionPerformed.
		comboBoxFormat.addActionListener(this);

		// Sets the initial enabled state and values for whatever the format combo holds after
		// filling.
		refreshState();
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		refreshState();
	}
	
	/**
	 * A missing key gives null from getProperty. The tooltips show the raw stored value. Because
	 * refreshState runs last, a format with predefined values replaces the expression and group
	 * just read from p.
	 */
	public void loadProperties(Properties p) {
		String barcodeFormat = p.getProperty("BARCODE_SCANNER_FORMAT");
		comboBoxFormat.setSelectedItem(ComboItems.find(comboBoxFormat, barcodeFormat));
		comboBoxFormat.setToolTipText(barcodeFormat);

		String barcodeRegex = p.getProperty("BARCODE_SCANNER_REGEX");
		textFieldRegex_I18N.setText(barcodeRegex);
		textFieldRegex_I18N.setToolTipText(barcodeRegex);
		
		String regexGroup = p.getProperty("BARCODE_SCANNER_REGEX_GROUP");
		comboBoxRegexGroup_I18N.setSelectedItem(ComboItems.find(comboBoxRegexGroup_I18N, regexGroup));
		comboBoxRegexGroup_I18N.setToolTipText(regexGroup);
		
		// Makes the field panel lay itself out again and repaint after its contents change.
		panelFields.invalidate();
		panelFields.repaint();

		refreshState();
	}
	
	/**
	 * Called once by the constructor with true. Passing false removes the border entirely, which
	 * hasBorder then reports.
	 */
	public void setBordered(boolean bordered) {
		if (bordered) {
			String borderTitle = BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE");
			panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
		} else {
			panelBaseProps_I18N.setBorder(null);
		}
	}
	
	public boolean hasBorder() {
		return panelBaseProps_I18N.getBorder() != null;
	}
	
	/**
	 * All three keys are written on every call, with an empty string when nothing is selected. The
	 * expression is written even while its field is disabled, so a predefined expression is stored
	 * as well.
	 */
	public void saveProperties(Properties p) {
		Object barcodeFormat = comboBoxFormat.getSelectedItem();
		p.setProperty("BARCODE_SCANNER_FORMAT", barcodeFormat != null ? String.valueOf(((com.lf.commons.swing.combo.DeviceSelection)barcodeFormat).getKey()) : "");
		p.setProperty("BARCODE_SCANNER_REGEX", textFieldRegex_I18N.getText());
		Object regexGroup = comboBoxRegexGroup_I18N.getSelectedItem();
		p.setProperty("BARCODE_SCANNER_REGEX_GROUP", regexGroup != null ? String.valueOf(((com.lf.commons.swing.combo.DeviceSelection)regexGroup).getKey()) : "");
	}
	
	/**
	 * Example: with format BARCODE_GENERIC and readOnly false, both enabled and generic are true,
	 * so the expression and group inputs become editable. With a blank key, enabled is false, and
	 * if no predefined values exist the text is cleared and the group is deselected.
	 */
	public void refreshState() {
		String format = null;
		Object selected = comboBoxFormat.getSelectedItem();
		if (selected != null) {
			format = String.valueOf(((com.lf.commons.swing.combo.DeviceSelection)selected).getKey());
		}
		
		// True only for a selected key that is not blank.
		boolean enabled = format != null && !format.trim().isEmpty();
		boolean generic = format != null && format.equals("BARCODE_GENERIC");
		// predefined formats supply their own expression and group number
		String[] props = SerialDevice.getBarcodeRegex(format);
		
		// The format combo depends only on readOnly, so a read-only panel still shows the format
		// but does not let it be changed.
		comboBoxFormat.setEnabled(!readOnly);
		textFieldRegex_I18N.setEnabled(enabled && generic && !readOnly);
		if (props != null) {
			// Element 0 of the predefined array is the expression and element 1 is the group
			// number.
			textFieldRegex_I18N.setText(props[0]);
		} else if (!enabled) {
			textFieldRegex_I18N.setText(null);
		}
		
		comboBoxRegexGroup_I18N.setEnabled(enabled && generic && !readOnly);
		if (props != null) {
			comboBoxRegexGroup_I18N.setSelectedItem(ComboItems.find(comboBoxRegexGroup_I18N, props[1]));
		} else if (!enabled) {
			// An index of -1 leaves no selection, so saveProperties then writes an empty group
			// value.
			comboBoxRegexGroup_I18N.setSelectedIndex(-1);
		}
	}

	/**
	 * These getters expose the live widgets, so callers can change them outside refreshState.
	 */
	public JComboBox getComboBoxFormat() {
		return comboBoxFormat;
	}
	
	public JTextField getTextFieldRegex_I18N() {
		return textFieldRegex_I18N;
	}
	
	public JComboBox getComboBoxRegexGroup_I18N() {
		return comboBoxRegexGroup_I18N;
	}

	/**
	 * Nests panelFields, a grid of two columns and three rows with labels on the left and inputs
	 * on the right, inside the titled panelBaseProps_I18N, inside panelProperties, which fills the
	 * centre of this BorderLayout panel.
	 */
	private void initComponents() {
		panelProperties = new JPanel();
		panelBaseProps_I18N = new JPanel();
		panelFields = new JPanel();
		labelFormat_I18N = new JLabel();
		comboBoxFormat = new JComboBox();
		labelFormatRegex_I18N = new JLabel();
		textFieldRegex_I18N = new JTextField();
		labelFormatRegexGroup_I18N = new JLabel();
		comboBoxRegexGroup_I18N = new JComboBox();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelProperties ========
		{
			panelProperties.setName("panelProperties");
			panelProperties.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}}));
			((TableLayout)panelProperties.getLayout()).setVGap(15);

			//======== panelBaseProps_I18N ========
			{
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Barcode Scanner Settings", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== panelFields ========
				{
					panelFields.setBorder(new EmptyBorder(5, 5, 5, 5));
					panelFields.setName("panelBaseProps");
					panelFields.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)panelFields.getLayout()).setHGap(15);
					((TableLayout)panelFields.getLayout()).setVGap(5);

					//---- labelFormat_I18N ----
					labelFormat_I18N.setText("Barcode Format");
					labelFormat_I18N.setLabelFor(comboBoxFormat);
					labelFormat_I18N.setName("labelFormat_I18N");
					panelFields.add(labelFormat_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBoxFormat ----
					comboBoxFormat.setFont(comboBoxFormat.getFont().deriveFont(comboBoxFormat.getFont().getStyle() & ~Font.BOLD));
					comboBoxFormat.setName("comboBoxFormat");
					panelFields.add(comboBoxFormat, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelFormatRegex_I18N ----
					labelFormatRegex_I18N.setText("Expression");
					labelFormatRegex_I18N.setLabelFor(textFieldRegex_I18N);
					labelFormatRegex_I18N.setName("labelFormatRegex_I18N");
					panelFields.add(labelFormatRegex_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textFieldRegex_I18N ----
					textFieldRegex_I18N.setToolTipText("Here you can specify a regular expression to recognize the barcode");
					// Twenty columns fix the preferred width of the field, which the LEFT
					// alignment in its cell keeps.
					textFieldRegex_I18N.setColumns(20);
					textFieldRegex_I18N.setName("textFieldRegex_I18N");
					panelFields.add(textFieldRegex_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelFormatRegexGroup_I18N ----
					labelFormatRegexGroup_I18N.setText("Group");
					labelFormatRegexGroup_I18N.setLabelFor(comboBoxRegexGroup_I18N);
					labelFormatRegexGroup_I18N.setName("labelFormatRegexGroup_I18N");
					panelFields.add(labelFormatRegexGroup_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBoxRegexGroup_I18N ----
					comboBoxRegexGroup_I18N.setFont(comboBoxRegexGroup_I18N.getFont().deriveFont(comboBoxRegexGroup_I18N.getFont().getStyle() & ~Font.BOLD));
					comboBoxRegexGroup_I18N.setToolTipText("The regular expression should parse the barcode in groups, the barcode value has its own group number");
					comboBoxRegexGroup_I18N.setName("comboBoxRegexGroup_I18N");
					panelFields.add(comboBoxRegexGroup_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
				}
				panelBaseProps_I18N.add(panelFields, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs refreshState later on the event thread, after the combo has finished handling the
		// current selection event. Events from other sources are ignored.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				Object source = e.getSource();
				if (source == comboBoxFormat) {
					refreshState();
				}
			}
		});
	}
}
