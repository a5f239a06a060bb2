package com.lf.commons.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.lf.commons.jobs.JobListener;
import com.lf.commons.runtime.memory.MemoryListener;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.swing.status.MessageType;

/**
 * A status bar: a message with a {@link MessageType} icon (permanent or timed), a progress part that
 * follows the running jobs, extra components and a memory monitor. It also relays the events of the
 * jobs it shows to its own {@link JobListener}s. All methods may be called from any thread.
 */
public class StatusBar extends JPanel implements JobListener {

	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel = new JLabel(" ");
	private final StatusProgress progress = new StatusProgress();
	private final JPanel componentPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private final MemoryMonitor memoryMonitor = new MemoryMonitor();
	private final PaneStates paneStates = new PaneStates();
	private final List<JSeparator> separators = new ArrayList<>();
	private final List<JobListener> listeners = new CopyOnWriteArrayList<>();
	private final List<PrintSettings> jobs = new CopyOnWriteArrayList<>();
	private final List<Object> monitors = new CopyOnWriteArrayList<>();
	private final List<Runnable> shutdownTasks = new CopyOnWriteArrayList<>();
	private final Timer messageTimer;
	private final Timer jobTimer;
	private boolean iconVisible = true;
	private String persistentText = null;
	private MessageType persistentType = MessageType.NONE;
	private Thread shutdownHook = null;

	/**
	 * Creates an empty status bar.
	 */
	public StatusBar() {
		super(new BorderLayout(4, 0));
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		messageLabel.setName("statusMessage");
		messageLabel.setMinimumSize(new Dimension(20, 16));
		componentPanel.setOpaque(false);
		progress.getProgressBar().setPreferredSize(new Dimension(120, 16));

		JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		east.setOpaque(false);
		east.add(progress);
		east.add(separator());
		east.add(componentPanel);
		east.add(separator());
		east.add(memoryMonitor);
		add(messageLabel, BorderLayout.CENTER);
		add(east, BorderLayout.EAST);

		messageTimer = new Timer(5000, e -> applyMessage(persistentText, persistentType));
		messageTimer.setRepeats(false);
		jobTimer = new Timer(300, e -> updateJobProgress());
	}

	private JSeparator separator() {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(2, 16));
		separators.add(separator);
		return separator;
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}

	private void applyMessage(String text, MessageType type) {
		applyMessage(text, type == null ? null : type.getIcon());
	}

	private void applyMessage(String text, Icon icon) {
		messageLabel.setText(text == null || text.isEmpty() ? " " : text);
		messageLabel.setToolTipText(text == null || text.isEmpty() ? null : text);
		messageLabel.setIcon(iconVisible && text != null && !text.isEmpty() ? scaled(icon) : null);
	}

	private static Icon scaled(Icon icon) {
		if (icon == null || icon.getIconHeight() <= 16) {
			return icon;
		}
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new javax.swing.ImageIcon(image.getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH));
	}

	/**
	 * Shows a message that stays until the next message.
	 */
	public void showMessage(String text) {
		showMessage(text, MessageType.NONE);
	}

	/**
	 * Shows a message of the given kind that stays until the next message.
	 */
	public void showMessage(String text, MessageType type) {
		onEdt(() -> {
			messageTimer.stop();
			persistentText = text;
			persistentType = type;
			applyMessage(text, type);
		});
	}

	/**
	 * Shows a message of the given kind for the given milliseconds, then the previous permanent message again;
	 * a permanent progress message (busy, working, progress) is over then, as the timed one is its job's result.
	 */
	public void showMessage(String text, MessageType type, int millis) {
		if (millis <= 0) {
			showMessage(text, type);
			return;
		}
		onEdt(() -> {
			messageTimer.stop();
			if (persistentType == MessageType.BUSY || persistentType == MessageType.WORKING || persistentType == MessageType.PROGRESS) {
				persistentText = null;
				persistentType = MessageType.NONE;
			}
			applyMessage(text, type);
			messageTimer.setInitialDelay(millis);
			messageTimer.start();
		});
	}

	/**
	 * Shows a message with an icon of its own for the given milliseconds, then the previous permanent message.
	 */
	public void showMessage(String text, Icon icon, int millis) {
		onEdt(() -> {
			messageTimer.stop();
			applyMessage(text, icon);
			if (millis > 0) {
				messageTimer.setInitialDelay(millis);
				messageTimer.start();
			}
			else {
				persistentText = text;
				persistentType = MessageType.NONE;
			}
		});
	}

	/**
	 * Same as {@link #showMessage(String)}.
	 */
	public void setMessage(String text) {
		showMessage(text);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType)}.
	 */
	public void setMessage(String text, MessageType type) {
		showMessage(text, type);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType, int)}.
	 */
	public void setMessage(String text, MessageType type, int millis) {
		showMessage(text, type, millis);
	}

	/**
	 * Shows an information message for the given milliseconds.
	 */
	public void showTimedMessage(String text, int millis) {
		showMessage(text, MessageType.INFO, millis);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType, int)}.
	 */
	public void showTimedMessage(String text, MessageType type, int millis) {
		showMessage(text, type, millis);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType)}.
	 */
	public void showTypedMessage(String text, MessageType type) {
		showMessage(text, type);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType)}.
	 */
	public void showStatus(String text, MessageType type) {
		showMessage(text, type);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType)}.
	 */
	public void showPersistentMessage(String text, MessageType type) {
		showMessage(text, type);
	}

	/**
	 * Same as {@link #showMessage(String, MessageType)}.
	 */
	public void setStatus(String text, MessageType type) {
		showMessage(text, type);
	}

	/**
	 * Same as {@link #showMessage(String)}.
	 */
	public void setText(String text) {
		showMessage(text);
	}

	/**
	 * Same as {@link #showMessage(String)}.
	 */
	public void setStatusText(String text) {
		showMessage(text);
	}

	/**
	 * Returns the message shown now (empty if none).
	 */
	public String getText() {
		String text = messageLabel.getText();
		return text == null || text.equals(" ") ? "" : text;
	}

	/**
	 * Same as {@link #getText()}.
	 */
	public String getMessage() {
		return getText();
	}

	/**
	 * Returns this status bar, which shows the messages.
	 */
	public StatusBar getMessageArea() {
		return this;
	}

	/**
	 * Same as {@link #getMessageArea()}.
	 */
	public StatusBar getMessagePanel() {
		return this;
	}

	/**
	 * Same as {@link #getMessageArea()}.
	 */
	public StatusBar getMessageBar() {
		return this;
	}

	/**
	 * Returns the progress part.
	 */
	public StatusProgress getProgress() {
		return progress;
	}

	/**
	 * Same as {@link #getProgress()}.
	 */
	public StatusProgress getProgressPanel() {
		return progress;
	}

	/**
	 * Same as {@link #getProgress()}.
	 */
	public StatusProgress getStatusPanel() {
		return progress;
	}

	/**
	 * Shows or hides the progress part.
	 */
	public void setProgressVisible(boolean visible) {
		if (visible) {
			progress.showProgress();
		}
		else {
			progress.hideProgress();
		}
	}

	/**
	 * Sets the text beside the progress bar.
	 */
	public void setProgressText(String text) {
		progress.setText(text);
	}

	/**
	 * Shows or hides the message icon.
	 */
	public void setIconVisible(boolean visible) {
		onEdt(() -> {
			iconVisible = visible;
			if (!visible) {
				messageLabel.setIcon(null);
			}
		});
	}

	/**
	 * Same as {@link #setIconVisible(boolean)}.
	 */
	public void setShowIcon(boolean visible) {
		setIconVisible(visible);
	}

	/**
	 * Shows or hides the separators between the parts.
	 */
	public void setShowSeparators(boolean visible) {
		onEdt(() -> {
			for (JSeparator separator : separators) {
				separator.setVisible(visible);
			}
		});
	}

	/**
	 * Adds a component to the right part of the status bar.
	 */
	public void addComponent(Component component) {
		onEdt(() -> {
			componentPanel.add(component);
			componentPanel.revalidate();
		});
	}

	/**
	 * Returns the memory monitor.
	 */
	public MemoryMonitor getMemoryMonitor() {
		return memoryMonitor;
	}

	/**
	 * Returns the visibility states of the parts.
	 */
	public PaneStates getPaneStates() {
		return paneStates;
	}

	/**
	 * Adds a monitor to the status bar: a component is shown in the right part, a {@link Runnable} is run
	 * once; all are kept until {@link #removeMonitor(Object)}.
	 */
	public void addMonitor(Object monitor) {
		if (monitor == null || monitors.contains(monitor)) {
			return;
		}
		monitors.add(monitor);
		if (monitor instanceof Component) {
			addComponent((Component) monitor);
		}
		else if (monitor instanceof Runnable) {
			((Runnable) monitor).run();
		}
	}

	/**
	 * Removes a monitor added with {@link #addMonitor(Object)}; an {@link AutoCloseable} monitor is closed.
	 */
	public void removeMonitor(Object monitor) {
		if (!monitors.remove(monitor)) {
			return;
		}
		if (monitor instanceof Component) {
			onEdt(() -> {
				componentPanel.remove((Component) monitor);
				componentPanel.revalidate();
				componentPanel.repaint();
			});
		}
		else if (monitor instanceof AutoCloseable) {
			try {
				((AutoCloseable) monitor).close();
			}
			catch (Exception e) {
				// ignored: the monitor is removed anyway
			}
		}
	}

	/**
	 * Registers a task that is run when the program ends (e.g. disconnecting a device).
	 */
	public synchronized void addShutdownTask(Runnable task) {
		shutdownTasks.add(task);
		if (shutdownHook == null) {
			shutdownHook = new Thread(() -> {
				for (Runnable r : shutdownTasks) {
					try {
						r.run();
					}
					catch (Throwable t) {
						// go on with the other tasks
					}
				}
			}, "StatusBar-shutdown");
			Runtime.getRuntime().addShutdownHook(shutdownHook);
		}
	}

	/**
	 * Same as {@link #addShutdownTask(Runnable)}.
	 */
	public void addAction(Runnable task) {
		addShutdownTask(task);
	}

	/**
	 * Same as {@link #addShutdownTask(Runnable)}.
	 */
	public void setCancelAction(Runnable task) {
		addShutdownTask(task);
	}

	/**
	 * Adds a listener that receives the events of the jobs shown by this status bar.
	 */
	public void addListener(JobListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a job listener.
	 */
	public void removeListener(JobListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Same as {@link #removeListener(JobListener)}.
	 */
	public void removeJobListener(JobListener listener) {
		removeListener(listener);
	}

	/**
	 * Shows the progress of the job and relays the event.
	 */
	@Override
	public void jobStarted(PrintSettings job) {
		if (!jobs.contains(job)) {
			jobs.add(job);
		}
		onEdt(() -> {
			showMessage(job.getLabel(), MessageType.PROGRESS);
			progress.showProgress();
			jobTimer.start();
			updateJobProgress();
		});
		for (JobListener l : listeners) {
			l.jobStarted(job);
		}
	}

	/**
	 * Relays the event.
	 */
	@Override
	public void jobStateChanged(PrintSettings job) {
		for (JobListener l : listeners) {
			l.jobStateChanged(job);
		}
	}

	/**
	 * Shows the end of the job and relays the event.
	 */
	@Override
	public void jobFinished(PrintSettings job) {
		jobs.remove(job);
		onEdt(() -> {
			updateJobProgress();
			String text = job.getStatusText();
			int status = job.getStatus();
			MessageType type = status == 2 ? MessageType.INFO : status == 6 ? MessageType.WARNING : MessageType.ERROR;
			if (persistentText != null && persistentText.equals(job.getLabel())) {
				persistentText = null;
				persistentType = MessageType.NONE;
			}
			showMessage(text != null ? text : job.getTitle(), type, 5000);
		});
		for (JobListener l : listeners) {
			l.jobFinished(job);
		}
	}

	/**
	 * Relays the event.
	 */
	@Override
	public void jobTerminated(PrintSettings job) {
		for (JobListener l : listeners) {
			l.jobTerminated(job);
		}
	}

	private void updateJobProgress() {
		if (jobs.isEmpty()) {
			jobTimer.stop();
			progress.getProgressBar().setValue(0);
			progress.hideProgress();
			return;
		}
		float sum = 0f;
		for (PrintSettings job : jobs) {
			sum += job.getProgress();
		}
		JProgressBar bar = progress.getProgressBar();
		bar.setValue(Math.round(sum / jobs.size() * bar.getMaximum() / 100f));
		bar.setToolTipText(jobs.get(0).getTitle());
	}

	/**
	 * Shows the heap in use as a bar (hidden until made visible); a click runs the garbage collector.
	 * When more than 90% of the heap is in use, it tells the {@link MemoryListener} monitors of the bar.
	 */
	public class MemoryMonitor extends JProgressBar {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates the monitor; it updates itself every two seconds.
		 */
		public MemoryMonitor() {
			super(0, 100);
			setName("memoryMonitor");
			setStringPainted(true);
			setPreferredSize(new Dimension(110, 16));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					collectGarbage();
				}
			});
			Timer timer = new Timer(2000, e -> {
				Runtime rt = Runtime.getRuntime();
				if (rt.totalMemory() - rt.freeMemory() > rt.maxMemory() / 10 * 9) {
					monitors.stream().filter(MemoryListener.class::isInstance).map(MemoryListener.class::cast)
							.sorted((a, b) -> b.getPriority() - a.getPriority()).forEach(MemoryListener::onLowMemory);
				}
				if (isShowing()) {
					update();
				}
			});
			timer.start();
			update();
			setVisible(false);
		}

		/**
		 * Runs the garbage collector and updates the display.
		 */
		public void collectGarbage() {
			System.gc();
			if (SwingUtilities.isEventDispatchThread()) {
				update();
			}
			else {
				SwingUtilities.invokeLater(this::update);
			}
		}

		private void update() {
			Runtime rt = Runtime.getRuntime();
			long max = rt.maxMemory();
			long used = rt.totalMemory() - rt.freeMemory();
			setValue((int) (used * 100 / Math.max(1, max)));
			setString((used >> 20) + " / " + (max >> 20) + " MB");
			setToolTipText(getString());
		}
	}

	/**
	 * Remembers the visibility of the status bar parts, so that they can be shown again.
	 */
	public class PaneStates {

		private boolean[] states = null;

		/**
		 * Remembers the current visibility of the parts.
		 */
		public void save() {
			states = new boolean[] {componentPanel.isVisible(), memoryMonitor.isVisible()};
		}

		/**
		 * Shows the bar and its parts again (as remembered, if saved) and lays the bar out again.
		 */
		public void restore() {
			onEdt(() -> {
				if (states != null) {
					componentPanel.setVisible(states[0]);
					memoryMonitor.setVisible(states[1]);
				}
				else {
					componentPanel.setVisible(true);
				}
				messageLabel.setVisible(true);
				StatusBar.this.setVisible(true);
				revalidate();
				repaint();
			});
		}
	}

}
