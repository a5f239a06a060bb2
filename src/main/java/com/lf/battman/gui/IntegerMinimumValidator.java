/*
 * Accepts a text component's content only when it parses as a whole number of 64 or more.
 */
package com.lf.battman.gui;

import com.lf.commons.validation.TextValidator;

import javax.swing.text.JTextComponent;

class IntegerMinimumValidator implements TextValidator {

	final MainBalloonStrings owner;

	IntegerMinimumValidator(MainBalloonStrings owner) {

		this.owner = owner;

	}

	@Override
	public boolean validate(JTextComponent component) {

		int value = 0;

		try {
			value = Integer.parseInt(component.getText());

			// Valid from 64 upwards
			if (value >= 64)
				return true;

		} catch (Exception exception) {
			// null pointer or parse exception
		}

		// Reached for "63", for non-numeric text such as "12a", and for null text, since their
		// exceptions are caught above.
		return false;

	}

}
