/*
 * Lays out a charger's logging options in a titled panel: three check boxes, each spanning the
 * full width, then an interval label with a combo box of second values below them. The panel
 * registers no listeners and stores no settings itself. Owning code sets the initial state through
 * setIntervals and the check-box getters, and reads the user's choices back through the same
 * getters. The constructor builds the components first and then replaces the hard-coded English
 * title with a localized one, except inside a GUI designer. The stop-logging box starts ticked and
 * the other two start unticked until the owner changes them.
 */
package com.lf.battman.ui.settings;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The logging options of a charger: start logging automatically, stop logging when a slot is done,
 * log the raw data frames as well, and the logging interval (items are seconds, as strings).
 */
public class LoggingOptionsPanel extends JPanel {

	/**
	 * Creates the panel.
	 */
	@TranslationTexts({
		@TranslationEntry(key="BORDER_TITLE", text="Logging Options"),
	})
	public LoggingOptionsPanel() {
		initComponents();
		// At design time the title from initComponents stays as it is, and no text lookup is
		// attempted.
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, LoggingOptionsPanel.class);
		String borderTitle = BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE");
		// This replaces the English border title set in initComponents with the localized text for
		// BORDER_TITLE.
		panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
	}

	/**
	 * Sets the choice of logging intervals.
	 * @param seconds the intervals in seconds
	 * @param selected the interval selected
	 */
	public void setIntervals(String[] seconds, String selected) {
		// Each call replaces the whole item list. A DefaultComboBoxModel built from an array
		// preselects its first item, so if selected is not among the items, this non-editable
		// combo box keeps showing that first item. For example, with items {"10","30","60"} and
		// selected "30", the combo box shows 30, but with selected "45" it shows 10.
		comboBoxInterval.setModel(new DefaultComboBoxModel<>(seconds));
		comboBoxInterval.setSelectedItem(selected);
	}

	/**
	 * Same as {@link #setIntervals(String[], String)}.
	 * @param seconds the intervals in seconds
	 * @param selected the interval selected
	 */
	public void setIntervalOptions(String[] seconds, String selected) {
		// This is a second name for setIntervals and behaves the same, so either may be called.
		setIntervals(seconds, selected);
	}

	public JCheckBox getAutoLogCheckBox() {
		return checkBoxAutoLog_I18N;
	}

	public JCheckBox getStopLogCheckBox() {
		return checkBoxStopLog_I18N;
	}

	public JCheckBox getRawDataCheckBox() {
		return checkBoxRawData_I18N;
	}

	public JComboBox<String> getIntervalComboBox() {
		return comboBoxInterval;
	}

	private void initComponents() {
		panelBaseProps_I18N = new JPanel();
		optionsPanel = new JPanel();
		checkBoxAutoLog_I18N = new JCheckBox();
		checkBoxStopLog_I18N = new JCheckBox();
		checkBoxRawData_I18N = new JCheckBox();
		labelInterval_I18N = new JLabel();
		comboBoxInterval = new JComboBox<>();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelBaseProps_I18N ========
		{
			panelBaseProps_I18N.setBorder(new TitledBorder(null, "Logging Options", TitledBorder.LEADING, TitledBorder.TOP));
			panelBaseProps_I18N.setName("panelBaseProps_I18N");
			panelBaseProps_I18N.setLayout(new BorderLayout());

			//======== optionsPanel ========
			{
				optionsPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
				optionsPanel.setName("panelBaseProps");
				// There are three columns (two at preferred width and a third that fills the rest)
				// and four rows at preferred height. The check boxes span columns 0 to 2 in rows 0
				// to 2, and row 3 holds the label and the combo box.
				optionsPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)optionsPanel.getLayout()).setHGap(5);
				((TableLayout)optionsPanel.getLayout()).setVGap(2);

				//---- checkBoxAutoLog_I18N ----
				checkBoxAutoLog_I18N.setText("Start logging automatically when a battery is inserted");
				checkBoxAutoLog_I18N.setName("checkBoxAutoLog_I18N");
				// Spanning columns 0 to 2 keeps the long check-box text from widening the label
				// column that the interval row shares.
				optionsPanel.add(checkBoxAutoLog_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

				//---- checkBoxStopLog_I18N ----
				checkBoxStopLog_I18N.setText("Stop logging when the slot is ready or in error");
				// Stopping logging is on by default, and the owner overwrites this through
				// getStopLogCheckBox.
				checkBoxStopLog_I18N.setSelected(true);
				checkBoxStopLog_I18N.setName("checkBoxStopLog_I18N");
				optionsPanel.add(checkBoxStopLog_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

				//---- checkBoxRawData_I18N ----
				checkBoxRawData_I18N.setText("Log the raw data received as well");
				checkBoxRawData_I18N.setName("checkBoxRawData_I18N");
				optionsPanel.add(checkBoxRawData_I18N, new TableLayoutConstraints(0, 2, 2, 2, TableLayout.LEFT, TableLayout.FULL));

				//---- labelInterval_I18N ----
				labelInterval_I18N.setText("Logging interval (seconds):");
				labelInterval_I18N.setName("labelInterval_I18N");
				optionsPanel.add(labelInterval_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.LEFT, TableLayout.CENTER));

				//---- comboBoxInterval ----
				comboBoxInterval.setName("comboBoxInterval");
				// The combo box sits in a preferred-width column, so its width follows its widest
				// item and column 2 absorbs the remaining space.
				optionsPanel.add(comboBoxInterval, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
			}
			panelBaseProps_I18N.add(optionsPanel, BorderLayout.CENTER);
		}
		add(panelBaseProps_I18N, BorderLayout.CENTER);
	}

	protected JPanel panelBaseProps_I18N;
	protected JPanel optionsPanel;
	private JCheckBox checkBoxAutoLog_I18N;
	private JCheckBox checkBoxStopLog_I18N;
	private JCheckBox checkBoxRawData_I18N;
	private JLabel labelInterval_I18N;
	private JComboBox<String> comboBoxInterval;
}
