package com.lf.commons.print;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.lf.commons.jobs.JobListener;
import com.lf.commons.tasks.Task;
import com.lf.commons.unit.ConfigurableUnit;

/**
 * A background job: it runs a {@link Runnable} in its own thread and keeps its status,
 * progress (0..100 percent), messages, cancel request and listeners.
 * <p>
 * Status codes: 0 = created, 1 = running, 2 = finished, 4 = failed, 5 = error, 6 = cancelled.
 * The work sets its final status with {@link #setStatus(int, String)}; a run that ends without one
 * is finished (2), or cancelled (6) when a cancel was requested, or an error (5) when it threw.
 * A job may be registered as a unit (it keeps no state of its own in the configuration).
 */
public class PrintSettings implements Task, ConfigurableUnit {

	private static final int CREATED = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;
	private static final int ERROR = 5;
	private static final int CANCELLED = 6;

	private final Runnable target;
	private final String label;
	private final String title;
	private final String name;
	private final int id;
	private final boolean modal;
	private final Icon icon;

	private volatile int status = CREATED;
	private volatile float progress = 0f;
	private volatile boolean cancelled = false;
	private volatile boolean started = false;
	private volatile boolean done = false;
	private volatile boolean autoClose = false;
	private volatile String statusText = null;
	private final StringBuilder messages = new StringBuilder();
	private Thread thread = null;

	private final List<JobListener> jobListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<PrintSettings>> stateListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<PrintSettings>> completionListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<Task>> finishListeners = new CopyOnWriteArrayList<>();

	/**
	 * Creates a job.
	 *
	 * @param target the work to run; null if a subclass is itself the {@link Runnable} work
	 * @param label the text shown beside the progress
	 * @param title the title of the job
	 * @param name a name of the job (e.g. the module or file prefix)
	 * @param id an id of the job
	 * @param startFlag unused start hint
	 * @param modal true if a dialog showing the job should be modal
	 * @param timeout unused time-out hint
	 * @param onTop unused display hint
	 * @param icon the icon of the job, may be null
	 * @param flag1 unused display hint
	 * @param flag2 unused display hint
	 * @param flag3 unused display hint
	 * @param flag4 unused display hint
	 * @param key a key or resource name of the job, may be null
	 * @param flag5 unused display hint
	 */
	public PrintSettings(Runnable target, String label, String title, String name, int id, boolean startFlag,
			boolean modal, int timeout, boolean onTop, Icon icon, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4, String key, boolean flag5) {
		this.target = target;
		this.label = label;
		this.title = title;
		this.name = name;
		this.id = id;
		this.modal = modal;
		this.icon = icon;
	}

	/**
	 * Computes the percentage of value between min and max (0..100).
	 */
	public static float computePercent(long min, long max, long value) {
		if (max <= min) {
			return 100f;
		}
		float percent = (value - min) * 100f / (max - min);
		return Math.max(0f, Math.min(100f, percent));
	}

	/**
	 * Same as {@link #computePercent(long, long, long)}.
	 */
	public static float computeProgress(long min, long max, long value) {
		return computePercent(min, max, value);
	}

	/**
	 * Same as {@link #computePercent(long, long, long)}.
	 */
	public static float percentage(long min, long max, long value) {
		return computePercent(min, max, value);
	}

	/**
	 * Starts the job in its own thread if run is true; otherwise it only stays ready
	 * to be started by a task runner or task dialog.
	 */
	public void start(boolean run) {
		if (run) {
			launch();
		}
	}

	/**
	 * Same as {@link #start(boolean)}.
	 */
	public void execute(boolean run) {
		start(run);
	}

	private synchronized void launch() {
		if (started) {
			return;
		}
		started = true;
		status = RUNNING;
		thread = new Thread(this::runJob, "Job-" + (title != null ? title : String.valueOf(id)));
		thread.setDaemon(true);
		fire(l -> l.jobStarted(this));
		thread.start();
	}

	private void runJob() {
		try {
			if (target != null) {
				target.run();
			}
			else if (this instanceof Runnable) {
				((Runnable) this).run();
			}
			if (status == RUNNING) {
				status = cancelled ? CANCELLED : FINISHED;
			}
		}
		catch (Throwable t) {
			if (status == RUNNING) {
				status = cancelled ? CANCELLED : ERROR;
				statusText = String.valueOf(t.getMessage());
			}
			appendMessage(String.valueOf(t));
		}
		progress = 100f;
		done = true;
		synchronized (this) {
			notifyAll();
		}
		onEdt(() -> {
			for (JobListener l : jobListeners) {
				l.jobFinished(this);
			}
			for (Consumer<PrintSettings> c : completionListeners) {
				c.accept(this);
			}
			for (Consumer<Task> c : finishListeners) {
				c.accept(this);
			}
			for (JobListener l : jobListeners) {
				l.jobTerminated(this);
			}
		});
	}

	private void fire(Consumer<JobListener> event) {
		onEdt(() -> {
			for (JobListener l : jobListeners) {
				event.accept(l);
			}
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

	/**
	 * Requests the job to stop; the work checks {@link #isCancelled()}.
	 */
	public void cancel() {
		cancelled = true;
		Thread t = thread;
		if (t != null && !done) {
			t.interrupt();
		}
	}

	/**
	 * Returns true if a cancel has been requested.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Returns true once the job's thread has ended.
	 */
	public boolean isComplete() {
		return done;
	}

	/**
	 * Returns true once the job has ended or reported a final status.
	 */
	public boolean isFinished() {
		return done || status >= FINISHED;
	}

	/**
	 * Returns true while the job has been started and not yet ended.
	 */
	public boolean isRunning() {
		return started && !done;
	}

	/**
	 * Sets the status code and its message (also appended to the messages).
	 */
	public void setStatus(int status, String message) {
		this.status = status;
		this.statusText = message;
		if (message != null) {
			appendMessage(message);
		}
		onEdt(() -> {
			for (JobListener l : jobListeners) {
				l.jobStateChanged(this);
			}
			for (Consumer<PrintSettings> c : stateListeners) {
				c.accept(this);
			}
		});
	}

	/**
	 * Returns the status code.
	 */
	@Override
	public int getStatus() {
		return status;
	}

	/**
	 * Same as {@link #getStatus()}.
	 */
	public int getState() {
		return status;
	}

	/**
	 * Returns the message of the last status.
	 */
	public String getStatusText() {
		return statusText;
	}

	/**
	 * Waits for the job to end (pumping events when called on the event dispatch thread)
	 * and returns its status code. A job never started returns its current status.
	 */
	public int getResult() {
		if (started && !done) {
			if (EventQueue.isDispatchThread()) {
				SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
				Timer timer = new Timer(100, e -> {
					if (done) {
						loop.exit();
					}
				});
				timer.start();
				loop.enter();
				timer.stop();
			}
			else {
				synchronized (this) {
					while (!done) {
						try {
							wait(200);
						}
						catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}
		}
		return status;
	}

	/**
	 * Sets the progress in percent (0..100).
	 */
	public void setProgress(float percent) {
		this.progress = Math.max(0f, Math.min(100f, percent));
	}

	/**
	 * Returns the progress in percent (0..100).
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * Appends a line to the job's messages.
	 */
	public void appendMessage(String message) {
		synchronized (messages) {
			messages.append(message);
			if (message != null && !message.endsWith("\n")) {
				messages.append('\n');
			}
		}
	}

	/**
	 * Same as {@link #appendMessage(String)}.
	 */
	public void addMessage(String message) {
		appendMessage(message);
	}

	/**
	 * Same as {@link #appendMessage(String)}.
	 */
	public void append(String message) {
		appendMessage(message);
	}

	/**
	 * Returns all messages of the job.
	 */
	public String getMessages() {
		synchronized (messages) {
			return messages.toString();
		}
	}

	/**
	 * Adds a job listener.
	 */
	public void addJobListener(JobListener listener) {
		if (listener != null && !jobListeners.contains(listener)) {
			jobListeners.add(listener);
		}
	}

	/**
	 * Removes a job listener.
	 */
	public void removeJobListener(JobListener listener) {
		jobListeners.remove(listener);
	}

	/**
	 * Adds a listener called on each status change.
	 */
	public void addListener(Consumer<PrintSettings> listener) {
		stateListeners.add(listener);
	}

	/**
	 * Adds a listener called once when the job has ended.
	 */
	public void addCompletionListener(Consumer<PrintSettings> listener) {
		completionListeners.add(listener);
	}

	/**
	 * Adds a listener called once when the job has ended.
	 */
	@Override
	public void addFinishListener(Consumer<Task> listener) {
		finishListeners.add(listener);
	}

	/**
	 * Sets whether a dialog showing this job closes by itself when the job ends.
	 */
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	/**
	 * Returns whether a dialog showing this job closes by itself when the job ends.
	 */
	public boolean isAutoClose() {
		return autoClose;
	}

	/**
	 * Returns true if a dialog showing this job should be modal.
	 */
	public boolean isModal() {
		return modal;
	}

	/**
	 * Returns the work this job runs.
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * Returns the title of the job.
	 */
	public String getTitle() {
		return title != null ? title : (label != null ? label : name);
	}

	/**
	 * Returns the text shown beside the progress.
	 */
	public String getLabel() {
		return label != null ? label : getTitle();
	}

	/**
	 * Returns the icon of the job, or null.
	 */
	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
