package com.lf.battman.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.lf.battman.core.BatteryManager;

/**
 * Test helper run in a JVM of its own: starts the program with the given arguments and acts on its windows
 * as a user would, after the actions named in the system property driver.actions (comma separated):
 * hint (continue past the Community Edition hint), wizard (finish the database wizard), tabs (print the
 * session tabs), window (print the menus and the bounds), move (move the main window), call:Class#method (run
 * a static scenario method of another test in this JVM), exit (File &gt; Exit, which ends the JVM). It prints
 * what it sees as lines "DRIVER key=value" ({@link #print(String, Object)}).
 */
public class ProgramDriver {

	public static void main(String[] args) throws Exception {
		// The program runs on a thread of its own so that this loop can poll for its windows
		// meanwhile.
		new Thread(() -> BattManGUI.main(args), "main program").start();
		// Without the property, the single empty action matches nothing and the JVM halts with
		// code 0.
		for (String action : System.getProperty("driver.actions", "").split(",")) {
			switch (action) {
				case "hint":
					AbstractButton proceed = waitForButton("Continue", 60);
					print("hint", proceed != null);
					SwingUtilities.invokeLater(proceed::doClick);
					break;
				case "wizard":
					AbstractButton finish = waitForButton("Finish", 60);
					print("wizard", finish != null);
					SwingUtilities.invokeLater(finish::doClick);
					break;
				case "tabs":
					print("tabs", waitForTabs(60));
					break;
				case "window":
					MainWindow window = waitForWindow();
					// Swing state is read on the event thread, and the loop waits for that read.
					SwingUtilities.invokeAndWait(() -> {
						StringBuilder menus = new StringBuilder();
						for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
							menus.append(window.getJMenuBar().getMenu(i).getText()).append('|');
						}
						print("menus", menus);
						print("toolbar", window.getConnectionCombo().isShowing() && window.embeddedButton.isShowing());
						print("statusbar", window.getStatusBar().isShowing());
						Rectangle r = window.getBounds();
						print("bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
					});
					break;
				case "move":
					SwingUtilities.invokeAndWait(() -> waitForWindow().setBounds(40, 50, 900, 700));
					break;
				case "exit":
					// The Exit menu item is expected to end the JVM. If it is still running after
					// 60 s, the driver prints "timeout" and halts with code 3.
					SwingUtilities.invokeLater(() -> waitForWindow().menuItemExit_I18N.doClick());
					Thread.sleep(60000);
					print("exit", "timeout");
					Runtime.getRuntime().halt(3);
					break;
				default:
					if (action.startsWith("call:")) {
						// a scenario of another test: a static method without parameters, run in this JVM
						String[] target = action.substring(5).split("#");
						try {
							// getMethod finds only a public method without parameters;
							// invoke(null) requires it to be static.
							Class.forName(target[0]).getMethod(target[1]).invoke(null);
						} catch (Exception e) {
							e.printStackTrace();
							// Invoke wraps the scenario's own exception, so its cause is printed.
							// Code 4 marks a failed scenario.
							print("error", e.getCause() != null ? e.getCause() : e);
							Runtime.getRuntime().halt(4);
						}
					}
			}
		}
		// halt ends the JVM even while program threads still run, and it runs no shutdown hooks.
		Runtime.getRuntime().halt(0);
	}

	public static void print(String key, Object value) {
		System.out.println("DRIVER " + key + "=" + value);
		// Flushed so the line reaches the output file before a halt.
		System.out.flush();
	}

	public static MainWindow waitForWindow() {
		// Polls up to 600 × 100 ms = 60 s.
		for (int i = 0; i < 600; i++) {
			BatteryManager manager = BatteryManager.getInstance();
			if (manager.getMainWindow() != null && manager.getMainWindow().isShowing()) {
				return manager.getMainWindow();
			}
			sleep(100);
		}
		throw new IllegalStateException("no main window");
	}

	private static String waitForTabs(int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			for (JTabbedPane tabs : find(JTabbedPane.class)) {
				// Exactly five tabs identify the session tab pane; other tab panes are passed
				// over.
				if (tabs.getTabCount() == 5) {
					StringBuilder titles = new StringBuilder();
					for (int t = 0; t < tabs.getTabCount(); t++) {
						titles.append(tabs.getTitleAt(t)).append('|');
					}
					return titles.toString();
				}
			}
			sleep(100);
		}
		return "none";
	}

	public static AbstractButton waitForButton(String textStart, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			for (AbstractButton button : find(AbstractButton.class)) {
				if (button.getText() != null && button.getText().startsWith(textStart)) {
					return button;
				}
			}
			sleep(100);
		}
		return null;
	}

	public static <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				collect(window, type, found);
			}
		}
		return found;
	}

	private static <T> void collect(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			// Only showing components are collected, so hidden or closed windows give no match.
			if (type.isInstance(component) && component.isShowing()) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, found);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs a main class (this driver or the program) in a new JVM with the given user home; returns the exit
	 * code (or "timeout") followed by the output.
	 */
	public static String[] run(Path home, String mainClass, String actions, List<String> jvmArgs, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// The child uses the same Java runtime and class path as the test JVM.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Duser.home=" + home);
		command.add("-Ddriver.actions=" + actions);
		command.addAll(jvmArgs);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		for (String arg : args) {
			command.add(arg);
		}
		// Standard error is merged into the same file, so stack traces show up in the output.
		File output = File.createTempFile("run", ".txt", home.toFile());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		if (!process.waitFor(240, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		String out = Files.readString(output.toPath(), StandardCharsets.UTF_8);
		// A process still alive after destroyForcibly also reports "timeout". exitValue would
		// throw for a live process.
		return new String[] {process.isAlive() ? "timeout" : String.valueOf(process.exitValue()), out};
	}
}
