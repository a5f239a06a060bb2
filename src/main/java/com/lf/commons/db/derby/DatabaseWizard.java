package com.lf.commons.db.derby;

import java.awt.Frame;

import com.lf.commons.print.PrintSettings;

/** Creates the embedded Derby database as a background job (shown by a task dialog).
 */
public final class DatabaseWizard {

    private DatabaseWizard() {
    }

    /** Returns a job that boots the embedded database of the setup, which creates it when it does not exist.
     * The job ends with status 2 (finished) on success, else with an error status.
     * @param owner the owner frame or null
     * @param helpId the help id of the task dialog
     * @param setup the embedded database setup
     * @param modal whether the task dialog is modal
     * @return the job (not yet started)
     */
    public static PrintSettings create(Frame owner, String helpId, EmbeddedSetup setup, boolean modal) {
        Runnable work = () -> {
            if (!setup.start()) {
                throw new IllegalStateException("The embedded database could not be created.");
            }
        };
        return new PrintSettings(work, "Creating the database...", "Database Creation", "DatabaseWizard", 0, true,
                modal, 0, true, null, false, false, false, false, helpId, false);
    }
}
