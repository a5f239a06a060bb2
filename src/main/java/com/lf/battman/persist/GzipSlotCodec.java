/*
 * Converts SlotInfo arrays to and from text by flattening them into a Config set to the GZIPPED
 * format and UTF-8 encoding, then letting the Config codec from Codecs write or parse the string.
 * Element i is stored under the 1-based keys SLOT_n, PROGRAM_n, MYID_n, MYNAME_n and MXSERIES_n,
 * with COUNT holding the array length, so serialize and deserialize must keep the same key names.
 * Both directions report any failure as IllegalArgumentException.
 */
package com.lf.battman.persist;

import com.lf.battman.device.SlotInfo;
import com.lf.commons.config.Codecs;
import com.lf.commons.config.Config;
import com.lf.commons.config.ObjectCodec;

/**
 * Codec that stores slot arrays as gzipped UTF-8 config text.
 */
public class GzipSlotCodec implements ObjectCodec {
    
    public String getClassName() {
        return SlotInfo[].class.getName();
    }
    
    public Class getArrayType() {
        return SlotInfo[].class;
    }

    @Override
    public String serialize(Object obj) {
        try {
            Config config = new Config();
            config.setFormat("GZIPPED");
            config.setEncoding("UTF-8");
            SlotInfo[] slotList = (SlotInfo[]) obj;
            // For example, two slots give COUNT=2 and the keys SLOT_1 to MXSERIES_1 and SLOT_2 to
            // MXSERIES_2.
            config.put("COUNT", slotList.length);
            for (int i = 0; i < slotList.length; i++) {
                SlotInfo slot = slotList[i];
                config.put("SLOT_" + (i+1), slot.slot);
                config.put("PROGRAM_" + (i+1), slot.program);
                config.put("MYID_" + (i+1), slot.myId);
                config.put("MYNAME_" + (i+1), slot.myName);
                config.put("MXSERIES_" + (i+1), slot.mxSeries);
            }
            // A config that reports errors falls through to the IllegalArgumentException below,
            // and so does an argument of the wrong type or a null element.
            if (!config.hasErrors()) {
                return Codecs.forType(Config.class).serialize(config);
            }
        } catch (Exception e) {};
        throw new IllegalArgumentException();
    }

    @Override
    public Object deserialize(String str) {
        if (str == null) return null;
        try {
            Config config = (Config) Codecs.forType(Config.class).deserialize(str);
            int n = config.getInt("COUNT");
            SlotInfo[] slotList = new SlotInfo[n];
            for (int i = 0; i < n; i++) {
                // A missing SLOT_n entry reads as -1.
                int slot = config.getInt("SLOT_" + (i+1), -1);
                String program = (String) config.get("PROGRAM_" + (i+1), String.class);
                Integer myId = (Integer) config.get("MYID_" + (i+1), Integer.class);
                String myName = (String) config.get("MYNAME_" + (i+1), String.class);
                String mxSeries = (String) config.get("MXSERIES_" + (i+1), String.class);
                slotList[i] = new SlotInfo(slot, program, myId, myName, mxSeries);
            }
            return slotList;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }
}
