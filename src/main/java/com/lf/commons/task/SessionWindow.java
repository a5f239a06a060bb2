package com.lf.commons.task;

import com.lf.commons.db.AbstractDatabaseManager;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.docking.session.SessionCreator;
import com.lf.commons.gui.units.UnitView;
import com.lf.commons.print.PrintSettings;
import com.lf.commons.unit.session.Session;
import com.lf.commons.unit.session.TabbedSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Opens the views of database sessions in a session view (the invoker): for each connection the
 * {@link SessionCreator} builds the session (e.g. a {@link TabbedSession} of table tabs) on the event
 * dispatch thread. Runs as the target of the job returned by {@link #open}; the job ends with
 * status 2 when every session was created.
 */
public class SessionWindow implements Runnable {

	/** job status: failed */
	private static final int FAILED = 4;

	private final List<DatabaseInfo> infos = new ArrayList<>();
	private final List<DatabaseRef> refs = new ArrayList<>();
	private final AbstractDatabaseManager manager;
	private final SessionCreator creator;
	private final boolean standalone;
	private final UnitView invoker;
	private final List<Session> sessions = new ArrayList<>();
	private PrintSettings job;

	private SessionWindow(Vector<?> infos, Vector<?> refs, AbstractDatabaseManager manager, SessionCreator creator, boolean standalone, UnitView invoker) {
		for (Object o : infos) {
			this.infos.add((DatabaseInfo) o);
		}
		for (Object o : refs) {
			this.refs.add((DatabaseRef) o);
		}
		this.manager = manager;
		this.creator = creator;
		this.standalone = standalone;
		this.invoker = invoker;
	}

	/**
	 * creates the job opening the sessions of the given connections
	 *
	 * @param infos the connection descriptions (DatabaseInfo)
	 * @param refs the connections (DatabaseRef), one per description
	 * @param manager the database manager
	 * @param creator builds the view of one session
	 * @param standalone true if the sessions are opened on their own (the first one is selected)
	 * @param icon the icon of the job
	 * @param invoker the session view the sessions are shown in
	 * @param helpId the help id of the job's dialog
	 * @param modal if the job's dialog is modal
	 * @param timeout the time-out in seconds of the job's dialog
	 * @return the job (not started); its target is the SessionWindow
	 */
	public static PrintSettings open(Vector<?> infos, Vector<?> refs, AbstractDatabaseManager manager, SessionCreator creator, boolean standalone,
			Icon icon, UnitView invoker, String helpId, boolean modal, int timeout) {
		final SessionWindow w = new SessionWindow(infos, refs, manager, creator, standalone, invoker);
		w.job = new PrintSettings(w, "Opening database sessions", "Database Session", "SessionWindow", 0, true, modal, timeout, true, icon,
				true, false, false, false, helpId, false);
		return w.job;
	}

	/**
	 * creates the sessions (on the event dispatch thread)
	 */
	@Override
	public void run() {
		final int n = Math.min(infos.size(), refs.size());
		for (int i = 0; i < n; i++) {
			if (job.isCancelled()) {
				return;
			}
			final DatabaseInfo info = infos.get(i);
			final DatabaseRef ref = refs.get(i);
			final String title = manager != null ? manager.getDisplayName(ref) : info.getName("?");
			final boolean selected = i == 0 || !standalone;
			job.appendMessage("Opening session " + title);
			final Object[] created = new Object[1];
			final Runnable create = () -> created[0] = creator.create(manager, info, ref, info.getId(null), title, selected);
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					create.run();
				} else {
					SwingUtilities.invokeAndWait(create);
				}
			} catch (RuntimeException e) {
				job.setStatus(FAILED, "Session " + title + " could not be created: " + e);
				return;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (java.lang.reflect.InvocationTargetException e) {
				job.setStatus(FAILED, "Session " + title + " could not be created: " + e.getCause());
				return;
			}
			if (created[0] instanceof Session) {
				sessions.add((Session) created[0]);
			}
			job.setProgress(PrintSettings.computePercent(0, n, i + 1));
		}
		if (invoker != null) {
			SwingUtilities.invokeLater(invoker::revalidate);
		}
	}

	/** returns the sessions created */
	public Session[] getSessions() {
		return sessions.toArray(new Session[0]);
	}

	/** returns the first tabbed session created, null if none */
	public TabbedSession getTabs() {
		for (Session s : sessions) {
			if (s instanceof TabbedSession) {
				return (TabbedSession) s;
			}
		}
		return null;
	}
}
