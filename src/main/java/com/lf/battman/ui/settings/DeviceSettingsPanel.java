/*
 * Shows name/value pairs read from a device inside a titled panel, with a Refresh button below
 * them. populateProperties discards all rows and rebuilds a two-column TableLayout with one row
 * per map entry. It runs directly on the Swing event thread or is queued there otherwise, so
 * callers may use it from any thread. The panel does not read the device itself. The caller wires
 * getRefreshButton to its own reading code and then passes the result to populateProperties.
 */
package com.lf.battman.ui.settings;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.util.ValueMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.Beans;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The settings read from a device (name and value per row), with a button to read them again.
 */
public class DeviceSettingsPanel extends JPanel {

	/**
	 * Creates the panel.
	 */
	@TranslationTexts({
		@TranslationEntry(key="BORDER_TITLE", text="Device Settings"),
	})
	public DeviceSettingsPanel() {
		initComponents();
		// In a GUI designer, the hard-coded English title from initComponents is kept and no
		// localization is attempted.
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, DeviceSettingsPanel.class);
		String borderTitle = BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE");
		panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
	}

	/**
	 * Shows the settings, one row per entry (the key is the caption).
	 * @param properties the settings
	 */
	public void populateProperties(ValueMap properties) {
		// The lambda captures properties, and every call rebuilds the panel from scratch, so rows
		// from an earlier call never survive.
		Runnable fill = () -> {
			propertiesPanel.removeAll();
			// A null map gives zero rows, which leaves an empty panel.
			int rows = properties != null ? properties.size() : 0;
			double[] heights = new double[rows];
			// Each entry gets one row at its preferred height. For example, three settings give
			// heights {PREFERRED, PREFERRED, PREFERRED} beside the caption column and the value
			// column that fills the rest.
			java.util.Arrays.fill(heights, TableLayout.PREFERRED);
			TableLayout layout = new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL}, heights});
			layout.setHGap(10);
			layout.setVGap(2);
			propertiesPanel.setLayout(layout);
			int row = 0;
			if (properties != null) {
				// The order of the rows is the iteration order of the ValueMap's entry set.
				// Entries arrive as Object and are cast to Map.Entry.
				for (Object o : properties.entrySet()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
					JLabel caption = new JLabel(String.valueOf(entry.getKey()) + ":");
					// A null value is shown as an empty label, not as the text "null" that
					// String.valueOf would produce.
					JLabel value = new JLabel(entry.getValue() != null ? String.valueOf(entry.getValue()) : "");
					// The tooltip repeats the value, so a value cut off by a narrow window can
					// still be read.
					value.setToolTipText(value.getText());
					propertiesPanel.add(caption, new TableLayoutConstraints(0, row, 0, row, TableLayout.LEFT, TableLayout.CENTER));
					propertiesPanel.add(value, new TableLayoutConstraints(1, row, 1, row, TableLayout.FULL, TableLayout.CENTER));
					row++;
				}
			}
			// The components were changed after layout, so the panel has to be laid out and
			// painted again to show the new rows.
			propertiesPanel.revalidate();
			propertiesPanel.repaint();
		};
		// Swing components may only be changed on the event thread. When called from another
		// thread, the rebuild is queued, and the method returns before the panel shows the new
		// settings.
		if (SwingUtilities.isEventDispatchThread())
			fill.run();
		else
			SwingUtilities.invokeLater(fill);
	}

	public JButton getRefreshButton() {
		return buttonRefresh_I18N;
	}

	private void initComponents() {
		panelBaseProps_I18N = new JPanel();
		propertiesPanel = new JPanel();
		buttonPanel = new JPanel();
		buttonRefresh_I18N = new JButton();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelBaseProps_I18N ========
		{
			panelBaseProps_I18N.setBorder(new TitledBorder(null, "Device Settings", TitledBorder.LEADING, TitledBorder.TOP));
			panelBaseProps_I18N.setName("panelBaseProps_I18N");
			panelBaseProps_I18N.setLayout(new BorderLayout());

			//======== propertiesPanel ========
			propertiesPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
			propertiesPanel.setName("panelProperties");
			panelBaseProps_I18N.add(propertiesPanel, BorderLayout.CENTER);

			//======== buttonPanel ========
			{
				buttonPanel.setName("panelButtons");
				buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

				//---- buttonRefresh_I18N ----
				buttonRefresh_I18N.setText("Refresh");
				buttonRefresh_I18N.setToolTipText("Read the settings from the device again");
				buttonRefresh_I18N.setName("buttonRefresh_I18N");
				buttonPanel.add(buttonRefresh_I18N);
			}
			panelBaseProps_I18N.add(buttonPanel, BorderLayout.SOUTH);
		}
		add(panelBaseProps_I18N, BorderLayout.CENTER);
	}

	protected JPanel panelBaseProps_I18N;
	protected JPanel propertiesPanel;
	protected JPanel buttonPanel;
	private JButton buttonRefresh_I18N;
}
