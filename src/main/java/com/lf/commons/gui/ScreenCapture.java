package com.lf.commons.gui;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.lf.commons.io.ds.ImageDataSource;

/**
 * Captures screen shots for support reports: every screen, and optionally every window of the
 * application that is showing.<br><br>
 */
public final class ScreenCapture {

	private ScreenCapture() {
	}

	/**
	 * Captures an area of the screen.<br><br>
	 *
	 * @param area the area in screen coordinates
	 * @return the image, null if the screen cannot be captured here (headless)
	 */
	static BufferedImage capture(Rectangle area) {
		if (GraphicsEnvironment.isHeadless() || area.isEmpty()) {
			return null;
		}
		try {
			return new Robot().createScreenCapture(area);
		}
		catch (AWTException | SecurityException ex) {
			return null;
		}
	}

	/**
	 * Captures the screens (and windows).<br><br>
	 *
	 * @param windows true to capture each showing window of the application as well
	 * @return the screen shots as PNG data sources, empty if nothing can be captured
	 */
	public static ImageDataSource[] captureScreens(boolean windows) {
		List<ImageDataSource> shots = new ArrayList<>();
		if (GraphicsEnvironment.isHeadless()) {
			return new ImageDataSource[0];
		}
		Date now = new Date();
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < screens.length; i++) {
			BufferedImage image = capture(screens[i].getDefaultConfiguration().getBounds());
			if (image != null) {
				shots.add(new ImageDataSource("screen" + (i + 1) + ".png", "Screen " + (i + 1), now, image));
			}
		}
		if (windows) {
			int n = 0;
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					BufferedImage image = capture(w.getBounds());
					if (image != null) {
						n++;
						String title = (w instanceof java.awt.Frame) ? ((java.awt.Frame) w).getTitle()
							: (w instanceof java.awt.Dialog) ? ((java.awt.Dialog) w).getTitle() : w.getName();
						shots.add(new ImageDataSource("window" + n + ".png", "Window " + title, now, image));
					}
				}
			}
		}
		return shots.toArray(new ImageDataSource[0]);
	}
}
