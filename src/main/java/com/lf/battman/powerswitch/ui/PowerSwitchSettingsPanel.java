package com.lf.battman.powerswitch.ui;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.swing.button.LinkButton;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The settings of a network power switch: host (with optional port), password, refresh interval,
 * the socket states to set when connecting and when closing, and the connect button.
 */
public class PowerSwitchSettingsPanel extends JPanel {

	/** The number of sockets a switch may have. */
	private static final int SOCKETS = 4;

	/** A password field that hands out its characters. */
	public static class PasswordField extends JPasswordField {
		/**
		 * Returns the password typed.
		 * @return the characters
		 */
		public char[] getPasswordChars() {
			return getPassword();
		}
	}

	private Consumer<ActionEvent> openHandler = null;
	private boolean listening = false;

	/**
	 * Creates the panel.
	 */
	@TranslationTexts({
		@TranslationEntry(key="BORDER_TITLE", text="Power Switch Settings"),
	})
	public PowerSwitchSettingsPanel() {
		initComponents();
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, PowerSwitchSettingsPanel.class);
		String borderTitle = BatteryManager.getLocalizedText(this.getClass(), "BORDER_TITLE");
		panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
	}

	/**
	 * Shows the state check boxes of the sockets whose bit is set (bit 0 = socket 1).
	 * @param mask the sockets present
	 */
	public void setSocketMask(int mask) {
		for (int i = 0; i < SOCKETS; i++) {
			boolean present = (mask & (1 << i)) != 0;
			initialStates[i].setVisible(present);
			exitStates[i].setVisible(present);
		}
	}

	/**
	 * Sets what the "open web interface" link does.
	 * @param handler the handler
	 */
	public void setOpenHandler(Consumer<ActionEvent> handler) {
		openHandler = handler;
	}

	public JTextField getTextFieldHost() {
		return textFieldHost;
	}

	public PasswordField getPasswordField() {
		return passwordField;
	}

	public JTextField getTextFieldRefresh() {
		return textFieldRefresh;
	}

	public JCheckBox getCheckBoxInitial() {
		return checkBoxInitial_I18N;
	}

	public JCheckBox getCheckBoxExit() {
		return checkBoxExit_I18N;
	}

	public JButton getButtonConnect() {
		return buttonConnect_I18N;
	}

	/**
	 * Returns the socket states to set when connecting.
	 * @return one state per socket
	 */
	public boolean[] getInitialStates() {
		return getStates(initialStates);
	}

	/**
	 * Sets the socket states to set when connecting.
	 * @param states one state per socket
	 */
	public void setInitialStates(boolean[] states) {
		setStates(initialStates, states);
	}

	/**
	 * Returns the socket states to set when closing.
	 * @return one state per socket
	 */
	public boolean[] getExitStates() {
		return getStates(exitStates);
	}

	/**
	 * Sets the socket states to set when closing.
	 * @param states one state per socket
	 */
	public void setExitStates(boolean[] states) {
		setStates(exitStates, states);
	}

	private static boolean[] getStates(JCheckBox[] boxes) {
		boolean[] states = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++)
			states[i] = boxes[i].isSelected();
		return states;
	}

	private static void setStates(JCheckBox[] boxes, boolean[] states) {
		for (int i = 0; i < boxes.length && states != null && i < states.length; i++)
			boxes[i].setSelected(states[i]);
	}

	/**
	 * Checks the input again whenever the host or the refresh interval is edited, and enables the
	 * state check boxes only while their "set states" box is ticked.
	 */
	public void registerInputListeners() {
		if (listening)
			return;
		listening = true;
		DocumentListener check = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				validateInput();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				validateInput();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				validateInput();
			}
		};
		textFieldHost.getDocument().addDocumentListener(check);
		textFieldRefresh.getDocument().addDocumentListener(check);
		checkBoxInitial_I18N.addActionListener(e -> validateInput());
		checkBoxExit_I18N.addActionListener(e -> validateInput());
	}

	/**
	 * Checks the input: a host is given and the refresh interval is empty or a number of seconds.
	 * Wrong fields are shown in red.
	 * @return true if the input is valid
	 */
	public boolean validateInput() {
		boolean hostOk = !textFieldHost.getText().trim().isEmpty();
		boolean refreshOk = true;
		String refresh = textFieldRefresh.getText().trim();
		if (!refresh.isEmpty()) {
			try {
				refreshOk = Integer.parseInt(refresh) >= 0;
			} catch (NumberFormatException e) {
				refreshOk = false;
			}
		}
		Color normal = UIManager.getColor("TextField.foreground");
		textFieldHost.setForeground(hostOk ? normal : Color.RED);
		textFieldRefresh.setForeground(refreshOk ? normal : Color.RED);
		for (int i = 0; i < SOCKETS; i++) {
			initialStates[i].setEnabled(checkBoxInitial_I18N.isSelected());
			exitStates[i].setEnabled(checkBoxExit_I18N.isSelected());
		}
		linkOpen_I18N.setEnabled(hostOk);
		return hostOk && refreshOk;
	}

	private void initComponents() {
		panelBaseProps_I18N = new JPanel();
		optionsPanel = new JPanel();
		labelHost_I18N = new JLabel();
		textFieldHost = new JTextField();
		linkOpen_I18N = LinkButton.create("Open web interface");
		labelPassword_I18N = new JLabel();
		passwordField = new PasswordField();
		labelRefresh_I18N = new JLabel();
		textFieldRefresh = new JTextField();
		checkBoxInitial_I18N = new JCheckBox();
		checkBoxExit_I18N = new JCheckBox();
		initialStates = new JCheckBox[SOCKETS];
		exitStates = new JCheckBox[SOCKETS];
		buttonConnect_I18N = new JButton();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelBaseProps_I18N ========
		{
			panelBaseProps_I18N.setBorder(new TitledBorder(null, "Power Switch Settings", TitledBorder.LEADING, TitledBorder.TOP));
			panelBaseProps_I18N.setName("panelBaseProps_I18N");
			panelBaseProps_I18N.setLayout(new BorderLayout());

			//======== optionsPanel ========
			{
				optionsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				optionsPanel.setName("panelBaseProps");
				optionsPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)optionsPanel.getLayout()).setHGap(5);
				((TableLayout)optionsPanel.getLayout()).setVGap(3);

				//---- labelHost_I18N ----
				labelHost_I18N.setText("Host:");
				labelHost_I18N.setName("labelHost_I18N");
				optionsPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

				//---- textFieldHost ----
				textFieldHost.setToolTipText("Host name or IP address of the switch, optionally followed by :port");
				textFieldHost.setName("textFieldHost");
				optionsPanel.add(textFieldHost, new TableLayoutConstraints(1, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

				//---- linkOpen_I18N ----
				linkOpen_I18N.setName("linkOpen_I18N");
				linkOpen_I18N.addActionListener(e -> {
					if (openHandler != null)
						openHandler.accept(e);
				});
				optionsPanel.add(linkOpen_I18N, new TableLayoutConstraints(5, 0, 5, 0, TableLayout.LEFT, TableLayout.CENTER));

				//---- labelPassword_I18N ----
				labelPassword_I18N.setText("Password:");
				labelPassword_I18N.setName("labelPassword_I18N");
				optionsPanel.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.LEFT, TableLayout.CENTER));

				//---- passwordField ----
				passwordField.setName("passwordField");
				optionsPanel.add(passwordField, new TableLayoutConstraints(1, 1, 4, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelRefresh_I18N ----
				labelRefresh_I18N.setText("Refresh (seconds):");
				labelRefresh_I18N.setName("labelRefresh_I18N");
				optionsPanel.add(labelRefresh_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.LEFT, TableLayout.CENTER));

				//---- textFieldRefresh ----
				textFieldRefresh.setText("60");
				textFieldRefresh.setColumns(5);
				textFieldRefresh.setName("textFieldRefresh");
				optionsPanel.add(textFieldRefresh, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

				//---- checkBoxInitial_I18N ----
				checkBoxInitial_I18N.setText("Set states when connecting:");
				checkBoxInitial_I18N.setName("checkBoxInitial_I18N");
				optionsPanel.add(checkBoxInitial_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.LEFT, TableLayout.CENTER));

				//---- checkBoxExit_I18N ----
				checkBoxExit_I18N.setText("Set states when closing:");
				checkBoxExit_I18N.setName("checkBoxExit_I18N");
				optionsPanel.add(checkBoxExit_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.LEFT, TableLayout.CENTER));

				//---- initialStateN, exitStateN ----
				for (int i = 0; i < SOCKETS; i++) {
					initialStates[i] = new JCheckBox(String.valueOf(i + 1));
					initialStates[i].setName("initialState" + (i + 1));
					initialStates[i].setEnabled(false);
					optionsPanel.add(initialStates[i], new TableLayoutConstraints(1 + i, 3, 1 + i, 3, TableLayout.LEFT, TableLayout.CENTER));
					exitStates[i] = new JCheckBox(String.valueOf(i + 1));
					exitStates[i].setName("exitState" + (i + 1));
					exitStates[i].setEnabled(false);
					optionsPanel.add(exitStates[i], new TableLayoutConstraints(1 + i, 4, 1 + i, 4, TableLayout.LEFT, TableLayout.CENTER));
				}

				//---- buttonConnect_I18N ----
				buttonConnect_I18N.setText("Connect");
				buttonConnect_I18N.setName("buttonConnect_I18N");
				optionsPanel.add(buttonConnect_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.LEFT, TableLayout.CENTER));
			}
			panelBaseProps_I18N.add(optionsPanel, BorderLayout.CENTER);
		}
		add(panelBaseProps_I18N, BorderLayout.CENTER);
	}

	protected JPanel panelBaseProps_I18N;
	protected JPanel optionsPanel;
	private JLabel labelHost_I18N;
	private JTextField textFieldHost;
	private LinkButton linkOpen_I18N;
	private JLabel labelPassword_I18N;
	private PasswordField passwordField;
	private JLabel labelRefresh_I18N;
	private JTextField textFieldRefresh;
	private JCheckBox checkBoxInitial_I18N;
	private JCheckBox checkBoxExit_I18N;
	private JCheckBox[] initialStates;
	private JCheckBox[] exitStates;
	private JButton buttonConnect_I18N;
}
