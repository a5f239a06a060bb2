package com.lf.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A {@link DataBinder} under the method names of the record forms that use it.
 */
public class FieldBinder extends DataBinder {

	/**
	 * creates a binder
	 *
	 * @param name the name of the form
	 */
	public FieldBinder(String name) {
		super(name);
	}

	/** same as {@link #loadValues(ResultSet)} */
	public boolean fillFields(ResultSet rs) throws SQLException {
		return loadValues(rs);
	}

	/** same as {@link #finishLoading(ResultSet)} */
	public boolean finishFill(ResultSet rs) {
		return finishLoading(rs);
	}

	/** same as {@link #resetModified()} */
	public void resetChanges() {
		resetModified();
	}

	/** same as {@link #storeValues(ResultSet)} */
	public boolean storeFields(ResultSet rs) throws SQLException {
		return storeValues(rs);
	}

	/** same as {@link #endStore()} */
	public void commitChanges() {
		endStore();
	}
}
