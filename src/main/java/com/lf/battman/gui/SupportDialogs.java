/*
 * Gathers support data and sends it as a report. showSupportDialog reads the support options for a
 * given report type and may ask the user whether to submit, save or preview. It then calls
 * sendSupportReport, either at once or through the Swing event queue. sendSupportReport turns the
 * selected parts (messages, user files, license data, logs, status data, screenshots) into data
 * sources. It either shows them in a SupportDataChooser for review or hands them straight to
 * ReportSender. Two more entry points open an empty chooser, and run a chosen log file and map
 * file through a library call and show the resulting text.
 */
package com.lf.battman.gui;

import com.lf.battman.core.AppPreferences;
import com.lf.battman.core.BattmanConstants;
import com.lf.battman.core.BatteryManager;
import com.lf.battman.core.DialogManager;
import com.lf.commons.config.Settings;
import com.lf.commons.debug.LogDeobfuscator;
import com.lf.commons.gui.DialogLocator;
import com.lf.commons.gui.FileDialogs;
import com.lf.commons.gui.LicenseReport;
import com.lf.commons.gui.ModalDialog;
import com.lf.commons.dialog.QuestionDialog;
import com.lf.commons.gui.ScreenCapture;
import com.lf.commons.gui.StatusReport;
import com.lf.commons.gui.SupportDataChooser;
import com.lf.commons.gui.SupportDataPanel;
import com.lf.commons.gui.options.OptionControls;
import com.lf.commons.dialog.options.OptionStore;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.DataSource;
import com.lf.commons.io.FileExtensionFilter;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.license.License;
import com.lf.commons.runtime.icons.StatusIcons;
import com.lf.commons.tasks.BackgroundTasks;
import com.lf.commons.tasks.PeriodicTasks;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.ReportSender;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SupportDialogs {
    /**
     * Report types accepted by showSupportDialog; any other value makes it return without showing
     * or sending anything.
     */
    public static final int TYPE_USER_REPORT = 1;
    public static final int TYPE_EDT_HANG = 2;
    public static final int TYPE_APP_DIED = 3;

    public static final int CHOICE_SUBMIT = 1;
    public static final int CHOICE_SAVE = 2;
    public static final int CHOICE_PREVIEW = 3;

    /********************************************************************************************/

    @TranslationTexts(
            values={
                    // Report button text
                    @TranslationEntry(
                            key="REPORT_SUBMIT",
                            text="Submit Report"
                    ),
                    @TranslationEntry(
                            key="REPORT_PREVIEW",
                            text="Preview"
                    ),
                    @TranslationEntry(
                            key="REPORT_SAVE",
                            text="Save..."
                    ),
                    // Report checkbox text
                    @TranslationEntry(
                            key="DIALOG_FLAG",
                            text="Do not show again"
                    ),

                    // EDT Hang Text
                    @TranslationEntry(
                            key="EDT_HANG_STATUS",
                            text="Action was interrupted due to an unexpected application state!"
                    ),
                    @TranslationEntry(
                            key="EDT_HANG_TITLE",
                            text="Unexpected Application State"
                    ),
                    @TranslationEntry(
                            key="EDT_HANG_MESSAGE",
                            text="<html>An unexpected application state has been detected!<br>Please send us a log file for debugging purposes.</html>"
                    ),
                    @TranslationEntry(
                            key="EDT_HANG_TEXT",
                            text="An unexpected application state has been detected!\nPlease check the log file for abnormal entries."
                    ),

                    // App Died Text
                    @TranslationEntry(
                            key="APP_DIED_STATUS",
                            text="The application has not been terminated properly the last time"
                    ),
                    @TranslationEntry(
                            key="APP_DIED_TITLE",
                            text="Application Not Properly Terminated"
                    ),
                    @TranslationEntry(
                            key="APP_DIED_MESSAGE",
                            text="<html>The application has not been terminated properly the last time.<br>Please send us a log file for debugging purposes.</html>"
                    ),
                    @TranslationEntry(
                            key="APP_DIED_TEXT",
                            text="The application has not been terminated properly.\nPlease check the log file for abnormal entries."
                    ),

                    // Misc
                    @TranslationEntry(
                            key="STATUS_GATHERED",
                            text="Status report data is being collected..."
                    ),
                    @TranslationEntry(
                            key="LOGFILE_DIALOG_TITLE",
                            text="Please choose a log file"
                    ),
                    @TranslationEntry(
                            key="MAPFILE_DIALOG_TITLE",
                            text="Please choose a ProGuard map file"
                    ),
                    @TranslationEntry(
                            key="PREVIEW_TITLE",
                            text="De-obfuscated log file %file%"
                    ),
                    @TranslationEntry(
                            key="PREVIEW_CLOSE",
                            text="Close"
                    )
            }
    )
    public SupportDialogs() {

        // At design time the translation texts are not counted, so a GUI builder can create the
        // object without a running BatteryManager.
        if(Beans.isDesignTime()) {
            // nothing to do at design time
            return;
        }

        // Registers this class's annotated translation entries with the application's text
        // handling.
        BatteryManager.countTexts(this, SupportDialogs.class);
    }

    /********************************************************************************************/

    public static void showSupportDialog(int type, File[] userAttachments) {

        String title;
        String statusText;
        URL icon;
        BatteryManager bm;
        AppPreferences par;
        Settings settings;
        MainWindow mw;
        String unitName;
        String prefix;
        boolean show_dialog;
        boolean capture_screenshot;
        int choice_type;
        Vector<Object[]> extra_messages;

        bm = BatteryManager.getInstance();

        // Unlicensed installations never build or send a report, whatever the type.
        if(!bm.getLicense().isLicensed()) {
            // unlicensed
            return;
        }

        mw = bm.getMainWindow();
        par = bm.getOptions();
        settings = par.getSettings();
        unitName = null;
        prefix = null;
        extra_messages = null;
        // Defaults: a question dialog is shown, no screenshot is taken, and choice 1 (open the
        // chooser for review) is used unless the dialog picks something else.
        show_dialog = true;
        capture_screenshot = false;
        choice_type = 1;

        // Each flag reads one checkbox of the "OptionsSupport" option page; together they decide
        // which parts go into the report.
        boolean link_message = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_MESSAGE");
        boolean link_attachment = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_ATTACHMENT");
        boolean link_license = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_LICENSE");
        boolean link_crashlog = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_LOG");
        boolean link_status = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_STATUS");
        boolean link_screenshot = OptionControls.isSelected("OptionsSupport", settings, "SUPPORT_SCREENSHOT");

        // A report the user starts needs no question, so it goes straight to the chooser with
        // choice 1, and a screenshot is taken if that option is on.
        if(type == SupportDialogs.TYPE_USER_REPORT) {

            // user initiated report, no question dialog
            show_dialog = false;

            if(link_screenshot) {
                capture_screenshot = true;
            }
        }
        else if(type == SupportDialogs.TYPE_EDT_HANG) {

            // The stored boolean means "show this dialog" and defaults to true; once the user
            // ticks "Do not show again" it becomes false and EDT-hang reports stop here.
            if(!OptionStore.getBoolean("OptionsSuppressed", par.getSettings(), "SUPPRESSED_EDT_HANG", true)) {
                // don't show again
                return;
            }

            // dialog text
            prefix = "EDT_HANG_";

            // unit name for help
            unitName = "EDTHang";

            // prepare extra message
            if(link_message) {

                // The message title comes from a message code, and the body is the default
                // localized EDT_HANG_TEXT.
                title = BatteryManager.getDefaultMessage("BATTMAN-0023");
                statusText = BatteryManager.getDefaultLocalizedText(SupportDialogs.class, prefix + "TEXT");

                // init extra messages
                extra_messages = new Vector<Object[]>(1);

                // Each extra message is {title, text, layout}; layout 1 makes sendSupportReport
                // create a plain message source, while 2 and 3 would make warning and error
                // messages.
                extra_messages.addElement(new Object[]{
                        title,
                        statusText,
                        1});
            }

            if(link_screenshot) {
                capture_screenshot = true;
            }
        }
        else {

            // Unknown type values end the call here, before any option is read or written.
            if(type != SupportDialogs.TYPE_APP_DIED) {
                return;
            }

            if(!OptionStore.getBoolean("OptionsSuppressed", par.getSettings(), "SUPPRESSED_APP_DIED", true)) {
                // don't show again
                return;
            }

            // dialog text
            prefix = "APP_DIED_";

            // unit name for help
            unitName = "AppDied";

            // prepare extra message
            if(link_message) {

                // Same scheme as the EDT-hang case, with its own message code and APP_DIED_ texts.
                title = BatteryManager.getDefaultMessage("BATTMAN-0024");
                statusText = BatteryManager.getDefaultLocalizedText(SupportDialogs.class, prefix + "TEXT");

                // init extra messages
                extra_messages = new Vector<Object[]>(1);

                extra_messages.addElement(new Object[]{
                        title,
                        statusText,
                        1});
            }
        }

        // Buttons are added in the order submit, save, preview, continue, so showDialog returns 0,
        // 1 and 2 for the first three; the continue button is the default.
        if(show_dialog) {
            /*
             * Choice: Submit, Save, Preview, Continue
             */
            QuestionDialog qd = QuestionDialog.createOptionDialog(mw.getDockingManager());

            // submit
            qd.addButton(BatteryManager.getLocalizedText(SupportDialogs.class, "REPORT_SUBMIT")).setName("REPORT_SUBMIT");

            // save
            qd.addButton(BatteryManager.getLocalizedText(SupportDialogs.class, "REPORT_SAVE")).setName("REPORT_SAVE");

            // preview
            qd.addButton(BatteryManager.getLocalizedText(SupportDialogs.class, "REPORT_PREVIEW")).setName("REPORT_PREVIEW");

            // continue
            qd.addStandardButton(8).setName("BUTTON_CONTINUE");

            // default
            qd.setDefaultButton(3);

            // don't ask again
            qd.setCheckBox(BatteryManager.getLocalizedText(SupportDialogs.class, "DIALOG_FLAG"), false);

            // prefix is "EDT_HANG_" or "APP_DIED_" here, because the user-report path never sets
            // show_dialog and unknown types have already returned.
            qd.setTitle(BatteryManager.getLocalizedText(SupportDialogs.class, prefix + "TITLE"));
            qd.setMessage(BatteryManager.getLocalizedText(SupportDialogs.class, prefix + "MESSAGE"));
            qd.setSize(500, 230);

            qd.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT"));

            // The dialog is registered under the help unit name only while it is open.
            BatteryManager.registerUnit(unitName, qd);
            int selected = qd.showDialog();
            boolean dont_show = qd.isCheckBoxSelected();
            // The checkbox is stored as its inverse, because the option holds "show again": ticked
            // means false, so the check above returns early next time.
            if(type == SupportDialogs.TYPE_EDT_HANG) {
                OptionStore.setBoolean("OptionsSuppressed", par.getSettings(), "SUPPRESSED_EDT_HANG", !dont_show);
            }
            else {
                OptionStore.setBoolean("OptionsSuppressed", par.getSettings(), "SUPPRESSED_APP_DIED", !dont_show);
            }
            BatteryManager.removeUnit(unitName);

            // Any answer other than the three report buttons, such as continue or closing the
            // dialog, shows the type's STATUS text with a warning icon for 20000 ms and sends
            // nothing.
            if(selected != 0 && selected != 1 && selected != 2) {
                statusText = BatteryManager.getLocalizedText(SupportDialogs.class, prefix + "STATUS");
                icon = StatusIcons.WARNING;
                mw.getDockingManager().getStatusPanel().showTimedStatus(statusText, icon, 20000);

                return;
            }

            // Button 0 maps to choice 2 (send without review) and button 1 to choice 3 (send with
            // the save flag); button 2 keeps choice 1, which opens the chooser.
            if(selected == 0) {
                // submit directly
                choice_type = 2;
            }
            else if(selected == 1) {
                // save directly
                choice_type = 3;
            }
        }

        // Final copies let the lambda capture values that were reassigned above; the link flags
        // and userAttachments are never reassigned, so they are captured directly.
        final int fCHOICE = choice_type;
        final Vector<Object[]> fEXTRA = extra_messages;
        final boolean fCAPTURE_SCREENSHOT = capture_screenshot;
        // User attachments are passed only when the attachment option is on. After sending, the
        // extra message list is emptied.
        Runnable acts = () -> {
            SupportDialogs.sendSupportReport(fCHOICE, fEXTRA, link_attachment ? userAttachments : null, link_license, link_crashlog, link_status, fCAPTURE_SCREENSHOT);

            if(fEXTRA != null) {
                fEXTRA.removeAllElements();
            }
        };

        // When a screenshot is wanted, the report is built at once on the calling thread and no
        // "being collected" status is posted first.
        if(capture_screenshot) {
            acts.run();
        }
        else {
            statusText = BatteryManager.getLocalizedText(SupportDialogs.class, "STATUS_GATHERED");
            mw.getDockingManager().getStatusPanel().showStatus(statusText, StatusIcons.INFO);

            // Otherwise the status text is set first and the work is queued with invokeLater, so
            // it runs later on the event dispatch thread.
            SwingUtilities.invokeLater(acts);
        }

    }

    /********************************************************************************************/

    public static void sendSupportReport(int type, Vector<Object[]> prepared_messages, File[] files, boolean has_license, boolean has_crashlog, boolean has_status, boolean has_screenshot) {
        BatteryManager bm;
        MainWindow mw;
        AppPreferences par;
        TranslationBundle trb;
        String encoding;
        Properties pconfig;
        BackgroundTasks data;
        PeriodicTasks pt;
        String[] args;
        File userhome;
        ProductInfo pref;

        // The application singleton supplies the window, options, locale, log encoding and the
        // inputs for the status report.
        bm = BatteryManager.getInstance();
        mw = bm.getMainWindow();
        par = bm.getOptions();
        trb = bm.getLocale();
        encoding = bm.getLogEncoding();

        // Support properties are built before any data source, and only the status report uses
        // them.
        pconfig = DialogManager.buildSupportProperties(true);
        data = bm.getBackgroundTasks();
        pt = bm.getPeriodicTasks();
        args = bm.getStartupArgs();
        userhome = bm.getOptions().getUserHome();
        pref = bm.getDeployProperties();

        /**
         * Fill data
         **/
        DataSource[] pdata = null;
        FileDataSource[] files_da = null;
        DataSource[] license_da = null;
        TextDataSource[] texts_da = null;
        DataSource[] status_da = null;
        ImageDataSource[] images_da = null;

        // Each group below stays null when its part is not requested or has no input. The chooser
        // and ReportSender then get null for that part.
        if(prepared_messages != null && prepared_messages.isEmpty() == false) {

            // initialize message data sources
            pdata = new DataSource[0];
            // The message array starts empty and grows by one per usable entry; with two entries
            // of layouts 1 and 5, only the first becomes a source.
            for(Object argsA[]: prepared_messages) {

                String title;
                String texts;
                int layout;

                // cast
                title = (String)argsA[0];
                texts = (String)argsA[1];
                // Unboxing the third element requires an Integer there, as built by
                // showSupportDialog.
                layout = (Integer)argsA[2];

                // create data source
                DataSource sds = null;

                if(layout == 1) {
                    sds = SupportDataChooser.createMessage(title, texts);
                }
                else if(layout == 2) {
                    sds = SupportDataChooser.createWarningMessage(title, texts);
                }
                else if(layout == 3) {
                    sds = SupportDataChooser.createErrorMessage(title, texts);
                }

                // Entries with a layout other than 1, 2 or 3 are skipped instead of adding a null
                // source.
                if(sds == null) {
                    continue;
                }

                pdata = (DataSource[])ArrayUtils.append(pdata, sds);
            }
        }

        // An empty array is treated like null, so no file group is created for it.
        if(files != null && files.length >= 1) {

            // initialize file data sources
            files_da = new FileDataSource[0];
            for(File fileA: files) {

                // extend users file attachments
                files_da = (FileDataSource[])ArrayUtils.append(files_da, new FileDataSource(null, fileA, 1));
            }
        }

        // License info is passed to createDataSources for all four of its arguments.
        if(has_license) {
            License license = bm.getLicense();
            license_da = LicenseReport.createDataSources(license.getLicenseInfo(),
                    license.getLicenseInfo(),
                    license.getLicenseInfo(),
                    license.getLicenseInfo());
        }
        // The previous run's log file is always included when logs are requested, read with the
        // application's log encoding and locale.
        if(has_crashlog) {

            File fileda = bm.getPreviousLogFile();
            TextDataSource source = new TextDataSource(fileda.getName(), fileda.getAbsolutePath(), new Date(fileda.lastModified()), null, fileda, encoding, TranslationBundle.getLocale(trb), trb, 1);
            texts_da = new TextDataSource[]{source};

            // The database directory is added as a second text source only when it is non-null.
            File fileda2 = bm.getDatabaseDir();
            if(fileda2 != null) {
                texts_da = (TextDataSource[])ArrayUtils.append(texts_da, new TextDataSource(fileda2.getName(), fileda2.getAbsolutePath(), new Date(fileda2.lastModified()), null, fileda2, encoding, TranslationBundle.getLocale(trb), trb, 1));
            }
        }
        // The status report bundles background and periodic tasks, usage text, startup arguments,
        // product name and version, icons and license text.
        if(has_status) {
            status_da = StatusReport.createDataSources(pconfig, data, pt, BattManGUI.getUsage(), args, DialogManager.getAppName(), DialogManager.getAppVersion(), DialogManager.getBatteryIcon(), DialogManager.getSplashIcon(), DialogManager.getLicenseText(), true);
        }
        // Screens are captured here, while the report is being built, so the image shows the
        // screen at that moment.
        if(has_screenshot) {
            images_da = ScreenCapture.captureScreens(true);
        }

        // status bar
        mw.getDockingManager().getStatusPanel().setStatusText((String)null);

        // Type 1 shows every gathered source in a chooser for the user to review; types 2 and 3
        // send them as they are, and type 3 sets ReportSender's save flag.
        if(type == 1) {
            SupportDataChooser supportDialog = SupportDataChooser.create(mw, null, null);

            // Registration
            SupportDataPanel dataPanel = supportDialog.getDataPanel();
            DialogManager dman = DialogManager.getInstance();
            LicenseReport regpo_old = null;

            // remove and save registration filter
            if(dman.contains(DialogManager.registerDialogKey)) {
                regpo_old = (LicenseReport)dman.get(DialogManager.registerDialogKey);
                dman.remove(DialogManager.registerDialogKey);
            }

            dataPanel.setLicenseReport((LicenseReport)dman.get(DialogManager.registerDialogKey));

            // restore registration filter
            if(regpo_old != null) {
                dman.put(DialogManager.registerDialogKey, regpo_old);
            }
            else {
                dman.remove(DialogManager.registerDialogKey);
            }

            // The chooser is centred on the main window and registered with the options under
            // "SupportDataChooser" while it is open.
            Dimension dd = supportDialog.getSize();
            supportDialog.setLocation(DialogLocator.getCenteredLocation(mw, dd.width, dd.height));
            par.registerWindow("SupportDataChooser", supportDialog);
            supportDialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER"));
            supportDialog.setCloseKey(KeyEvent.VK_ESCAPE);
            // Escape closes the chooser, and the application menu is attached to it.
            BatteryManager.getInstance().attachMenu((JDialog)supportDialog);

            // attach battman icon
            supportDialog.setIconImage(BattmanConstants.loadIcon(BattmanConstants.batteryIcon).getImage());

            // change title
            supportDialog.setTitle(BatteryManager.getLocalizedText(DialogManager.class, "SUPPORT_DATA_CHOOSER_TITLE"));

            /* Attach data sources before dialog is shown */

            //
            // Message
            //
            if(pdata != null) {
                // All sources must be added before setVisible, because the dialog blocks as soon
                // as it is shown.
                for(DataSource ds: pdata) {
                    supportDialog.addMessageSource(ds);
                }
            }

            //
            // User files
            //
            if(files_da != null) {
                for(FileDataSource fds: files_da) {
                    supportDialog.addFileSource(fds);
                }
            }

            //
            // License
            //
            if(license_da != null) {
                for(DataSource ds: license_da) {
                    supportDialog.addLicenseSource(ds);
                }
            }

            //
            // Logs
            //
            if(texts_da != null) {
                for(TextDataSource ds: texts_da) {
                    supportDialog.addLogSource(ds);
                }
            }

            //
            // Status data
            //
            if(status_da != null) {
                for(DataSource ds: status_da) {
                    supportDialog.addStatusSource(ds);
                }
            }

            //
            // Screenshot
            //
            if(images_da != null) {
                for(ImageDataSource ds: images_da) {
                    supportDialog.addImageSource(ds);
                }
            }

            // Showing the dialog blocks until the user closes it, and the following lines read its
            // result.
            supportDialog.setVisible(true);

            int choice = supportDialog.getResult();
            // The window registration is removed under the same name it was registered with.
            par.removeEntry("SupportDataChooser");

            // status bar
            mw.getDockingManager().getStatusPanel().setStatusText((String)null);

            // Result 1 sends what is left in the chooser, which the user may have edited, and
            // result 3 sends it with the save flag set; any other result sends nothing.
            if(choice == 1 || choice == 3) {
                ReportSender.send(
                        // messages
                        supportDialog.getMessageSources(), supportDialog.getFileSources(),
                        supportDialog.getLicenseSources(), supportDialog.getLogSources(),
                        // status reports
                        supportDialog.getStatusSources(), supportDialog.getImageSources(),
                        userhome, pref, choice == 3, bm.getKeyCipher(), mw, par, mw.getDockingManager().getStatusPanel(), mw.getDockingManager(), ((License)bm.getLicense()).getLicenseInfo());
            }

            // remove dialog
            supportDialog.dispose();
        }
        else {
            // Sends every gathered group directly, with nulls for parts that were not requested.
            ReportSender.send(pdata, files_da, license_da, texts_da, status_da, images_da, userhome, pref, type == 3, bm.getKeyCipher(), mw, par, mw.getDockingManager().getStatusPanel(), mw.getDockingManager(), ((License)bm.getLicense()).getLicenseInfo());
        }
    }

    /********************************************************************************************/

    /**
     * Show support data chooser.
     **/
    public static void showSupportDataChooser() {
        // declare
        SupportDataPanel dataPanel;
        SupportDataChooser supportDialog;
        BatteryManager bm;
        MainWindow mw;
        AppPreferences par;

        // initialize
        bm = BatteryManager.getInstance();
        mw = bm.getMainWindow();
        par = bm.getOptions();

        // Opens a chooser with no preloaded sources; ReportSender fills and shows it.
        supportDialog = SupportDataChooser.create(mw, null, null);

        // Registration
        dataPanel = supportDialog.getDataPanel();
        DialogManager dman;
        LicenseReport regpo_old;

        dman = DialogManager.getInstance();

        // remove and save registration filter
        regpo_old = null;
        // The same save, read and restore steps for registerDialogKey as in sendSupportReport, so
        // the shared map ends as it began.
        if(dman.contains(DialogManager.registerDialogKey)) {
            regpo_old = (LicenseReport)dman.get(DialogManager.registerDialogKey);
            dman.remove(DialogManager.registerDialogKey);
        }

        dataPanel.setLicenseReport((LicenseReport)dman.get(DialogManager.registerDialogKey));

        // restore registration filter
        if(regpo_old != null) {
            dman.put(DialogManager.registerDialogKey, regpo_old);
        }
        else {
            dman.remove(DialogManager.registerDialogKey);
        }

        Dimension dd = supportDialog.getSize();
        supportDialog.setLocation(DialogLocator.getCenteredLocation(mw, dd.width, dd.height));
        // Registered under the same name sendSupportReport uses, so the two choosers share their
        // window settings.
        par.registerWindow("SupportDataChooser", supportDialog);
        supportDialog.setHelpId(BatteryManager.lookupLogValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER"));
        supportDialog.setCloseKey(KeyEvent.VK_ESCAPE);
        BatteryManager.getInstance().attachMenu((JDialog)supportDialog);

        // use main window icon
        supportDialog.setIconImage(mw.getIconImage());

        // change title
        supportDialog.setTitle(BatteryManager.getLocalizedText(DialogManager.class, "SUPPORT_DATA_CHOOSER_TITLE"));

        // show
        ReportSender.showChooser(
                // cipher
                bm.getKeyCipher(),

                // pref
                bm.getDeployProperties(),

                // owner
                mw,

                // options
                par,

                // docking manager
                mw.getDockingManager(),

                // supportDialog
                supportDialog);
    }

    /********************************************************************************************/

    /**
     * Show deobfuscated log file preview.
     **/
    public static void showDeobfuscatedLogPreview() {
        BatteryManager bm;
        MainWindow mw;
        AppPreferences par;

        // initialize
        bm = BatteryManager.getInstance();
        // Two file dialogs are shown in sequence, and cancelling either one ends the method
        // without a message.
        mw = bm.getMainWindow();
        par = bm.getOptions();

        // request log file to deobfuscate
        FileExtensionFilter[] str_filters = {new FileExtensionFilter(new String[]{"log"}, "Log file", true, "log")};
        File[] files = FileDialogs.showOpenDialog(mw, BatteryManager.getLocalizedText(SupportDialogs.class, "LOGFILE_DIALOG_TITLE"),
                null, str_filters, true, null, 0, false, null,
                par, "FileDialogDeobfuscateLog",
                FileDialogs.FILE_MODE, null, null, null, null);

        if(files != null) {
            // Request mapping from obfuscated to de-obfuscated class- and method-names
            FileExtensionFilter[] map_filters = {
                    new FileExtensionFilter(new String[]{"map"}, "ProGuard map file", true, "map")
            };
            File[] files_mapping = FileDialogs.showOpenDialog(mw, BatteryManager.getLocalizedText(SupportDialogs.class, "MAPFILE_DIALOG_TITLE"),
                    null, map_filters, true, null, 0, false, null,
                    par, "FileDialogDeobfuscateMap",
                    FileDialogs.FILE_MODE, null, null, null, null);

            // Only the first file of each selection is used, and the log is decoded with the
            // application's log encoding.
            if(files_mapping != null) {
                try {
                    // get text to display
                    String text = LogDeobfuscator.deobfuscate(files[0], files_mapping[0], bm.getLogEncoding(), true);

                    // show
                    ModalDialog md_pv = ModalDialog.createTextDialog(mw, BatteryManager.getLocalizedText(SupportDialogs.class, "PREVIEW_TITLE",
                            new String[]{"(%file%)"}, new String[]{files[0].getName()}),
                            null, null);
                    // The text dialog's content is a scroll pane around a text area. The area is
                    // made read-only before the text is put into it.
                    JTextArea ta = (JTextArea)((JScrollPane)md_pv.getContentComponent()).getViewport().getView();
                    ta.setEditable(false);
                    ta.setText(text);

                    // The size is set before it is read back, so the centring below uses 800 by
                    // 600.
                    md_pv.setSize(800, 600);

                    // place dialog
                    Dimension dd = md_pv.getSize();
                    // The dialog is centred on the active window only when one is found; otherwise
                    // it keeps its default location.
                    Window wow = DialogLocator.getActiveWindow(mw);
                    if(wow != null) {
                        md_pv.setLocation(DialogLocator.getCenteredLocation(wow, dd.width, dd.height));
                    }

                    // remove confirm button
                    md_pv.getConfirmButton().getParent().remove(md_pv.getConfirmButton());

                    // rename cancel button
                    md_pv.getCancelButton().setText(BatteryManager.getLocalizedText(SupportDialogs.class, "PREVIEW_CLOSE"));
                    // With the confirm button removed, the relabelled cancel button and Escape are
                    // the ways to close the preview.
                    md_pv.setCancelKey(KeyEvent.VK_ESCAPE);
                    BatteryManager.getInstance().attachMenu((JDialog)md_pv);

                    // The dialog is registered under a unit name while it is modal and removed
                    // once showDialog returns.
                    String unitname = "FileDeobfuscatePreviewDialog";
                    BatteryManager.registerUnit(unitname, md_pv);
                    md_pv.showDialog();
                    BatteryManager.removeUnit(unitname);
                } catch(Exception ex) {
                    // Any failure while reading the files or building the dialog is only printed
                    // to standard error, and no dialog is shown to the user.
                    ex.printStackTrace();
                }
            }
        }
    }
}
