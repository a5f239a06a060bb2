package com.lf.commons.i18n;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Applying translated texts to components.
 */
public class I18nUtil {

	private I18nUtil() {
	}

	/**
	 * Sets the title of a component's titled border; a component without one gets a titled border
	 * around its present border.<br><br>
	 * @param component the component
	 * @param title the title
	 */
	public static void setBorderTitle(JComponent component,String title) {
		Border border=component.getBorder();
		if (border instanceof TitledBorder) {
			((TitledBorder)border).setTitle(title);
		}
		else {
			component.setBorder(BorderFactory.createTitledBorder(border,title));
		}
		component.repaint();
	}
}
