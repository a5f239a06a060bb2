package com.lf.commons.scaling;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Scales the fonts of the look and feel by a percentage (100 = the look and feel's own sizes).
 */
public class FontScaler {

	/** The look and feel's own fonts, by key. */
	private final Map<Object,Font> originals=new HashMap<>();

	/** The look and feel whose fonts {@link #originals} holds. */
	private LookAndFeel originalsOf;

	private int scale=100;

	/**
	 * Creates a scaler; use {@link FontScaling#getScaler()}.
	 */
	FontScaler() {
	}

	/**
	 * Returns the scale.<br><br>
	 * @return the scale in percent
	 */
	public synchronized int getScale() {
		return scale;
	}

	/**
	 * Sets the scale and applies it to the look and feel's fonts.<br><br>
	 * @param percent the scale in percent (at least 10)
	 * @param updateWindows true to update the open windows
	 */
	public synchronized void setScale(int percent,boolean updateWindows) {
		scale=Math.max(10,percent);
		apply();
		if (updateWindows) {
			Runnable update=() -> {
				for (Window window : Window.getWindows()) {
					SwingUtilities.updateComponentTreeUI(window);
				}
			};
			if (EventQueue.isDispatchThread()) {
				update.run();
			}
			else {
				EventQueue.invokeLater(update);
			}
		}
	}

	/**
	 * Applies the scale to the fonts of the current look and feel (after it was changed).
	 */
	public synchronized void apply() {
		LookAndFeel laf=UIManager.getLookAndFeel();
		UIDefaults defaults=UIManager.getLookAndFeelDefaults();
		if (laf!=originalsOf) {
			originals.clear();
			for (Object key : defaults.keySet().toArray()) {
				Object value=defaults.get(key);
				if (value instanceof Font) {
					originals.put(key,(Font)value);
				}
			}
			originalsOf=laf;
		}
		for (Map.Entry<Object,Font> entry : originals.entrySet()) {
			Font font=entry.getValue();
			float size=Math.max(1f,font.getSize2D()*scale/100f);
			defaults.put(entry.getKey(),new FontUIResource(font.deriveFont(size)));
		}
	}
}
