/*
 * Listens to the SessionAwareUnit that DatabaseSetup.createSession attaches it to, and reacts to
 * only two callbacks. When the parent unit holds exactly one session after a unit is added, it
 * passes that session's connector to the main window. When a session's work finishes, the unit
 * registered under "TabbedSession.<connection name>" is handed over: registerTabs is called for
 * another session of the same connector. After that, serial and USB devices are released and the
 * device registry is cleared. The remaining callbacks do nothing.
 */
package com.lf.battman.core;

import com.lf.battman.dbactions.SessionAwareUnit;
import com.lf.battman.device.DeviceRegistry;
import com.lf.battman.device.SerialPortRegistry;
import com.lf.battman.device.UsbDeviceRegistry;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.registry.RegisteredUnit;
import com.lf.commons.unit.event.ListenableUnit;
import com.lf.commons.unit.event.UnitEvent;
import com.lf.commons.unit.event.UnitListener;
import com.lf.commons.unit.session.Session;
import com.lf.commons.unit.session.TabbedSession;

import java.util.logging.Level;

class SessionListener implements UnitListener {

	/**
	 * The unit this listener was created for; it is searched for another session using the same
	 * connector.
	 */
	final SessionAwareUnit manager;

	SessionListener(SessionAwareUnit bsu) {
		this.manager = bsu;
	}

	public void eventStarted(UnitEvent evt, String msg, ListenableUnit unit) {
		// does nothing
	}

	public void unitAdded(ListenableUnit unit) {
		// Each added unit is assumed to be a TabbedSession whose parent is a SessionAwareUnit;
		// anything else fails with ClassCastException.
		TabbedSession ts = (TabbedSession) unit;
		DatabaseRef cn = ts.getConnector();
		SessionAwareUnit au = (SessionAwareUnit) unit.getParent();
		// Only when exactly one session exists does the main window take on that connector.
		if (au.getSessions().length == 1) {
			BatteryManager.getInstance().getMainWindow().updateConnector(cn, false);
		}
	}

	public void eventFinished(UnitEvent evt, String msg, ListenableUnit unit) {
		TabbedSession ts = (TabbedSession) unit;
		DatabaseRef cn = ts.getConnector();
		DatabaseInfo info = cn.getManager().getInfo(cn);
		RegisteredUnit session = BatteryManager.getUnit("TabbedSession." + info.getName("?"));
		// An identity check: only the session currently registered under this connection's name
		// passes its registrations on.
		if (unit == session) {
			/* hand the registered tabs over to another session of the same connector */
			Session newSession = manager.findSession(cn);
			if (newSession != null) {
				BatteryManager.log2(Level.CONFIG, "Delegating configuration responsibility from " + session + " to " + newSession);
				DatabaseSetup.registerTabs((TabbedSession) newSession, info);
			}
		}
		cn.getManager().getInfo(cn);
		BatteryManager.log2(Level.CONFIG, "Removing connector " + cn);
		// These releases run on every finished event, whether or not the finished session was the
		// registered one.
		SerialPortRegistry.getInstance().releaseAll();
		UsbDeviceRegistry.getInstance().releaseAll();
		DeviceRegistry.getInstance().clear();
	}

	public void unitRemoved(ListenableUnit unit) {
		// does nothing
	}

	public void unitSelected(ListenableUnit unit) {
		// does nothing
	}

	public void unitDeselected(ListenableUnit unit) {
		// does nothing
	}

	public void unitChanged(ListenableUnit unit) {
		// does nothing
	}

}
