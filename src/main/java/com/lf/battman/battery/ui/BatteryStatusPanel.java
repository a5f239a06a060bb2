/*
 * Shows one charger slot as a panel with a gradient background: a large slot name, the elapsed
 * time, an HTML summary line, four read-only measurement fields and a toolbar with battery,
 * logging and charts buttons. The summary line holds the battery name, capacity, charge label,
 * unknown fields and error text. A caller builds the panel through create, which gives all three
 * buttons one action command and listener, and then pushes each new reading through update. update
 * first stores the idle flag, then rebuilds labels and fields, clears the battery when idle, and
 * last recomputes the logging and charts buttons from the idle flag and the held battery.
 * setStatus changes only the gradient colours.
 */
package com.lf.battman.battery.ui;

import com.lf.battman.battery.BatteryQueries;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.commons.db.DbRecord;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.buttons.SlotButton;
import com.lf.commons.swing.panels.GradientPanel;
import com.lf.commons.util.StringMatcher;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The per-slot state it holds is the slot name, the assigned battery record and the idle flag;
 * everything else is widget state.
 */
public class BatteryStatusPanel extends GradientPanel {

	/**
	 * Builds the widgets only so a GUI designer can show the panel. At run time it throws after
	 * initComponents, so real code must use the slot-name constructor or create.
	 */
	@TranslationTexts({
		@TranslationEntry(key="BORDER_TITLE", text="[--:--]"),
		@TranslationEntry(key="TIP_DBLOG", text="Database logging is active"),
		@TranslationEntry(key="TIP_DBLOG_ERROR", text="Database logging is active, but datasets are pending (reconnect?)"),
		@TranslationEntry(key="TIP_FILELOG", text="Logging has been switched to file mode due to database errors"),
		@TranslationEntry(key="TIP_NOLOG", text="Start logging the measurement data into the database"),
		@TranslationEntry(key="TIP_UNSETBATTERY", text="Unset associated battery and stop logging"),
		@TranslationEntry(key="TIP_SETBATTERY", text="Set a battery from the connected database"),
	})
	public BatteryStatusPanel() throws InstantiationException {
		initComponents();
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Runtime constructor. It sets the big slot label and hides the info icon until a battery is
	 * assigned.
	 */
	public BatteryStatusPanel(String slotName) {
		initComponents();
		BatteryManager.countTexts(this, BatteryStatusPanel.class);
		this.slotName = slotName;
		labelSlot_I18N.setText(slotName);
		
		// The sentinel call below passes -1 for every number and idle=true. That empties all
		// fields, disables the battery button and clears the battery. loggingId -1 then selects
		// the grey icon and the TIP_NOLOG tooltip, while the logging button stays disabled.
		infoLabel.setVisible(false);
		
		// Spannungsfeld & Zeit initialisiert sauber
		// Außerdem ist die Batterieauswahl deaktiviert
		update(-1, -1, null, null, -1, -1, -1, -1, true, -1, false, false, -1, false, null, -1, null);
	}
	
	/**
	 * Refreshes the whole panel from one reading. A value of -1 means the value is absent.
	 * Example: voltage 4.2 with idle=false shows "4.2" and the V label. voltage -1 leaves the
	 * field empty and hides the V label.
	 */
	public void update(int timeHours, int timeMins, String chargeLabel, String pathLabel,
			double voltage,	double current, double chargeMah, double dischargeMah,
			boolean idle, int loggingId, boolean chargedHighlight, boolean dischargedHighlight,
			int loggingState, boolean errorFlag, String[] unknownFields, int measuredCurrentCode,
			String errorText) {
		// Must be stored before updateLoggingButton runs, because that method reads the field
		// rather than a parameter.
		this.idle = idle;
		
		updateLabels(timeHours, timeMins, chargeLabel, idle, unknownFields, measuredCurrentCode, errorText);

		Color colorIdleField = UIManager.getDefaults().getColor("TextField.inactiveBackground");
		Color colorHighlightField = ImageUtil.highlightColor;
		String status = null;
		Color statusColor = Color.BLACK;
		// pathLabel wins over chargeLabel. When both are null the label is empty and has no
		// tooltip.
		String statusText = pathLabel;
		if (statusText != null)
			status = statusText;
		else if (chargeLabel != null)
			status = chargeLabel;
		statusLabel.setText(status != null ? status : "");
		statusLabel.setToolTipText(status);
		statusLabel.setForeground(statusColor);
		
		// Idle slots always show an empty field, even with a value. The unit label beside it
		// depends only on the value being present, not on idle. Example: chargeMah 1200.0 and
		// idle=false show "1200.0" on a highlight or white background.
		chargeField.setText(chargeMah != -1 && !idle ? String.valueOf(chargeMah) : null);
		chargeField.setToolTipText(chargeField.getText());
		chargeField.setBackground(
				idle ? colorIdleField :
					(chargedHighlight ? colorHighlightField : Color.WHITE));
		chargeUnitLabel.setVisible(chargeMah != -1);
		
		dischargeField.setText(dischargeMah != -1 && !idle ? String.valueOf(dischargeMah) : null);
		dischargeField.setToolTipText(dischargeField.getText());
		dischargeField.setBackground(
				idle ? colorIdleField :
					(dischargedHighlight ? colorHighlightField : Color.WHITE));
		dischargeUnitLabel.setVisible(dischargeMah != -1);
		
		voltageField.setText(voltage != -1 && !idle ? String.valueOf(voltage) : null);
		voltageField.setToolTipText(voltageField.getText());
		voltageField.setBackground(idle ? colorIdleField : Color.WHITE);
		voltsLabel.setVisible(voltage != -1);
		
		currentField.setText(current != -1 && !idle ? String.valueOf(current) : null);
		currentField.setToolTipText(currentField.getText());
		currentField.setBackground(idle ? colorIdleField : Color.WHITE);
		ampereLabel.setVisible(current != -1);
		
		// The battery can only be assigned or removed while the slot is busy.
		buttonBattery_I18N.setEnabled(!this.idle);
		
		// Going idle drops the battery reference. As a result, the logging button computed just
		// below sees no battery and is disabled.
		if (this.idle)
			setBattery((DbRecord) null); // Batteriebezug löschen
		
		updateLoggingButton(
				loggingState,
				loggingId,
				errorFlag);
		
		// Forces a new layout pass, because label texts and the visibility of the unit labels may
		// have changed their sizes.
		mainPanel.invalidate();
		mainPanel.repaint();
	}
	
	/**
	 * Updates the dynamic texts depending on the current state and
	 * the set battery. Time values equal to -1 are ignored.
	 * 
	 * @param idle checks if the slot is idle
	 * @param unknownFields specifies the unknown/unused fields
	 * @param measuredCurrentField index of the field to be shown in bold
	 * @param errorText the short error text appended at the end of the label
	 */
	protected void updateLabels(int timeHours, int timeMins, String chargeLabel, boolean idle,
			String[] unknownFields, int measuredCurrentField, String errorText) {
		// Used as a non-breaking separator after each part, so the parts keep their spacing inside
		// the HTML label.
		String htmlSpace = "&nbsp;";
		
		// Zeitanzeige in Randbeschriftung
		String labelText = BatteryManager.getLocalizedText(getClass(), "BORDER_TITLE");
		// The time is put into the title only when both parts are set and the slot is busy. With
		// the default "[--:--]" title, hours 1 and minutes 5 give "[01:05]".
		if (timeHours != -1 && timeMins != -1 && !idle)
			labelText = labelText.replaceAll("(--:--)", twoDigits.format(timeHours) + ":"
					+ twoDigits.format(timeMins));
		elapsedLabel.setText(labelText);
		
		// Labels für HTML generieren
		String htmlLabelText = "<html>";
		// A battery name, if present, comes first in bold; when the query returns null the part is
		// left out.
		String batteryName = BatteryQueries.getName(battery, null);
		if (batteryName != null)
			htmlLabelText += "<b>" + batteryName + "</b>" + htmlSpace;
		
		String capacityText = BatteryQueries.getCapacityText(battery, null, true);
		if (capacityText != null)
			htmlLabelText += capacityText + htmlSpace;
		
		if (chargeLabel != null)
			htmlLabelText += "<b>" + chargeLabel + "</b>" + htmlSpace;
		
		if (timeHours != -1 && timeMins != -1 && !idle)
			htmlLabelText = htmlLabelText.replaceAll("(--:--)", twoDigits.format(timeHours)
					+ ":" + twoDigits.format(timeMins));
		// Lists the unknown fields in parentheses. Example: {"a","b","c"} with
		// measuredCurrentField 1 gives "(a,<b>b</b>,c)". An index outside the array, such as -1,
		// makes the list plain with no bold field.
		if (unknownFields != null && unknownFields.length >= 1) {
			if (measuredCurrentField >= 0 && measuredCurrentField < unknownFields.length) {
				StringBuilder ufSB = new StringBuilder(0);
				for (int i = 0; i < unknownFields.length; i++) {
					if (ufSB.length() > 0)
						ufSB.append(",");
					if (i == measuredCurrentField)
						ufSB.append("<b>").append(unknownFields[i]).append("</b>");
					else
						ufSB.append(unknownFields[i]);
				}
				htmlLabelText += "(" + ufSB + ")" + htmlSpace;
			} else
				htmlLabelText += "(" + StringMatcher.join(unknownFields, ",") + ")" + htmlSpace;
		}
		
		// The error text is appended last and gets no separator.
		if (errorText != null)
			htmlLabelText += errorText;
		
		htmlLabelText += "</html>";
		
		// Labels setzen
		borderLabel.setText(htmlLabelText);
	}
	
	/**
	 * Chooses the logging icon and tooltip. A negative loggingId always gives grey/TIP_NOLOG,
	 * whatever the state. Otherwise state 1 gives green, 2 red and 4 yellow. For any other state
	 * the previous icon and tooltip stay as they were.
	 */
	public void updateLoggingButton(int loggingState, int loggingId, boolean errorFlag) {
		URL iconUrl = null;
		String tip = null;
		// Only the grey and green cases allow charts.
		boolean allowCharts = false;
		if (loggingId < 0) {
			iconUrl = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_grey_16.png");
			tip = BatteryManager.getLocalizedText(getClass(), "TIP_NOLOG");
			allowCharts = true;
		} else if (loggingState == 1) {
			iconUrl = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_green_16.png");
			tip = BatteryManager.getLocalizedText(getClass(), "TIP_DBLOG");
			allowCharts = true;
		} else if (loggingState == 2) {
			iconUrl = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_red_16.png");
			tip = BatteryManager.getLocalizedText(getClass(), "TIP_DBLOG_ERROR");
		} else if (loggingState == 4) {
			iconUrl = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_yellow_16.png");
			tip = BatteryManager.getLocalizedText(getClass(), "TIP_FILELOG");
		}
		if (iconUrl != null && tip != null) {
			ImageIcon icon = (ImageIcon) IconLoader.getInstance().get((Object) iconUrl.toString());
			buttonLogging_I18N.setIcon(icon);
			buttonLogging_I18N.setToolTipText(tip);
		}
		// Logging needs a busy slot, an assigned battery and no error flag. setBattery does not
		// call this method, so a new battery takes effect here only after the next update or
		// direct call.
		buttonLogging_I18N.setEnabled(!idle && battery != null && !errorFlag);
		// Charts are never enabled while the logging button is disabled.
		buttonCharts_I18N.setEnabled(allowCharts && buttonLogging_I18N.isEnabled());
	}
	
	public boolean isIdle() {
		return idle;
	}
	
	/**
	 * Marks the slot idle, drops the battery and blanks the labels. Measurement fields and button
	 * enablement keep their last values until the next update.
	 */
	public void reset() {
		idle = true;
		setBattery((DbRecord) null);
		updateLabels(-1, -1, null, idle, null, -1, null);
	}
	
	/**
	 * Swaps the battery button between an unset action (delete icon, TIP_UNSETBATTERY) and a set
	 * action (battery icon, TIP_SETBATTERY). The info icon is shown, with an HTML description
	 * tooltip, only while a battery is held.
	 */
	public void setBattery(DbRecord battery) {
		this.battery = battery;
		infoLabel.setVisible(this.battery != null);
		if (infoLabel.isVisible())
			infoLabel.setToolTipText(BatteryQueries.buildHtmlDescription(this.battery));
		if (this.battery != null) {
			buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/data_delete_16.png")));
			buttonBattery_I18N.setToolTipText(BatteryManager.getLocalizedText(getClass(), "TIP_UNSETBATTERY"));
		} else {
			buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/battery_16.png")));
			buttonBattery_I18N.setToolTipText(BatteryManager.getLocalizedText(getClass(), "TIP_SETBATTERY"));
		}
	}
	
	public boolean hasBattery() {
		return battery != null;
	}
	
	public JButton getBatteryButton() {
		return buttonBattery_I18N;
	}
	
	public JButton getLoggingButton() {
		return buttonLogging_I18N;
	}
	
	public JButton getChartsButton() {
		return buttonCharts_I18N;
	}

	/**
	 * All three buttons get the same action command, so a listener can tell them apart only by the
	 * event source, for example by comparing it with getBatteryButton(). The property change
	 * listener is added to the logging button only. The panel starts with the NOOP colours.
	 */
	public static BatteryStatusPanel create(String slotName, String actionCmdBase,
			ActionListener listener, PropertyChangeListener propChangeListener,
			boolean invertedColors) {
		BatteryStatusPanel res = new BatteryStatusPanel(slotName);
		
		res.getBatteryButton().setActionCommand(actionCmdBase);
		res.getBatteryButton().addActionListener(listener);
		res.getLoggingButton().setActionCommand(actionCmdBase);
		res.getLoggingButton().addActionListener(listener);
		res.getLoggingButton().addPropertyChangeListener(propChangeListener);
		res.getChartsButton().setActionCommand(actionCmdBase);
		res.getChartsButton().addActionListener(listener);
		res.setStatus("NOOP", invertedColors);
		
		return res;
	}
	
	/**
	 * Sets the gradient from a status code. A plain code uses one colour at both ends. An _UNKNOWN
	 * code starts with the secondary colour and ends with its base colour. invertedColors matters
	 * only for NOOP, where it gives white instead of the panel background. Unknown codes leave the
	 * colours unchanged.
	 */
	public void setStatus(String code, boolean invertedColors) {
		if ("NOOP".equals(code)) {
			Color color = UIManager.getDefaults().getColor("Panel.background");
			setStartColor(invertedColors ? Color.WHITE : color);
			setEndColor(invertedColors ? Color.WHITE : color);
		} else if ("CHARGING".equals(code)) {
			setStartColor(BattmanConstants.primaryColor);
			setEndColor(BattmanConstants.primaryColor);
		} else if ("CHARGING_UNKNOWN".equals(code)) {
			setStartColor(BattmanConstants.secondaryColor);
			setEndColor(BattmanConstants.primaryColor);
		} else if ("SUCCESS".equals(code)) {
			setStartColor(BattmanConstants.tertiaryColor);
			setEndColor(BattmanConstants.tertiaryColor);
		} else if ("SUCCESS_UNKNOWN".equals(code)) {
			setStartColor(BattmanConstants.secondaryColor);
			setEndColor(BattmanConstants.tertiaryColor);
		} else if ("ERROR".equals(code)) {
			setStartColor(BattmanConstants.quaternaryColor);
			setEndColor(BattmanConstants.quaternaryColor);
		}
	}
	
	/**
	 * Pads to at least two digits: 5 becomes "05", 123 stays "123". It is static and so shared by
	 * every panel.
	 */
	public static DecimalFormat twoDigits = new DecimalFormat("00");
	protected String slotName = null;
	/**
	 * Null means no battery. It is read by updateLabels for the name and capacity, and by
	 * updateLoggingButton.
	 */
	protected DbRecord battery = null;
	/**
	 * Starts true, so a new panel behaves as idle until update says otherwise.
	 */
	protected boolean idle = true;

	/**
	 * Builds the widget tree. mainPanel sits at the top of this panel and holds panel1, a table
	 * with 11 columns and 3 rows. Row 0 holds the elapsed time and the HTML summary. Rows 1 and 2
	 * hold charge/discharge, voltage/current, the status label and the toolbar.
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		JPanel panel1 = new JPanel();
		elapsedLabel = new JLabel();
		borderPanel = new JPanel();
		infoLabel = new JLabel();
		borderLabel = new JLabel();
		labelSlot_I18N = new JLabel();
		labelCharge_I18N = new JLabel();
		chargeField = new JTextField();
		chargeUnitLabel = new JLabel();
		labelVoltage_I18N = new JLabel();
		voltageField = new JTextField();
		voltsLabel = new JLabel();
		JPanel panel2 = new JPanel();
		statusLabel = new JLabel();
		labelDischarge_I18N = new JLabel();
		dischargeField = new JTextField();
		dischargeUnitLabel = new JLabel();
		labelCurrent_I18N = new JLabel();
		currentField = new JTextField();
		ampereLabel = new JLabel();
		JPanel panel3 = new JPanel();
		buttonBattery_I18N = new SlotButton();
		buttonLogging_I18N = new SlotButton();
		buttonCharts_I18N = new SlotButton();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== mainPanel ========
		{
			mainPanel.setOpaque(false);
			mainPanel.setName("panelMain");
			mainPanel.setLayout(new BorderLayout());

			//======== panel1 ========
			{
				panel1.setOpaque(false);
				panel1.setBorder(new EmptyBorder(0, 5, 2, 5));
				panel1.setName("panel1");
				// Columns 1 and 5 are 10-pixel spacers and columns 3 and 7 are the 55-pixel value
				// fields. The last column is FILL, so it takes up any extra width. The two
				// measurement rows are 25 pixels high.
				panel1.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, 25, 25}}));
				((TableLayout)panel1.getLayout()).setHGap(2);

				//---- elapsedLabel ----
				elapsedLabel.setText("[--:--]");
				elapsedLabel.setName("labelElapsed");
				// Spans columns 0–1 of the top row; the summary panel spans columns 2–10.
				panel1.add(elapsedLabel, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

				//======== borderPanel ========
				{
					borderPanel.setOpaque(false);
					borderPanel.setName("panelBorder");
					borderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

					//---- infoLabel ----
					infoLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png")));
					infoLabel.setOpaque(false);
					infoLabel.setName("labelInfo");
					borderPanel.add(infoLabel);

					//---- borderLabel ----
					borderLabel.setText(null);
					borderLabel.setName("labelBorder");
					borderPanel.add(borderLabel);
				}
				panel1.add(borderPanel, new TableLayoutConstraints(2, 0, 10, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelSlot_I18N ----
				labelSlot_I18N.setText("#");
				labelSlot_I18N.setFont(new Font("Tahoma", Font.BOLD, 36));
				labelSlot_I18N.setName("labelSlot_I18N");
				// Spans both measurement rows in column 0, so the 36-point slot name sits to the
				// left of all the values.
				panel1.add(labelSlot_I18N, new TableLayoutConstraints(0, 1, 0, 2, TableLayout.FULL, TableLayout.TOP));

				//---- labelCharge_I18N ----
				labelCharge_I18N.setText("C=");
				labelCharge_I18N.setToolTipText("Charged capacity");
				labelCharge_I18N.setName("labelCharge_I18N");
				panel1.add(labelCharge_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

				//---- chargeField ----
				chargeField.setEditable(false);
				chargeField.setHorizontalAlignment(SwingConstants.RIGHT);
				chargeField.setName("fieldCharge");
				// Placed directly after the "C=" label and before its unit. Discharge uses the
				// same columns one row below, and voltage and current use columns 6–8.
				panel1.add(chargeField, new TableLayoutConstraints(3, 1, 3, 1, TableLayout.FULL, TableLayout.CENTER));

				//---- chargeUnitLabel ----
				chargeUnitLabel.setText("mAh");
				chargeUnitLabel.setName("labelCCap");
				panel1.add(chargeUnitLabel, new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelVoltage_I18N ----
				labelVoltage_I18N.setText("U=");
				labelVoltage_I18N.setToolTipText("Voltage");
				labelVoltage_I18N.setName("labelVoltage_I18N");
				panel1.add(labelVoltage_I18N, new TableLayoutConstraints(6, 1, 6, 1, TableLayout.FULL, TableLayout.FULL));

				//---- voltageField ----
				voltageField.setEditable(false);
				voltageField.setHorizontalAlignment(SwingConstants.RIGHT);
				voltageField.setName("fieldVoltage");
				panel1.add(voltageField, new TableLayoutConstraints(7, 1, 7, 1, TableLayout.FULL, TableLayout.CENTER));

				//---- voltsLabel ----
				voltsLabel.setText("V");
				voltsLabel.setName("labelVolts");
				panel1.add(voltsLabel, new TableLayoutConstraints(8, 1, 8, 1, TableLayout.FULL, TableLayout.FULL));

				//======== panel2 ========
				{
					panel2.setBorder(new EmptyBorder(0, 5, 0, 0));
					panel2.setOpaque(false);
					panel2.setName("panel2");
					panel2.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED},
						{25}}));
					((TableLayout)panel2.getLayout()).setHGap(2);

					//---- statusLabel ----
					statusLabel.setText("CHA");
					statusLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
					statusLabel.setName("labelStatus");
					panel2.add(statusLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));
				}
				// Column 9 holds the status label in row 1 and the button toolbar in row 2.
				panel1.add(panel2, new TableLayoutConstraints(9, 1, 9, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelDischarge_I18N ----
				labelDischarge_I18N.setText("D=");
				labelDischarge_I18N.setToolTipText("Discharged capacity");
				labelDischarge_I18N.setName("labelDischarge_I18N");
				panel1.add(labelDischarge_I18N, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

				//---- dischargeField ----
				dischargeField.setEditable(false);
				dischargeField.setHorizontalAlignment(SwingConstants.RIGHT);
				dischargeField.setName("fieldDischarge");
				panel1.add(dischargeField, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.CENTER));

				//---- dischargeUnitLabel ----
				dischargeUnitLabel.setText("mAh");
				dischargeUnitLabel.setName("labelDCap");
				panel1.add(dischargeUnitLabel, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

				//---- labelCurrent_I18N ----
				labelCurrent_I18N.setText("I=");
				labelCurrent_I18N.setToolTipText("Current (charging or discharging depending on current program step)");
				labelCurrent_I18N.setName("labelCurrent_I18N");
				panel1.add(labelCurrent_I18N, new TableLayoutConstraints(6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

				//---- currentField ----
				currentField.setEditable(false);
				currentField.setHorizontalAlignment(SwingConstants.RIGHT);
				currentField.setName("fieldCurrent");
				panel1.add(currentField, new TableLayoutConstraints(7, 2, 7, 2, TableLayout.FULL, TableLayout.CENTER));

				//---- ampereLabel ----
				ampereLabel.setText("mA");
				ampereLabel.setName("labelAmpere");
				panel1.add(ampereLabel, new TableLayoutConstraints(8, 2, 8, 2, TableLayout.FULL, TableLayout.FULL));

				//======== panel3 ========
				{
					panel3.setOpaque(false);
					panel3.setName("toolBar");
					// Three 22-pixel columns, one each for the battery, logging and charts buttons
					// in that order.
					panel3.setLayout(new TableLayout(new double[][] {
						{22, 22, 22},
						{TableLayout.PREFERRED}}));

					//---- buttonBattery_I18N ----
					buttonBattery_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/battery_16.png")));
					buttonBattery_I18N.setToolTipText("Set a battery from the connected database");
					buttonBattery_I18N.setOpaque(false);
					buttonBattery_I18N.setIconTextGap(0);
					buttonBattery_I18N.setName("buttonBattery_I18N");
					panel3.add(buttonBattery_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

					//---- buttonLogging_I18N ----
					buttonLogging_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_grey_16.png")));
					// This default tooltip and grey icon are replaced by updateLoggingButton once
					// update runs.
					buttonLogging_I18N.setToolTipText("Start logging the measurement data into the database, please a choose a battery first");
					buttonLogging_I18N.setOpaque(false);
					buttonLogging_I18N.setIconTextGap(0);
					buttonLogging_I18N.setName("buttonLogging_I18N");
					panel3.add(buttonLogging_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.TOP));

					//---- buttonCharts_I18N ----
					buttonCharts_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/chart_line_16.png")));
					buttonCharts_I18N.setToolTipText("Display the charts for the logged measurements");
					buttonCharts_I18N.setOpaque(false);
					buttonCharts_I18N.setIconTextGap(0);
					buttonCharts_I18N.setName("buttonCharts_I18N");
					panel3.add(buttonCharts_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.TOP));
				}
				panel1.add(panel3, new TableLayoutConstraints(9, 2, 9, 2, TableLayout.FULL, TableLayout.FULL));
			}
			mainPanel.add(panel1, BorderLayout.NORTH);
		}
		add(mainPanel, BorderLayout.NORTH);
	}

	protected JPanel mainPanel;
	private JLabel elapsedLabel;
	private JPanel borderPanel;
	private JLabel infoLabel;
	private JLabel borderLabel;
    protected JLabel labelSlot_I18N;
	private JLabel labelCharge_I18N;
	private JTextField chargeField;
	private JLabel chargeUnitLabel;
	private JLabel labelVoltage_I18N;
	private JTextField voltageField;
	private JLabel voltsLabel;
	private JLabel statusLabel;
	private JLabel labelDischarge_I18N;
	private JTextField dischargeField;
	private JLabel dischargeUnitLabel;
	private JLabel labelCurrent_I18N;
	private JTextField currentField;
	private JLabel ampereLabel;
	private SlotButton buttonBattery_I18N;
	private SlotButton buttonLogging_I18N;
	private SlotButton buttonCharts_I18N;
}
