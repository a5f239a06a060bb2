/*
 * Builds the application's settings dialog from option pages supplied by registered units, then
 * fills some pages with application-specific entries. A page is added only when UnitRef reports
 * its unit available. Child pages name a parent page id, so the dialog forms a tree, and each
 * parent here is added before its children. Labels are BatteryManager localized texts, whose keys
 * and default English texts are listed on the design-time constructor's annotation.
 */
package com.lf.battman.devices;

import com.lf.battman.core.BatteryManager;
import com.lf.battman.logging.DeviceLoggingPanel;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.OptionsDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.gui.options.DatabaseSessionOptions;
import com.lf.commons.gui.options.DialogsOptions;
import com.lf.commons.gui.options.DockingOptions;
import com.lf.commons.gui.options.DownloadOptions;
import com.lf.commons.gui.options.DragAndDropOptions;
import com.lf.commons.gui.options.EditorOptions;
import com.lf.commons.gui.options.EnergyOptions;
import com.lf.commons.gui.options.FileSystemOptions;
import com.lf.commons.gui.options.FileTypesOptions;
import com.lf.commons.gui.options.FilesOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.OptionsCategory;
import com.lf.commons.gui.options.OutputOptions;
import com.lf.commons.gui.options.PrintingOptions;
import com.lf.commons.gui.options.SupportOptions;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.gui.options.VfsOptions;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.UnitRef;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.Beans;

/**
 * Both usable constructors pass the owner window and unit reference to OptionsDialog and then
 * build the pages, so two dialogs built with the same units available get the same page set.
 */
public class SettingsDialog extends OptionsDialog {
    /**
     * Default English texts for each key this class looks up: _TEXT and _TITLE pairs for
     * addCategory, _TYPE and _DESC pairs for the drag-and-drop and support entries, and plain keys
     * for the suppressed dialogs.
     */
    @TranslationTexts(entries = {@TranslationEntry(key = "TITLE", text = "Battery Manager Settings"), @TranslationEntry(key = "DISPLAY_TEXT", text = "Display"), @TranslationEntry(key = "DISPLAY_TITLE", text = "Here you can configure the display settings of the application"), @TranslationEntry(key = "PLAF_TEXT", text = "Look & Feel"), @TranslationEntry(key = "PLAF_TITLE", text = "Please choose one of the available look & feels"), @TranslationEntry(key = "FILES_TEXT", text = "Files"), @TranslationEntry(key = "FILES_TITLE", text = "Setup file extensions for this application and more"), @TranslationEntry(key = "EXTENSIONS_TEXT", text = "Extensions"), @TranslationEntry(key = "EXTENSIONS_TITLE", text = "Here you can configure the extensions recognized by this application"), @TranslationEntry(key = "SUPPRESSED_EDT_HANG", text = "Shown if frozen GUI has been detected"), @TranslationEntry(key = "SUPPRESSED_APP_DIED", text = "Shown if application has been interrupted"), @TranslationEntry(key = "SUPPRESSED_RESTART_JNLP", text = "Shown if the application should be restarted (JNLP reload)"), @TranslationEntry(key = "SUPPRESSED_FILE_LOGS", text = "Shown if files with device measurement data do exist"), @TranslationEntry(key = "SUPPRESSED_VFSTAB_CLOSE", text = "Dialog as hint if network session is closed"), @TranslationEntry(key = "SUPPRESSED_DBTAB_CLOSE", text = "Dialog as hint if database session is closed"), @TranslationEntry(key = "SUPPRESSED_SYNC_TABLENAVI", text = "Shown if a new table navigation item count is set"), @TranslationEntry(key = "DND_FSWINDOW_DRAG_TYPE", text = "File System Window Drag"), @TranslationEntry(key = "DND_FSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from file system window"), @TranslationEntry(key = "DND_VFSWINDOW_DRAG_TYPE", text = "Network Files Window Drag"), @TranslationEntry(key = "DND_VFSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from network files window"), @TranslationEntry(key = "SUPPORT_MESSAGE_TYPE", text = "Messages"), @TranslationEntry(key = "SUPPORT_MESSAGE_DESC", text = "Add user-defined messages"), @TranslationEntry(key = "SUPPORT_ATTACHMENT_TYPE", text = "Attachments"), @TranslationEntry(key = "SUPPORT_ATTACHMENT_DESC", text = "Add user-defined attachments of a maximum size"), @TranslationEntry(key = "SUPPORT_LICENSE_TYPE", text = "License Info"), @TranslationEntry(key = "SUPPORT_LICENSE_DESC", text = "Add licensing information"), @TranslationEntry(key = "SUPPORT_LOG_TYPE", text = "Log Files"), @TranslationEntry(key = "SUPPORT_LOG_DESC", text = "Add log files created by this application"), @TranslationEntry(key = "SUPPORT_STATUS_TYPE", text = "Status Info"), @TranslationEntry(key = "SUPPORT_STATUS_DESC", text = "Add runtime environment values used by this application"), @TranslationEntry(key = "SUPPORT_SCREENSHOT_TYPE", text = "Screen Shots"), @TranslationEntry(key = "SUPPORT_SCREENSHOT_DESC", text = "Add screen shots for the application windows and full screen")})
    public SettingsDialog() {
        // Outside a GUI builder this constructor always fails with InstantiationException, a
        // checked exception its signature does not declare.
        try {
            // only GUI builders may use this constructor
            if (!Beans.isDesignTime()) {
                throw new InstantiationException("Do not use this constructor!");
            }
        } catch (Throwable t) {
            // The throw keyword only satisfies the compiler: sneakyThrow itself throws, so its
            // return value is never used.
            throw sneakyThrow(t);
        }
    }

    public SettingsDialog(Frame owner, UnitRef unitRef) {
        super(owner, unitRef);
        // Pages are added right after the superclass constructor, so the dialog is complete before
        // the caller gets it.
        populateOptions();
    }

    public SettingsDialog(Dialog owner, UnitRef unitRef) {
        super(owner, unitRef);
        populateOptions();
    }

    private void populateOptions() {
        super.setTitle(BatteryManager.getLocalizedText(SettingsDialog.class, "TITLE"));
        // Files group: the file types and download pages hang under this page by naming
        // OptionsFiles as their parent.
        if (UnitRef.isAvailable("OptionsFiles")) {
            // A null parent makes this a top-level page.
            super.addPage("OptionsFiles", (FilesOptions) UnitRef.get("OptionsFiles"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsFileTypes")) {
            super.addPage("OptionsFileTypes", (FileTypesOptions) UnitRef.get("OptionsFileTypes"), "OptionsFiles");
        }
        if (UnitRef.isAvailable("OptionsDownload")) {
            super.addPage("OptionsDownload", (DownloadOptions) UnitRef.get("OptionsDownload"), "OptionsFiles");
        }
        if (UnitRef.isAvailable("OptionsDocking")) {
            // Docking group: the file system, network files, database session, editor and output
            // pages are all children of OptionsDocking.
            super.addPage("OptionsDocking", (DockingOptions) UnitRef.get("OptionsDocking"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsFileSystem")) {
            super.addPage("OptionsFileSystem", (FileSystemOptions) UnitRef.get("OptionsFileSystem"), "OptionsDocking");
        }
        if (UnitRef.isAvailable("OptionsVFS")) {
            super.addPage("OptionsVFS", (VfsOptions) UnitRef.get("OptionsVFS"), "OptionsDocking");
        }
        if (UnitRef.isAvailable("OptionsDatabaseSession")) {
            super.addPage("OptionsDatabaseSession", (DatabaseSessionOptions) UnitRef.get("OptionsDatabaseSession"), "OptionsDocking");
        }
        if (UnitRef.isAvailable("OptionsEditor")) {
            super.addPage("OptionsEditor", (EditorOptions) UnitRef.get("OptionsEditor"), "OptionsDocking");
        }
        if (UnitRef.isAvailable("OptionsOutput")) {
            super.addPage("OptionsOutput", (OutputOptions) UnitRef.get("OptionsOutput"), "OptionsDocking");
        }
        if (UnitRef.isAvailable("OptionsDevices")) {
            // The device page comes from the logging package rather than a commons options class,
            // but it is added in the same way, as a top-level page.
            super.addPage("OptionsDevices", (DeviceLoggingPanel) UnitRef.get("OptionsDevices"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsDialogs")) {
            super.addPage("OptionsDialogs", (DialogsOptions) UnitRef.get("OptionsDialogs"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsSuppressed")) {
            // Seven entries are registered, each pairing a key with the located QuestionDialog and
            // a localized description. The page is then added under OptionsDialogs.
            SuppressedOptions suppressedOptions = (SuppressedOptions) UnitRef.get("OptionsSuppressed");
            // The entry key and its text key are the same string, so a renamed entry also needs
            // its annotation entry renamed.
            suppressedOptions.addEntry("SUPPRESSED_EDT_HANG", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_EDT_HANG"));
            suppressedOptions.addEntry("SUPPRESSED_APP_DIED", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_APP_DIED"));
            suppressedOptions.addEntry("SUPPRESSED_RESTART_JNLP", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_RESTART_JNLP"));
            suppressedOptions.addEntry("SUPPRESSED_FILE_LOGS", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_FILE_LOGS"));
            suppressedOptions.addEntry("SUPPRESSED_VFSTAB_CLOSE", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_VFSTAB_CLOSE"));
            suppressedOptions.addEntry("SUPPRESSED_DBTAB_CLOSE", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_DBTAB_CLOSE"));
            suppressedOptions.addEntry("SUPPRESSED_SYNC_TABLENAVI", DialogLocator.locate(QuestionDialog.class), BatteryManager.getLocalizedText(getClass(), "SUPPRESSED_SYNC_TABLENAVI"));
            // Added only after its entries are filled, like the drag-and-drop and support pages
            // below.
            super.addPage("OptionsSuppressed", suppressedOptions, "OptionsDialogs");
        }
        if (UnitRef.isAvailable("OptionsDragAndDrop")) {
            // Each entry takes an id plus a label and description read from id + "_TYPE" and id +
            // "_DESC". For example, DND_FSWINDOW_DRAG reads DND_FSWINDOW_DRAG_TYPE and
            // DND_FSWINDOW_DRAG_DESC.
            DragAndDropOptions dndOptions = (DragAndDropOptions) UnitRef.get("OptionsDragAndDrop");
            dndOptions.addEntry("DND_FSWINDOW_DRAG", BatteryManager.getLocalizedText(getClass(), "DND_FSWINDOW_DRAG_TYPE"), BatteryManager.getLocalizedText(getClass(), "DND_FSWINDOW_DRAG_DESC"));
            dndOptions.addEntry("DND_VFSWINDOW_DRAG", BatteryManager.getLocalizedText(getClass(), "DND_VFSWINDOW_DRAG_TYPE"), BatteryManager.getLocalizedText(getClass(), "DND_VFSWINDOW_DRAG_DESC"));
            super.addPage("OptionsDragAndDrop", dndOptions, (String) null);
        }
        if (UnitRef.isAvailable("OptionsGUI")) {
            super.addPage("OptionsGUI", (GuiOptions) UnitRef.get("OptionsGUI"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsSupport")) {
            // Six support entries follow the same id, _TYPE and _DESC pattern as the drag-and-drop
            // entries.
            SupportOptions supportOptions = (SupportOptions) UnitRef.get("OptionsSupport");
            supportOptions.addEntry("SUPPORT_MESSAGE", BatteryManager.getLocalizedText(getClass(), "SUPPORT_MESSAGE_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_MESSAGE_DESC"));
            supportOptions.addEntry("SUPPORT_ATTACHMENT", BatteryManager.getLocalizedText(getClass(), "SUPPORT_ATTACHMENT_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_ATTACHMENT_DESC"));
            supportOptions.addEntry("SUPPORT_LICENSE", BatteryManager.getLocalizedText(getClass(), "SUPPORT_LICENSE_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_LICENSE_DESC"));
            supportOptions.addEntry("SUPPORT_LOG", BatteryManager.getLocalizedText(getClass(), "SUPPORT_LOG_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_LOG_DESC"));
            supportOptions.addEntry("SUPPORT_STATUS", BatteryManager.getLocalizedText(getClass(), "SUPPORT_STATUS_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_STATUS_DESC"));
            supportOptions.addEntry("SUPPORT_SCREENSHOT", BatteryManager.getLocalizedText(getClass(), "SUPPORT_SCREENSHOT_TYPE"), BatteryManager.getLocalizedText(getClass(), "SUPPORT_SCREENSHOT_DESC"));
            super.addPage("OptionsSupport", supportOptions, (String) null);
        }
        // A unit is fetched and cast to its options type only after isAvailable succeeds, so an
        // absent unit just leaves its page out.
        if (UnitRef.isAvailable("OptionsEnergy")) {
            super.addPage("OptionsEnergy", (EnergyOptions) UnitRef.get("OptionsEnergy"), (String) null);
        }
        if (UnitRef.isAvailable("OptionsPrinting")) {
            super.addPage("OptionsPrinting", (PrintingOptions) UnitRef.get("OptionsPrinting"), (String) null);
        }
    }

    /**
     * Adds a heading page with no settings unit. Its text and title are looked up as i18n +
     * "_TEXT" and i18n + "_TITLE", so i18n "PLAF" gives "Look & Feel" and the look-and-feel
     * prompt.
     */
    protected void addCategory(String id, String i18n, String parentId) {
        super.addPage(id, new OptionsCategory(BatteryManager.getLocalizedText(SettingsDialog.class, i18n + "_TEXT"), BatteryManager.getLocalizedText(SettingsDialog.class, i18n + "_TITLE")), parentId);
    }

    /**
     * Because T is erased, the cast checks nothing at runtime and thrown escapes as it is, even
     * when checked; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
