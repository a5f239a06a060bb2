/*
 * Base for network power-socket devices chosen by model name: static tables list the supported
 * models and their device type, createDevice builds the matching driver and binds it to its
 * database record, and each instance carries a registry id and an optional display window.
 */
package com.lf.battman.device;

import com.lf.battman.charger.socket.DelockWlanSocket;
import com.lf.battman.charger.socket.EnerGeniePms2LanSocket;
import com.lf.battman.charger.socket.EnerGeniePms2WlanSocket;
import com.lf.battman.charger.socket.EnergenieSwitch;
import com.lf.battman.charger.socket.PowerSocketPlugin;
import com.lf.battman.device.custom.CustomDeviceWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.i18n.TranslationTexts;

import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;

public abstract class CustomDevice extends Device {

	/**
	 * Window that shows this device; set through bindUnit and null while unbound.
	 */
	protected CustomDeviceWindow unit = null;
	
	/**
	 * Registry id, written once; see setUniqueId.
	 */
	protected String uniqueId = null;

	/**
	 * design-time only constructor
	 * @throws InstantiationException if called outside of design time
	 */
	@TranslationTexts(entries = {
	})
	public CustomDevice() throws InstantiationException {
		// Beans.isDesignTime is only true inside a GUI builder, so at run time this constructor
		// always throws and subclasses must use the typed constructor.
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public CustomDevice(String type, URL imageUrl) {
		super(type, imageUrl);

	}

	public void setUniqueId(String id) {
		// Only the first non-null id sticks; later calls, including a re-add under another id,
		// leave the stored id unchanged.
		if(uniqueId == null)
			uniqueId = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public static String[] getModelNames(boolean forAdd) {
		// The add list is empty, so none of these models is offered for adding; the full list of
		// five names is returned otherwise.
		if(forAdd)
			return new String[] {
			};
		return new String[] {
			"EnerGenie EG-PM2-LAN",
			"EnerGenie EG-PMS2-LAN",
			"EnerGenie EG-PMS2-WLAN",
			"Delock WLAN Power Socket Switch (11826)",
			"Delock WLAN Power Socket Switch (11827)"
		};
	}

	public static CustomDevice createDevice(String model, int dvid, DatabaseRef dev) {
		CustomDevice ret = null;
		// Names must match getModelNames exactly; an unknown name yields null with nothing bound,
		// which lets Device.createDevice try the next factory, and a null model throws
		// NullPointerException from the string switch.
		switch(model) {
			case "EnerGenie EG-PM2-LAN":
				ret = new EnergenieSwitch();
				break;
			case "EnerGenie EG-PMS2-LAN":
				ret = new EnerGeniePms2LanSocket();
				break;
			case "EnerGenie EG-PMS2-WLAN":
				ret = new EnerGeniePms2WlanSocket();
				break;
			case "Delock WLAN Power Socket Switch (11826)":
				ret = new PowerSocketPlugin();
				break;
			case "Delock WLAN Power Socket Switch (11827)":
				ret = new DelockWlanSocket();
				break;
		}
		if(ret != null)
			ret.bindDatabaseDevice(dvid, dev);
		return ret;
	}

	public static String getModelType(String model) {
		// All five models map to TYPE_POWER_SWITCH; unknown names give null.
		switch(model) {
			case "EnerGenie EG-PM2-LAN":
				return TYPE_POWER_SWITCH;
			case "EnerGenie EG-PMS2-LAN":
				return TYPE_POWER_SWITCH;
			case "EnerGenie EG-PMS2-WLAN":
				return TYPE_POWER_SWITCH;
			case "Delock WLAN Power Socket Switch (11826)":
				return TYPE_POWER_SWITCH;
			case "Delock WLAN Power Socket Switch (11827)":
				return TYPE_POWER_SWITCH;
		}
		return null;
	}

	public void bindUnit(CustomDeviceWindow w) {
		unit = w;
		// The parent container only refreshes when a window is bound and getIconKey resolves to a
		// known type icon; passing null just detaches the window.
		ImageIcon conImg = Device.getTypeIcon(getIconKey());
		
		if(unit != null && conImg != null)
			unit.getParentContainer().updateWindow(unit);
	}

	/**
	 * Switches the device to the states chosen for the end of the program (called when the program exits);
	 * devices without such states do nothing.
	 */
	public void applyExitStates() {
	}

}
