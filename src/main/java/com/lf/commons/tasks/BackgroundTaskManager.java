package com.lf.commons.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs submitted work in the background: with the executor set, in that executor, otherwise one after
 * another in a thread of its own. Work submitted before {@link #start()} waits for it.
 */
public class BackgroundTaskManager implements BackgroundTasks {

	private final ThreadFactory threadFactory;
	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final AtomicInteger count = new AtomicInteger();
	private volatile Executor executor = null;
	private volatile boolean started = false;

	/**
	 * Creates a manager.
	 *
	 * @param threadFactory the factory of its own thread, or null for a daemon thread
	 */
	public BackgroundTaskManager(ThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	/**
	 * Sets the executor that runs the work (null: the manager's own thread).
	 */
	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	/**
	 * Starts running the queued work.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Runnable loop = () -> {
			while (true) {
				try {
					Runnable work = queue.take();
					Executor ex = executor;
					if (ex != null) {
						ex.execute(() -> runCounted(work));
					}
					else {
						runCounted(work);
					}
				}
				catch (InterruptedException e) {
					return;
				}
			}
		};
		Thread thread = threadFactory != null ? threadFactory.newThread(loop) : new Thread(loop, "BackgroundTasks");
		thread.setDaemon(true);
		thread.start();
	}

	private void runCounted(Runnable work) {
		try {
			work.run();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			count.decrementAndGet();
		}
	}

	@Override
	public void submit(Runnable work) {
		count.incrementAndGet();
		queue.add(work);
	}

	@Override
	public int getTaskCount() {
		return count.get();
	}
}
