package com.lf.battman.device;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.io.IdListFile;
import com.lf.commons.io.ResourceCache;
import com.lf.commons.util.StringMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;

import org.usb4java.DescriptorUtils;

/**
 * UsbDeviceRegistry.java - hold and provide information about USB devices
 */
public class UsbDeviceRegistry {

    /** our global instance */
    protected static UsbDeviceRegistry instance;

    /** device lookup = USB devices known to this computer */
    protected Hashtable devicesByName;
    /** device names (with IDs) used by application and currently un-available */
    protected List claimedNames;


    /**
     * Instantiate -- and scan devices 
     */
    public UsbDeviceRegistry() {

        // register as global instance if there is none yet
        if(instance == null) {
            // The first registry created becomes the global one, even if created directly.
            instance = this;
        }

        devicesByName = new Hashtable(0);
        claimedNames = new ArrayList(0);

        // scan USB devices
        this.refresh();
    }
    

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if(devicesByName != null) {
            devicesByName.clear();
        }
        if(claimedNames != null) {
            claimedNames.clear();
        }
    }


    public static synchronized UsbDeviceRegistry getInstance() {
        if(instance == null) {
            instance = new UsbDeviceRegistry();
        }
        return instance;
    }


    public boolean isUsbSupported() {
        try {
            // Support means only that the usb4java class can be loaded.
            Class.forName("org.usb4java.Version");
            return true;
        }
        catch (Exception e) {}

        return false;
    }


    public void releaseAll() {
        claimedNames.clear();
    }


    /**
     * Scan and register all USB devices of this computer/OS
     */
    public synchronized void refresh() {
        try {
            // Cleared first, so if the scan fails or USB is unsupported the table stays empty.
            this.devicesByName.clear();

            List devices = this.scanDevices();
            if(devices != null) {
                devices.forEach(dev -> {
                    // The full device list is passed so buildKey does not rescan once per device.
                    devicesByName.put(buildKey( (UsbDevice)dev, devices), (UsbDevice)dev);
                });
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
            CoreConfig.log(Level.WARNING, "USB devices of this computer could not be acquired");
        }
    }


    /**
     * List all USB device names (unique IDs) known to this computer
     * @return list
     */
    public List getDeviceNames() {
        return new ArrayList(devicesByName.keySet());
    }


    /**
     * Test presence of given USB device ID
     * @param devId
     * @return true = device is known
     */
    public boolean hasDevice(String devId) {
        return devicesByName.containsKey(devId);
    }


    /**
     * Find our internal name for given device
     * @param dev
     * @return our device name or {@code null}
     */
    public String nameOf(UsbDevice dev) {
        // Hashtable.contains checks values, not keys. The key is then found by identity, not by
        // equals.
        if(devicesByName.contains(dev)) {
            return (String)this.devicesByName.keySet().stream().filter(k -> {return devicesByName.get(k) == dev;}).findFirst().orElse(null);
        }

        return null;
    }


    /**
     * Test whether given device (ID) is NOT already claimed for use by our UI
     * @param devId
     * @return true = device is not claimed
     */
    public boolean isAvailable(String devId) {
        return !claimedNames.contains(devId);
    }


    /**
     * Returns null if the ID is unknown since the last refresh or is already claimed.
     */
    public synchronized UsbDevice claimDevice(String devId) {
        UsbDevice dev = null;

        if(hasDevice(devId) && isAvailable(devId)) {
            claimedNames.add(devId);
            dev = (UsbDevice)devicesByName.get(devId);
        }

        return dev;
    }


    public synchronized void releaseDevice(String devId) {
        if(hasDevice(devId) && !this.isAvailable(devId)) {
            claimedNames.remove(devId);
        }
    }


    /**
     * Release all interfaces of given USB device
     * @param dv
     */
    public void releaseInterfaces(UsbDevice dv) {
        try {
            Iterator iterator = dv.getUsbConfigurations().iterator();
            while(iterator.hasNext()) {
                UsbConfiguration uc = (UsbConfiguration)iterator.next();

                Iterator iterator2 = uc.getUsbInterfaces().iterator();
                while(iterator2.hasNext()) {
                    UsbInterface ui = (UsbInterface)iterator2.next();

                    // A failure on one interface is ignored, so the remaining interfaces are still
                    // released.
                    try {ui.release();}
                    catch (Throwable e) {}
                }
            }
        }
        catch (Exception e) {}
    }


    public UsbDevice getDevice(String dev) {
        return (UsbDevice)devicesByName.get(dev);
    }


    /**
     * Get product vendor name
     * @param dev
     * @return vendor name or {@code null} if not available
     */
    public String getVendorName(UsbDevice dev) {
        return lookupVendor(dev.getUsbDeviceDescriptor());
    }


    /**
     * Get product vendor name
     * @param dd device descriptor to query information for
     * @return vendor name or {@code null} if not available
     */
    public String lookupVendor(UsbDeviceDescriptor dd) {
        return ((IdListFile)ResourceCache.getInstance().get("usb.ids")).getVendor(
                this.formatHex(dd.idVendor())
                );
    }


    /**
     * Get full product name
     * @param dev
     * @return full product name or {@code null} if not available
     */
    public String getProductName(UsbDevice dev) {
        return lookupProduct(dev.getUsbDeviceDescriptor());
    }


    /**
     * Get full product name
     * @param dd device descriptor to query information for
     * @return full product name or {@code null} if not available
     */
    public String lookupProduct(UsbDeviceDescriptor dd) {
        return ((IdListFile)ResourceCache.getInstance().get("usb.ids")).getProduct(
                this.formatHex(dd.idVendor()),
                this.formatHex(dd.idProduct())
                );
    }


    public String formatHex(short data) {
        // Always four lowercase hex digits, with sign extension masked off. For example,
        // (short)0x1A2B gives "1a2b" and (short)0xFFFF gives "ffff".
        return Integer.toHexString(data >> 12 & 0xF) + Integer.toHexString(data >> 8 & 0xF) + Integer.toHexString(data >> 4 & 0xF) + Integer.toHexString(data & 0xF);
    }


    public String formatVersion(short bcdValue) {
        try {
            String bcdString = this.formatHex(bcdValue);
            // Reads the two high and two low hex digits as decimal. For example, 0x0210 gives
            // "2.10" and 0x0200 gives "2.0". Any digit a-f makes parsing fail, which logs a
            // warning and returns null.
            return Integer.parseInt(bcdString.substring(0, 2))
                    + "." + Integer.parseInt(bcdString.substring(2)
                    );
        }
        catch(Exception e) {
            CoreConfig.log(Level.WARNING, "Version number could not be parsed for " + this.formatHex(bcdValue));
            return null;
        }
    }


    public String describe(UsbDevice dev) {
        UsbDeviceDescriptor desc = dev.getUsbDeviceDescriptor();

        // The "?" and hex ID fallbacks apply when the device has no registered name or no usb.ids
        // entry.
        return (
                "<html>" +
                "<h3>" + dev + "</h3>" +
                "ID = " + StringMatcher.firstNonNull(new String[] { this.nameOf(dev), "?" } ) + "<br>" +
                "Vendor = " + StringMatcher.firstNonNull(new String[] { this.getVendorName(dev), "0x" + this.formatHex(desc.idVendor()) } ) +
                "<br>Product = " + StringMatcher.firstNonNull(new String[] { this.getProductName(dev), "0x" + this.formatHex(desc.idProduct()) } ) +
                "<br><pre>" +
                String.format(("Device Descriptor:%n" +
                        "  bLength %18d%n" +
                        "  bDescriptorType %10d%n" +
                        "  bcdUSB %19s%n" +
                        "  bDeviceClass %13d %s%n" +
                        "  bDeviceSubClass %10d%n" +
                        "  bDeviceProtocol %10d%n" +
                        "  bMaxPacketSize0 %10d%n" +
                        "  idVendor %17s%n" +
                        "  idProduct %16s%n" +
                        "  bcdDevice %16s%n" +
                        "  iManufacturer %12d%n" +
                        "  iProduct %17d%n" +
                        "  iSerial %18d%n" +
                        "  bNumConfigurations %7d%n").replace("%n", "<br>")
                        ,
                        desc.bLength() & 0xFF,
                        desc.bDescriptorType() & 0xFF,
                        DescriptorUtils.decodeBCD( desc.bcdUSB() ),
                        desc.bDeviceClass() & 0xFF,
                        DescriptorUtils.getUSBClassName( desc.bDeviceClass() ),
                        desc.bDeviceSubClass() & 0xFF,
                        desc.bDeviceProtocol() & 0xFF,
                        desc.bMaxPacketSize0() & 0xFF,
                        String.format( "0x%04x", desc.idVendor() & 0xFFFF ),
                        String.format( "0x%04x", desc.idProduct() & 0xFFFF ),
                        DescriptorUtils.decodeBCD( desc.bcdDevice() ),
                        desc.iManufacturer() & 0xFF,
                        desc.iProduct() & 0xFF,
                        desc.iSerialNumber() & 0xFF,
                        desc.bNumConfigurations() & 0xFF
                )
                + "</pre></html>" );
    }


    private static UsbHub getRootHub() {
        try {
            // get USB root hub
            return UsbHostManager.getUsbServices().getRootUsbHub();
        }
        catch(Throwable e) {
            e.printStackTrace();
            CoreConfig.log(Level.WARNING, "USB devices of this computer could not be acquired");
        }

        return null;
    }


    /**
     * List all USB devices attached to this machine and OS.
     * 
     * @return list of USB devices or {@code null} if USB is not available
     */
    private List scanDevices() {
        // check environment
        if(!isUsbSupported()) {
            CoreConfig.log(Level.WARNING, "USB is not supported");
            return null;
        }

        List devices = null;
        UsbHub hub = null;

        // Null is returned both when USB is unsupported and when the root hub or the walk fails.
        // An empty list means no devices.
        if((hub = getRootHub()) != null) {
            try {
                devices  = new ArrayList(0);
                collectDevices(devices, hub);
            }
            catch(Throwable e) {
                devices = null;
                e.printStackTrace();
                CoreConfig.log(Level.WARNING, "USB devices of this computer could not be acquired");
            }

            if(devices != null && !devices.isEmpty()) {
                // Sorting by string form fixes the order that buildKey numbers same-ID devices by.
                devices.sort(Comparator.comparing(String::valueOf));
            }
        }

        return devices;
    }


    private static void collectDevices(List result, UsbHub hub) {
        // Recurses into hubs. Only non-hub devices are collected, so hubs never get a key.
        if(hub == null || result == null) return;

        // look for attached real devices
        for(UsbDevice dev : (List<UsbDevice>)hub.getAttachedUsbDevices()) {
            if(dev.isUsbHub()) {
                collectDevices(result, (UsbHub)dev);
            }
            else {
                result.add(dev);
            }
        }
    }


    /**
     * The counter is the device's 1-based position among devices with the same vendor:product
     * pair. For example, two devices with pair 1a2b:3c4d get "USB 1a2b:3c4d_1" and "USB
     * 1a2b:3c4d_2". A device not in the list gets _1.
     */
    private String buildKey(UsbDevice dev, List devices) {
        String vidPid = this.getVidPid(dev);
        int counter = 1;
        List result = (devices != null ? devices : scanDevices());

        if(result != null) {
            List similarDevices = (List)result.stream()
                    .filter(other -> {return this.getVidPid((UsbDevice)other).equals(vidPid);})
                    .collect(Collectors.toCollection(ArrayList::new));

            if(similarDevices.contains(dev)) {
                counter = similarDevices.indexOf(dev) + 1;
            }
        }

        return "USB " + vidPid + "_" + counter;
    }


    private String getVidPid(UsbDevice dev) {
        return (
                this.formatHex(dev.getUsbDeviceDescriptor().idVendor())
                + ":" + this.formatHex(dev.getUsbDeviceDescriptor().idProduct())
                );
    }


    public void fillProperties(Properties p, UsbDeviceDescriptor descr) {
        if(descr != null) {
            String usbVersion = this.formatVersion(descr.bcdUSB());
            String devVendorId = "0x" + this.formatHex(descr.idVendor());
            String devVendor = this.lookupVendor(descr);
            String devProdId = "0x" + this.formatHex(descr.idProduct());
            String devProduc = this.lookupProduct(descr);
            String devRelease = this.formatVersion(descr.bcdDevice());

            // Lookups and version parsing can give null, so those values are stored as empty
            // strings. The hex IDs are always set.
            p.setProperty("USB_VERSION", usbVersion != null ? usbVersion : "");
            p.setProperty("USB_VENDOR_ID", devVendorId);
            p.setProperty("USB_VENDOR", devVendor != null ? devVendor : "");
            p.setProperty("USB_PRODUCT_ID", devProdId);
            p.setProperty("USB_PRODUCT", devProduc != null ? devProduc : "");
            p.setProperty("USB_RELEASE", devRelease != null ? devRelease : "");
        }
    }
}
