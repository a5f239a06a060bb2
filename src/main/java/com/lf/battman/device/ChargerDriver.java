/*
 * Supplies the shared USB handling for charger drivers, plus static helpers that map a display
 * name to a concrete driver. listDeviceNames offers names only when the shared UsbDeviceRegistry
 * reports USB support. createDevice turns such a name into a driver and binds it to a database
 * record, and find probes a throwaway driver per name with matchesDevice. attachDevice swaps the
 * held UsbDevice and releases interfaces through the same registry, while setView stores the
 * presenting window and asks its container to refresh.
 */
package com.lf.battman.device;

import com.lf.battman.charger.SkyRcMc3000Device;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.device.custom.UsbDeviceWindow;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.i18n.TranslationTexts;

import java.beans.Beans;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.usb.UsbDevice;

/**
 * ChargerDriver.java - base class for charger device drivers (currently only SkyRC MC3000)
 */
public abstract class ChargerDriver extends Device {

    /** our USB device or {@code null} if not present */
    protected UsbDevice usbDevice = null;

    /** view presenting us OR {@code null} */
    protected UsbDeviceWindow view = null;


    /**
     * Just here for JavaBeans compliance. 
     */
    @TranslationTexts(value = {})
    public ChargerDriver() throws InstantiationException {

        // Outside design time this constructor always throws, so working drivers must be built
        // through the (name, url) constructor.
        if(!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }


    public ChargerDriver(String name, URL url) {
        super(name, url);
    }


    /**
     * Return whether given USB device is supported by our driver
     */
    public abstract boolean matchesDevice(UsbDevice dev);


    /**
     * List all supported devices
     */
    public static String[] listDeviceNames(boolean includeSimulations) {
        UsbDeviceRegistry registry = UsbDeviceRegistry.getInstance();

        // The list is empty when there is no registry or when the usb4java classes cannot be
        // loaded, so no charger is offered without USB.
        if(registry == null || !registry.isUsbSupported()) {
            return new String[] {};
        }

        if(includeSimulations) {
            return new String[] {
                    "SkyRC MC3000 (USB)"};
        }

        return new String[] { "SkyRC MC3000 (USB)" };
    }


    /**
     * An unknown type yields null and no binding; find passes id -1 and a null database for its
     * probe instances.
     */
    public static ChargerDriver createDevice(String type, int id, DatabaseRef db) {
        ChargerDriver dev = null;

        if(type.equals("SkyRC MC3000 (USB)")) {
            dev = new SkyRcMc3000Device();
        }

        if(dev != null) {
            dev.bindDatabaseDevice(id, db);
        }

        return dev;
    }


    /**
     * Only the MC3000 name maps to a category; any other name gives null.
     */
    public static String getDeviceType2(String deviceName) {
        if(deviceName.equals("SkyRC MC3000 (USB)")) {
            return "CHARGER";
        }

        return null;
    }


    /**
     * The first name whose probe driver accepts the device is created a second time and returned
     * unbound (id -1, null database); the result is null if no driver matches or USB is
     * unsupported.
     */
    public static ChargerDriver find(UsbDevice udev) {
        return (ChargerDriver)
                Arrays.stream(listDeviceNames(false))
                .filter(name -> {
                    ChargerDriver d = createDevice(name, -1, null);
                    return d != null && d.matchesDevice(udev);})
                .map(name -> {return createDevice(name, -1, null);})
                .findFirst().orElse(null);
    }


    /**
     * Always returns true. A non-null device releases the interfaces of the previous one, if any,
     * then adopts the new one and releases its interfaces as well; null is read as a disconnect
     * and clears the field after releasing.
     */
    public boolean attachDevice(UsbDevice dev) {
        boolean result = true;
        UsbDeviceRegistry registry = UsbDeviceRegistry.getInstance();

        if(dev != null) {
            // device change!
            if(this.usbDevice != null) {
                registry.releaseInterfaces(this.usbDevice);
            }
            this.usbDevice = dev;
            registry.releaseInterfaces(this.usbDevice);
        }
        else {
            // detected disconnect!
            if(this.usbDevice != null) {
                BatteryManager.log2(Level.INFO, "Releasing interfaces for USB device " + this.usbDevice);
                registry.releaseInterfaces(this.usbDevice);
            }
            this.usbDevice = null;
        }

        return result;
    }


    public void setView(UsbDeviceWindow v) {
        view = v;
        // The container refresh happens only when a view is set and an icon resolves for
        // getIconKey.
        ImageIcon ic = Device.getTypeIcon(getIconKey());
        if(view != null && ic != null) {
            view.getParentContainer().refresh(view);
        }
    }


    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

}
