/*
 * Decodes one fixed-layout device reply into public fields. Bytes 7 to 14 give mode, temperature
 * unit, level, the three flags and the cycle count. Bytes 16 to 31 are copied into payload, and
 * the version text and codes are read from it.
 */
package com.lf.battman.charger;

import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ObjectUtils;

import java.beans.Beans;

public class BatteryRecord
{
    public byte[] rawData;
    public byte[] payload = new byte[16];
    public int level;
    public boolean charging;
    public String mode;
    public boolean alarm;
    public boolean active;
    public boolean calibrated;
    public int cycles;
    public String temperatureUnit;
    public String bootVersion;
    public String firmwareVersion;
    /** settings the device window lists that this reply does not carry; they keep their defaults */
    public int beepTone;
    public boolean hideNiZn;
    public boolean hideEneloop;
    public boolean hideLiFe;
    public boolean hideLiIon435;
    public int displayMode;
    public String hardwareVersion;

    public BatteryRecord() throws InstantiationException
    {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public BatteryRecord(byte data[])
    {
        this.rawData = data;
        // A mode byte other than 0, 1 or 2 leaves mode null.
        if (data[7] == 0)
            mode = "Advanced";
        else if (data[7] == 1)
            mode = "Simple";
        else if (data[7] == 2)
            mode = "Dummy";
        temperatureUnit = data[8] == 0 ? "\u00B0C" : "\u00B0F";
        // level and cycles take the byte as signed, so their range is -128 to 127.
        level = data[9];
        charging = data[10] == 0x01;
        alarm = data[11] == 0x01;
        active = data[12] == 0x01;
        calibrated = data[13] == 0x01;
        cycles = data[14];

        // data must hold at least 32 bytes, or this copy throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < payload.length; i++)
            payload[i] = data[16 + i];

        // Example: payload[11]=1 and payload[12]=5 give "1.05"; payload[13]=23 gives firmware
        // "2.3" (23/10 and 23%10).
        bootVersion = String.format("%d.%02d", payload[11], payload[12]);
        firmwareVersion = String.format("%d.%d", payload[13] / 10, payload[13] % 10);
    }

    public int getBootVersionCode()
    {
        // Same digits as bootVersion without the dot, so 1 and 5 give the text "105" and the
        // number 105.
        return Integer.parseInt(String.format("%d%02d", payload[11], payload[12]));
    }

    public int getFirmwareRaw()
    {
        return payload[13];
    }

    @Override
    public String toString()
    {
        return "rawdata=" + ArrayUtils.toHex(this.rawData, false);
    }

    public boolean isEqualTo(BatteryRecord other)
    {
        return ObjectUtils.isEqual(this, other);
    }
}
