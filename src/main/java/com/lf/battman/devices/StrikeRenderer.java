/*
 * Decides per cell whether the prognosis table draws a strike-through: a row is struck when its
 * BAROWSTATE value is "I". A failed lookup prints its trace and shows no strike.
 */
package com.lf.battman.devices;

import java.awt.Component;

import com.lf.commons.gui.table.StrikeChecker;

class StrikeRenderer implements StrikeChecker {

	final PrognosisPanel owner;

	StrikeRenderer(PrognosisPanel panel) {
		owner=panel;
	}

	public boolean displayStrike(Component component,int row,int column) {
		try {
			return String.valueOf(owner.table.getCellValue(row,"BAROWSTATE")).equals("I");
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
