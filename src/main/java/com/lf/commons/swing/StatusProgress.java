package com.lf.commons.swing;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The progress part of a {@link StatusBar}: a progress bar with an optional text beside it.
 */
public class StatusProgress extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel textLabel = new JLabel();

	/**
	 * Creates the progress part, hidden until {@link #showProgress()} is called.
	 */
	public StatusProgress() {
		super(new BorderLayout(4, 0));
		setOpaque(false);
		progressBar.setName("progressBar");
		textLabel.setName("progressText");
		add(textLabel, BorderLayout.WEST);
		add(progressBar, BorderLayout.CENTER);
		setVisible(false);
	}

	/**
	 * Returns the progress bar.
	 */
	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Same as {@link #getProgressBar()}.
	 */
	public JProgressBar getBar() {
		return progressBar;
	}

	/**
	 * Sets the maximum value of the progress bar.
	 */
	public void setMaximum(int maximum) {
		progressBar.setMaximum(maximum);
	}

	/**
	 * Same as {@link #setMaximum(int)}.
	 */
	public void setMaximumValue(int maximum) {
		setMaximum(maximum);
	}

	/**
	 * Sets the progress value.
	 */
	public void setValue(int value) {
		onEdt(() -> progressBar.setValue(value));
	}

	/**
	 * Sets the text beside the progress bar (null or empty hides it).
	 */
	public void setText(String text) {
		onEdt(() -> {
			textLabel.setText(text);
			textLabel.setVisible(text != null && !text.isEmpty());
		});
	}

	/**
	 * Shows the progress part.
	 */
	public void showProgress() {
		onEdt(() -> {
			setVisible(true);
			revalidate();
		});
	}

	/**
	 * Hides the progress part.
	 */
	public void hideProgress() {
		onEdt(() -> {
			setVisible(false);
			revalidate();
		});
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
