/*
 * Builds small jars in a temporary folder and checks JarInfo on them. Each jar has an
 * Implementation-Title naming it and three text entries, two of them in nested folders. Console
 * runs call JarInfo.main with System.out swapped for a buffer. The window test waits on the Swing
 * event thread and finds the entry tree and the Extract button by searching components. It then
 * clicks the button, answers the file chooser and polls the status label until extraction ends.
 */
package com.lf.commons.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of JarInfo: console output, settings file, the window with its entries and the extraction. */
class JarInfoTest {

	@TempDir
	Path dir;

	/**
	 * The title includes the jar's name so outputs can be told apart. Each entry holds "content of
	 * " plus its path, which the extraction check compares.
	 */
	private File createJar(String name) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Implementation-Title", "Test Jar " + name);
		File jar = dir.resolve(name).toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (String entry : new String[] {"docs/readme.txt", "docs/sub/note.txt", "top.txt"}) {
				out.putNextEntry(new JarEntry(entry));
				out.write(("content of " + entry).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return jar;
	}

	private String runHeadless(String... args) {
		PrintStream original = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream autoflushes so nothing stays buffered. The finally restores the real stream
		// even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			JarInfo.main(args);
		} finally {
			System.setOut(original);
		}
		return buffer.toString();
	}

	@Test
	void headlessPrintsPathAndManifestOfEachJar() throws Exception {
		File first = createJar("first.jar");
		File second = createJar("second.jar");
		String out1 = runHeadless("-jarfile", first.getPath(), "-headless");
		String out2 = runHeadless("-jarfile", second.getPath(), "-headless");
		assertTrue(out1.contains(first.getAbsolutePath()), out1);
		assertTrue(out1.contains("Implementation-Title: Test Jar first.jar"), out1);
		assertTrue(out2.contains("Implementation-Title: Test Jar second.jar"), out2);
		File missing = dir.resolve("missing.jar").toFile();
		// For a missing jar, main must return normally and still print the absolute path.
		assertTrue(runHeadless("-jarfile", missing.getPath(), "-headless").contains(missing.getAbsolutePath()));
	}

	@Test
	void propsFileChangesTheSettings() throws Exception {
		File jar = createJar("named.jar");
		File props = dir.resolve("jarinfo.props").toFile();
		Files.writeString(props.toPath(), "JAVAINFO_FILENAME_MODE=nameonly\nJAVAINFO_SHOW_TAB_MANIFEST=false\n");
		String out = runHeadless("-jarfile", jar.getPath(), "-props", props.getPath(), "-headless");
		assertTrue(out.contains("\nnamed.jar"), out);
		assertTrue(!out.contains(jar.getAbsolutePath()) && !out.contains("Manifest-Version"), out);
	}

	@Test
	void windowShowsEntriesAndExtractsThemIntoChosenFolder() throws Exception {
		File jar = createJar("window.jar");
		JarInfo info = new JarInfo(jar.getPath(), null, Boolean.FALSE);
		JarInfoFrame frame = info.window;
		try {
			// Each empty invokeAndWait returns once earlier queued events have run. The second
			// call also covers events queued by the first batch.
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> { });
			JTree tree = find(frame, JTree.class).get(0);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			assertEquals("window.jar", root.toString());
			assertEquals(3, countLeaves(root) - 1); // the manifest is an entry too
			JButton extract = find(frame, JButton.class).stream().filter(b -> "Extract...".equals(b.getText())).findFirst().get();
			// invokeLater is used because a modal chooser would keep the event thread inside
			// doClick, and invokeAndWait would then block this thread as well.
			SwingUtilities.invokeLater(extract::doClick);

			File target = dir.resolve("extracted").toFile();
			JFileChooser chooser = waitForChooser();
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(target);
				chooser.approveSelection();
			});
			JLabel status = JarInfoFrame.statusLabel(frame);
			// Extraction ends after the approval, so the label is polled every 50 ms for up to 10
			// s.
			long end = System.currentTimeMillis() + 10000;
			while (!status.getText().equals("The jar file was extracted") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("The jar file was extracted", status.getText());
			// A file two folders deep shows that the folder structure was recreated.
			assertEquals("content of docs/sub/note.txt", Files.readString(target.toPath().resolve("docs/sub/note.txt")));
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * A node with no children counts as one leaf, so folder nodes with entries under them add
	 * nothing themselves.
	 */
	private static int countLeaves(TreeNode node) {
		if (node.isLeaf()) {
			return 1;
		}
		int count = 0;
		for (int i = 0; i < node.getChildCount(); i++) {
			count += countLeaves(node.getChildAt(i));
		}
		return count;
	}

	/**
	 * Polls every showing window, dialogs included, every 50 ms. It fails after 10 s.
	 */
	private static JFileChooser waitForChooser() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					List<JFileChooser> choosers = find(window, JFileChooser.class);
					if (!choosers.isEmpty()) {
						return choosers.get(0);
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	/**
	 * Depth-first search in which a matching container is both collected and searched, so parents
	 * come before their children.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}
