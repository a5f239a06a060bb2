package com.lf.battman.charger;

import com.lf.battman.core.BatteryManager;
import com.lf.commons.util.ObjectCompare;

import java.beans.Beans;
import java.util.logging.Level;

/**
 * Parsed view of one slot's data frame. Fields keep the raw bytes as received, and only toString
 * combines the two-byte fields into numbers.
 */
public class SlotData {

  public byte[] rawData;            // raw slot data, the last byte holds the checksum
  public int version;               // firmware version, 112 and above enables the additional fields
  public byte slotNumber;
  public byte busy;                 // 1 if slot is busy, 0 otherwise
  public byte batteryType;
  public byte mode;
  public byte[] capacity;           // contents parsed as a 16bit word LE
  public byte[] chargeCurrent;      // contents parsed as a 16bit word LE
  public byte[] dischargeCurrent;   // contents parsed as a 16bit word LE
  public byte[] cutVoltage;         // contents parsed as a 16bit word LE
  public byte[] targetVoltage;      // contents parsed as a 16bit word LE
  public byte[] deltaReduce;        // contents parsed as a 16bit word LE
  public byte[] termination;        // contents parsed as a 16bit word LE
  public byte cycleCount;
  public byte cRestingTime;         // charging resting time
  public byte cycleMode;
  public byte deltaPeak;
  public byte trickleCurrent;
  public byte[] restartVoltage;     // contents parsed as a 16bit word LE
  public byte cutTemperature;
  public byte[] cutTime;            // contents parsed as a 16bit word LE
  public byte temperatureUnit;
  public byte trickleTimeMode;      // 0 - OFF, 1 - END, otherwise Rest (only read for version 112 and above)
  public byte dRestingTime;         // discharge resting time (only read for version 112 and above)

  /**
   * Constructor used only during design time
   *
   * @throws InstantiationException if called in real runtime mode
   */
  public SlotData() throws InstantiationException {
    // Beans.isDesignTime is true only inside a GUI builder, so at runtime this constructor always
    // throws.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Expects the checksum in the last byte and at least 30 data bytes, or 32 when version is 112 or
   * above. Shorter arrays throw ArrayIndexOutOfBoundsException. Byte 0 is not stored but still
   * counts toward the checksum.
   */
  public SlotData(final byte[] rawData, final int version) {
    this.rawData = rawData;
    // Both sides are signed bytes, so a sum of 200 matches a stored 0xC8 (-56).
    if (checksum(rawData) == rawData[rawData.length - 1]) {
      this.version = version;
      slotNumber = rawData[1];
      busy = rawData[2];
      batteryType = rawData[3];
      mode = rawData[4];
      capacity = new byte[]{rawData[5], rawData[6]};
      chargeCurrent = new byte[]{rawData[7], rawData[8]};
      dischargeCurrent = new byte[]{rawData[9], rawData[10]};
      cutVoltage = new byte[]{rawData[11], rawData[12]};
      targetVoltage = new byte[]{rawData[13], rawData[14]};
      termination = new byte[]{rawData[15], rawData[16]};
      deltaReduce = new byte[]{rawData[17], rawData[18]};
      cycleCount = rawData[19];
      cRestingTime = rawData[20];
      cycleMode = rawData[21];
      deltaPeak = rawData[22];
      trickleCurrent = rawData[23];
      restartVoltage = new byte[]{rawData[24], rawData[25]};
      cutTemperature = rawData[26];
      cutTime = new byte[]{rawData[27], rawData[28]};
      temperatureUnit = rawData[29];
      // Below version 112 these two fields stay 0.
      if (this.version >= 112) {
          trickleTimeMode = rawData[30];
          dRestingTime = rawData[31];
      }
    } else {
      // A mismatch logs and throws, so no instance is created for a frame that fails the check.
      BatteryManager.log2(Level.WARNING, "Checksum for data from MC300 could not be verified");
      throw new IllegalArgumentException("Invalid slot data");
    }
  }

  /**
   * Sums every byte except the last one, modulo 256. Example: 0x10, 0xF5, 0x20 sum to 293, so the
   * checksum is 37.
   */
  protected static byte checksum(byte[] buffer) {
    return (byte) (sumBytes(buffer, 0, buffer.length - 1 - 1) % 256);
  }

  private static int sumBytes(byte buffer[], int startByte,
          int endByte) {
    // Masking reads each byte as 0..255. The range is inclusive at both ends, and startByte is
    // always read.
    int sum = buffer[startByte] & 0xFF;
    for (int i = startByte + 1; i <= endByte; i++) {
      sum += buffer[i] & 0xFF;
    }
    return sum;
  }

  public boolean isBusy() {
    // Any value other than 1 counts as not busy.
    return busy == 1;
  }

  @Override
  public String toString() {
      // Only version 112 and above prints the trickle time mode and the discharge resting time.
      if(version >= 112) {
        return String.format(
                "slot#=%02d busy=%b BATT TYPE=%02d MODE=%02d CAPACITY=%04d C.CURRENT=%04d D.CURRENT=%04d CUT VOLT=%04d TARGET VOLT=%04d D.REDUCE=%04d "
                + "TERMINATION=%04d CYCLE COUNT=%02d C.RESTING=%02d D.RESTING=%02d CYCLE MODE=%d DELTA PEAK=%02d TRICKLE C=%02d TRICKLE TIME=%s "
                + "RESTART VOLT=%03d CUT TEMP=%02d CUT TIME=%03d temperatureUnit=%d",
                slotNumber,
                busy == 1,
                batteryType,
                mode,
                toWord(capacity[1], capacity[0]),
                toWord(chargeCurrent[1], chargeCurrent[0]),
                toWord(dischargeCurrent[1], dischargeCurrent[0]),
                toWord(cutVoltage[1], cutVoltage[0]),
                toWord(targetVoltage[1], targetVoltage[0]),
                toWord(deltaReduce[1], deltaReduce[0]),
                toWord(termination[1], termination[0]),
                cycleCount,
                cRestingTime & 0xFF,
                dRestingTime & 0xFF,
                cycleMode,
                deltaPeak,
                trickleCurrent,
                trickleTimeMode == 0 ? "OFF" : (trickleTimeMode == 1 ? "END" : "Rest"),
                toWord(restartVoltage[1], restartVoltage[0]),
                cutTemperature,
                toWord(cutTime[1], cutTime[0]),
                temperatureUnit
        );

      }
      else {
        return String.format(
                "slot#=%02d busy=%b BATT TYPE=%02d MODE=%02d CAPACITY=%04d C.CURRENT=%04d D.CURRENT=%04d CUT VOLT=%04d TARGET VOLT=%04d D.REDUCE=%04d "
                + "TERMINATION=%04d CYCLE COUNT=%02d C.RESTING=%02d CYCLE MODE=%d DELTA PEAK=%02d "
                + "TRICKLE C=%02d RESTART VOLT=%03d CUT TEMP=%02d CUT TIME=%03d temperatureUnit=%d",
                slotNumber,
                busy == 1,
                batteryType,
                mode,
                toWord(capacity[1], capacity[0]),
                toWord(chargeCurrent[1], chargeCurrent[0]),
                toWord(dischargeCurrent[1], dischargeCurrent[0]),
                toWord(cutVoltage[1], cutVoltage[0]),
                toWord(targetVoltage[1], targetVoltage[0]),
                toWord(deltaReduce[1], deltaReduce[0]),
                toWord(termination[1], termination[0]),
                cycleCount,
                cRestingTime & 0xFF,
                cycleMode,
                deltaPeak,
                trickleCurrent,
                toWord(restartVoltage[1], restartVoltage[0]),
                cutTemperature,
                toWord(cutTime[1], cutTime[0]),
                temperatureUnit
        );
    }
  }

  /*
   * Compares this slot data with the given one.
   */
  public boolean sameAs(final SlotData slotData) {
    return ObjectCompare.isEqual(this, slotData);
  }

  /**
   * msb 0x01 and lsb 0x2C give 300. Masking keeps the result in 0..65535.
   */
  private static int toWord(byte lsb, byte msb) {
    return ((msb & 0xFF) << 8 | (lsb & 0xFF));
  }

}
