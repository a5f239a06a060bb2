/*
 * Keeps a name-to-SerialPort table built from jSerialComm scans, plus extra paths named in a
 * system property, and a list of port names the application has claimed. The constructor fills the
 * table through refresh. claimPort and releasePort check both structures under the instance lock,
 * and refresh rebuilds the table and drops claims whose port has vanished. getInstance lazily
 * creates one shared instance, and the first registry constructed by any route also becomes that
 * instance. describePort renders a port's settings as HTML.
 */
package com.lf.battman.device;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.commons.core.CoreConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * SerialPortRegistry.java - hold and provide information about serial ports
 */
public class SerialPortRegistry {

    /** our global instance */
    protected static SerialPortRegistry instance;

    /** name-port lookup = serial portnames known to this computer */
    protected Hashtable ports;
    /** serial port names used by application and currently un-available */
    protected List claimedPorts;

    /**
     * Instantiate -- and scan serial port names 
     */
    public SerialPortRegistry() {

        // register as global instance if there is none yet
        if(instance == null) {
            // A registry built directly with new still becomes the global one if it is the first,
            // so getInstance will return it.
            instance = this;
        }

        ports = new Hashtable(0);
        claimedPorts = new ArrayList(0);

        // scan serial ports
        this.refresh();
    }
    

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if(ports != null) {
            ports.clear();
        }
        if(claimedPorts != null) {
            claimedPorts.clear();
        }
    }


    /**
     * Synchronized so concurrent first calls create only one registry.
     */
    public static synchronized SerialPortRegistry getInstance() {
        if(instance == null) {
            instance = new SerialPortRegistry();
        }
        return instance;
    }


    public void releaseAll() {
        claimedPorts.clear();
    }


    /**
     * Builds a fresh sorted port list on each call without touching the cached table. A failure in
     * getCommPorts is logged and treated as no system ports.
     */
    public List scanPorts() {
        SerialPort[] ports = null;

        try {
            ports = SerialPort.getCommPorts();
        }
        catch(Throwable e) {
            e.printStackTrace();
            CoreConfig.log(Level.WARNING, "Serial ports of this computer could not be acquired");
        }

        if(ports == null) ports = new SerialPort[0];
        // ports that the system does not list (e.g. pseudo-terminals), named by a setting
        for(String path : System.getProperty("com.lf.battman.serial.ports", "").split(",")) {
            if(new java.io.File(path.trim()).exists()) {
                SerialPort sp = SerialPort.getCommPort(path.trim());
                // Skips a configured path whose system name the OS scan already reported, so the
                // same port never appears twice.
                if(Arrays.stream(ports).noneMatch(p -> p.getSystemPortName().equals(sp.getSystemPortName())))
                    ports = org.apache.commons.lang3.ArrayUtils.add(ports, sp);
            }
        }
        
        List portList = Arrays.stream(ports).collect(Collectors.toList());
        if(!portList.isEmpty()) {
            // Sorting is lexical by system name, so for example "COM10" comes before "COM2".
            portList.sort(Comparator.comparing(SerialPort::getSystemPortName));
        }

        return portList;
    }


    /**
     * Get all serial port names known to this machine and operating system.
     * 
     * @return list of port names, sorted
     */
    public List getPortNames() {
        // Rescans on every call, so the names can differ from the table used by hasPort, getPort
        // and claimPort until refresh runs.
        return (List)scanPorts().stream().map(sp -> ((SerialPort) sp).getSystemPortName()).collect(Collectors.toList());
    }


    public boolean hasPort(String portName) {
        return ports.containsKey(portName);
    }


    public SerialPort getPort(String portName) {
        return (SerialPort)ports.get(portName);
    }


    /**
     * Only the claim list is checked, so a name that was never scanned also counts as available.
     */
    public boolean isAvailable(String port) {
        return !claimedPorts.contains(port);
    }


    /**
     * Returns null when the name is not in the last scan or is already claimed; a second claim of
     * the same name gets null until it is released.
     */
    public synchronized SerialPort claimPort(String port) {
        SerialPort sp = null;

        if(hasPort(port) && isAvailable(port)) {
            claimedPorts.add(port);
            sp = (SerialPort)ports.get(port);
        }

        return sp;
    }


    /**
     * Unknown or unclaimed names are ignored.
     */
    public synchronized void releasePort(String port) {
        if(hasPort(port) && !this.isAvailable(port)) {
            claimedPorts.remove(port);
        }
    }


    public synchronized void refresh() {
        try {
            // The new table is filled completely before it replaces the old one, so an exception
            // thrown before the swap leaves the previous table in place.
            Hashtable newPorts = new Hashtable(0);

            this.scanPorts().forEach(sp -> {
                newPorts.put(((SerialPort)sp).getSystemPortName(), sp);
            });
            this.ports.clear();
            this.ports = newPorts;

            // check known port names for availabilty
            List vanishedPorts = new ArrayList(0);
            for(String port : (List<String>)this.claimedPorts) {
                if(!this.ports.containsKey(port)) {
                    vanishedPorts.add(port);
                }
            }
            for(String port : (List<String>)vanishedPorts) {
                this.claimedPorts.remove(port);
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
            CoreConfig.log(Level.WARNING, "Serial ports of this computer could not be acquired");
        }
    }


    /**
     * A setting that matches none of the listed constants is left as an empty string in the
     * output.
     */
    public String describePort(SerialPort port) {
        String stopBits = "";
        switch ( port.getNumStopBits() ) {
        case SerialPort.ONE_STOP_BIT:
            stopBits = "ONE_STOP_BIT";
            break;
        case SerialPort.ONE_POINT_FIVE_STOP_BITS:
            stopBits = "ONE_POINT_FIVE_STOP_BITS";
            break;
        case SerialPort.TWO_STOP_BITS:
            stopBits = "TWO_STOP_BITS";
            break;
        }

        String parity = "";
        switch ( port.getParity() ) {
        case SerialPort.NO_PARITY:
            parity = "NO_PARITY";
            break;
        case SerialPort.ODD_PARITY:
            parity = "ODD_PARITY";
            break;
        case SerialPort.EVEN_PARITY:
            parity = "EVEN_PARITY";
            break;
        case SerialPort.MARK_PARITY:
            parity = "MARK_PARITY";
            break;
        case SerialPort.SPACE_PARITY:
            parity = "SPACE_PARITY";
            break;
        }

        String flowControl = "";
        switch ( port.getFlowControlSettings() ) {
        case SerialPort.FLOW_CONTROL_DISABLED:
            flowControl = "FLOW_CONTROL_DISABLED";
            break;
        case SerialPort.FLOW_CONTROL_RTS_ENABLED:
            flowControl = "FLOW_CONTROL_RTS_ENABLED";
            break;
        case SerialPort.FLOW_CONTROL_CTS_ENABLED:
            flowControl = "FLOW_CONTROL_CTS_ENABLED";
            break;
        case SerialPort.FLOW_CONTROL_DSR_ENABLED:
            flowControl = "FLOW_CONTROL_DSR_ENABLED";
            break;
        case SerialPort.FLOW_CONTROL_DTR_ENABLED:
            flowControl = "FLOW_CONTROL_DTR_ENABLED";
            break;
        case SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED:
            flowControl = "FLOW_CONTROL_XONXOFF_IN_ENABLED";
            break;
        case SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED:
            flowControl = "FLOW_CONTROL_XONXOFF_OUT_ENABLED";
            break;
        }

        StringBuilder s = new StringBuilder();
        // The labels are padded inside a pre block so that the values line up in a column.
        s.append("<html>" +
        "<h3>" + port.getSystemPortName() + "</h3>" +
        "<pre>Baud Rate     " + port.getBaudRate() + "<br>" +
        "Data Bits     " + port.getNumDataBits() + "<br>" +
        "Stop Bits     " + stopBits + "<br>" +
        "Parity        " + parity + "<br>" +
        "Flow Control  " + flowControl + "<br></pre>"
        );
        s.append( "</html>" );

        return(s.toString() );
    }
}
