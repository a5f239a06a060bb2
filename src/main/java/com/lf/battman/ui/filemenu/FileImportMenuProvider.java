package com.lf.battman.ui.filemenu;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.plugin.file.FileMenuProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * Offers a single "Import Measurements" item for plain file selections; every VFS and expand,
 * collapse or target operation returns an empty array.
 */
public class FileImportMenuProvider implements FileMenuProvider, ActionListener{
	
	/**
	 * Selection from the most recent createMenuItems call. ImportDialogTask reads it when the item
	 * fires, so a later call changes what gets imported.
	 */
	File[] selectedFiles=null;
	
	@TranslationTexts(value = @TranslationEntry(key = "ITEM_IMPORT_FILE", defaultText = "Import Measurements"))
	public FileImportMenuProvider() {
	}

	/**
	 * Create menu list based on selected files.
	 * @param files  An array file names of which the menu items need to be created for. 
	 */
	@Override
	public JMenuItem[] createMenuItems(File[] files) {
		// Stored before validation, so a rejected selection is kept too; in that case the item is
		// only disabled. files must not be null.
		this.selectedFiles = files;
		FileTypeFilter fileFilter = BatteryManager.getInstance().getOptions().getFileFilter("FILTER_FILE_LOGS");
		boolean allAcceptable=true;
		// An empty selection disables the item.
		if(files.length==0){
			allAcceptable=false;
		}else{
			for(File file:files){
				// A single missing file, directory or file rejected by the log filter disables
				// import for the whole selection.
				if(file.isFile()==false || file.exists()==false || fileFilter.accept(file)==false){
					allAcceptable=false;
					break;
				}
			}
		}
		JMenuItem child = null;
		String text = BatteryManager.getLocalizedText(this.getClass(),"ITEM_IMPORT_FILE");
		child = new JMenuItem(text);
		child.setEnabled(allAcceptable);
		child.addActionListener(this);
		return new JMenuItem[] {child};
	}
	
	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public File[] expandFiles(File[] parents, boolean foldersonly) {
		return new File[0];
	}

	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public File[] collapseFiles(File[] rootFiles, boolean targetTypes) {
		return new File[0];
	}

	/**
	 * This method is not supported for this file menu providers
	 */
	@Override
	public File[] getFileTargets(File[] files) {
		return new File[0];
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs the import later on the event dispatch thread, after this menu event has finished.
		SwingUtilities.invokeLater(new ImportDialogTask(this));
	}
	
	
	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public JMenuItem[] createVfsMenuItems(FileObject[] one) {
		return new JMenuItem[0];		
	}

	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public FileObject[] expandVfsFiles(FileObject[] two, boolean selectedOnly) {
		return FileObject.EMPTY_ARRAY;
	}
	
	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public FileObject[] collapseVfsFiles(FileObject[] three, boolean selectedOnly) {
		return FileObject.EMPTY_ARRAY;
	}

	/**
	 * This method is not supported for this file menu providers 
	 */
	@Override
	public FileObject[] getVfsFileTargets(FileObject[] four) {
		return FileObject.EMPTY_ARRAY;
	}

	
}
