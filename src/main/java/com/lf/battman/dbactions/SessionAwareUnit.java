package com.lf.battman.dbactions;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.config.Config;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbUtil;
import com.lf.commons.docking.UnitHolder;
import com.lf.commons.docking.base.TabContainer;
import com.lf.commons.gui.units.UnitView;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.action.ActionHandle;
import com.lf.commons.unit.session.Session;
import com.lf.commons.unit.session.TabbedSession;

/**
 * Unit view that database session units register with
 *
 */
public class SessionAwareUnit extends UnitView implements UnitHolder, ConfigurableUnit
{
    @TranslationTexts(texts = {})
    public SessionAwareUnit() {

	}
	
	/**
	 * Reopens the sessions that were shown when the configuration was stored.
	 */
	@Override
	public void configureUnit(String unitName, Config config) {
		// Sessions are loaded and stored under the same "sessions" key, so the two methods must
		// change together.
		BatteryManager.getInstance().getDatabaseManager().loadSessions(unitName, config, "sessions");
	}

	/**
	 * Stores the connections of the sessions shown.
	 */
	@Override
	public void storeUnit(String unitName, Config config) {
		DbUtil.storeSessions(unitName, config, this, "sessions");
	}

	/**
	 * Returns the databases of the sessions shown in this view.
	 *
	 * @return the databases, in the order the sessions were opened
	 */
	public DatabaseRef[] getDatabaseRefs() {
		// Sessions are looked up on every call. Each refs[i] belongs to sessions[i], so the open
		// order is kept.
		Session[] sessions = Session.sessionsOf(this);
		DatabaseRef[] refs = new DatabaseRef[sessions.length];
		for (int i = 0; i < sessions.length; i++) {
			refs[i] = sessions[i].getConnector();
		}
		return refs;
	}

	/**
	 * Returns the sessions shown in this view.
	 *
	 * @return the sessions, in the order they were opened
	 */
	public Session[] getSessions() {
		return Session.sessionsOf(this);
	}

	/**
	 * Returns the session of this view working on a database, null if none.
	 *
	 * @param ref the database
	 * @return the session or null
	 */
	public Session findSession(DatabaseRef ref) {
		return Session.findSession(this, ref);
	}

	/**
	 * Returns the active session of this view (else the first one), null if none is open.
	 *
	 * @return the session
	 */
	public Session getActiveSession() {
		Session[] sessions = Session.sessionsOf(this);
		for (Session s : sessions) {
			// An active TabbedSession wins. Sessions of any other kind can only be returned as the
			// first-element fallback.
			if (s instanceof TabbedSession && ((TabbedSession) s).isActive()) return s;
		}
		// A view without sessions returns null.
		return sessions.length > 0 ? sessions[0] : null;
	}

	/**
	 * Closes all sessions of this view: their tabs are released.
	 */
	public void closeSessions() {
		for (Session s : Session.sessionsOf(this)) {
			s.close();
		}
	}

	/**
	 * Returns the tabs showing the session of a database, null if no session works on it.
	 *
	 * @param ref the database
	 * @return the tab container or null
	 */
	public TabContainer getContainer(DatabaseRef ref) {
		// The ref only decides between null and this view's single container. It never selects a
		// different container.
		return Session.findSession(this, ref) != null ? getContainer() : null;
	}

	/**
	 * Returns a handle refreshing the tabs of the session of a database, null if none.
	 *
	 * @param ref the database
	 * @return the handle or null
	 */
	public ActionHandle getActionHandle(DatabaseRef ref) {
		TabContainer container = getContainer(ref);
		// Every call creates a new handle.
		return container != null ? new ActionHandle(container) : null;
	}

	@Override
	protected void finalize() {
		super.finalize();
	}
}
