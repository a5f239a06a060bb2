package com.lf.commons.dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import com.lf.commons.gui.FileDialogs;

/** File chooser dialogs; they hand on to {@link FileDialogs}.
 */
public final class FileDialogUtil {

    /** Dialog mode: open files. */
    public static final int FILES_ONLY = FileDialogs.MODE_OPEN;

    private FileDialogUtil() {
    }

    /** See {@link FileDialogs#showOpenDialog}.
     * @param parent the parent component
     * @param title the dialog title
     * @param helpId the help id or null
     * @param filters the file filters or null
     * @param acceptAll whether the "all files" filter is offered too
     * @param directory the start directory or null
     * @param selectionMode the JFileChooser selection mode
     * @param multiple whether several files may be chosen
     * @param approveText the approve button text or null
     * @param settings the settings keeping the last directory, or null
     * @param key the key of the last directory
     * @param mode the dialog mode
     * @param selectedFile the preselected file, or null
     * @param accessory an accessory component, or null
     * @param unused1 not used
     * @param unused2 not used
     * @return the chosen files, or null when cancelled
     */
    public static File[] openFiles(Component parent, String title, String helpId, FileFilter[] filters,
            boolean acceptAll, File directory, int selectionMode, boolean multiple, String approveText,
            Object settings, String key, int mode, File selectedFile, JComponent accessory, Object unused1,
            Object unused2) {
        return FileDialogs.showOpenDialog(parent, title, helpId, filters, acceptAll, directory, selectionMode,
                multiple, approveText, settings, key, mode, selectedFile, accessory, unused1, unused2);
    }
}
