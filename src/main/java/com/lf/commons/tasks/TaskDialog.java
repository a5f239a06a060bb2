package com.lf.commons.tasks;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import com.lf.commons.jobs.JobListener;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.StatusBar;

/**
 * Runs tasks like {@link TaskRunner} and shows each one in a dialog with its progress, its messages and
 * a Cancel button. The dialog is modal if the job asks for it; it closes by itself when the job succeeds,
 * or in any case if the job is set to auto close.
 */
public class TaskDialog extends TaskRunner {

	private final Component owner;

	/**
	 * Creates a task dialog runner.
	 *
	 * @param owner the component the dialogs are centred on, may be null
	 * @param notifier the status bar that relays the job events
	 */
	public TaskDialog(Component owner, StatusBar notifier) {
		super(notifier);
		this.owner = owner;
	}

	/**
	 * Starts a task and shows it in a dialog (a task that is not a {@link PrintSettings} is only started).
	 *
	 * @param task the task
	 * @param display a title (String) or an icon (Icon) for the dialog, may be null
	 * @param key the name of the dialog, may be null
	 * @param parent the component the dialog is centred on, null for the owner of this runner
	 * @return the task
	 */
	@Override
	public Task start(Task task, Object display, String key, Object parent) {
		if (!(task instanceof PrintSettings)) {
			return super.start(task, display, key, parent);
		}
		PrintSettings job = (PrintSettings) task;
		super.start(task, display, key, parent);
		Runnable show = () -> new JobDialog(job, display, key, parent instanceof Component ? (Component) parent : owner)
				.setVisible(true);
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		}
		else {
			SwingUtilities.invokeLater(show);
		}
		return task;
	}

	/** The dialog showing one job. */
	private static final class JobDialog extends JDialog implements JobListener {

		private static final long serialVersionUID = 1L;

		private final PrintSettings job;
		private final JProgressBar bar = new JProgressBar(0, 100);
		private final JTextArea messages = new JTextArea(8, 40);
		private final JButton button = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		private final Timer timer;

		JobDialog(PrintSettings job, Object display, String key, Component parent) {
			super(parent == null ? null : SwingUtilities.getWindowAncestor(parent) != null
					? SwingUtilities.getWindowAncestor(parent) : (parent instanceof Window ? (Window) parent : null),
					display instanceof String ? (String) display : job.getTitle(),
					job.isModal() ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
			this.job = job;
			setName(key != null ? key : "TaskDialog");
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosing(java.awt.event.WindowEvent e) {
					buttonPressed();
				}
			});
			JLabel label = new JLabel(job.getLabel());
			Icon icon = display instanceof Icon ? (Icon) display : job.getIcon();
			label.setIcon(icon);
			messages.setEditable(false);
			messages.setLineWrap(true);
			messages.setWrapStyleWord(true);
			bar.setStringPainted(true);
			JPanel top = new JPanel(new BorderLayout(4, 4));
			top.add(label, BorderLayout.NORTH);
			top.add(bar, BorderLayout.SOUTH);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			button.setName("BUTTON_CANCEL");
			button.addActionListener(e -> buttonPressed());
			buttons.add(button);
			JPanel content = new JPanel(new BorderLayout(4, 4));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			content.add(top, BorderLayout.NORTH);
			content.add(new JScrollPane(messages), BorderLayout.CENTER);
			content.add(buttons, BorderLayout.SOUTH);
			setContentPane(content);
			setMinimumSize(new Dimension(380, 220));
			pack();
			setLocationRelativeTo(parent);
			timer = new Timer(250, e -> update());
			timer.start();
			job.addJobListener(this);
			if (job.isComplete()) {
				SwingUtilities.invokeLater(() -> jobFinished(job));
			}
		}

		private void update() {
			bar.setValue(Math.round(job.getProgress()));
			String text = job.getMessages();
			if (!text.equals(messages.getText())) {
				messages.setText(text);
				messages.setCaretPosition(text.length());
			}
		}

		private void buttonPressed() {
			if (job.isComplete()) {
				close();
			}
			else {
				job.cancel();
				button.setEnabled(false);
			}
		}

		private void close() {
			timer.stop();
			job.removeJobListener(this);
			dispose();
		}

		@Override
		public void jobFinished(PrintSettings finished) {
			update();
			if (finished.getStatus() == 2 || finished.isAutoClose()) {
				close();
			}
			else {
				button.setText(javax.swing.UIManager.getString("OptionPane.okButtonText"));
				button.setName("BUTTON_CLOSE");
				button.setEnabled(true);
			}
		}
	}
}
