package com.lf.battman.core;

import com.lf.battman.battery.SysUserDao;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.RecordHolder;
import com.lf.commons.i18n.TranslationTexts;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;

/**
 * Holds a session record and its changelog settings. Both start null, and the host, schema and
 * count getters check for a missing session themselves.
 */
public class ConnectionInfo implements RecordHolder
{   
	protected DbRecord session = null;
	protected ChangelogSettings unit = null;
	
	/**
	 * Creates an empty connection info
	 * 
	 */
    @TranslationTexts(texts = {})
    public ConnectionInfo() {
		
	}
	
	/**
	 * Sets a session object
	 * 
	 * @param session a session record
	 */
	public void setSession(DbRecord session)
	{
		this.session = session;
	}
	
	/**
	 * Returns a session object
	 * @return a session record
	 */
	public DbRecord getSession()
	{
		return session;
	}
	
	/**
	 * Returns the session name
	 * @return a session name
	 */
	public String getName()
	{
		// The session is passed to SysUserDao as it is, even when it is still null.
		return SysUserDao.getName(session);
	}
	
	/**
	 * Returns the session host
	 * @return a session host
	 */
	public String getHost()
	{
		// Null when no session is set or the session has no database reference. getSchema uses the
		// same guard.
		return session == null || session.getDatabaseRef() == null ? null : session.getDatabaseRef().getHostName();
	}
	
	/**
	 * Returns the session user name
	 * @return a session user name
	 */
	public String getUser()
	{
		return SysUserDao.getLogin(session);
	}
	
	/**
	 * Returns the session schema name
	 * @return a session schema name
	 */
	public String getSchema()
	{
		return session == null || session.getDatabaseRef() == null ? null : session.getDatabaseRef().getSchema();
	}

	/**
	 * Returns a session database logo (if any)
	 * @return a session database logo (if any) or null
	 */
	public ImageIcon loadIcon(AtomicReference ref)
	{
		return SysUserDao.getPhoto(session, ref);
	}
	
	/**
	 * Returns the session description
	 * @return the session description
	 */
	public String getDescription()
	{
		return SysUserDao.getComment(session);
	}	

	/**
	 * Returns the session date
	 * @return the session date
	 */
	public Date getDate()
	{
		return SysUserDao.getCreated(session);
	}	
	
	/**
	 * Returns the log lines count
	 * @return the log lines count
	 */
	public int getCount()
	{
		// Counts the columns of the session record. Without a session the count is 0.
		return session == null ? 0 : session.getColumns().size();
	}
	
	/**
	 * Sets the unit
	 * @param unit the unit
	 */
	public void setUnit(ChangelogSettings unit)
	{
		this.unit = unit;
	}
	
	/**
	 * Returns the unit
	 * @return the unit
	 */
	public ChangelogSettings getUnit()
	{
		return unit;
	}
}
