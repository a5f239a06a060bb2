package com.lf.battman.device;

import com.lf.commons.util.ObjectComparator;

import java.beans.Beans;

/**
 * SlotInfo.java - memory slot description (content, possible source or target)
 */
public class SlotInfo {

    /** slot number */
    public int slot;
    /** program content of slot */
    public String program;
    /** ID content of slot */
    public Integer myId;
    /** name content of slot */
    public String myName;
    /** series content of slot */
    public String mxSeries;


    /** Just here for JavaBeans compliance. */
    public SlotInfo() throws InstantiationException {
        // Throws outside design time, so only bean tools can create an instance this way.
        if(!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }


    public SlotInfo(int slot, String pgm, Integer id, String name, String series) {
        this.slot = slot;
        this.program = pgm;
        this.myId = id;
        this.myName = name;
        this.mxSeries = series;
    }


    @Override
    public String toString() {
        // Lists every field, including nulls, for logging.
        return "slot=" + slot + ", program=" + program + ", myid=" + myId + ", myname=" + myName + ", mxseries=" + mxSeries;
    }


    public boolean sameAs(SlotInfo other) {
        return ObjectComparator.sameValues(this, other);
    }
}
