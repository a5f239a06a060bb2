/*
 * Static helpers for javax.usb devices. describeDevice dumps the configuration, interface and
 * endpoint tree as text. getInterfaces walks every configuration with an optional iInterface
 * filter, and getEndpoints builds on it with an optional bEndpointAddress filter. write and read
 * each open the endpoint's pipe, make one synchronous submit and close the pipe again, and
 * writeThenRead chains the two with a pause. Failures are printed and come back as empty lists or
 * a count of 0 rather than as exceptions.
 */
package com.lf.battman.device;

import com.lf.commons.i18n.TranslationTexts;

import java.beans.Beans;
import java.util.ArrayList;
import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;

/**
 * UsbUtils.java - util functions for USB device handling
 */
public class UsbUtils {

    /**
     * Just here for JavaBeans compliance. 
     */
    @TranslationTexts(value = {})
    public UsbUtils() throws InstantiationException {

        // Outside design time this constructor always throws; the class is used only through its
        // static methods.
        if(!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }


    public static String describeDevice(UsbDevice dev) {
        StringBuilder sb = new StringBuilder();

        // An exception part-way through the walk is printed, and whatever text was built up to
        // that point is returned.
        try {
            List configs = dev.getUsbConfigurations();
            sb.append("\nconfigs=" + configs.size() + "\n");

            for(UsbConfiguration c : (List<UsbConfiguration>)configs) {
                sb.append("usbconfig=" + c + "\n");
                List ifaces = c.getUsbInterfaces();
                sb.append("  ifaces=" + ifaces.size() + "\n");

                for(UsbInterface i : (List<UsbInterface>)ifaces) {
                    sb.append("  usbinterface=" + i + "\n");
                    List endpoints = i.getUsbEndpoints();
                    sb.append("    endpoints=" + endpoints.size() + "\n" + "\n");

                    for(UsbEndpoint ep : (List<UsbEndpoint>)endpoints) {
                        // Masking with 0xFF keeps the address unsigned, so the byte 0x81 prints as
                        // "81" rather than "ffffff81".
                        sb.append( "===== endpoint=" + "0x" + Integer.toHexString( ep.getUsbEndpointDescriptor().bEndpointAddress() & 0xFF ) + " =====\n");
                        sb.append(ep.getUsbEndpointDescriptor() + "\n");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return(sb.toString());
    }


    /**
     * Get all interfaces of given USB device, optionally filtered.
     * 
     * @param dev
     * @param ifaceNum interface's {@code iInterface} value to search for (nullable = all)
     * @return list of USB interfaces - may be empty - never {@code null}
     */
    public static List getInterfaces(UsbDevice dev, Byte ifaceNum) {
        try {
            ArrayList eps = new ArrayList();

            // With a null ifaceNum, every interface of every configuration is collected in
            // descriptor order.
            dev.getUsbConfigurations().stream().forEach(
                        uConfig ->{((UsbConfiguration)uConfig).getUsbInterfaces().stream()
                        .filter(iface -> (ifaceNum == null || ((UsbInterface)iface).getUsbInterfaceDescriptor().iInterface() == ifaceNum.byteValue()))
                        .forEach(foundIFace -> {
                            eps.add((UsbInterface)foundIFace);
                    });
            });
            return eps;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception discards what was collected so far and returns an empty list.
            return new ArrayList();
        }
    }


    /**
     * Get all endpoints of given USB device, optionally filtered.
     * 
     * @param dev
     * @param ifaceNum interface's {@code iInterface} value to search for (nullable = all)
     * @param epAddress endpoint's {@code bEndpointAddress} to search for (nullable = all)
     * @return list of USB endpoints - may be empty - never {@code null}
     */
    public static List getEndpoints(UsbDevice dev, Byte ifaceNum, Byte epAddress) {

        // A failure there already yields an empty list, so this method then returns an empty list
        // as well.
        List interfaces = getInterfaces(dev, ifaceNum);

        try {
            ArrayList eps = new ArrayList();

            interfaces.stream().forEach(
                    foundIFace ->{((UsbInterface)foundIFace).getUsbEndpoints().stream()
                    .filter(ep ->{return (epAddress == null || ((UsbEndpoint)ep).getUsbEndpointDescriptor().bEndpointAddress() == epAddress.byteValue());})
                    .forEach(foundEndpoint ->{
                        eps.add((UsbEndpoint)foundEndpoint);
                    });
            });

            return eps;
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }


    public static List getInterfaceEndpoints(UsbInterface iface, Byte epAddress) {

        try {
            ArrayList eps = new ArrayList();

            // Uses the same address filter as getEndpoints but only for the given interface.
            iface.getUsbEndpoints().stream().filter(ep -> (epAddress == null || ((UsbEndpoint)ep).getUsbEndpointDescriptor().bEndpointAddress() == epAddress.byteValue())).forEach(foundEndpoint -> {
                eps.add((UsbEndpoint)foundEndpoint);
            });

            return eps;
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }


    /**
     * The delay is in milliseconds. The write count is ignored, and the return value is the number
     * of bytes read, or 0 on failure. An interrupted sleep is swallowed and the read still
     * happens.
     */
    public static int writeThenRead(byte[] writeData, UsbEndpoint writeEp, byte[] readData, UsbEndpoint readEp, int delay) {
        try {
            // write data to device-EP
            UsbUtils.write(writeEp, writeData);

            // Wait a little...
            try {Thread.sleep(delay);} catch (Exception e) {}

            // read data from device-EP
            return UsbUtils.read(readEp, readData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
    

    public static int write(UsbEndpoint ep, byte[] data) {
        int count = 0;
        UsbPipe pipe = null;

        try {
            // The pipe is opened and closed on every call, so the endpoint's interface must
            // already be claimed, as javax.usb requires before a pipe can be opened.
            pipe = ep.getUsbPipe();
            pipe.open();

            count = pipe.syncSubmit(data);
        }
        catch(UsbException | UsbNotActiveException | UsbNotOpenException | IllegalArgumentException | UsbDisconnectedException e) {
            e.printStackTrace();
        }
        finally {
            if(pipe != null) {
                try {pipe.close();} catch (Exception e) {}
            }
        }

        return count;
    }


    public static int read(UsbEndpoint ep, byte[] data) {
        int count = 0;
        UsbPipe pipe = null;

        try {
            pipe = ep.getUsbPipe();
            pipe.open();

            // The device's reply is written into data in place, and the returned count can be
            // smaller than data.length.
            count = pipe.syncSubmit(data);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(pipe != null) {
                try {pipe.close();} catch(Exception e) {e.printStackTrace();}
            }
        }

        return count;
    }


    public static byte[] resizeBytes(byte[] oldData, int newSize) {
        byte[] newData = new byte[newSize];

        // Copies oldData.length bytes, so newSize must be at least that length; growing from 4 to
        // 8 bytes leaves bytes 4 to 7 at zero.
        System.arraycopy(oldData, 0, newData, 0, oldData.length);

        return newData;
    }
}
