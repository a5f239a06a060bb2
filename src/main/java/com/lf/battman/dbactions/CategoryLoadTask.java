package com.lf.battman.dbactions;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.battery.BatteryQueries;
import com.lf.commons.db.DbUtil;
import com.lf.commons.gui.refresh.filter.FilterEntry;

import java.sql.Connection;

/**
 * Refreshes the category list
 *
 */
class CategoryLoadTask implements Runnable {
	final MyBatteryTab owner;
	
	/**
	 * Inits the task
	 * 
	 * @param res the owning tab
	 */
	CategoryLoadTask(MyBatteryTab res) {
		owner = res;
	}

	/**
	 * Runs the task
	 */
	@Override
	public void run() {
		try {
			/* Get current selection */
			String key = owner.categoryFilter.getField().getText().trim();
			
			/* Rebuild combo */
			owner.categoryFilter.getField().getComboBox().removeAllItems();
			// The default entry is added before the connection check, so a disconnected session
			// still leaves one entry in the combo.
			owner.categoryFilter.getField().addEntry(FilterEntry.DEFAULT);
						
			/* Reload the categories if connected */
			if (owner.session.isConnected()) {
				/* Load the category list */
				String query = BatteryManager.getDatabaseText(BatteryQueries.class, "QUERY_CATEGORY_ALL", owner.session, true).
	            				   replaceAll("(%rowstates%)", DbUtil.getRowStates(3));
				// The connection is opened on the session's current catalog, and the same catalog
				// is handed back when it is closed.
				Connection con = owner.session.openConnection(owner.session.getCatalog());               
				BatteryQueries.fillBatteryComboBox(owner.categoryFilter.getField().getComboBox(), owner.session, con, query, null, false);
				// The default is selected before the change notification, and the saved text is
				// selected only after it.
				owner.categoryFilter.getField().selectValue(FilterEntry.DEFAULT.getValue());
				
				/* Notify change in data */
				owner.categoryFilter.getField().fireDataChanged();

				/* Reset selection */
				owner.categoryFilter.getField().selectValue(key);
				
				/* Close the connection */
				try {
					// A failure while closing is ignored so the refreshed combo stays as loaded.
					owner.session.closeConnection(con, owner.session.getCatalog());
				} catch (Exception ignored) {
					// ignored
				}
			}
		} catch (Exception x) {
			// Any other failure is only printed, which can leave the combo holding just the
			// default entry.
			x.printStackTrace();
		}
	}
}
