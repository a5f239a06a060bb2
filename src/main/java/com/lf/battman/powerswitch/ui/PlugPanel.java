/*
 * Builds a single socket row as a one-row TableLayout panel with a socket-number label, a plug
 * icon, an editable name field and a SlotButton. The constructor first creates and places the four
 * components in initComponents, then writes the given number into the first label. The panel
 * itself registers no listeners and keeps no state beyond the components. The getters hand those
 * components to the owning code, which fills in the name and wires up and colours the button.
 */
package com.lf.battman.powerswitch.ui;

import com.lf.battman.core.BattmanConstants;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.buttons.SlotButton;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * One socket row of a power switch: the socket number, a plug icon, the socket's name and the button
 * that shows and switches the socket's state.
 */
public class PlugPanel extends JPanel {

	/**
	 * Creates the row of a socket.
	 * @param plugNo the socket number shown
	 */
	public PlugPanel(String plugNo) {
		initComponents();
		// This must come after initComponents, because the label is only created there.
		labelPlugNo.setText(plugNo);
	}

	public JLabel getLabelPlugNo() {
		return labelPlugNo;
	}

	public JLabel getLabelPlug() {
		return labelPlug;
	}

	public JTextField getTextFieldName() {
		return textFieldName;
	}

	public SlotButton getButtonPlug() {
		return buttonPlug;
	}

	private void initComponents() {
		labelPlugNo = new JLabel();
		labelPlug = new JLabel();
		textFieldName = new JTextField();
		buttonPlug = new SlotButton(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
				Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);

		//======== this ========
		setName("this");
		setBorder(new EmptyBorder(2, 5, 2, 5));
		// There are four columns: a fixed 30 pixels for the number, the icon's preferred width,
		// the name field taking all remaining width, and a fixed 90 pixels for the button. The
		// single row takes the preferred height of its tallest component.
		setLayout(new TableLayout(new double[][] {
			{30, TableLayout.PREFERRED, TableLayout.FILL, 90},
			{TableLayout.PREFERRED}}));
		((TableLayout) getLayout()).setHGap(5);

		//---- labelPlugNo ----
		labelPlugNo.setFont(labelPlugNo.getFont().deriveFont(Font.BOLD, 18f));
		labelPlugNo.setHorizontalAlignment(SwingConstants.CENTER);
		labelPlugNo.setName("labelPlugNo");
		// The number spans only cell (0,0), is stretched across its column so the centred text
		// sits in the middle, and is centred vertically.
		add(labelPlugNo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		//---- labelPlug ----
		Icon icon = IconLoader.getInstance().getIcon(BattmanConstants.plugIcon);
		labelPlug.setIcon(icon);
		labelPlug.setName("labelPlug");
		add(labelPlug, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		//---- textFieldName ----
		textFieldName.setName("textFieldName");
		add(textFieldName, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		//---- buttonPlug ----
		buttonPlug.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// The 90-pixel width matches the fixed fourth column. The 24-pixel height feeds into the
		// row's preferred height.
		buttonPlug.setPreferredSize(new Dimension(90, 24));
		buttonPlug.setName("buttonPlug");
		// Unlike the other three components, the button fills its cell both horizontally and
		// vertically.
		add(buttonPlug, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}

	private JLabel labelPlugNo;
	private JLabel labelPlug;
	private JTextField textFieldName;
	private SlotButton buttonPlug;
}
