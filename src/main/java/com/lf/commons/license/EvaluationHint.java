package com.lf.commons.license;

import java.awt.Component;

/**
 * The hint shown when the evaluation has ended; the same hint as {@link LicenseHintDialog}.<br><br>
 */
public final class EvaluationHint {

	private EvaluationHint() {
	}

	/**
	 * Shows the hint modally, see {@link LicenseHintDialog#show(int, String, Component, String)}.<br><br>
	 *
	 * @param seconds the seconds after which the hint closes by itself
	 * @param url the product web page, may be null
	 * @param owner the owner component
	 * @param name the name of the dialog window
	 * @return the choice of the user
	 */
	public static int show(int seconds, String url, Component owner, String name) {
		return LicenseHintDialog.show(seconds, url, owner, name);
	}
}
