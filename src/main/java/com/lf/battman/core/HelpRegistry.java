package com.lf.battman.core;

import com.lf.commons.core.HelpBase;
import com.lf.commons.help.HelpWindow;

import java.util.Hashtable;

public class HelpRegistry extends HelpBase {
  public static final String overviewHelpId = "BATTMAN_HELP_ID_OVERVIEW";

  public static final String deviceWindowHelpId = "BATTMAN_HELP_ID_DEVICE_WINDOW";

  public static final String updatesHelpId = "BATTMAN_HELP_ID_UPDATES";

  public static final String editDatabaseHelpId = "BATTMAN_HELP_ID_EDIT_DATABASE";

  public static final String databaseWizardHelpId = "BATTMAN_HELP_ID_DATABASE_WIZARD";

  public static final String deviceWizardHelpId = "BATTMAN_HELP_ID_DEVICE_WIZARD";

  public static final String devDataImportHelpId = "BATTMAN_HELP_ID_DEVDATA_IMPORT";

  public static final String editDevicesHelpId = "BATTMAN_HELP_ID_EDIT_DEVICES";

  public static final String manageTablesHelpId = "BATTMAN_HELP_ID_MANAGE_TABLES";

  public static final String manageSequencesHelpId = "BATTMAN_HELP_ID_MANAGE_SEQUENCES";

  public static final String editUsersHelpId = "BATTMAN_HELP_ID_EDIT_USERS";

  public static final String assemblyChooserHelpId = "BATTMAN_HELP_ID_ASSEMBLY_CHOOSER";

  public static final String prognosisDialogHelpId = "BATTMAN_HELP_ID_PROGNOSIS_DIALOG";
  
  public static final String wastePreventionDialogHelpId = "BATTMAN_HELP_ID_WASTE_PREVENTION_DIALOG";

  public static final String chargingHistoryDialogHelpId = "BATTMAN_HELP_ID_CHARGING_HISTORY_DIALOG";
  
  public static final String editServiceConfigHelpId = "BATTMAN_HELP_ID_EDIT_SERVICE_CONFIG";

  /**
   * Hashtable rejects null keys and values, so every id in the table must map to a non-null string
   * (the empty string is allowed).
   */
  public Hashtable helpMappings = new Hashtable(0);

  public HelpRegistry() {
    // Ids from the shared commons layer are pointed at pages of this program's own help book, so
    // the shared dialogs open this program's help rather than a generic one.
    helpMappings.put("COMMONS_HELP_ID_VFS_CONNECTION_DIALOG", "javahelp://battman?mapid=html.networkmenu#manage");
    helpMappings.put("COMMONS_HELP_ID_SAVE_SUPPORT_DATA", "javahelp://battman?mapid=html.helpmenu#report");
    helpMappings.put("COMMONS_HELP_ID_OPEN_SUPPORT_DATA", "");
    helpMappings.put("COMMONS_HELP_ID_UPLOAD_SUPPORT_DATA", "javahelp://battman?mapid=html.helpmenu#report");
    helpMappings.put("COMMONS_HELP_ID_REGEX", "javahelp://battman?mapid=html.regex");
    helpMappings.put("COMMONS_HELP_ID_FILE_SYSTEM_WINDOW", "javahelp://battman?mapid=html.filesystemwindow");
    helpMappings.put("COMMONS_HELP_ID_VFS_WINDOW", "javahelp://battman?mapid=html.vfswindow");
    helpMappings.put("COMMONS_HELP_ID_FIND_WINDOW", "javahelp://battman?mapid=html.searchwindow");
    helpMappings.put("COMMONS_HELP_ID_TASK_WINDOW", "javahelp://battman?mapid=html.taskwindow");
    helpMappings.put("COMMONS_HELP_ID_OUTPUT_WINDOW", "javahelp://battman?mapid=html.outputwindow");
    helpMappings.put("COMMONS_HELP_ID_FIND_RESULTS_WINDOW", "javahelp://battman?mapid=html.searchresultswindow");
    helpMappings.put("COMMONS_HELP_ID_EDITOR_WINDOW", "javahelp://battman?mapid=html.editorwindow");
    helpMappings.put("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW", "javahelp://battman?mapid=html.sessionwindow");
    helpMappings.put("COMMONS_HELP_ID_MULTIVIEW_OPTIONS_WINDOW", "javahelp://battman?mapid=html.filterwindow");
    helpMappings.put("COMMONS_HELP_ID_FILE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow");
    helpMappings.put("COMMONS_HELP_ID_TABLE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow");
    helpMappings.put("COMMONS_HELP_ID_DB_TABLE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow");
    helpMappings.put("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW", "javahelp://battman?mapid=html.updatelogwindow");
    helpMappings.put("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB", "javahelp://battman?mapid=html.outputwindow");
    helpMappings.put("COMMONS_HELP_ID_FILE_FIND_RESULTS_TAB", "javahelp://battman?mapid=html.searchresultswindow");
    helpMappings.put("COMMONS_HELP_ID_URL_FIND_RESULTS_TAB", "javahelp://battman?mapid=html.searchresultswindow");
    // Several choice dialogs share one anchor. For example, all the restart-related dialogs lead
    // to the file menu's restart section.
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_CHECKER", "javahelp://battman?mapid=html.filemenu#restart");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_CHECKER", "javahelp://battman?mapid=html.helpmenu#manual");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_DOWNLOADER", "javahelp://battman?mapid=html.helpmenu#manual");
    helpMappings.put("COMMONS_HELP_ID_CAPTURE_DIALOG", "javahelp://battman?mapid=html.windowmenu#screenshot");
    helpMappings.put("COMMONS_HELP_ID_NOTES_DIALOG", "javahelp://battman?mapid=html.helpmenu#notes");
    helpMappings.put("COMMONS_HELP_ID_REGISTER_DIALOG", "javahelp://battman?mapid=html.helpmenu#register");
    helpMappings.put("COMMONS_HELP_ID_STATUS_DIALOG", "javahelp://battman?mapid=html.helpmenu#about");
    helpMappings.put("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY", "javahelp://battman?mapid=html.optionsmenu#memory");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_WINDOWS", "javahelp://battman?mapid=html.windowmenu#reset");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_RETRY", "javahelp://battman?mapid=html.filemenu#restart");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS", "javahelp://battman?mapid=html.filemenu#exit");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_RETRY", "javahelp://battman?mapid=html.helpmenu#manual");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_OUT_OF_MEMORY", "javahelp://battman?mapid=html.statusbar");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_SAVE_RETRY", "javahelp://battman?mapid=html.filemenu#exit");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXPORT", "javahelp://battman?mapid=html.filemenu#options");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXPORT_RETRY", "javahelp://battman?mapid=html.filemenu#options");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_IMPORT", "javahelp://battman?mapid=html.filemenu#options");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_UNINSTALL", "javahelp://battman?mapid=html.optionsmenu#webstart");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_INSTALLER", "javahelp://battman?mapid=html.filemenu#restart");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_JNLP", "javahelp://battman?mapid=html.filemenu#restart");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART", "javahelp://battman?mapid=html.filemenu#restart");
    helpMappings.put("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPTIONS_IMPORT", "javahelp://battman?mapid=html.filemenu#options");
    helpMappings.put("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPTIONS_EXPORT", "javahelp://battman?mapid=html.filemenu#options");
    helpMappings.put("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT", "javahelp://battman?mapid=html.helpmenu#report");
    helpMappings.put("COMMONS_HELP_ID_OPTIONS_DIALOG", "javahelp://battman?mapid=html.options");
    helpMappings.put("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER", "javahelp://battman?mapid=html.helpmenu#report");
    helpMappings.put("COMMONS_HELP_ID_STATUS_DIALOG_3RD_PARTY", "javahelp://battman?mapid=html.3rdparty");
    helpMappings.put("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD", "javahelp://battman?mapid=html.filemenu#backup");
    helpMappings.put("COMMONS_HELP_ID_BACKUP_RESTORE_WIZARD", "javahelp://battman?mapid=html.filemenu#backup");
    // Program-specific ids use the same "BATTMAN_HELP_ID_" strings as the public constants above,
    // so callers can pass those constants straight to getHelpUrl.
    helpMappings.put("BATTMAN_HELP_ID_OVERVIEW", "javahelp://battman?mapid=html.mainwindow");
    helpMappings.put("BATTMAN_HELP_ID_DEVICE_WINDOW", "javahelp://battman?mapid=html.devicewindow");
    helpMappings.put("BATTMAN_HELP_ID_UPDATES", "javahelp://battman?mapid=html.helpmenu#updates");
    helpMappings.put("BATTMAN_HELP_ID_EDIT_DATABASE", "javahelp://battman?mapid=html.databasemenu#manage");
    helpMappings.put("BATTMAN_HELP_ID_DATABASE_WIZARD", "javahelp://battman?mapid=html.databasemenu#wizard");
    helpMappings.put("BATTMAN_HELP_ID_DEVICE_WIZARD", "javahelp://battman?mapid=html.devicemenu#wizard");
    helpMappings.put("BATTMAN_HELP_ID_DEVDATA_IMPORT", "javahelp://battman?mapid=html.filemenu#import");
    helpMappings.put("BATTMAN_HELP_ID_EDIT_DEVICES", "javahelp://battman?mapid=html.devicemenu#manage");
    helpMappings.put("BATTMAN_HELP_ID_MANAGE_TABLES", "javahelp://battman?mapid=html.databasemenu#dbms");
  }

  /**
   * Returns null for any id that is not in the table.
   */
  public String getHelpUrl(String helpId) {
    return (String)helpMappings.get(helpId);
  }

  public void showHelp(String helpId) {
     // The dialog is fetched through DialogManager under the help dialog key, so repeated calls
     // reuse the same window rather than opening new ones.
     HelpWindow helpDialog = (HelpWindow)DialogManager.getInstance().openDialog(DialogManager.helpDialogKey);

     // Selecting the first tab before navigating makes sure the content view is visible when the
     // target page loads.
     helpDialog.selectTab(0);

     helpDialog.setCurrentID(getMapId(helpId));
     helpDialog.navigateTo(getMapId(helpId));
     // The dialog is shown only when it is hidden, and it is then raised in front of other windows
     // in every case.
     if (!helpDialog.isDisplayed())
       helpDialog.setDisplayed(true);
     helpDialog.getWindow().toFront();
  }

  // Strips the "javahelp://" scheme and everything from the query on, leaving the help book name
  public static String getHelpBook(String helpUrl) {
    return helpUrl.replaceFirst("(^javahelp://)", "").replaceFirst("([\\?].*$)", "");
  }

  // Strips everything up to and including "mapid=", leaving the map id
  public static String getMapId(String helpUrl) {
    return helpUrl.replaceFirst("(^javahelp://.*[\\?]mapid=)", "");
  }

  /**
   * Returns the live table, so entries added through it change later getHelpUrl results.
   */
  public Hashtable getHelpMappings() {
    return helpMappings;
  }
}
