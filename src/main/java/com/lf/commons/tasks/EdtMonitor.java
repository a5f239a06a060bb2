package com.lf.commons.tasks;

import java.awt.EventQueue;
import java.util.Date;

/**
 * Watches the event dispatch thread: when an event posted to it has not run for a threshold time, the listener is told
 * once per hang, with the time the event was posted and the stack of the dispatch thread.<br><br>
 * {@link #run()} starts watching, {@link #close()} stops it (a status bar does both for its monitors).
 */
public class EdtMonitor implements Runnable, AutoCloseable {

	/** How often the dispatch thread is probed. */
	private static final long PROBE_MILLIS=250;

	/**
	 * Is told about a hanging event dispatch thread.
	 */
	@FunctionalInterface
	public interface HangListener {

		/**
		 * Called once per hang, on the monitor's thread.<br><br>
		 * @param since when the event that has not run was posted
		 * @param stack the stack of the event dispatch thread
		 */
		void hangDetected(Date since,StackTraceElement[] stack);
	}

	private final HangListener listener;

	private volatile long thresholdMillis;

	private volatile Thread watcher;

	private volatile Thread dispatchThread;

	private EdtMonitor(HangListener listener,long thresholdMillis) {
		this.listener=listener;
		this.thresholdMillis=thresholdMillis;
	}

	/**
	 * Creates a monitor (not yet watching).<br><br>
	 * @param listener told about hangs
	 * @param thresholdMillis the milliseconds an event may wait
	 * @return the monitor
	 */
	public static EdtMonitor create(HangListener listener,long thresholdMillis) {
		return new EdtMonitor(listener,thresholdMillis);
	}

	/**
	 * Sets the milliseconds an event may wait.<br><br>
	 * @param thresholdMillis the threshold
	 */
	public void setThreshold(long thresholdMillis) {
		this.thresholdMillis=thresholdMillis;
	}

	/**
	 * Starts watching in a daemon thread (once).
	 */
	@Override
	public synchronized void run() {
		if (watcher!=null) {
			return;
		}
		watcher=new Thread(this::watch,"EDT monitor");
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Stops watching.
	 */
	@Override
	public synchronized void close() {
		if (watcher!=null) {
			watcher.interrupt();
			watcher=null;
		}
	}

	/** Finds the event dispatch thread by its name, or null. */
	private static Thread findDispatchThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("AWT-EventQueue")) {
				return thread;
			}
		}
		return null;
	}

	private void watch() {
		Thread self=Thread.currentThread();
		while (watcher==self) {
			final long[] done={0};
			long posted=System.currentTimeMillis();
			EventQueue.invokeLater(() -> {
				dispatchThread=Thread.currentThread();
				synchronized (done) {
					done[0]=1;
					done.notifyAll();
				}
			});
			boolean reported=false;
			try {
				while (watcher==self) {
					boolean hung;
					synchronized (done) {
						if (done[0]!=0) {
							break;
						}
						done.wait(PROBE_MILLIS);
						hung=done[0]==0 && !reported && System.currentTimeMillis()-posted>=thresholdMillis;
					}
					// the listener is told without the lock, which the probe needs once the dispatch thread goes on
					if (hung) {
						reported=true;
						Thread edt=(dispatchThread!=null)? dispatchThread : findDispatchThread();
						listener.hangDetected(new Date(posted),(edt!=null)? edt.getStackTrace() : new StackTraceElement[0]);
					}
				}
				Thread.sleep(PROBE_MILLIS);
			}
			catch (InterruptedException ee) {
				return;
			}
		}
	}
}
