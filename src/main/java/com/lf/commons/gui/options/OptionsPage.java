package com.lf.commons.gui.options;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lf.commons.config.Config;
import com.lf.commons.unit.ConfigurableUnit;

/**
 * Base of the options pages: a panel with a title and a column of controls that edits the
 * options of one unit (e.g. "OptionsGUI") in the preferences config, keyed <code>unit:option</code>.
 * The application registers each page as a configurable unit; the options dialog reloads the
 * controls when shown and writes them back on OK.<br><br>
 */
public abstract class OptionsPage extends JPanel implements ConfigurableUnit {

	private static final long serialVersionUID = 1L;

	private String unitName;

	private Config config;

	/** The column of controls */
	protected final JPanel controls = new JPanel();

	/**
	 * @param title the title of the page (also its name)
	 */
	protected OptionsPage(String title) {
		super(new BorderLayout(6, 6));
		setName(title);
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JLabel heading = new JLabel(title);
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() * 1.2f));
		controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		top.add(controls, BorderLayout.NORTH);
		add(heading, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);
	}

	/**
	 * Adds a control below the others.<br><br>
	 *
	 * @param control the control
	 */
	protected void addControl(JComponent control) {
		control.setAlignmentX(LEFT_ALIGNMENT);
		controls.add(control);
		controls.add(Box.createVerticalStrut(4));
	}

	/**
	 * Key of an option of a unit in the preferences config.<br><br>
	 *
	 * @param unit the unit name
	 * @param option the option
	 * @return <code>unit:option</code>
	 */
	static String key(String unit, String option) {
		return (unit != null && !unit.isEmpty()) ? unit + ':' + option : option;
	}

	@Override
	public void configureUnit(String unitName, Config config) {
		this.unitName = unitName;
		this.config = config;
		load(unitName, config);
	}

	/**
	 * Writes nothing: the values of the controls are written on OK ({@link #commit()}); the config
	 * already holds them, and what the menus changed since must not be overwritten.
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
	}

	/**
	 * Shows the values stored in the config of the unit this page was configured with.<br><br>
	 */
	public void reload() {
		if (config != null) {
			load(unitName, config);
		}
	}

	/**
	 * Writes the values of the controls to the config of the unit this page was configured with.<br><br>
	 */
	public void commit() {
		if (config != null) {
			store(unitName, config);
		}
	}

	/**
	 * Shows the stored values in the controls.<br><br>
	 *
	 * @param unit the unit name
	 * @param config the preferences config
	 */
	protected abstract void load(String unit, Config config);

	/**
	 * Writes the values of the controls to the config.<br><br>
	 *
	 * @param unit the unit name
	 * @param config the preferences config
	 */
	protected abstract void store(String unit, Config config);
}
