package com.lf.commons.swing.collapsible;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A panel with a title bar whose toggle button collapses and expands the content below it.
 */
public class CollapsiblePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel header = new JPanel(new BorderLayout(4, 0));
	private final JToggleButton toggle = new JToggleButton("\u25BC", true);
	private final JLabel titleLabel = new JLabel();
	private final List<CollapsibleListener> listeners = new CopyOnWriteArrayList<>();
	private Component content = null;

	/**
	 * Creates an empty, expanded panel.
	 */
	public CollapsiblePanel() {
		super(new BorderLayout());
		header.setName("collapsibleHeader");
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));
		toggle.setName("collapsibleToggle");
		toggle.setFocusable(false);
		toggle.setBorderPainted(false);
		toggle.setContentAreaFilled(false);
		toggle.addItemListener(e -> applyState(e.getStateChange() == ItemEvent.SELECTED));
		header.add(toggle, BorderLayout.WEST);
		header.add(titleLabel, BorderLayout.CENTER);
		add(header, BorderLayout.NORTH);
	}

	private void applyState(boolean expanded) {
		toggle.setText(expanded ? "\u25BC" : "\u25B6");
		if (content != null) {
			content.setVisible(expanded);
		}
		revalidate();
		repaint();
		for (CollapsibleListener l : listeners) {
			if (expanded) {
				l.panelExpanded(this);
			}
			else {
				l.panelCollapsed(this);
			}
		}
	}

	/**
	 * Sets the title shown in the title bar.
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Returns the title.
	 */
	public String getTitle() {
		return titleLabel.getText();
	}

	/**
	 * Replaces the content (null removes it); the listeners hear of a change only.
	 */
	public void setContent(Component content) {
		if (this.content == content) {
			return; // unchanged: no notice (the listeners set contents themselves)
		}
		if (this.content != null) {
			remove(this.content);
		}
		this.content = content;
		if (content != null) {
			content.setVisible(isExpanded());
			add(content, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
		for (CollapsibleListener l : listeners) {
			l.panelContentChanged(this);
		}
	}

	/**
	 * Returns the content, or null.
	 */
	public Component getContent() {
		return content;
	}

	/**
	 * Returns the title bar.
	 */
	public JComponent getHeader() {
		return header;
	}

	/**
	 * Same as {@link #getHeader()}.
	 */
	public JComponent getHeaderPanel() {
		return header;
	}

	/**
	 * Same as {@link #getHeader()}.
	 */
	public JComponent getTitleBar() {
		return header;
	}

	/**
	 * Returns the component tips are anchored to (the title bar).
	 */
	public JComponent getAnchor() {
		return header;
	}

	/**
	 * Same as {@link #getAnchor()}.
	 */
	public JComponent getMainComponent() {
		return header;
	}

	/**
	 * Returns true if the content is shown.
	 */
	public boolean isExpanded() {
		return toggle.isSelected();
	}

	/**
	 * Expands (true) or collapses the panel.
	 */
	public void setExpanded(boolean expanded) {
		toggle.setSelected(expanded);
	}

	/**
	 * Removes the content and expands the panel again.
	 */
	public void reset() {
		setContent(null);
		setExpanded(true);
	}

	/**
	 * Same as {@link #reset()}.
	 */
	public void resetState() {
		reset();
	}

	/**
	 * Adds a listener.
	 */
	public void addCollapsibleListener(CollapsibleListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Same as {@link #addCollapsibleListener(CollapsibleListener)}.
	 */
	public void addCollapsiblePanelListener(CollapsibleListener listener) {
		addCollapsibleListener(listener);
	}

	/**
	 * Same as {@link #addCollapsibleListener(CollapsibleListener)}.
	 */
	public void addPanelListener(CollapsibleListener listener) {
		addCollapsibleListener(listener);
	}
}
