package com.lf.commons.laf;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.scaling.FontScaling;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Applies a look and feel (and theme) and a font scale to the application, and tells its listeners.
 */
public class LookAndFeelManager {

	private static final LookAndFeelManager INSTANCE=new LookAndFeelManager();

	private final List<LookAndFeelListener> listeners=new CopyOnWriteArrayList<>();

	private LookAndFeelManager() {
	}

	/**
	 * Returns the single instance.<br><br>
	 * @return the manager
	 */
	public static LookAndFeelManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether a look and feel class can be loaded.<br><br>
	 * @param className the class name
	 * @return true if it is on the class path
	 */
	public static boolean isAvailable(String className) {
		try {
			Class.forName(className,false,LookAndFeelManager.class.getClassLoader());
			return true;
		}
		catch (ClassNotFoundException | LinkageError ee) {
			return false;
		}
	}

	/**
	 * Adds a listener.<br><br>
	 * @param listener the listener
	 */
	public void addListener(LookAndFeelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener.<br><br>
	 * @param listener the listener
	 */
	public void removeListener(LookAndFeelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells whether the current look and feel is Nimbus.<br><br>
	 * @return true for Nimbus
	 */
	public boolean isNimbus() {
		return UIManager.getLookAndFeel()!=null && "Nimbus".equals(UIManager.getLookAndFeel().getName());
	}

	/**
	 * Applies a look and feel with a theme (for look and feels with a static <code>setTheme(String)</code>), keeps the
	 * font scale, updates the open windows and tells the listeners. A look and feel that cannot be set is left out.<br><br>
	 * @param laf the class name of the look and feel
	 * @param theme the theme, or null
	 * @return true if the look and feel was applied
	 */
	public boolean apply(final String laf,final String theme) {
		final boolean[] applied={false};
		Runnable task=() -> {
			try {
				if (theme!=null && !theme.isEmpty()) {
					setTheme(laf,theme);
				}
				UIManager.setLookAndFeel(laf);
				FontScaling.getScaler().apply();
				for (Window window : Window.getWindows()) {
					SwingUtilities.updateComponentTreeUI(window);
				}
				CoreConfig.getInstance().updateRegisteredComponents();
				applied[0]=true;
			}
			catch (Exception | LinkageError ee) {
				CoreConfig.log(java.util.logging.Level.WARNING,"Look and feel "+laf+" could not be set: "+ee);
			}
		};
		if (EventQueue.isDispatchThread()) {
			task.run();
		}
		else {
			try {
				EventQueue.invokeAndWait(task);
			}
			catch (InterruptedException ee) {
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException ee) {
				// logged by the task
			}
		}
		if (applied[0]) {
			for (LookAndFeelListener listener : listeners) {
				listener.setLookAndFeelNames(laf,theme);
			}
		}
		return applied[0];
	}

	/**
	 * Sets the font scale.<br><br>
	 * @param percent the scale in percent
	 * @param updateWindows true to update the open windows
	 */
	public void setScale(int percent,boolean updateWindows) {
		FontScaling.getScaler().setScale(percent,updateWindows);
	}

	private static void setTheme(String laf,String theme) throws ReflectiveOperationException {
		Class<?> lafClass=Class.forName(laf);
		try {
			Method method=lafClass.getMethod("setTheme",String.class);
			if (Modifier.isStatic(method.getModifiers())) {
				method.invoke(null,theme);
			}
		}
		catch (NoSuchMethodException ee) {
			// the look and feel has no themes
		}
	}
}
