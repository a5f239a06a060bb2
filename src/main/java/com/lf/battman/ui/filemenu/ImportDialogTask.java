/*
 * Runs a deferred import of the files last offered to FileImportMenuProvider, using the first
 * registered ImportFilter plugin.
 */
package com.lf.battman.ui.filemenu;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.gui.FileImporter;
import com.lf.commons.plugin.Plugin;
import com.lf.commons.plugin.file.ImportFilter;

class ImportDialogTask implements Runnable {
	final FileImportMenuProvider owner;

	ImportDialogTask(FileImportMenuProvider owner){
		this.owner=owner;
	}

	public void run() {
		if(owner.selectedFiles==null){
			return;
		}
		Plugin[] importfilters = BatteryManager.getInstance().getMainWindow().getPluginRegistry().getPlugins(ImportFilter.class);
		// With no ImportFilter plugin registered, null is passed as the filter.
		FileImporter.importFiles(owner.selectedFiles, importfilters.length>=1 ? (ImportFilter)importfilters[0] : null);
	}
}
