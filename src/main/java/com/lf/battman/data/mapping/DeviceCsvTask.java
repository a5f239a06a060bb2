package com.lf.battman.data.mapping;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.db.changelog.DeleteLogWriter;
import com.lf.commons.db.record.DeviceListener;
import com.lf.commons.db.update.CSVTask;

/**
 * CSV task whose insert and delete processors delegate to the database manager. 
 */
public class DeviceCsvTask extends CSVTask {
    
    /**
     * The method reference captures the database manager current at call time. A manager swapped
     * in later is not seen by a processor already returned.
     */
    public DeviceListener getInsertProcessor() {
        return BatteryManager.getInstance().getDatabaseManager()::processInsert;
    }
    
    public DeleteLogWriter getDeleteProcessor() {
        return BatteryManager.getInstance().getDatabaseManager()::processDelete;
    }
}
