/*
 * A single action listener for DevicePage controls, so setPage must be called before any action
 * arrives. Each event is handled later on the Swing event thread. The rescan button and the filter
 * checkbox reload the devices. A LinkButton with the driver command downloads a driver zip into
 * the temp directory, unzips it and offers to open the folder. Any other source returns the page
 * to its default view.
 */
package com.lf.battman.devicewizard;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.button.LinkButton;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.ZipUtils;
import com.lf.commons.net.FileDownloader;
import com.lf.commons.print.PrintSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class DriverInstallListener implements ActionListener {
	
	/**
	 * Null until setPage is called, and actionPerformed dereferences it with no check.
	 */
	private DevicePage page=null;
	
	@TranslationTexts(value = { 
		@TranslationEntry(key = "BUTTON_INSTALL", value = "Show driver"),
		@TranslationEntry(key = "INSTALL_CP210X_UART_BRIDGE", value = "<html>The Silicon Labs CP210x Virtual Com Port Driver is available<br>to be installed now. This requires administrator rights on your system.<br><br>Please do the following steps:<br>&nbsp;<p>1. Click the 'Show driver' button, the driver directory is displayed<br>2. Select INF file <b>silabser.inf</b><br>3. Click right mouse button and run 'Install'</html>"), 
	})
	public DriverInstallListener() {
		if (Beans.isDesignTime())
			return;
		BatteryManager.countTexts(this, DriverInstallListener.class);
	}
	
	protected void setPage(DevicePage page) {
		this.page=page;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Deferred with invokeLater, so the work runs after the current event has finished.
		SwingUtilities.invokeLater( () -> {
			BatteryManager bm = BatteryManager.getInstance();
			AppPreferences opt = bm.getOptions();
			MainWindow mainWindow = bm.getMainWindow();
			Object source = evt.getSource();
			String act = evt.getActionCommand();
			if (source == page.buttonRescan_I18N) {
				page.reloadDevices();
			} else if (source == page.checkBoxFilter_I18N) {
				page.reloadDevices();
			} else if (source instanceof LinkButton && "CP210xUARTBridge".equals(act)) {
				try {
					PrintSettings dialog;
					// Hides the driver hint before the download starts.
					page.driverPanel.setVisible(false);
					String name = "CP210x_Universal_Windows_Driver";
					String uri = "https://www.vendor.example/dl/driver/windows/"+name+".zip";
					File downloadDir = opt.getTempDirectory();
					// The zip file and the unzip folder share the driver name inside the temp
					// directory: <temp>/<name>.zip and <temp>/<name>.
					File file = new File(downloadDir+File.separator+name+".zip");
					File unzippedDir = new File(downloadDir+File.separator+name);
					Level level = Level.INFO; 
					BatteryManager.log2(level, "Downloading Silicon Labs CP210x Virtual Com Port Driver as "+file);
					ImageIcon icon = IconLoader.loadIcon(FileDownloader.ICON_URL.toString());
					// download
					dialog=FileDownloader.download(uri, icon, file, null, true);
					dialog.setAutoClose(true);
					// The code goes on only if showTask returns non-null, the download dialog's
					// result is 2, and the file is present.
					if (mainWindow.getDockingManager().showTask(dialog, icon, "DownloadCP210xUARTBridgeDriverTaskDialog", null)!=null) {
						if (dialog.getResult()==2) {
							if (file.isFile() && file.exists()) {
								// The zip and the unzipped folder are both registered for deletion
								// when the JVM exits.
								file.deleteOnExit();
								try {
									ZipUtils.unzip(file, unzippedDir);
									unzippedDir.deleteOnExit();
								} catch (Exception err) {
									err.printStackTrace();
								}
								QuestionDialog qdialog = QuestionDialog.create(mainWindow.getDockingManager());
								JButton button = qdialog.getButton(3);
								button.setText(BatteryManager.getLocalizedText(DriverInstallListener.class, "BUTTON_INSTALL"));
								button.setName("BUTTON_INSTALL");
								qdialog.setButtons(2);
								qdialog.setMessage(BatteryManager.getLocalizedText(DriverInstallListener.class, "INSTALL_CP210X_UART_BRIDGE"));
								qdialog.setIconType(1);
								qdialog.setSize(440, 220);
								qdialog.setHeader((String) null);
								{
									String unitName = "InstallCP210xUARTBridge";
									// The dialog is registered as a unit only while showDialog
									// blocks, then removed again.
									BatteryManager.registerUnit(unitName, qdialog);
									int result = qdialog.showDialog();
									BatteryManager.removeUnit(unitName);
									// Result 0 opens the unzipped folder. The frame is passed only
									// when a docking manager exists.
									if (result == 0) {
										DockingManager dockingManager = mainWindow.getDockingManager();
										ImageUtil.openDirectory(unzippedDir, mainWindow, (dockingManager != null ? dockingManager.getFrame() : null));
									}//if
								}//block
							}//if
						}//if
					}//if
				} catch (Exception err) {
					err.printStackTrace();
				}//catch
			} else {
				// Also reached by a LinkButton whose command differs from the driver command.
				page.showDefaultPage();
			}//else
		});//labda
	}//met

}
