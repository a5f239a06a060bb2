package com.lf.commons.gui;

import java.awt.Component;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import com.lf.commons.config.Config;

/** File chooser dialogs that remember their last directory under a key (in the given settings when
 * they are a {@link Config}, else for the running program).
 */
public final class FileDialogs {

    /** Dialog mode: open files. */
    public static final int MODE_OPEN = 0;
    /** Same as {@link #MODE_OPEN}. */
    public static final int OPEN_MODE = MODE_OPEN;
    /** Same as {@link #MODE_OPEN}. */
    public static final int FILE_MODE = MODE_OPEN;
    /** Dialog mode: save a file. */
    public static final int MODE_SAVE = 1;

    /** The last directories by key, when there are no settings to keep them. */
    private static final Map<String, File> LAST_DIRS = new ConcurrentHashMap<>();

    private FileDialogs() {
    }

    /** Shows a file chooser and returns the chosen files.
     * @param parent the parent component
     * @param title the dialog title
     * @param helpId the help id or null
     * @param filters the file filters (the first one is selected) or null
     * @param acceptAll whether the "all files" filter is offered too
     * @param directory the start directory, or null for the remembered one
     * @param selectionMode JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     * @param multiple whether several files may be chosen
     * @param approveText the text of the approve button, or null
     * @param settings the settings keeping the last directory (a {@link Config}), or null
     * @param key the key of the last directory
     * @param mode {@link #MODE_OPEN} or {@link #MODE_SAVE}
     * @param selectedFile the preselected file, or null
     * @param accessory an accessory component, or null
     * @param unused1 not used
     * @param unused2 not used
     * @return the chosen files, or null when cancelled
     */
    public static File[] showOpenDialog(Component parent, String title, String helpId, FileFilter[] filters,
            boolean acceptAll, File directory, int selectionMode, boolean multiple, String approveText,
            Object settings, String key, int mode, File selectedFile, JComponent accessory, Object unused1,
            Object unused2) {
        String dirKey = (key == null ? "FileDialog" : key) + ".directory";
        File start = directory != null ? directory : lastDirectory(settings, dirKey);
        JFileChooser chooser = new JFileChooser(start);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(selectionMode);
        chooser.setMultiSelectionEnabled(multiple);
        if (helpId != null) {
            chooser.putClientProperty("helpId", helpId);
        }
        if (filters != null && filters.length > 0) {
            chooser.setAcceptAllFileFilterUsed(false);
            for (FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            if (acceptAll) {
                chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
            }
            chooser.setFileFilter(filters[0]);
        }
        if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        if (accessory != null) {
            chooser.setAccessory(accessory);
        }
        int answer;
        if (approveText != null) {
            answer = chooser.showDialog(parent, approveText);
        } else if (mode == MODE_SAVE) {
            answer = chooser.showSaveDialog(parent);
        } else {
            answer = chooser.showOpenDialog(parent);
        }
        if (answer != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File[] files = multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
        if (files.length == 0 || files[0] == null) {
            return null;
        }
        File dir = files[0].isDirectory() && selectionMode != JFileChooser.FILES_ONLY ? files[0] : files[0].getParentFile();
        if (dir != null) {
            storeDirectory(settings, dirKey, dir);
        }
        return files;
    }

    /** Same as the sixteen-argument {@code showOpenDialog}.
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
     * @param mode {@link #MODE_OPEN} or {@link #MODE_SAVE}
     * @param selectedFile the preselected file, or null
     * @param accessory an accessory component, or null
     * @param unused1 not used
     * @param unused2 not used
     * @return the chosen files, or null when cancelled
     */
    public static File[] showDialog(Component parent, String title, String helpId, FileFilter[] filters,
            boolean acceptAll, File directory, int selectionMode, boolean multiple, String approveText,
            Object settings, String key, int mode, File selectedFile, JComponent accessory, Object unused1,
            Object unused2) {
        return showOpenDialog(parent, title, helpId, filters, acceptAll, directory, selectionMode, multiple,
                approveText, settings, key, mode, selectedFile, accessory, unused1, unused2);
    }

    private static File lastDirectory(Object settings, String key) {
        if (settings instanceof Config) {
            String path = ((Config) settings).getString(key);
            return path == null ? null : new File(path);
        }
        return LAST_DIRS.get(key);
    }

    private static void storeDirectory(Object settings, String key, File dir) {
        if (settings instanceof Config) {
            ((Config) settings).setString(key, dir.getAbsolutePath());
        } else {
            LAST_DIRS.put(key, dir);
        }
    }
}
