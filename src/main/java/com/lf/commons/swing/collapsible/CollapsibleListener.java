package com.lf.commons.swing.collapsible;

/**
 * Receives the changes of a {@link CollapsiblePanel}.
 */
public interface CollapsibleListener {

	/** Called when the panel has been expanded. */
	default void panelExpanded(CollapsiblePanel panel) {
	}

	/** Called when the panel has been collapsed. */
	default void panelCollapsed(CollapsiblePanel panel) {
	}

	/** Called when the content of the panel has been replaced. */
	default void panelContentChanged(CollapsiblePanel panel) {
	}
}
