package com.lf.commons.util;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.lf.commons.net.NetworkConnections;

/**
 * Small tools of the options menu: the discount calculator and the default
 * network connections of the file system window.
 */
public final class CalcDiscount {

	private CalcDiscount() {
	}

	/**
	 * Shows the discount calculator: a price and a discount in percent give the
	 * discount amount and the reduced price.
	 *
	 * @param parent the parent component of the dialog
	 */
	public static void showCalculator(Component parent) {
		JSpinner price = new JSpinner(new SpinnerNumberModel(100.0, 0.0, 1.0e9, 1.0));
		JSpinner percent = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 100.0, 0.5));
		JLabel amount = new JLabel();
		JLabel reduced = new JLabel();
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		Runnable update = () -> {
			double p = ((Number) price.getValue()).doubleValue();
			double d = p * ((Number) percent.getValue()).doubleValue() / 100d;
			amount.setText(format.format(d));
			reduced.setText(format.format(p - d));
		};
		price.addChangeListener(e -> update.run());
		percent.addChangeListener(e -> update.run());
		update.run();
		JPanel panel = new JPanel(new GridLayout(4, 2, 8, 4));
		panel.add(new JLabel("Price:"));
		panel.add(price);
		panel.add(new JLabel("Discount (%):"));
		panel.add(percent);
		panel.add(new JLabel("Discount amount:"));
		panel.add(amount);
		panel.add(new JLabel("Reduced price:"));
		panel.add(reduced);
		JOptionPane.showMessageDialog(parent, panel, "Discount Calculator", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Adds the default connections (the user's home folder and the temporary folder)
	 * to the network connections of a file system manager.
	 *
	 * @param manager the file system manager
	 */
	public static void addDefaultConnections(Object manager) {
		NetworkConnections connections = NetworkConnections.of(manager);
		connections.addConnection("Home", new File(System.getProperty("user.home")).toURI().toString());
		connections.addConnection("Temp", new File(System.getProperty("java.io.tmpdir")).toURI().toString());
	}
}
