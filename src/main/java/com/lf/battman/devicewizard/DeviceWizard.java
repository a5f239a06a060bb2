/*
 * A wizard dialog whose only page added directly is a DevicePage, which is handed the
 * DeviceSelectionPanel. buildConfig gathers the units of both pages into one Config, but only when
 * the dialog result is 1. Configure and store calls go to the dialog itself first, then to the
 * device page, then to the selection page.
 */
package com.lf.battman.devicewizard;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.config.Config;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.swing.IconLoader;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.wizard.WizardDialog;

import java.awt.Frame;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;

public class DeviceWizard extends WizardDialog {

	protected DevicePage devicePage = null;
	protected DeviceSelectionPanel selectionPage = null;

	
	@TranslationTexts(value = { @TranslationEntry(key = "TITLE", value = "Device Wizard"), })
	public DeviceWizard() {
		// Throws only outside design time. rethrow lets the checked InstantiationException escape
		// a constructor that does not declare it.
		try {
			if (!Beans.isDesignTime())
				throw new InstantiationException("Do not use this constructor!");
		} catch (Throwable err) {
			throw rethrow(err);
		}//catch
	}

	public DeviceWizard(Frame parent) {
		super(parent);
		super.setTitle(BatteryManager.getLocalizedText(DeviceWizard.class, "TITLE"));
		URL iconUrl = DeviceWizard.class.getResource("/com/lf/battman/resource/mda_16.png");
		super.setIconImage(((ImageIcon) IconLoader.getInstance().load(iconUrl.toString())).getImage());
		devicePage = new DevicePage();
		selectionPage = new DeviceSelectionPanel();
		// The selection panel is not added as a page here; the device page receives it and is
		// responsible for it.
		devicePage.setSelectionPanel(selectionPage);
		super.addPage(devicePage);
	}

	/**
	 * Example: a result of 1 gives a Config holding the device page's units and the selection
	 * panel's config, while any other result gives null.
	 */
	public Config buildConfig() {
		int result = super.getResult();
		if (result != 1)
			return null;
		Config config = new Config();
		ConfigUtils.store(devicePage.getUnits(), config);
		ConfigUtils.store(selectionPage.createUnitConfig(), config);
		return config;
	}

	@Override
	public void configureUnit(String key, Config config) {
		super.configureUnit(key, config);
		devicePage.configureUnit(key, config);
		selectionPage.configureUnit(key, config);
	}

	@Override
	public void storeUnit(String key, Config config) {
		super.storeUnit(key, config);
		devicePage.storeUnit(key, config);
		selectionPage.storeUnit(key, config);
	}

	public void unitRegistered(UnitRef ref, String key) {
	}

	public void unitUnregistered(UnitRef ref, String key) {
	}

	/**
	 * Reloads the device page and switches the selection panel back to its tab card.
	 */
	public void reloadPages() {
		devicePage.reload();
		selectionPage.showTabs();
	}

	public DevicePage getDevicePage() {
		return devicePage;
	}
	public DeviceSelectionPanel getSelectionPage() {
		return selectionPage;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
