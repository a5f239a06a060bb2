package com.lf.battman.f.barcode;

import java.util.TimerTask;

/**
 * Scheduled by the reader thread after a recognized scan; when it runs it removes the shown code
 * from the output area.
 */
class ScanClearTask extends TimerTask
{
    final BarcodeScannerRs232 owner;

    ScanClearTask(BarcodeScannerRs232 barcodeScannerRs232)
    {
        super();

        this.owner = barcodeScannerRs232;
    }

    @Override
    public void run()
    {
        this.owner.outputArea.setCode(null);
    }
}
