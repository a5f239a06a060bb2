/*
 * Answers javax.usb service calls in one of two ways: by passing them to usb4java's Services,
 * created by reflection on first use, or, when the select property is mc3000, by a root hub built
 * once from dynamic proxies whose pipes route every transfer to a single Mc3000Emulator.
 */
package com.lf.battman.stubs;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.usb.UsbClaimException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.UsbServices;
import javax.usb.Version;
import javax.usb.event.UsbServicesListener;

import org.usb4java.javax.descriptors.SimpleUsbDeviceDescriptor;
import org.usb4java.javax.descriptors.SimpleUsbEndpointDescriptor;
import org.usb4java.javax.descriptors.SimpleUsbInterfaceDescriptor;

/**
 * Stand-in for the USB host of this machine with a SkyRC MC3000 charger plugged in: the javax.usb
 * service named by <code>javax.usb.properties</code> (<code>javax.usb.services</code>).
 * <br><br>
 * With the system property <code>com.lf.battman.stubs.usb=mc3000</code> its root hub holds one device,
 * VID 0x0000 / PID 0x0001, with one interface, IN endpoint 0x81 and OUT endpoint 0x01, that answers as
 * {@link Mc3000Emulator}. Further properties: <code>com.lf.battman.stubs.speed</code> (simulated seconds
 * per second, default 60), <code>com.lf.battman.stubs.usb.slots</code> (the four slots, see
 * {@link SimulatedBattery}), <code>com.lf.battman.stubs.usb.firmware</code> (default 112).
 * Without that property it hands everything on to usb4java's own service, org.usb4java.javax.Services
 * (the real USB host).
 * <br><br>
 * Only the javax.usb methods the program calls are emulated; the others throw UnsupportedOperationException.
 */
public class EmulatedUsbServices implements UsbServices {

    /** System property that selects the emulated charger ("mc3000"). */
    public static final String SELECT_PROPERTY = "com.lf.battman.stubs.usb";
    private static final String DEFAULT_SLOTS = "CHA:2000:10,CYC:1900:50,DIS:2500:90:LiIon,-";

    private final boolean emulated = "mc3000".equalsIgnoreCase(System.getProperty(SELECT_PROPERTY, "").trim());
    private UsbServices real;
    private UsbHub rootHub;

    /**
     * Created by javax.usb.UsbHostManager.
     */
    public EmulatedUsbServices() {
    }

    private synchronized UsbServices real() throws UsbException {
        if (real == null) {
            try {
                real = (UsbServices) Class.forName("org.usb4java.javax.Services").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw cause instanceof UsbException ? (UsbException) cause : new UsbException(cause.toString());
            }
        }
        return real;
    }

    @Override
    public synchronized UsbHub getRootUsbHub() throws UsbException {
        if (!emulated) {
            return real().getRootUsbHub();
        }
        if (rootHub == null) {
            SimulatedBattery[] slots = SimulatedBattery.parseSlots(System.getProperty(SELECT_PROPERTY + ".slots"), DEFAULT_SLOTS, 4);
            double speed = Double.parseDouble(System.getProperty("com.lf.battman.stubs.speed", "60"));
            int firmware = Integer.parseInt(System.getProperty(SELECT_PROPERTY + ".firmware", "112"));
            rootHub = createRootHub(new Mc3000Emulator(slots, speed, firmware));
        }
        return rootHub;
    }

    @Override
    public void addUsbServicesListener(UsbServicesListener listener) {
        // In emulated mode the listener is dropped and never hears of a device being attached or
        // detached, whereas the javax.usb contract registers it for such events.
        if (!emulated) {
            try {
                real().addUsbServicesListener(listener);
            } catch (UsbException e) {
                // no USB host, nothing to listen to
            }
        }
    }

    @Override
    public void removeUsbServicesListener(UsbServicesListener listener) {
        if (!emulated) {
            try {
                real().removeUsbServicesListener(listener);
            } catch (UsbException e) {
                // no USB host, nothing to listen to
            }
        }
    }

    @Override
    public String getApiVersion() {
        return Version.getApiVersion();
    }

    @Override
    public String getImpVersion() {
        return "1.0";
    }

    @Override
    public String getImpDescription() {
        return emulated ? "Battery Manager stand-in: emulated SkyRC MC3000" : "usb4java (through the Battery Manager stand-in)";
    }

    /** One method answer of an emulated object. */
    private interface Answer {
        Object apply(Object[] args) throws Exception;
    }

    /**
     * Makes an object of a javax.usb interface that answers the given methods (by name) and throws
     * UnsupportedOperationException for the others.
     */
    private static <T> T emulate(Class<T> type, String text, Map<String, Answer> answers) {
        return type.cast(Proxy.newProxyInstance(EmulatedUsbServices.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "toString":
                        return text;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        Answer answer = answers.get(method.getName());
                        if (answer == null) {
                            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not emulated");
                        }
                        return answer.apply(args == null ? new Object[0] : args);
                    }
                }));
    }

    private static UsbHub createRootHub(Mc3000Emulator charger) {
        // the charger: one configuration, one interface, endpoints 0x81 (IN) and 0x01 (OUT)
        SimpleUsbDeviceDescriptor deviceDescriptor = new SimpleUsbDeviceDescriptor((byte) 18, UsbConst.DESCRIPTOR_TYPE_DEVICE,
                (short) 0x0200, (byte) 0, (byte) 0, (byte) 0, (byte) 64, (short) 0x0000, (short) 0x0001, (short) 0x0100,
                (byte) 1, (byte) 2, (byte) 0, (byte) 1);
        SimpleUsbInterfaceDescriptor interfaceDescriptor = new SimpleUsbInterfaceDescriptor((byte) 9,
                UsbConst.DESCRIPTOR_TYPE_INTERFACE, (byte) 0, (byte) 0, (byte) 2, (byte) 3, (byte) 0, (byte) 0, (byte) 0);
        boolean[] claimed = { false };
        Map<String, Answer> iface = new HashMap<>();
        UsbInterface usbInterface = emulate(UsbInterface.class, "USB interface 0 (emulated SkyRC MC3000)", iface);
        List<UsbEndpoint> endpoints = List.of(createEndpoint(charger, usbInterface, (byte) 0x81, claimed),
                createEndpoint(charger, usbInterface, (byte) 0x01, claimed));
        iface.put("claim", args -> {
            synchronized (claimed) {
                if (claimed[0]) {
                    throw new UsbClaimException("The interface is already claimed");
                }
                claimed[0] = true;
            }
            return null;
        });
        iface.put("release", args -> {
            synchronized (claimed) {
                if (!claimed[0]) {
                    throw new UsbClaimException("The interface is not claimed");
                }
                claimed[0] = false;
            }
            return null;
        });
        iface.put("isClaimed", args -> claimed[0]);
        iface.put("isActive", args -> true);
        iface.put("getUsbEndpoints", args -> endpoints);
        iface.put("getUsbInterfaceDescriptor", args -> interfaceDescriptor);
        UsbConfiguration configuration = emulate(UsbConfiguration.class, "USB configuration 1 (emulated SkyRC MC3000)",
                Map.of("isActive", args -> true, "getUsbInterfaces", args -> List.of(usbInterface)));
        UsbDevice device = emulate(UsbDevice.class, "Bus 001 Device 002: ID 0000:0001 (emulated SkyRC MC3000)",
                Map.of("isUsbHub", args -> false,
                        "getUsbDeviceDescriptor", args -> deviceDescriptor,
                        "getUsbConfigurations", args -> List.of(configuration),
                        "getActiveUsbConfiguration", args -> configuration,
                        "isConfigured", args -> true));
        // the root hub
        SimpleUsbDeviceDescriptor hubDescriptor = new SimpleUsbDeviceDescriptor((byte) 18, UsbConst.DESCRIPTOR_TYPE_DEVICE,
                (short) 0x0200, UsbConst.HUB_CLASSCODE, (byte) 0, (byte) 1, (byte) 64, (short) 0x1d6b, (short) 0x0002,
                (short) 0x0100, (byte) 3, (byte) 2, (byte) 1, (byte) 1);
        return emulate(UsbHub.class, "Bus 001 Device 001: ID 1d6b:0002 (emulated root hub)",
                Map.of("isUsbHub", args -> true,
                        "isRootUsbHub", args -> true,
                        "getUsbDeviceDescriptor", args -> hubDescriptor,
                        "getUsbConfigurations", args -> Collections.emptyList(),
                        "getAttachedUsbDevices", args -> List.of(device)));
    }

    private static UsbEndpoint createEndpoint(Mc3000Emulator charger, UsbInterface usbInterface, byte address, boolean[] claimed) {
        boolean in = (address & UsbConst.ENDPOINT_DIRECTION_MASK) == UsbConst.ENDPOINT_DIRECTION_IN;
        SimpleUsbEndpointDescriptor descriptor = new SimpleUsbEndpointDescriptor((byte) 7, UsbConst.DESCRIPTOR_TYPE_ENDPOINT,
                address, UsbConst.ENDPOINT_TYPE_INTERRUPT, (short) Mc3000Emulator.PACKET_SIZE, (byte) 1);
        String name = String.format("endpoint 0x%02x (emulated SkyRC MC3000)", address);
        Map<String, Answer> endpoint = new HashMap<>();
        UsbEndpoint usbEndpoint = emulate(UsbEndpoint.class, "USB " + name, endpoint);
        boolean[] open = { false };
        UsbPipe pipe = emulate(UsbPipe.class, "USB pipe of " + name, Map.of(
                "open", args -> {
                    if (!claimed[0]) {
                        throw new UsbNotClaimedException("The interface is not claimed");
                    }
                    if (open[0]) {
                        throw new UsbException("The pipe is already open");
                    }
                    open[0] = true;
                    return null;
                },
                "close", args -> {
                    if (!open[0]) {
                        throw new UsbNotOpenException("The pipe is not open");
                    }
                    open[0] = false;
                    return null;
                },
                "isOpen", args -> open[0],
                "isActive", args -> true,
                "getUsbEndpoint", args -> usbEndpoint,
                "syncSubmit", args -> {
                    // Only byte-array submissions are handled here; javax.usb's UsbPipe.syncSubmit
                    // also accepts a UsbIrp, which in this stub throws
                    // UnsupportedOperationException.
                    if (!(args[0] instanceof byte[])) {
                        throw new UnsupportedOperationException("UsbPipe.syncSubmit of " + args[0].getClass().getSimpleName() + " is not emulated");
                    }
                    if (!open[0]) {
                        throw new UsbNotOpenException("The pipe is not open");
                    }
                    byte[] data = (byte[]) args[0];
                    if (!in) {
                        charger.write(data);
                        return data.length;
                    }
                    byte[] reply = charger.read();
                    if (reply == null) {
                        throw new UsbException("Timeout: no reply from the device");
                    }
                    int n = Math.min(data.length, reply.length);
                    System.arraycopy(reply, 0, data, 0, n);
                    return n;
                }));
        endpoint.put("getUsbEndpointDescriptor", args -> descriptor);
        endpoint.put("getUsbPipe", args -> pipe);
        endpoint.put("getUsbInterface", args -> usbInterface);
        endpoint.put("getDirection", args -> in ? UsbConst.ENDPOINT_DIRECTION_IN : UsbConst.ENDPOINT_DIRECTION_OUT);
        endpoint.put("getType", args -> UsbConst.ENDPOINT_TYPE_INTERRUPT);
        return usbEndpoint;
    }
}
