package com.lf.commons.laf.skins;

/**
 * The skin look and feel (Skin L&amp;F), used when it is on the class path.
 */
public class SkinLookAndFeel {

	/** The class name of the skin look and feel. */
	public static final String CLASS_NAME="com.l2fprod.gui.plaf.skin.SkinLookAndFeel";

	private SkinLookAndFeel() {
	}
}
