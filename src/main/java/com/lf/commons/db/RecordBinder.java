package com.lf.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A {@link DataBinder} under the method names of the record forms that use it.
 */
public class RecordBinder extends DataBinder {

	/**
	 * creates a binder
	 *
	 * @param name the name of the form
	 */
	public RecordBinder(String name) {
		super(name);
	}

	/** same as {@link #loadValues(ResultSet)} */
	public boolean loadFields(ResultSet rs) throws SQLException {
		return loadValues(rs);
	}

	/** same as {@link #loadValues(ResultSet)} */
	public boolean readFields(ResultSet rs) throws SQLException {
		return loadValues(rs);
	}

	/** same as {@link #finishLoading(ResultSet)} */
	public boolean completeFields(ResultSet rs) {
		return finishLoading(rs);
	}

	/** same as {@link #finishLoading(ResultSet)} */
	public boolean acceptFields(ResultSet rs) {
		return finishLoading(rs);
	}

	/** same as {@link #resetModified()} */
	public void endLoading() {
		resetModified();
	}

	/** same as {@link #resetModified()} */
	public void finishLoad() {
		resetModified();
	}

	/** same as {@link #resetModified()} */
	public void resetChanges() {
		resetModified();
	}

	/** same as {@link #storeValues(ResultSet)} */
	public boolean storeFields(ResultSet rs) throws SQLException {
		return storeValues(rs);
	}

	/** same as {@link #storeValues(ResultSet)} */
	public boolean writeFields(ResultSet rs) throws SQLException {
		return storeValues(rs);
	}

	/** same as {@link #endStore()} */
	public void endStoring() {
		endStore();
	}

	/** same as {@link #endStore()} */
	public void finishStore() {
		endStore();
	}

	/** same as {@link #endStore()} */
	public void resetWrite() {
		endStore();
	}
}
