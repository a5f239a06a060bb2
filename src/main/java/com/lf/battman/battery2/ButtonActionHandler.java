/*
 * Handles one action from a device editor dialog, and is meant to run as a Runnable holding that
 * dialog and the event that fired. run() first reads the selected manufacturer and location ids
 * from the dialog's combos. It then matches the event source against the dialog's buttons and type
 * combo and runs that one branch. Organization and location branches open an editor and reload the
 * matching combo with the last returned id. The photo branches load or clear the preview, and the
 * type-combo branch rebuilds the connector settings, the settings card and the three command
 * fields.
 */
package com.lf.battman.battery2;

import com.lf.battman.battery.LocationQueries;
import com.lf.battman.battery.OrganizationDao;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.data.editors.DeviceEditor;
import com.lf.battman.device.Device;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.gui.FileDialogs;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.combo.DeviceSelection;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringMatcher;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class ButtonActionHandler implements Runnable {
    
    /**
     * The source is compared by reference against the dialog's components, so only events fired by
     * those exact objects take a branch; any other source does nothing.
     */
    final ActionEvent event; 
    final DeviceEditor dialog; 
    
    public ButtonActionHandler(DeviceEditor dialog, ActionEvent event) {
        
        this.dialog = dialog; 
        this.event = event; 
        
    }

    @Override
    public void run() {

        Object source = event.getSource();
        
        // Stays -1 when the combo has no selection, its item is not a DeviceSelection, or its key
        // is not an integer. For example, a key of "17" gives 17, while a missing selection throws
        // inside the try and leaves -1, which the edit, view and copy branches then pass on as
        // "-1".
        int idOGID = -1; 
        try {
            idOGID = Integer.parseInt(String.valueOf(((DeviceSelection)dialog.manufacturerCombo.
    			getSelectedItem()).getKey()));
        }catch(Exception ex) {
            // Ignored
        }
        
        // Same parsing for the location combo, with the same -1 fallback, used only by the
        // location branches.
        int idLOID = -1; 
        try {
            idLOID = Integer.parseInt(String.valueOf(((DeviceSelection)dialog.locationCombo.
    			getSelectedItem()).getKey()));
        }catch(Exception ex) {
            // Ignored
        }
        
        if(source == dialog.buttonAddOrg_I18N) {
	    	
	        // Passes "-1" with code 1 because no existing organization is involved; a null or
	        // empty result ends the action without touching the combo.
	        Vector<Properties> idVector = OrganizationDao.openEditor(new String[] { "-1" }, 1, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	// The last Properties in the returned vector supplies the OGID to select after the
	    	// reload. A missing or non-numeric OGID throws before loadManufacturers runs, so the
	    	// combo is left as it was.
	    	try {
	    		 
	    		// Reload 
	    		int newIDOGID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("OGID"));
	    		dialog.loadManufacturers(newIDOGID); 
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
	    } else if(source == dialog.buttonEditOrg_I18N) {
	    	
	        // Sends the currently selected id with code 2; the reload afterwards follows the same
	        // rule as the add branch.
	        Vector<Properties> idVector = OrganizationDao.openEditor(new String[] { String.valueOf(idOGID) }, 2, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	try {
	    		 
	    		// Reload 
	    		int newIDOGID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("OGID"));
	    		dialog.loadManufacturers(newIDOGID); 
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
	    } else if(source == dialog.buttonViewOrg_I18N) {
	    	
	        // Code 4 is used and the returned vector is ignored, so this branch never reloads the
	        // combo.
	        OrganizationDao.openEditor(new String[] { String.valueOf(idOGID) }, 4, null); 
	        
	    } else if(source == dialog.buttonCopyOrg_I18N) {
	    	
	        // Code 3 with the selected id; like add and edit, the combo is reloaded to the last
	        // OGID returned.
	        Vector<Properties> idVector = OrganizationDao.openEditor(new String[] { String.valueOf(idOGID) }, 3, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	try {
	    		 
	    		// Reload 
	    		int newIDOGID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("OGID"));
	    		dialog.loadManufacturers(newIDOGID); 
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
	    } else if(source == dialog.buttonAddLoc_I18N) {
    		
	        // The location branches mirror the organization ones through
	        // LocationQueries.saveLocations with the same codes 1 to 4. They read LOID instead of
	        // OGID and reload through loadLocations.
	        Vector<Properties> idVector = LocationQueries.saveLocations(new String[] { "-1" }, 1, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	try {
	    		 
	    		// Reload 
	    		int newIDLOID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("LOID"));
	    		dialog.loadLocations(newIDLOID); 
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
    	}else if(source == dialog.buttonEditLoc_I18N) {
    		
	        Vector<Properties> idVector = LocationQueries.saveLocations(new String[] { String.valueOf(idLOID) }, 2, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	try {
	    		 
	    		// Reload 
	    		int newIDLOID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("LOID"));
	    		dialog.loadLocations(newIDLOID);
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
    	}else if(source == dialog.buttonViewLoc_I18N) {
    		
	        // The result is discarded, as in the organization view branch.
	        LocationQueries.saveLocations(new String[] { String.valueOf(idLOID) }, 4, null); 
    		
    	}else if(source == dialog.buttonCopyLoc_I18N) {
    		
	        Vector<Properties> idVector = LocationQueries.saveLocations(new String[] { String.valueOf(idLOID) }, 3, null); 
	    	if(idVector == null || idVector.isEmpty()) return; 
	    	
	    	try {
	    		 
	    		// Reload 
	    		int newIDLOID = Integer.parseInt(idVector.elementAt(idVector.size() - 1).getProperty("LOID"));
	    		dialog.loadLocations(newIDLOID); 
	    		
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
    		
    	} else if(source == dialog.buttonOpenFile_I18N) {
	    	
	    	// Clears any earlier message before the file dialog opens.
	    	dialog.taskMonitor.setMessage((String) null); 
        	
        	// The image filters are copied from the Vector into an array because showDialog
        	// receives them as FileTypeFilter[].
        	Vector<FileTypeFilter> filters = ImageUtil.getImageFilters();
        	FileTypeFilter[] f_arr = new FileTypeFilter[filters.size()];
        	ArrayUtils.copyInto(filters, f_arr);
            File[] files = FileDialogs.showDialog(dialog, 
            		BatteryManager.getLocalizedText(DeviceEditor.class, "OPEN_DIALOG_TITLE"), CoreConfig.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"), f_arr,
                	true, null, 0, false, 
                	null, BatteryManager.getInstance().getOptions(), "FileDialogDevicePhoto", FileDialogs.OPEN_MODE, null, null, null, null);
            // A null result ends the action; otherwise only files[0] is loaded, whatever else the
            // dialog returned.
            if(files == null) return;
            
            try {
            	
            	// loadPhoto gets the open stream, the file name and true; any failure to open or
            	// load is printed and otherwise ignored.
            	FileInputStream fis = new FileInputStream(files[0]);
            	dialog.loadPhoto(fis, files[0].getName(), true); 
            
            }catch(Exception ex2) {
            	ex2.printStackTrace();
            }
	    
	    } else if(source == dialog.buttonClearPreview_I18N) {
	    	
	    	dialog.taskMonitor.setMessage((String) null); 
	    	// photoChanged is computed before photoData is cleared, so it becomes true only when a
	    	// photo was actually removed; clearing an empty preview sets it false.
	    	dialog.photoChanged = dialog.photoData != null; 
	    	dialog.photoData = null; 
	    	dialog.photoName = null; 
	    	dialog.labelPreview_I18N.setIcon(null);
	    	dialog.labelPreview_I18N.setToolTipText(null); 
	    	
	    }else if(source == dialog.typeCombo) {
	    	
	    	// Stays null when the type combo has no usable selection, and that null later makes
	    	// isGenericDefined false.
	    	String selection_DVID = null; 
	    	try {
	    		selection_DVID = String.valueOf(((DeviceSelection)dialog.typeCombo.
	    				getSelectedItem()).getKey());
	    	}catch(Exception ex) {
	    		// Ignored
	    	}
	    	
        	// Replaces the dialog's connector settings on every type change; a null result skips
        	// straight to an empty Properties.
        	dialog.connectorSettings = Device.createDevice(selection_DVID, -1, null);; 
        	Properties actualProperties = null; 
        	if(dialog.connectorSettings != null) {
	        	if(dialog.connectorSettings.isConnected()) {
	        		// For modes 2, 3 and 4 with a connected device, the stored DVPARAMS bytes are
	        		// parsed as Properties. Missing bytes, an empty result or a read error fall
	        		// back to the device's own getSettings().
	        		if(dialog.mode == 4 || dialog.mode == 2 || dialog.mode == 3) {
	        			try {
	        			
		        			byte[] raw_data = dialog.connector.getBytes(dialog.resultSet, "DVPARAMS"); 
		        			if(raw_data != null) {
		        				ByteArrayInputStream bais = new ByteArrayInputStream(raw_data); 
		        				Properties temp = new Properties();
		        				temp.load(bais);
		        				bais.close(); 
		        				if(!temp.isEmpty()) actualProperties = temp; 
		        			}
		            	}catch(Exception ex) {
		            		ex.printStackTrace();
		            	}
	        		}
	        	}
	        	if(actualProperties == null) actualProperties = dialog.connectorSettings.getSettings();
        	}
        	// Ensures both panels below always receive a non-null Properties, even when no device
        	// could be created.
        	if(actualProperties == null) actualProperties = new Properties(); 
        	dialog.serialPanel.loadProperties(actualProperties);
        	// The serial panel is editable only for a connected device and only when mode is not
        	// 4.
        	dialog.serialPanel.setEnabled(dialog.connectorSettings != null && dialog.connectorSettings.isConnected() && dialog.mode != 4);
        	
        	// The connector settings used also to create the serial panel settings 
        	// are also used to select the card of the panel that controls the settings
        	String key_DeviceSettings = dialog.connectorSettings != null ? dialog.connectorSettings.getIconKey() : null; 
        	// The icon key picks the settings card. BARCODE_SCANNER also feeds the same properties
        	// to the barcode panel, and CHARGER shows the charger card. Any other key, or no
        	// device, shows the empty card.
        	if(key_DeviceSettings != null && key_DeviceSettings.equals("BARCODE_SCANNER")) {
        		
        		CardLayout layout = (CardLayout)dialog.settingsPanel.getLayout();
            	layout.show(dialog.settingsPanel, "barcodescanner");
            	dialog.barcodePanel.loadProperties(actualProperties); 
            	
        	}else if(key_DeviceSettings != null && key_DeviceSettings.equals("CHARGER")) {
        		
        		CardLayout layout = (CardLayout)dialog.settingsPanel.getLayout();
            	layout.show(dialog.settingsPanel, "charger");
            	
        	}else {
        		
        		CardLayout layout = (CardLayout)dialog.settingsPanel.getLayout();
            	layout.show(dialog.settingsPanel, "empty");
            	
        	}
        	
	    	// Show the fields according to the connector 
        	dialog.barcodePanel.setReadOnly(dialog.mode == 4); 
        	// The barcode panel is read-only exactly in mode 4 and is refreshed whichever card
        	// ended up visible.
        	dialog.barcodePanel.refreshState();
        	
        	// A null, empty or whitespace-only type key empties the three fields and leaves them
        	// editable outside mode 4. With a key, the device's commands, status codes and status
        	// labels are each joined with a space separator and shown, and the fields are
        	// disabled.
        	boolean isGenericDefined = selection_DVID != null && !selection_DVID.trim().isEmpty();  
        	if(!isGenericDefined) {
            	dialog.textFieldDVBAYS_I18N.setText(null);
            	dialog.textFieldDVPROGRAMS_I18N.setText(null);
            	dialog.textFieldDVSTATUS_I18N.setText(null);
            }else {
            	String[] arr_CMDS = Device.getCommands(selection_DVID);
            	String formattedCMD = StringMatcher.join(arr_CMDS, " "); 
            	dialog.textFieldDVBAYS_I18N.setText(formattedCMD);
            	String[] arr_Programs = Device.getStatusCodes(selection_DVID);
            	String formattedPG = StringMatcher.join(arr_Programs, " ");
            	dialog.textFieldDVPROGRAMS_I18N.setText(formattedPG);
            	String[] arr_Status = Device.getStatusLabels(selection_DVID);
            	String formattedCD = StringMatcher.join(arr_Status, " ");
            	dialog.textFieldDVSTATUS_I18N.setText(formattedCD);
            }
        	dialog.textFieldDVBAYS_I18N.setEnabled(!isGenericDefined && dialog.mode != 4);
        	dialog.textFieldDVPROGRAMS_I18N.setEnabled(!isGenericDefined && dialog.mode != 4);
        	dialog.textFieldDVSTATUS_I18N.setEnabled(!isGenericDefined && dialog.mode != 4);
	    }
        
    }
}
