package com.lf.commons.deployment;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Dialogs of the web shops that sell product keys (called by reflection).<br><br>
 * No shop is reachable from this build, so each dialog says so.
 */
public final class StoreDialogs {

	private StoreDialogs() {
	}

	/**
	 * Would open the FastSpring purchase dialog.<br><br>
	 *
	 * @param owner the owner component
	 */
	public static void showFastSpringDialog(Component owner) {
		JOptionPane.showMessageDialog(owner, "Purchasing is not available in this build.", "Purchase", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Would open the trial licence dialog.<br><br>
	 *
	 * @param owner the owner component
	 */
	public static void showTrialLicenseDialog(Component owner) {
		JOptionPane.showMessageDialog(owner, "Trial product keys are not available in this build.", "Trial Licence", JOptionPane.INFORMATION_MESSAGE);
	}
}
