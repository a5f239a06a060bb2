package com.lf.commons.docking.session;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockContainer;

/**
 * A dockable window showing the log of database updates.
 */
public class UpdateLogTab extends JPanel implements Dockable {

	private static final long serialVersionUID = 1L;

	private final JTextArea text = new JTextArea();
	private final String title;
	private DockContainer container = null;

	/**
	 * Creates the window.
	 *
	 * @param title the window title
	 */
	public UpdateLogTab(String title) {
		super(new BorderLayout());
		this.title = title;
		setName("UpdateLogTab");
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	/**
	 * Appends a line to the log.
	 */
	public void append(String line) {
		Runnable r = () -> {
			text.append(line);
			text.append("\n");
			text.setCaretPosition(text.getDocument().getLength());
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Returns true while the window is held by a docking container and not hidden.
	 */
	public boolean isOpen() {
		return container != null && container.isShown(this);
	}

	@Override
	public String getDisplayName() {
		return title;
	}

	@Override
	public void setParentContainer(DockContainer container, int screenIndex) {
		this.container = container;
	}

	@Override
	public DockContainer getParentContainer() {
		return container;
	}

	@Override
	public void onContainerRemoved(DockContainer container, int screenIndex) {
		this.container = null;
	}
}
