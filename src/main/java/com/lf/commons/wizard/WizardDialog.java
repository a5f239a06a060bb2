package com.lf.commons.wizard;

import java.awt.Frame;

/** A wizard of {@link ParentUnit} pages, the base of the program's wizards. Each page gets the wizard
 * through {@link ParentUnit#setTaskHandler(WizardDialog)} before it is shown.
 */
public class WizardDialog extends WizardBase {

    private static final long serialVersionUID = 1L;

    /** Creates a wizard without owner. */
    public WizardDialog() {
        this(null);
    }

    /** Creates a wizard.
     * @param owner the owner frame or null
     */
    public WizardDialog(Frame owner) {
        super(owner);
    }

    @Override
    protected void preparePage(ParentUnit page) {
        page.setTaskHandler(this);
    }

    /** Returns how the wizard ended.
     * @return 1 finished, 0 cancelled
     */
    public int getResult() {
        return resultCode;
    }
}
