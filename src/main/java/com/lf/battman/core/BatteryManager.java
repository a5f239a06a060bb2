package com.lf.battman.core;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.battman.gui.MainBalloonStrings;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.SupportDialogs;
import com.lf.battman.resource.ResourceLocator;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.data.ReleaseNotesDocument;
import com.lf.commons.settings.flags.ConfigFlags;
import com.lf.commons.gui.options.VfsOptions;
import com.lf.commons.db.DatabaseRef;
import com.lf.commons.db.DbConfig;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.DbSession;
import com.lf.commons.db.DbUtil;
import com.lf.commons.db.update.DatabaseUpdate;
import com.lf.commons.i18n.AnnotatedTexts;
import com.lf.commons.i18n.Texts;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.installer.Installation;
import com.lf.commons.io.FileTools;
import com.lf.commons.print.PrintJobRunner;
import com.lf.commons.laf.LookAndFeelListener;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.laf.LookAndFeels;
import com.lf.commons.laf.skins.SkinLookAndFeel;
import com.lf.commons.laf.support.LafSettings;
import com.lf.commons.logging.LogFiles;
import com.lf.commons.logging.LogFormatter;
import com.lf.commons.logging.LoggingPrintStream;
import com.lf.commons.messages.MessageCatalog;
import com.lf.commons.messages.MessageCatalogs;
import com.lf.commons.runtime.RuntimeFlags;
import com.lf.commons.security.AppKeyStore;
import com.lf.commons.security.DerivedCipher;
import com.lf.commons.security.KeyIds;
import com.lf.commons.security.KeyReader;
import com.lf.commons.license.License;
import com.lf.commons.security.SecretCipher;
import com.lf.commons.security.WrappedCipher;
import com.lf.commons.swing.ImageUtil;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.tasks.BackgroundTaskManager;
import com.lf.commons.tasks.EdtMonitor;
import com.lf.commons.tasks.PeriodicTask;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.tasks.pool.TaskPools;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.JvmIdentifier;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.util.StringMatcher;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.vfs2.FileObject;

/**
 * The shared application object. It keeps logging, locale, texts, keys, license and tasks.
 * setOptions and migrateFromOldVersion must run before start(). As a configurable unit it persists
 * the look and feel, theme and locale.
 */
public class BatteryManager implements ConfigurableUnit, LookAndFeelListener {
	
	/**
	 * The application name used as message prefix.<br><br>
	 */
	public static final String APP_NAME="BATTMAN";
	
	/**
	 * The prefix of log lines.<br><br>
	 */
	public static final String LOG_PREFIX="[battman] ";
	
	/**
	 * Base Package under which all core classes are located.<br><br>
	 */
	public static final String BASE_PACKAGE="com.lf.battman";
	
	/**
	 * The name of the option to be provided as last command line argument to tell Battery Manager to force a restart.<br><br>
	 */
	public static final String RESTART_ARG="restart";
	
	/**
	 * The name of the option to be provided as last command line argument to tell Battery Manager to force an uninstall.<br><br>
	 */
	public static final String UNINSTALL_ARG="uninstall";
	
	/**
	 * The name of the option to be provided as last command line argument to tell Battery Manager to check for updates only.<br><br>
	 */
	public static final String CHECK_UPDATES_ARG="checkforupdates";
	
	/**
	 * Text put in warnings in place of an empty option value.
	 */
	private static final String EMPTY_MARKER="(empty)";
	
	/**
	 * Indicates whether the command line arguments have been processed
	 */
	private boolean argumentsParsed=false;
	
	/**
	 * The root object of the location where resources are located
	 */
	private FileObject resourceRoot;
	
	/**
	 * The package for I18N texts<br><br>
	 */
	private String i18nPackage;
	
	/**
	 * The object to retrieve localized messages.<br><br>
	 */
	private MessageCatalog messages;
	
	/**
	 * The locale of the current language to be used.<br><br>
	 */
	private TranslationBundle locale;
	
	/**
	 * The default language which must be always available for messages<br><br>
	 */
	private final TranslationBundle defaultLocale;
	
	/**
	 * The encoding used for the log file.<br><br>
	 */
	private String logEncoding;
	
	/**
	 * The logger of the application
	 */
	private Logger logger;
	
	/**
	 * The application data directory.<br><br>
	 */
	public File appDataDir;
	
	/**
	 * The Java Virtual Machine ID of the application.<br><br>
	 */
	private String jvmId;
	
	/**
	 * The absolute path of the log file.<br><br>
	 */
	private String logFilePath;
	
	/**
	 * The log file whose first line carries the current JVM ID.<br><br>
	 */
	private File previousLogFile;
	
	/**
	 * The original System.out print stream.<br><br>
	 */
	private PrintStream originalOut;
	
	/**
	 * The original System.err print stream.<br><br>
	 */
	private PrintStream originalErr;
	
	/**
	 * The texts of the current locale.<br><br>
	 */
	private Texts texts;
	
	/**
	 * The cached texts of the default locale.<br><br>
	 */
	private Texts cachedTexts;
	
	/**
	 * The preferences.<br><br>
	 */
	private AppPreferences options;
	
	/**
	 * The active main window.<br><br>
	 */
	private MainWindow mainWindow;
	
	/**
	 * The view created during start-up.<br><br>
	 */
	private MainBalloonStrings startupView;
	
	/**
	 * The command line arguments.<br><br>
	 */
	private String[] startupArgs;
	
	/**
	 * The file arguments.<br><br>
	 */
	private String[] fileArgs;
	
	/**
	 * The url arguments.<br><br>
	 */
	private String[] urlArgs;
	
	/**
	 * The key store of the application
	 */
	private AppKeyStore keyStore;
	
	/**
	 * The product license
	 */
	private Edition license;
	
	/**
	 * Created in start() and null before it.
	 */
	private BackgroundTaskManager backgroundTasks;
	
	private PeriodicTaskManager periodicTasks;
	
	/**
	 * The deployment properties
	 */
	private final ProductInfo deployProperties;
	
	/**
	 * The nonstandard title of the main window
	 */
	private String customTitle;
	
	/**
	 * The location of the product key file
	 */
	private File licenseFile;
	
	/**
	 * The location of the evaluation key file
	 */
	private File evaluationFile;
	
	/**
	 * The look and feel as defined by the user.<br><br>
	 */
	private String lookAndFeel=null;
	
	/**
	 * The theme as defined by the user.<br><br>
	 */
	private String theme=null;
	
	/**
	 * The registry passed to the core configuration.<br><br>
	 */
	private HelpRegistry logHandler;
	
	/**
	 * The database manager.<br><br>
	 */
	private DatabaseManager databaseManager;
	
	/**
	 * The update scripts for databases.<br><br>
	 */
	private final Hashtable databaseUpdates;
	
	/**
	 * The DB-specific configuration.<br><br>
	 */
	private DbConfig sqlConfig;
	
	/**
	 * The name of the admin seed.<br><br>
	 */
	private String adminSeedName="admin.random";
	
	/**
	 * The key length.<br><br>
	 */
	private int keyLength=64;
	
	/**
	 * The EDT monitor
	 */
	private EdtMonitor edtMonitor=null;
	
	/**
	 * The cipher derived with a key length of 64.<br><br>
	 */
	private SecretCipher xtea64=null;
	
	/**
	 * The cipher derived with a key length of 16.<br><br>
	 */
	private SecretCipher xtea16=null;
	
	/**
	 * The cipher wrapping {@link #xtea16}.<br><br>
	 */
	private SecretCipher signingKey=null;
	
	/**
	 * The file object referencing the localized license file
	 */
	private FileObject licenseObject;
	
	/**
	 * The print job runner.<br><br>
	 */
	private PrintJobRunner printJobRunner;
	
	/**
	 * A record representing a detected battery.<br><br>
	 */
	private DbRecord recognizedBattery=null;
	
	/**
	 * The string representing the device name of the battery last recognized.<br><br>
	 */
	private String recognizedBatteryName=null;
	
	/**
	 * The static reference of the application.<br><br>
	 * Whenever required the application is automatically initiated.
	 */
	protected static BatteryManager instance;
	
	@TranslationTexts(entries={
		@TranslationEntry(key="TRIAL_VERSION",text="Evaluation"),
		@TranslationEntry(key="DESCRIPTION_AUTO_SAVE",text="Automatically save the preferences from time to time")
	})
	public BatteryManager() {
		super();
		
		// Only the first constructed instance becomes the shared one, and later instances do not
		// replace it. getInstance() creates one lazily when none exists.
		if (instance==null) {
			BatteryManager.instance=this;
		}
		
		// Routes commons-logging output to its no-op implementation.
		System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.NoOpLog");
		
		defaultLocale=new TranslationBundle("eng","US");
		
		deployProperties=new ProductInfo(ResourceLocator.class.getResourceAsStream("deploy.properties"));
		
		// This must exist before loadDatabaseUpdate below, which caches into it.
		databaseUpdates=new Hashtable(0);
		
		// In tool mode, SCHEMA_VERSION in the deploy properties is replaced with the final version
		// of the Derby update script. A missing script makes loadDatabaseUpdate throw, and with it
		// the constructor.
		if (ArrayUtils.isToolMode()) {
			DatabaseUpdate derbyUpdate=loadDatabaseUpdate("Apache Derby");
			String finalVersion=derbyUpdate.getFinalVersion();
			deployProperties.getProperties().setProperty("SCHEMA_VERSION",finalVersion);
		}
		
		// Logging stays off until start() switches to the root logger.
		Logger logger0=Logger.getLogger(getClass().getName());
		logger0.setLevel(Level.OFF);
		logger=logger0;
		
		try {
			String relPath="deploy.properties";
			VFSFileSystemManager fsManager=CoreConfig.getFileSystemManager();
			String resourcePath=ResourceLocator.class.getResource(relPath).toString();
			// Strips the file name plus one separator from the resource URL to get its folder. For
			// example, ".../resource/deploy.properties" becomes ".../resource".
			resourceRoot=fsManager.resolveFile(resourcePath.substring(0,resourcePath.length()-relPath.length()-1));
			// i18nPackage is set only when resolving succeeds. On failure both fields stay null,
			// and lookups that use them fail later.
			i18nPackage="com.lf.battman.core.i18n";
		}
		catch (Exception ee) {
		}
		
		try {
			// The lambda reads i18nPackage at lookup time, not at construction.
			messages=MessageCatalogs.create(APP_NAME,requestedLocale -> LocalizationLoader.resolveLocalizationFile(i18nPackage,requestedLocale,BatteryManager.this));
		}
		catch (Exception ee) {
		}
	}
	
	/**
	 * Releases all object references and registered elements.<br><br>
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// The listener is removed only outside headless environments.
		if (!GraphicsEnvironment.isHeadless()) {
			LookAndFeels.getManager().removeListener(this);
		}
		
		if (databaseUpdates!=null) {
			databaseUpdates.clear();
		}
	}
	
	/**
	 * Processes the command line arguments, sets up logging and the GUI
	 * 
	 * @param map
	 * @param arrayOfCommand
	 * @param logCollector
	 * @param fallbackFileArgs
	 */
	public void start(Hashtable map,String[] arrayOfCommand,Vector logCollector,String[] fallbackFileArgs) {
		// A second call does nothing once argumentsParsed is set near the end. Preconditions:
		// appDataDir and options must already be assigned, because both are used below for log
		// paths and flags. The map values are String[].
		if (argumentsParsed) {
			return;
		}
		
		startupArgs=arrayOfCommand;
		
		String sep=File.separator;
		
		String value1=null; boolean b1=false; boolean error1=false;
		// -logconsole takes no value. If one is given, it is put back into map as a key so that it
		// is reported as a stray argument at the end, and error1 is set. The warning itself waits
		// until the logger has handlers.
		if (map.containsKey("-logconsole")) {
			try {
				value1=StringMatcher.join(((String[])map.get("-logconsole"))," ");
				if (!value1.isEmpty()) {
					map.put(value1,new String[0]);
					throw new IllegalArgumentException();
				}
				b1=true;
			}
			catch (Exception ee) {
				error1=true;
			}
			finally {
				map.remove("-logconsole");
			}
		}
		
		String value2=null; boolean error2=false;
		// Charset.forName only validates the name here. An unknown or empty name sets error2, and
		// the platform default charset is used instead.
		if (map.containsKey("-logenc")) {
			try {
				value2=StringMatcher.join(((String[])map.get("-logenc"))," ");
				Charset.forName(value2);
			}
			catch (Exception ee) {
				error2=true;
			}
			finally {
				map.remove("-logenc");
			}
		}
		
		logEncoding=(((value2!=null) && (!error2))? value2 : Charset.defaultCharset().name());
		
		Level logLevel=Level.INFO;
		String value3Raw=null; boolean error3=false;
		// Level.parse accepts a level name after upper-casing, such as "fine", or a numeric value.
		// On failure, INFO is kept.
		if (map.containsKey("-loglevel")) {
			try {
				value3Raw=StringMatcher.join(((String[])map.get("-loglevel"))," ");
				logLevel=Level.parse(value3Raw.toUpperCase());
			}
			catch (Exception ee) {
				error3=true;
				logLevel=Level.INFO;
			}
			finally {
				map.remove("-loglevel");
			}
		}
		
		String logFileBaseName=getDeployProperties().getLogBaseName();
		
		// With base name "app" this gives <appDataDir>/app.log.
		logFilePath=appDataDir+sep+logFileBaseName+".log";
		
		//
		// Deletes all log lock files
		//
		final String baseIpcLockFilePattern=logFileBaseName+"([\\.]log[\\.]lck$|[\\.]log[\\.][0-9]+[\\.]lck$)";
		// The pattern matches names such as "app.log.lck" and "app.log.2.lck". Stale locks are
		// removed before the FileHandler below takes its own lock on the same base name. Failed
		// deletes are ignored.
		File[] ipcLockFiles=FileTools.listMatching(appDataDir,baseIpcLockFilePattern);
		for (File ipcLockFile : ipcLockFiles) {
			try {
				ipcLockFile.delete();
			}
			catch (Exception ee) {
				
			}
		}
		
		LogFiles.prepare(appDataDir,logFileBaseName,options.getStoreDir());
		
		jvmId=new JvmIdentifier().toString();
		
		LogFormatter logFormatter=new LogFormatter();
		
		// From here on, the root logger is used instead of the class logger, which the constructor
		// set to OFF. Handlers already on the class logger are added to the root logger so they
		// keep receiving records.
		Logger oldLogger=logger;
		logger=Logger.getLogger("");
		
		if (oldLogger!=null) {
			Arrays.stream(oldLogger.getHandlers())
				.forEach(handler -> {
					logger.addHandler(handler);
				});
		}
		
		logger.setLevel(logLevel);
		
		ConfigFlags.setLogLevel("OptionsGUI",options.getConfig(),logLevel);
		
		// Console handlers are removed unless -logconsole was given. All other handlers get the
		// log encoding, the shared formatter and Level.ALL, so only the logger level filters
		// records.
		for (Handler handler0 : logger.getHandlers()) {
			if ((b1==false) && (handler0 instanceof ConsoleHandler)) {
				logger.removeHandler(handler0);
			}
			else {
				try {
					handler0.setEncoding(logEncoding);
				}
				catch (Exception encodingException) {

				}

				handler0.setFormatter(logFormatter);
				handler0.setLevel(Level.ALL);
			}
		}
		
		try {
			// If the file handler cannot be created, start-up continues without a log file, and
			// the three lines below reach only the remaining handlers.
			FileHandler fileHandler=new FileHandler(logFilePath);
			fileHandler.setEncoding(logEncoding);
			fileHandler.setFormatter(logFormatter);
			logger.addHandler(fileHandler);
			// The JVM ID is the first line written to the new log. The previousLogFile search
			// below compares first lines against this ID.
			logger.log(Level.INFO,"JVM-ID: "+jvmId);
			logger.log(Level.INFO,"JRE version: "+System.getProperty("java.runtime.version","?"));
			logger.log(Level.INFO,"JRE home: "+System.getProperty("java.home","?"));
		}
		catch (Exception fileException) {
			
		}
		
		CoreConfig coreConfig=CoreConfig.getInstance();
		coreConfig.setLogger(logger);
		
		logHandler=new HelpRegistry();
		coreConfig.setHelpRegistry(logHandler);
		
		String value4=null; boolean b4=false;
		// Like -logconsole, -logpipe takes no value. A given value is re-added as a stray map key.
		// Its warning is logged at once because the logger is ready by now.
		if (map.containsKey("-logpipe")) {
			try {
				value4=StringMatcher.join(((String[])map.get("-logpipe"))," ");
				if (!value4.isEmpty()) {
					map.put(value4,new String[0]);
					throw new IllegalArgumentException();
				}
				b4=true;
			}
			catch (Exception ee) {
				String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
				assert (value4!=null);
				message=message.replaceAll("(%value%)",(value4.isEmpty()? EMPTY_MARKER : value4));
				message=message.replaceAll("(%option%)","-logpipe");
				logger.log(Level.WARNING,message);
			}
			finally {
				map.remove("-logpipe");
			}
		}
		
		logger.log(Level.INFO,"Output channels are "+(b4? "" : "NOT ")+"piped to log engine");
		
		// The streams are saved before any redirection so that exit() can put them back.
		originalOut=System.out;
		originalErr=System.err;
		
		// With -logpipe, System.out goes to the log at INFO and System.err at WARNING.
		if (b4) {
			System.setOut(new LoggingPrintStream(logger,Level.INFO,"out"));
			System.setErr(new LoggingPrintStream(logger,Level.WARNING,"err"));
		}
		
		previousLogFile=null;
		
		final String baseLogFilePattern=logFileBaseName+"([\\.]log$|[\\.]log[\\.][0-9]+$)";
		
		File[] logFiles=FileTools.listMatching(appDataDir,baseLogFilePattern);
		
		try {
			// A file qualifies when removing jvmId from the end of its first line makes that line
			// shorter. The first qualifying file in listing order wins.
			for (File f : logFiles) {
				LineNumberReader lineReader=new LineNumberReader(new FileReader(f));
				String s2=lineReader.readLine();
				lineReader.close();
				if (s2==null) {
					break;
				}
				String head="("+jvmId+"$)";
				String result=s2.replaceAll(head,"");
				if (result.length()!=s2.length()) {
					previousLogFile=f;
					break;
				}
			}
		}
		catch (Exception fileException) {
			
		}
		
		final String appVersion=deployProperties.getVersion();
		String buildId=deployProperties.getBuild();
		
		Date releaseDate=deployProperties.getReleaseDate();
		
		// The fixed English locale and the digits-only year-month-day pattern keep the start line
		// the same on every user locale.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd",new Locale("en"));
		StringBuffer dateString=new StringBuffer(0);
		formatter.format(releaseDate,dateString,new FieldPosition(0));
		logger.log(Level.INFO,"This is Battery Manager "+appVersion+" Build "+buildId+" ("+dateString.toString()+") starting");

		StringBuilder sbArgDetail=new StringBuilder(0);
		
		sbArgDetail.append("Arguments:");
		
		// For example, arguments {"-x","y"} give "Arguments: -x y", and no arguments give
		// "Arguments: (none)".
		for (String arg : arrayOfCommand) {
			sbArgDetail.append(' ');
			sbArgDetail.append(arg);
		}
		
		if (arrayOfCommand.length==0) {
			sbArgDetail.append(" (none)");
		}
		
		logger.log(Level.INFO,sbArgDetail.toString());
		
		logger.log(Level.INFO,"Log encoding is "+logEncoding);
		
		// Records gathered before the logger existed are replayed here, after the file handler is
		// attached, so they reach the log file. Records added to logCollector after this loop are
		// not replayed by this method.
		for (LogRecord logRecord : (Vector<LogRecord>)logCollector) {
			logger.log(logRecord);
		}
		
		startupView=new MainBalloonStrings();

		showSplashStatus(messages.getMessage("BATTMAN-0016",locale,false));
		
		String rawFiles=null;
		fileArgs=null;
		// An empty joined value counts as an error: fileArgs stays null and a warning naming
		// "(empty)" is logged. The option is removed from map either way.
		if (map.containsKey("-files")) {
			try {
				rawFiles=StringMatcher.join(((String[])map.get("-files"))," ");
				if (rawFiles.isEmpty()) {
					throw new IllegalArgumentException();
				}
				fileArgs=((String[])map.get("-files"));
			}
			catch (Exception ee) {
				String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
				message=message.replaceAll("(%value%)",(((rawFiles!=null)&&(!rawFiles.isEmpty()))? rawFiles : EMPTY_MARKER));
				message=message.replaceAll("(%option%)","-files");
				logger.log(Level.WARNING,message);
			}
			finally {
				map.remove("-files");
			}
		}
		
		//
		// Adds eventual extra files to processed file arguments
		//
		if (fallbackFileArgs!=null) {
			// Fallback files come after any -files entries. For example, "-files a b" plus
			// fallback {c} gives {a,b,c}. An invalid -files leaves the fallback alone.
			if (fileArgs!=null) {
				for (String f : fallbackFileArgs) {
					fileArgs=(String[])ArrayUtils.append(fileArgs,f);
				}
			}
			else {
				fileArgs=fallbackFileArgs;
			}
		}
		
		// After this step fileArgs is never null. Two or more entries use the plural, as in
		// "Processing file arguments a b".
		if ((fileArgs==null) || (fileArgs.length<1)) {
			fileArgs=new String[0];
		}
		else {
			StringBuilder sb=new StringBuilder(0);

			sb.append("Processing file argument");
			sb.append((fileArgs.length>=2)? 's' : "");
			sb.append(' ');
			sb.append(StringMatcher.join(fileArgs," "));

			logger.log(Level.INFO,sb.toString());
		}
		
		String rawUrls=null;
		urlArgs=null;
		if (map.containsKey("-urls")) {
			try {
				rawUrls=StringMatcher.join(((String[])map.get("-urls"))," ");
				if (rawUrls.isEmpty()) {
					throw new IllegalArgumentException();
				}
				urlArgs=((String[])map.get("-urls"));
			}
			catch (Exception ee) {
				String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
				message=message.replaceAll("(%value%)",(((rawUrls!=null)&&(!rawUrls.isEmpty()))? rawUrls : EMPTY_MARKER));
				message=message.replaceAll("(%option%)","-urls");
				logger.log(Level.WARNING,message);
			}
			finally {
				map.remove("-urls");
			}
		}
		
		// urlArgs is likewise never null after this step. Unlike files, URLs have no fallback
		// list.
		if (urlArgs==null) {
			urlArgs=new String[0];
		}
		else {
			StringBuilder sb=new StringBuilder(0);
			
			sb.append("Processing URL");
			sb.append((urlArgs.length>=2)? 's' : "");
			sb.append(' ');
			sb.append(StringMatcher.join(urlArgs," "));
			
			logger.log(Level.INFO,sb.toString());
		}
		
		showSplashStatus(messages.getMessage("BATTMAN-0017",locale,false));
		
		customTitle=null;
		if (map.containsKey("-title")) {
			try {
				customTitle=StringMatcher.join(((String[])map.get("-title"))," ");
			}
			catch (Exception ee) {
				
			}
			finally {
				map.remove("-title");
			}
		}
		
		if (map.containsKey("-plaf")) {
			try {
				lookAndFeel=StringMatcher.join(((String[])map.get("-plaf"))," ");
				
			}
			catch (Exception ee) {
				
			}
			finally {
				map.remove("-plaf");
			}
		}
		
		if (map.containsKey("-theme")) {
			try {
				theme=StringMatcher.join(((String[])map.get("-theme"))," ");
			}
			catch (Exception ee) {
				
			}
			finally {
				map.remove("-theme");
			}
		}
		
		LafSettings.setProductName(deployProperties.getProductName());
		
		LookAndFeelManager lafManager=LookAndFeels.getManager();
		
		lafManager.addListener(this);
		
		// An explicit -plaf is applied as given, together with -theme. Without -plaf, any -theme
		// is dropped and the system look and feel is used.
		if (lookAndFeel!=null) {
			lafManager.apply(lookAndFeel,theme);
		}
		else {
			theme=null;
			
			lookAndFeel=UIManager.getSystemLookAndFeelClassName();
			// Metal or Motif as the system choice is replaced by the first available of these:
			// GTK, the skin look and feel, or JTattoo Smart with its "Default" theme. If none is
			// available, the system choice stays.
			if ((lookAndFeel.equals("javax.swing.plaf.metal.MetalLookAndFeel")) || (lookAndFeel.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))) {
				if (LookAndFeelManager.isAvailable("com.sun.java.swing.plaf.gtk.GTKLookAndFeel")) {
					lookAndFeel="com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
				}
				else if (LookAndFeelManager.isAvailable(SkinLookAndFeel.CLASS_NAME)) {
					lookAndFeel=SkinLookAndFeel.CLASS_NAME;
				}
				else if (LookAndFeelManager.isAvailable("com.jtattoo.plaf.smart.SmartLookAndFeel")) {
					lookAndFeel="com.jtattoo.plaf.smart.SmartLookAndFeel";
					theme="Default";
				}
			}
			lafManager.apply(lookAndFeel,theme);
		}
		
		// 100 is the unscaled default, and only another value changes the scale.
		int opMode=ConfigFlags.getUiScale("OptionsGUI",options.getConfig(),100);
		
		if (opMode!=100) {
			lafManager.setScale(opMode,true);
		}

		// The main window is built only after the look and feel and the scale are applied, so its
		// components are created with them.
		mainWindow=new MainWindow();
		
		VfsOptions.applyFlag("OptionsVFS",options.getConfig(),true);
		VfsOptions.applyLimit("OptionsVFS",options.getConfig(),5);

		options.registerUnit("MainWindow",mainWindow);
		
		coreConfig.setHelpMenuItems(mainWindow.getHelpMenuItems());
		
		// Providers are added one after another. An exception skips the remaining providers, is
		// printed, and start-up goes on. The request language comes from the current locale, or
		// from the JVM default when that locale has no Java equivalent.
		try {
			Locale javaLocale=TranslationBundle.toLocale(locale);
			String language=((javaLocale!=null)? javaLocale.getLanguage() : Locale.getDefault().getLanguage());
			VFSLib vfsLib=new VFSLib();
			vfsLib.addProviderAmazonS3(VFSLibSettings.getManagerNetwork());
			
			DbxAppInfo appInfo=new DbxAppInfo("YOUR_DROPBOX_APP_KEY","YOUR_DROPBOX_APP_SECRET");
			String userAgent="Battery Manager/"+appVersion;
			DbxRequestConfig requestConfig=new DbxRequestConfig(userAgent,language);
			vfsLib.addProviderDropbox(VFSLibSettings.getManagerNetwork(),appInfo,requestConfig);
			
			String googleDriveKey0="{\n  \"installed\": {\n    \"client_id\": \"YOUR_CLIENT_ID.apps.googleusercontent.com\",\n    \"project_id\": \"YOUR_PROJECT_ID\",\n    \"auth_uri\": \"https://accounts.google.com/o/oauth2/auth\",\n    \"token_uri\": \"https://oauth2.googleapis.com/token\",\n    \"auth_provider_x509_cert_url\": \"https://www.googleapis.com/oauth2/v1/certs\",\n    \"client_secret\": \"YOUR_CLIENT_SECRET\",\n    \"redirect_uris\": [\n      \"http://localhost\"\n    ]\n  }\n}";
			vfsLib.addProviderGoogleDrive(VFSLibSettings.getManagerNetwork(),googleDriveKey0,userAgent,"offline",null);
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		
		// Errors in the three options parsed before logging was ready are reported now. An empty
		// value is shown as "(empty)".
		if (error1) {
			String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
			message=message.replaceAll("(%value%)",((value1.length()==0)? EMPTY_MARKER : value1));
			message=message.replaceAll("(%option%)","-logconsole");
			logger.log(Level.WARNING,message);
		}
		
		if (error2) {
			String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
			message=message.replaceAll("(%value%)",(((value2==null) || (value2.length()==0))? EMPTY_MARKER : value2));
			message=message.replaceAll("(%option%)","-logenc");
			logger.log(Level.WARNING,message);
		}
		
		if (error3) {
			String message=messages.getMessage("BATTMAN-0002",defaultLocale,true);
			message=message.replaceAll("(%value%)",((value3Raw.length()==0)? EMPTY_MARKER : value3Raw));
			message=message.replaceAll("(%option%)","-loglevel");
			logger.log(Level.WARNING,message);
		}
		
		// Every key still in map was not consumed above, including values re-added by -logconsole
		// and -logpipe. Dash keys without a value log BATTMAN-0004, dash keys with a value log
		// BATTMAN-0003, and all other keys log BATTMAN-0001.
		Enumeration enumeration=map.keys();
		while (enumeration.hasMoreElements()) {
			String keyName=(String)enumeration.nextElement();
			
			String value0=StringMatcher.join(((String[])map.get(keyName))," ");
			
			try {
				if (keyName.startsWith("-")) {
					if (value0.isEmpty()) {
						String message=messages.getMessage("BATTMAN-0004",defaultLocale,true);
						message=StringMatcher.replace(message,"(%option%)",keyName);
						logger.log(Level.WARNING,message);
					}
					else {
						String message=messages.getMessage("BATTMAN-0003",defaultLocale,true);
						message=StringMatcher.replace(message,"(%option%)",keyName);
						message=StringMatcher.replace(message,"(%value%)",(value0.isEmpty()? EMPTY_MARKER : value0));
						logger.log(Level.WARNING,message);
					}
				}
				else {
					String message=messages.getMessage("BATTMAN-0001",defaultLocale,true);
					message=StringMatcher.replace(message,"(%value%)",keyName);
					logger.log(Level.WARNING,message);
				}
			}
			catch (Exception ee) {
				
			}
		}
		
		// This flag is set only after all options are consumed. Later calls return at the top.
		argumentsParsed=true;
		
		showSplashStatus(messages.getMessage("BATTMAN-0018",locale,false));
		
		sqlConfig=new DbConfig();
		
		String uri=null;
		try {
			uri="sql.conf";
			InputStream inputStream=ResourceLocator.class.getResourceAsStream(uri);
			sqlConfig.load(inputStream);
			inputStream.close();
		}
		catch (Exception ee) {
			
		}
		
		// An empty configuration, whether from a missing resource or a failed read, adds its
		// warning to logCollector rather than to the logger.
		if (sqlConfig.getEntries().isEmpty()) {
			String message=messages.getMessage("BATTMAN-0021",defaultLocale,true,"(%file%)",uri);
			logCollector.addElement(new LogRecord(Level.WARNING,message));
		}
		
		// Order matters: loadLicense uses keyStore, xtea16 and signingKey from initKeys.
		initKeys();
		loadLicense();
		initDatabaseManager();
		initBackgroundTasks();
		initPeriodicTasks();
		initPrintJobRunner();
	}
	
	/**
	 * Loads texts and the license file respective to the given locale.<p>
	 * 
	 * For internal use only.<br><br>
	 * 
	 * @param newLocale 
	 */
	public void setLocale(TranslationBundle newLocale,Vector logCollector) {
		// The locale must appear among the locales listed with jvm=true, otherwise
		// IllegalArgumentException is thrown.
		if (!getAvailableLocales(true).contains(newLocale)) {
			throw new IllegalArgumentException("Unsupported locale "+newLocale);
		}
		
		Vector supportedFullLocales=getAvailableLocales(false);
		
		// A locale without its own full set is mapped to the first full locale, in sorted order,
		// that lists it among its sub-locales. If none does, it is used as given.
		if (!supportedFullLocales.contains(newLocale)) {
			for (Object o0 : supportedFullLocales) {
				TranslationBundle loc=(TranslationBundle)o0;
				//
				// Approximate locale with sub-locale
				//
				if (TranslationBundle.getSubLocales(loc).contains(newLocale)) {
					newLocale=loc;
					break;
				}
			}
		}
		
		// If the mapped locale equals the current one, nothing is reloaded.
		if (newLocale.equals(locale)) {
			return;
		}
		
		/////////////////////
		// Texts
		/////////////////////
		if (texts==null) {
			texts=new Texts();
		}
		else {
			texts.clear();
		}
		
		InputStream inputStream;
		
		String textsFile="texts.conf";
		try {
			FileObject fileObject=LocalizationLoader.resolveLocalizationFile(i18nPackage,newLocale,this);
			FileObject fileObject0=fileObject.getChild(textsFile);
			inputStream=fileObject0.getContent().getInputStream();
			texts.load(inputStream);
			inputStream.close();
		}
		catch (Exception ee) {
			
		}
		
		// A missing or unreadable texts file leaves texts empty and only adds a warning to
		// logCollector.
		if (texts.getEntries().isEmpty()) {
			String message=messages.getMessage("BATTMAN-0012",defaultLocale,true,"(%file%)",textsFile);
			logCollector.addElement(new LogRecord(Level.WARNING,message));
		}
		
		String message="Loaded internationalized texts "+textsFile;
		
		logCollector.addElement(new LogRecord(Level.CONFIG,message));
		
		/////////////////////
		// License
		/////////////////////
		locale=newLocale;
		
		String licenseFile="license.txt";
		try {
			// If resolving fails, licenseObject keeps its earlier value.
			FileObject fileObject=LocalizationLoader.resolveLocalizationFile(i18nPackage,newLocale,this);
			licenseObject=fileObject.getChild(licenseFile);
		}
		catch (Exception ee) {
			
		}
		
		// licenseObject is also null here when getChild finds no such child.
		if (licenseObject==null) {
			message=messages.getMessage("BATTMAN-0025",defaultLocale,true,"(%file%)",licenseFile);
			logCollector.addElement(new LogRecord(Level.WARNING,message));
		}
		
		CoreConfig coreConfig=CoreConfig.getInstance();
		coreConfig.setLocale(locale);
	}
	
	/**
	 * Returns the root of the resources
	 * 
	 * @return
	 */
	public FileObject getResourceRoot() {
		return resourceRoot;
	}
	
	/**
	 * Returns the available locales, sorted.<br><br>
	 * First, the system property <code>com.lf.locales</code> is consulted for locales with a space as delimiter.<br><br>
	 * If it yields none, the locales located at {@link #i18nPackage} are used.<br><br>
	 * 
	 * @return
	 */
	public Vector getAvailableLocales(boolean jvm) {
		Vector locales=new Vector(0);
		
		// Unparseable tokens are skipped, and the package scan runs only if no token parses. The
		// result is sorted in both cases.
		String value=System.getProperty("com.lf.locales");
		if (value!=null) {
			StringTokenizer stringTokenizer0=new StringTokenizer(value," ");
			while (stringTokenizer0.hasMoreTokens()) {
				try {
					TranslationBundle loc=TranslationBundle.parse(stringTokenizer0.nextToken());
					locales.addElement(loc);
				}
				catch (Exception ee) {
				}
			}
		}
		
		if (locales.isEmpty()) {
			locales=LocalizationLoader.findAvailableLocales(i18nPackage,this,jvm);
		}
		
		Collections.sort(locales);
		return locales;
	}
	
	/**
	 * Returns the package for I18N texts<br><br>
	 * 
	 * @return
	 */
	public String getI18nPackage() {
		return i18nPackage;
	}
	
	/**
	 * The object to retrieve localized messages.<br><br>
	 * 
	 * @return
	 */
	public MessageCatalog getMessages() {
		return messages;
	}
	
	/**
	 * Returns {@link #locale}.<br><br>
	 * 
	 * @return
	 */
	public TranslationBundle getLocale() {
		return locale;
	}

	/**
	 * Sets the locale to be used without loading any texts.<br><br>
	 */
	public void setCurrentLocale(TranslationBundle loc) {
		this.locale=loc;
	}
	
	/**
	 * The default language which must be always available for messages<br><br>
	 * 
	 * @return
	 */
	public TranslationBundle getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Returns the encoding used for the log file.<br><br>
	 * 
	 * @return
	 */
	public String getLogEncoding() {
		return logEncoding;
	}
	
	/**
	 * Returns {@link #logger}.<br><br>
	 * 
	 * @return
	 */
	public Logger getLogger() {
		return logger;
	}
	
	/**
	 * Adds a log handler using the log encoding and formatter.
	 * 
	 * @param handler
	 */
	public void addLogHandler(Handler handler) {
		// If setting the encoding throws, the handler is not added at all.
		try {
			handler.setEncoding(logEncoding);
			handler.setFormatter(new LogFormatter());
			logger.addHandler(handler);
		}
		catch (Exception ee) {

		}
	}
	
	/**
	 * Returns a List of Handlers, matching a given class.<br><br>
	 * 
	 * @param cls
	 * @return
	 */
	public List getHandlersOfType(Class cls) {
		// Subclasses of cls match too. The result is a new list.
		return Arrays.stream(logger.getHandlers()).filter(h -> cls.isAssignableFrom(h.getClass())).collect(Collectors.toCollection(ArrayList::new));
	}
	
	/**
	 * The application data directory.<br><br>
	 * 
	 * @return
	 */
	public File getAppDataDir() {
		return appDataDir;
	}
	
	/**
	 * Sets the application data directory. If it is missing or empty, a single sibling directory named ".battman-1.6.x" is copied into it.<br><br>
	 * 
	 * @param newDir
	 * @return the migrated directory, or null
	 */
	public File migrateFromOldVersion(File newDir) {
		// appDataDir is set first and stays set even when migration fails.
		this.appDataDir=newDir;
		
		try {
			File oldDir=null;
			File parentFile=newDir.getParentFile();
			File[] oldPrefDirs=null;
			
			if (parentFile==null) {
				oldDir=null;
			}
			else if ((newDir.exists()) && (newDir.listFiles().length != 0)) {
				/* Nothing to do */
				oldDir=null;
			}
			else {
				// The name must be exactly ".battman-1.6.x". Zero or several matches mean no
				// migration.
				oldPrefDirs=parentFile.listFiles(pathname -> pathname.getName().matches("([\\.]battman[\\-]1[\\.]6[\\.]x)"));
				
				if (oldPrefDirs.length!=1) {
					/* Invalid number of possible candidates, so do not migrate */
					oldDir=null;
				}
				else {
					oldDir=oldPrefDirs[0];
					FileTools.copyDirectory(oldDir.getAbsolutePath(),newDir.getAbsolutePath());
					// The license/license.txt brought over by the copy is deleted, and the rest of
					// the copied data stays.
					File licenseSrcFile=new File(newDir.getAbsolutePath()+File.separator+"license"+File.separator+"license.txt");
					if (licenseSrcFile.exists() && licenseSrcFile.isFile()) {
						licenseSrcFile.delete();
					}
				}
			}
			
			return oldDir;
		}
		catch (Throwable th) {
			// Any Throwable, including a failed copy, returns null. A partial copy is not undone.
			return null;
		}
	}
	
	/**
	 * An ID that identifies this Java Virtual Machine.<p>
	 * 
	 * @return
	 */
	public String getJvmId() {
		return jvmId;
	}
	
	/**
	 * Returns the absolute path of the log file. The path is formed by the app data directory and the log file name.<p>
	 * 
	 * @return
	 */
	public String getLogFilePath() {
		return logFilePath;
	}
	
	/**
	 * Returns the log file whose first line carries the current JVM ID, or null.<p>
	 * 
	 * @return
	 */
	public File getPreviousLogFile() {
		return previousLogFile;
	}
	
	/**
	 * Returns the original System.out stream.<p>
	 * 
	 * @return
	 */
	public PrintStream getOriginalOut() {
		return originalOut;
	}
	
	/**
	 * Returns the original System.err stream.<p>
	 * 
	 * @return
	 */
	public PrintStream getOriginalErr() {
		return originalErr;
	}
	
	/**
	 * Returns {@link #texts}.<br><br>
	 * 
	 * @return
	 */
	public Texts getTexts() {
		return texts;
	}
	
	/**
	 * Loads the texts file of the default locale if required.<br><br>
	 * When used for the first time, the texts file is read in and retained in an internal field. The file content is not updated any more.<p>
	 */
	public synchronized  Texts loadDefaultTexts() {
		// Built once. Even an empty result is kept, so the file is never reread and the warning
		// appears at most once.
		if (cachedTexts==null) {
			cachedTexts=new Texts();
			
			String textsFile="texts.conf";
			try {
				InputStream inputStream;
				FileObject fileObject=LocalizationLoader.resolveLocalizationFile(i18nPackage,defaultLocale,this);
				FileObject fileObject0=fileObject.getChild(textsFile);
				inputStream=fileObject0.getContent().getInputStream();
				cachedTexts.load(inputStream);
				inputStream.close();
			}
			catch (Exception ee) {
				
			}
			
			if (cachedTexts.getEntries().isEmpty()) {
				String message=messages.getMessage("BATTMAN-0012",defaultLocale,true,"(%file%)",textsFile);
				logger.log(Level.WARNING,message);
			}
		}
		
		return cachedTexts;
	}
	
	/**
	 * Returns the number of texts of a given class for an instance.<br><br>
	 * 
	 * @param contextCls
	 * @return
	 */
	public static int countTexts(Object obj,Class contextCls) {
		int count=0;
		
		BatteryManager batteryManager=getInstance();
		
		// At design time nothing is looked up and 0 is returned.
		if (!Beans.isDesignTime()) {
			count=batteryManager.getTexts().countForContext(obj, contextCls,1);
		}
		
		return count;
	}
	
	/**
	 * Returns the number of texts of the class of an instance, plus those of the instance if its class is not abstract.<br><br>
	 * 
	 * @param o
	 * @return
	 */
	public static int countTextsOf(Object o) {
		int count=0;
		
		BatteryManager batteryManager=getInstance();
		
		if (!Beans.isDesignTime()) {
			Texts texts=batteryManager.getTexts();
			
			Class cls=o.getClass();
			count=texts.countForClass(cls,1);
			
			int modifiers=cls.getModifiers();
			if (!Modifier.isAbstract(modifiers)) {
				count+=texts.countForObject(o, 1);
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the number of texts found for this class.<br><br>
	 * 
	 * @param contextCls
	 * @return
	 */
	public static int countClassTexts(Class contextCls) {
		int count=0;
		
		// Classes outside com.lf.battman print a stack trace, but the count still proceeds.
		if (!contextCls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		BatteryManager batteryManager=getInstance();
		
		if (!Beans.isDesignTime()) {
			count=batteryManager.getTexts().countForClass(contextCls,1);
		}
		
		return count;
	}
	
	/**
	 * Assigns preferences.<br><br>
	 * 
	 * @param opt 
	 */
	public void setOptions(AppPreferences opt) {
		this.options=opt;
	}
	
	/**
	 * @return The preferences.<br><br>
	 */
	public AppPreferences getOptions() {
		return options;
	}
	
	/**
	 * @return The active main window.<br><br>
	 */
	public MainWindow getMainWindow() {
		return mainWindow;
	}
	
	/**
	 * The view created during start-up.<br><br>
	 * 
	 * @return
	 */
	public MainBalloonStrings getStartupView() {
		return startupView;
	}
	
	/**
	 * The arguments used during initial set-up.
	 * 
	 * @return
	 */
	public String[] getStartupArgs() {
		return startupArgs;
	}
	
	/**
	 * The file arguments used during initial set-up.
	 * 
	 * @return
	 */
	public String[] getFileArgs() {
		return fileArgs;
	}
	
	/**
	 * The url arguments used during initial set-up.
	 * 
	 * @return
	 */
	public String[] getUrlArgs() {
		return urlArgs;
	}
	
	/**
	 * The key store of the application
	 * 
	 * @return
	 */
	public AppKeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Loads the embedded key material and sets up the key store and the ciphers.<br><br>
	 */
	private void initKeys() {
		Config keyConfig=new Config();
		
		keyConfig.setCompression("DEFLATED");
		
		// This text is Base64 of a Config stream, and load() below reads it with the DEFLATED
		// compression set above. If the text and that setting stop matching, load fails and every
		// key field stays unset.
		final String encodedKeys="eJzteLcOxUpyZT7A/MMsNiQEehe8gN77SwsldJfee3697hsNBK0USEo2EgEyaBLdza6qY+r//p+/l\nWM+Fc1Y/aF41j9RFE7/E/w3f2x+g+XfhC1P53L761/++pdt/mNwpIaVckl0fZdl+G6c6KWf6TdUoa\nRZDTdPHd9dfHDXj7o8ZgzvAYyZZjGTVxxzuDgAlCGENfOyaurFRDOOiWhr17Zuda4dRNfELEzpiGy\nxsR571vsrCI9ofe8VbqaIrCiI/fbniFMRLhyqNkGZ68VCI8+xpg9mc992ce9ukMibfxiurOWUxS5V\nPrTmxVV7Yh/qOzv1FA+7Q50xjAF6PEjxtvGgO1Fy7fbdghT2nTqTLKIlYMLQIr6OBev7vgn6jnCkL\nbzoeRusCOiOfg5tj0qPfeMCUgvS2nZrvZinrtvIuIyz4EDOec2MryYjuSmf+gCd/kEqTywY/uvaQD\n5CRuHATrzqAstfzTYPaWEdKNqW6NLwsAgXH57le6fQsw6y1s/WOPXyO/dsSj00CSyMLMRU1ZbeJnM\n7iqQoTObAhwmBtghkVd6OriMxi1UWsHluZl3JoNp+6q7B7vZeipClmzXMRT4hZEMPhFk0zUoQf33x\n95MVqr4CZC2J0nuMhy/Wz3TfQRglWlQzimBtonLRrovqQKYERCZhXfuhYgHk7vzkmaEI0vstHt2hn\nEGECil4So814xCvEyR4FLk6Sg7HFNHs8zHp84ah4r9/B9dZA79JpCK/m8mkYM6R4EiGYMsfvM0QCG\ngkXxBugWM4X2SGv+eiyDnMnxcnXYbEXbnCOYbG1j7HMZ3GOE7IOArD1B3LMJMqqMBqqfgWCPpsmsa\nfI1cquqM8izt05ElfSU0LaxX69UxG4wJ4PO71bI/4e7jefBPMO5x44ZoC2fE8476/dQKBqRh6zfvv\nWaxDUx7CwQPH9CQEgfZPRuZdfp84nqjiPXSYxKQBubaw2pK4st5B9+Lh1OszOo6CJMMEm5lQLHcQu\n7gaNPAz1Hpys/YUo47AhqfDSLrpcgFLdx/Z2sVYaMCTh0r2GIhIQoFiZ1wBZz7wIE/TpDTu6Rx0ZE\nmeFrsyrGxBh/VifG74U3DPmsTnZ7ZF26l1HpkRebBkyWmc1q4QjfPD4CYwcyNsSHbZ2ate/TuC4pC\nz5zfS9iS6hCF9rnb6bTCQvk8StOq9GCmbJUthf18rrOcwlNBsVJHTgIu+/+RFD/cJM1ArsYT0ackf\n4riqiPjeg2IkOPXMAT8GEritEBuqjVMxNUcjkEgfkvgRrFe2ZWzvJ7hxPzEIF5jlDihLxE3CkVBj6\nBlKuH5yidyT9iaKhw6XbqvXZW51SxiYWgl65CnHwGuawzewYCwyvVg/VZEHjy+epaS32etc3Q2zzZ\n1vkujLbBzJ6ux0fbHJLxnlqI8P1c5KQn3vO3LXowOA6U0Qx2keQ4+lSCWdRdiOCehDM7x6r62lomN\nnufNXiSq3lifm5SPrEGM7hjQdzV54QNJLSxdwjSV9Wf4elasH05UVyPRSlu5cWEvvzO2RSaEIhMR4\n0qZPsQTnUG5B6Fk7Tm9Ps3f9ysbsE471TTMJQiRsHw+IPMFf5KN6iuI2Omvcshk3POvfucKu3DrtH\ntoT64eonxNggWbJAH2NtLriaB8sBz2IatH5LshSm2RuGrMm70PO9G30TGB40tml3YcyLs5U3muEYW\nQ6J4tx+mqhqh29m1MFqwwXA1vfY1RzL9CSQOJYffmVONknOoWFfvBSG7EkC8DvSfeO6h6/lVPmgks\n8ySSOT8j9lW6hOjLKaspcu0L74OBGfx6479NrzqjqJmueED/GAUcYRLyM7SvNw9/xxiXV+7wb7ZUW\nl8PdrFplr2EmM6zOOMyuUjGNrD3wRiNe4Sq7JsEPvoSZI7/2cPDyuPySeTfu0ELc4M3W92DXCHO++\nCNJjqWmS5Hb1vupi4L7AAbixD2r1CrLVu4PDlTWUf+ODUy9Gf8RdzDRYUaURoFvMZhCMRuf8JwbpQ\nQl5Trmj8WodBTLTbLVlKQ3UIhLgB/wX9M0i8mu/vmPf/7jr3/Jtz96R57/lY7zHx1zD5W+UMtCRx9\nGVsT1wxdqIrxm2xYOhMoUtc9Jlr9UY9HKpQsvekA5EFG1oklRjQi3IE3jpwMGayBC1f9hCJjBRLEA\n6a2Q4b3DOhJfWRLNHhscS75qDpCDHe14LEFZCCR7BlkCRgOHPrnVKoR8QfoQTSarm3SQ8LeTD80kF\nB47LGD70TFcjr9aum4vvPPe6zCUCjP2lX6s2vEgnPZsZc/2qBOw5cLgaxpl6arvE+ygbcMnUG8+8O\nVEixk9VIZMpnX4PUUk/ODySYhzSaaQIyRDPSViJeedNVyerBe0WoT3MiJ9e8wx94TBmErhfZ8EH21\n/G6Pq+qO/1Ngn50OquaO/JAbKqr/Uml7J1a/aZZHZs+mE9wGu974VPiXwO/eiSai3/dZ6FR/17Zii\nw68LeTTl0MRjYZi5xuIsbND9zcw8QXJyyTAo79DpTC29SN3OMo3Ft30pF1Pkk9h/CNMVQIuWi6KEq\n/o93aqs19oyQFj/ytLoXsPKbQz0gzYFjyAIxtI6FI1Zd0Yq/noOgcL1+2CAnVTARUnpwWsKTwlgvI\nOYzFyK5K+0VeMzKQ980dUn/TpCWHYd5zTxnm+1PuEtclWlLMlSG6xQsM9oQTp1+4ql06Xq6C1mV7E\nFe9z1NRxnvqs2+YvUuvM3F0cu9KNuXBF+VD6IYxIp1Z9Ur49V5SD3nIQ4pPB38+d3WSgeemhuaRgc\nhcBuSdi/v/dDEt7vT9Cd2YdQEsf5CD/6Vh2fS644EC9f/TvZM0rGXLHOXpXKXJMkOsqP9ieWZWP2V\n36c5AgMV3WOdZqnI8viFkf3TwaW6jXdkkjfVBLfemYd+MaHain+BMvFTBo28WqHmsUds0M1uVbXHk\nrvsisejI4D/qPWHI7hWVuW8KB0cNvQODLvqcNC3ejEyGRmiNHXlREElCqKwezUdxax1Q7n6Fwt4Gk\nN5FwLyULjhVKuFfdlVtRnbCwstN42HjG06CNiOS3eZqnGhL3t00H9kKwYkFcUuRyopR/L6Bj0l82Q\nEEfVYe+MLa9pyxzi/riMnOi1Llp7xDx4wioLbzNvFdH1x/THZSUbCYmDyCWnIisBKm1cHQvsx/4lZ\n/bJJf7Dt1onSqNSO3ic3kseIgh5AhtIp9LeBejULOwduFzj6BHoLYTeQ4ybKEK5qZ/EFXO3RJ713G\n+noDm/sUmyDgivI9w36P0he4aPPwoC8HGtiPylGyM9cBzUSn8+UG/+NB0H3V6gHeCZxTcLXSBVewZ\nymEU5NdmXuCykN13AH+mfm6hHQ0Zt1fXQWxUKJdmZINVbdYd8rzht0QW3kJN6n2p1Kzl3M+DQgSpI\n1v2e9ZRczTmGWebDjE8PyVdGeU+yvmaxFpk0+R9EG/2a1OzPwZu1luCNaq0d2n3XicDRgadCFoCo7\nwNy765asYfJj2PoZmf2ieesVE9W9SdlRVMEI6MZN6i2HzlzdADaPBmXEcSEM0EczpHENJsaX096x6\nR2uV6x4iJLQbq66PdNSbp5Rz9CUYBsT2BeMz3ynNPeNv3EAWQB4MYee81BOIfMCSpL+NXBsEJehac\nMh7y1WQahsyYrZxbE+vqN0+/TCAXmB50FXk1/GyXL0xo3LMyzkTSTLL/6lZx2OAfemJapposnPlXc\nWIju0GjkF4Ce/01eoxBT8QRKfTOlp4UnPRAbZPj3hyIICLuzOWpCkkz3sIZKCqDHF26/S768P8L2U\nDOgvzAngOROeq9TiAiL6fJ7l8nQz4FW5NEj7U340MMOGtVH8TjaHDyf5/D1+kgCHazZtk5jR2Knp+\nXnzUoRHwEveNGfH9S2GK1OdrYYRC/QS0goY2Gnv2jFgpGlXLg9JhtthvXtDrTe9M9v6wHLobEPsjL\nheucQQ68qsyMPwSP+M371WmF8DeeOsX0hTeuJKsr80czSPvQONa1gsMp5pkq8EyLkYdzKmC0fMSIk\nOhv5OQ/U17X4BNwK/+OwMrtKYB/4+ISY0N33pymdND6wJQB0BWg15s6B7/BJSSE40gzs4w7q0OwT8\nXX5BGzrDVVu7hoGKiJ6tsWUkrcFkX6+4uyU+lnZnFsqFYMSfzk1PHfwkeBD3GohI8oCUWElud/Q/Y\nGrts78eTIzyivlUMvuwtZ8U8q2dNVOnmaC2sDSBm+fnZEQieGvLa8aUr1g0WrvbtgqlZ2py8ZI/ws\nK0GDNmIM6P3JUqSwwdxz5apJE+f0q6i5KciZPUp/dG019QJ5l9Pc2dCEMrH8q8Fu6xw8LS5xcMlu+\nK/rkVHsCfgIWQbYNbAUcr9HVFpfUCCKSUFfXHPU5egoB79ifQhmCPI6foJanFh9ikAAUosBoOiXUw\n+Zn7D/JsOjfZBi/vhnE3ncmiTIU/zlSTpVxrlpG15O8qBRyiXD+Aa68Y1Ts5/kR4DKvjadhU94HQJ\n7OLd7KemD+IcPWP37BG8W4XzhGVPVlt/GjjRcgz8nKCQFzvwYSvuvth/pisuWtVYjAQuyl9rBDL8i\nw6wNTQNhL7TlAlICPagXnE6EiBQ+zDXSHiQBdXCL9vW6JJNiffrYa6SBNGPbL1/HPg5k3EjHfkAK/\nOdfBPzVuLNEFhZCXk5T02BTJ/1j7fA9d+DL8KtutfI2jg3PcfI2UohtU57pEnxQb1XfMdYkMmpTRI\nkXllKDsK4bs8LNv36r2Jx4VAlpjKEUqVI8IREGokVe07nwsJE8xHaE2pRmXtBqljbVfaZwjtxYV1y\nTrG0o4BUgraXK/r4fK3y540xvLk/YwPIv3ojQPhHkuvC0Gh3ARnLQzlUYSroEJTibEbto+MQVwG9r\nMjGZYvpppYTeJ/34UD6peszE5858K7/qzEQkdj551Vb6u+VGU5gYwgc/F2/w0Z+1tPenPeBUixYw4\ndt9cx6LxU1xe3hmvm6hoawpHqhL1Y6ARDnTj9auoVEuAFS6Yr9HSriLnSnhJM/XsrgmLTs9lfFd2e\nCE1lvrUpAdU8A036TilIBUYrGIziXQOFyErAoqQ+RIVuhVzTQv4ibMRnmYDivFb8BAE8rN9btBePp\ngo01plcdZtLeVAkhwsNshPD9leo5+Hcg092osQyyiOlI1ClMxaEzrFz0En7pNELt807p3THy3hS8m\nNXixYW72kuoHgpb6AFb3xu2FY9UaJ9nZrqU/IMSDey+6l2mlzXysNxa/h0PwkN9ihCmmQ1YWYg82A\niGaM2sf2FqvSzvdC4xa+7YFTyY3eVOIeSvODLAz50+AoCdyi9L3WsPHTq9+BUKsCsQkXjKAK2DKy6\nmuqMwUSOvDdtx2wh6mOBOXQswVaO6t0kxIw4/ug34PCoOzrRXRQj+bj1NBewt+jr9OFoe0cV72hiG\nKB6CDt4glVKXtQ8Qu/7s1W+ooEBLK6NNus2aihQmqwDExL+CRBguQQ9u1LsYiTlNeNNfsBE5YUVPI\n13eFUjTXWyaWadFSfwVDcI9Kj2Nn3pPKjT4TC8fzxY9lq9c9NcI7Pim1+Fhumkbt1DGAA3fsEq6dd\nLCxEvUic7jfENkA0zeHbDBSu7Z7R2dddoukaolJm1eO795t/3T0kes86Aq+eDbzWOYt5PcL3oYzeW\nW5T8mklw6w28G+Pyn9VrcrhwpjOw6iu40ay2sjc1XDOu29rdyFaolErzymjRWRRd/kEKvC0BR822y\nrteGTItPcdapizxn5wBM4+/BeHyM4sfMPTYnQ+ENbKbOrKvh+PK8B0ZNw2YOJk76BXPxRsoqiw/Da\n5zXzZZaPXpeb6T9WH/ESpjJ6pXfaTYE78QhOhYy/KiNuw8l1eloz9XLdY8GHbnjGc7rP1cZO92Oly\ndCXnH/D675vO/+ty/9fl/jdcLvlfNJ2FfzhO7v9pOreZ1PfZ6P43m875/6zp/O9UB/XJmbHJNcOtv\n/lXCg0PedcjY+AmqpMxyBmNOzTmScw3ykMmmTThMytko/pOCgTZvzWdoz+bztfnvo8g6qzPy1UHqn\n71docCErCQ1LFmmHtUEGwUEbER8iGdon0SyzkjLipSDXZRrj9Qr7rlGvOE/NJomOEBcfTmz2vUQXt\nm/eU0g665U8nqMR7OjQ9cblBSIgw55zN0b6sy5jO5BSuJmN6SDn8TyHTpdZZ3Dot4mHd/1uAyjtDx\ntOq9DEwEY/8NVGIBsHofxAAqCTlEz1OaOg8QP1SL544EoWwFXdgzs+78KL4VSls6ivt+kOBqg2G9J\nmJBKEuVB74zdRwMQsvR4AUjhB4rr5yP+G4kRPu2kGTuy1+nV1oAwIKym60uh5NAHai5g9WbtTvo0w\nOQMjDstodi7KkZtasfp2Kq3fB7bz1JBDGcwrB/dNKaaxtFizKgwMbv88f/9ipYCsyUvCz9Pr6/U54\nre1LmiGGDPVkhCmP23v6XFKt6DmzleYeM/ATOjp9yefkRiaVSrqw4PCCw6Yh2MkQ3fUF1O75Riob3\nIgp0M8NK+bQQWb2xN5Rx81lwE5cJwjoKvALF6rvbMnVeG+l9BuFgqY7n3oRPQr/TQLXEFB+p3I/7h\nV9lJk3lQ9UIxIG7LtSAS+9tEd5ssuIAwLWgSkH1hiOx78weP8ghcoKxYec/iAHjDYdFmgYPjASXFH\nlgqPuhhs6RP9pezj1ucdzrzKqzUOuUEIeALEt2idsY+3lU3ssxzxAb0MX5AmqcI9JITbVcimLCn5Q\ny5x+5ckCvmpfKWC3QkdLVodxOwVe8ejVtUb5RPuhP+dGOWW/OYhpQ3PlNPhU0ozDADsrIo35dY1j3\nFrwYioJY86T99JM8tRSmRrLAjXTu5EjHKDFqG7Un/v4G34h2ahsgS2iDZLeoSu6mqGhI5jTwxkik6\njXutzNZv68iPEJ1fpKuZ64jpYS7toMUITVCxS1Ah5pRpxy3v2BwAynbR1Q0Bmwv5RGitWbXTvujUd\nEPMlegxPISUvWr0ToByfMjru9YxkG3MfSOsyOifblA56/4YBqPeyUXbSaAm0NKilkMVkQCr8s018z\nlJCKw+obIHHRrE05m/P/P7fwLuqcKqw==";
		
		// Any exception in this method is swallowed. keyStore, xtea64, xtea16 and signingKey then
		// keep whatever was assigned before the failure. loadLicense passes these values on to
		// Edition unchecked.
		try {
			String cleanKeys=StringMatcher.normalize(StringMatcher.normalize(encodedKeys,"ISO-8859-1"),"");
			
			byte[] decodedKeys=Base64.decodeBase64(cleanKeys.getBytes(StandardCharsets.ISO_8859_1));
			
			ByteArrayInputStream bais=new ByteArrayInputStream(decodedKeys);
			
			keyConfig.load(bais);
			bais.close();
			
			byte[] masterKey=(byte[])keyConfig.get("cr",byte[].class);
			
			ByteArrayInputStream masterKeyInputStream=new ByteArrayInputStream(masterKey);
			String masterKeyString=KeyReader.read(masterKeyInputStream,64);
			masterKeyInputStream.close();
			
			File optionsStoreDir=getOptions().getStoreDir();
			
			keyStore=new AppKeyStore(masterKeyString,optionsStoreDir);

			// xtea64 exists only when the key store is supported, so callers must expect it to
			// stay null otherwise. xtea16 and signingKey are built either way.
			if (AppKeyStore.isSupported()) {
				// The three entries are imported in this order, all before the public key lookup
				// below. That lookup needs the key for deployProperties.getKeyId() to be in the
				// store already.
				ByteArrayInputStream is=new ByteArrayInputStream((byte[])keyConfig.get("cs",byte[].class));
				keyStore.importKeys(is);
				is.close();
				
				is=new ByteArrayInputStream((byte[])keyConfig.get("cp",byte[].class));
				keyStore.importKeys(is);
				is.close();
				
				is=new ByteArrayInputStream((byte[])keyConfig.get("sp",byte[].class));
				keyStore.importKeys(is);
				is.close();
				//
				// The ID of the key stored for the deployed key id
				// 
				String publicKeyId=KeyIds.format(keyStore.getPublicKey(deployProperties.getKeyId()).getKeyID());
				// This cipher is keyed by the formatted ID of the imported public key, not by the
				// raw key ID that xtea16 uses.
				xtea64=new DerivedCipher(publicKeyId,masterKey,64);
				keyStore.addCipher(xtea64);
			}
			
			xtea16=new DerivedCipher(deployProperties.getKeyId(),masterKey,16);
			
			// The signing material is the SHA-512 digest of the "sp" bytes written as hex: 64
			// digest bytes, one hex group per byte, in digest order.
			String algorithm="SHA-512";
			MessageDigest digest=MessageDigest.getInstance(algorithm);
			byte[] spMaterial=((byte[])keyConfig.get("sp",byte[].class));
			digest.update(spMaterial);
			byte[] digestOutput=digest.digest();
			StringBuilder sb6=new StringBuilder();
			for (byte b : digestOutput) {
				sb6.append(ArrayUtils.toHex(b,false));
			}
			// signingKey wraps xtea16, so it must be built after xtea16. Swapping these steps
			// would wrap a null.
			signingKey=new WrappedCipher(xtea16,deployProperties.getKeyId());
			signingKey.addKey(deployProperties.getKeyVersion(),sb6.toString());
			
		}
		catch (Exception ee) {
		}
	}
	
	/**
	 * Returns {@link #license}.<br><br>
	 * 
	 * @return
	 */
	public Edition getLicense() {
		return license;
	}
	
	/**
	 * Assigns the product license
	 * 
	 * @param key
	 */
	public void setLicense(Edition key) {
		this.license=key;
	}
	
	/**
	 * Loads the license from the license file in the license directory of the preferences.
	 * If that fails and an installation is found, a license file is copied from its "store" directory.<br><br>
	 */
	private void loadLicense() {

		File licStorageDir=options.getLicenseDir();
		// A missing directory only produces a warning, and the file paths below are still built
		// inside it.
		if (!licStorageDir.exists()) {
			String message=messages.getMessage("BATTMAN-0014",defaultLocale,true);
			message=message.replaceAll("(%dir%)",licStorageDir.toString());
			logger.log(Level.WARNING,message);
		}
		
		licenseFile=new File(licStorageDir+File.separator+"license.txt");
		evaluationFile=new File(licStorageDir+File.separator+"evaluation.txt");
		
		String publicKeyId=deployProperties.getKeyId();
		String publicKeyVersion=deployProperties.getKeyVersion();
		//
		// Properties from deploy.properties:
		//
		String type=deployProperties.getEditionType();
		Date releaseDate=deployProperties.getReleaseDate();
		// Edition receives the key objects from initKeys, which may be null if initKeys failed.
		license=new Edition(type,releaseDate,publicKeyId,publicKeyVersion,keyStore,xtea16,signingKey);
		
		boolean valid=false;
		
		try {
			valid=license.load(licenseFile);
		}
		catch (Exception ee) {
		}
		
		//
		// Trying to locate a license file in the store of the installation
		//
		if (valid==false) {
			// Fallback: the first file in the "store" directory next to the installation file
			// whose name matches "license…txt" is copied into the license directory. It is then
			// renamed to license.txt and loaded again.
			if (Installation.isAvailable()) {
				File installLogFile=Installation.getInstallFile();

				File propertiesstoreDir=(installLogFile!=null)? new File(installLogFile.getParent()+File.separator+"store") : null;
				
				// This local shadows the field, and this.licenseFile is the destination.
				File licenseFile=null;
				
				if (propertiesstoreDir!=null) {
					licenseFile=Arrays.stream(FileTools.listMatching(propertiesstoreDir,"(license.*[\\.]txt$)")).findFirst().orElse(null);
				}
				
				if (licenseFile!=null) {
					try {
						/* Copy to user licence directory */
						FileTools.copyToDirectory(licenseFile.getAbsolutePath(),this.licenseFile.getParent());
						/* Rename */
						String destPath=this.licenseFile.getParent()+File.separator+licenseFile.getName();
						File destFile=new File(destPath);
						destFile.renameTo(this.licenseFile);
						
						/* Re-try loading license */
						valid=license.load(this.licenseFile);
					}
					catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		}

		
		if (!valid) {
			String message=messages.getMessage("BATTMAN-0015",defaultLocale,true);
			logger.log(Level.WARNING,message);
		}
		else {
			logger.log(Level.INFO,"Found valid product key "+licenseFile);
			
			File evaluationFile=getEvaluationFile();
			
			// An evaluation license keeps an empty evaluation.txt marker, and any other valid
			// license removes it. Without a valid license the marker is left as it is.
			if (getLicense().isEvaluation()==true) {
				if (!evaluationFile.exists()) {
					FileTools.write(evaluationFile.toString(),new byte[0]);
				}
			}
			else if (evaluationFile.exists()==true) {
				evaluationFile.delete();
			}
		}
	}
	
	/**
	 * Returns {@link #backgroundTasks}.<br><br>
	 * 
	 * @return
	 */
	public BackgroundTaskManager getBackgroundTasks() {
		return backgroundTasks;
	}
	
	private void initBackgroundTasks() {
		backgroundTasks=new BackgroundTaskManager(null);
		backgroundTasks.setExecutor(TaskPools.getDefault());
		backgroundTasks.start();
	}
	
	public PeriodicTaskManager getPeriodicTasks() {
		return periodicTasks;
	}
	
	private void initPeriodicTasks() {
		periodicTasks=new PeriodicTaskManager(null);
		periodicTasks.start();
	}
	
	/**
	 * Accesses to build-time properties
	 * 
	 * @return the deployment properties
	 */
	public ProductInfo getDeployProperties() {
		return deployProperties;
	}
	
	/**
	 * Returns the title of the main window.<br><br>
	 * 
	 * @return
	 */
	public String getTitle() {
		// For example, product "X", version "1.0", suffix "S" and an evaluation license give "X
		// 1.0 S (Evaluation)" with the default text. A custom title replaces the "X 1.0" part.
		String result=((customTitle==null)? getDeployProperties().getProductName()+" "+getDeployProperties().getVersion() : customTitle);
		
		if (license!=null) {
			// The suffix is shown when the license has no key or its status is "OK".
			if ((((License)license).getKey()==null) || (license.getStatus().equals("OK"))) {
				String suffix=license.getSuffix();
				if (suffix!=null) {
					result=result+" "+suffix;
				}
			}
		}
		
		if ((license!=null) && (license.isEvaluation()==true)) {
			result=result+" ("+getLocalizedText(BatteryManager.class,"TRIAL_VERSION")+")";
		}
		
		return result;
	}
	
	/**
	 * The location of the product key file
	 * 
	 * @return
	 */
	public File getLicenseFile() {
		return licenseFile;
	}
	
	/**
	 * The location of the evaluation key file
	 * 
	 * @return
	 */
	public File getEvaluationFile() {
		return evaluationFile;
	}
	
	/**
	 * Returns the static instance.<br><br>
	 * 
	 * @return
	 */
	public static synchronized BatteryManager getInstance() {
		// Synchronized, so concurrent first calls create at most one instance here.
		if (instance==null) {
			instance=new BatteryManager();
		}
		return instance;
	}
	
	/**
	 * Writes a log entry.
	 * 
	 * @param level
	 * @param message
	 */
	public static void log2(Level level,String message) {
		BatteryManager batteryManager=getInstance();
		batteryManager.getLogger().log(level,message);
	}

	/**
	 * Writes a log message.<br><br>
	 * @param messageKey
	 * @param level
	 */
	public static void logMessage(String messageKey,Level level) {
		BatteryManager batteryManager=getInstance();
		// Log messages always use the default locale, while getMessage below uses the current one.
		String message=batteryManager.getMessages().getMessage(messageKey,batteryManager.getDefaultLocale(),true);
		batteryManager.getLogger().log(level,message);
	}
	
	/**
	 * Writes a log message for a single placeholder.<br><br>
	 * @param messageKey
	 * @param level
	 * @param name
	 * @param value
	 */
	public static void logMessage(String messageKey,Level level,String name,String value) {
		BatteryManager batteryManager=getInstance();
		String message=batteryManager.getMessages().getMessage(messageKey,batteryManager.getDefaultLocale(),true,name,value);
		batteryManager.getLogger().log(level,message);
	}
	
	/**
	 * Writes a log message for an array of placeholders.<br><br>
	 * @param messageKey
	 * @param level
	 * @param names
	 * @param values
	 */
	public static void logMessage(String messageKey,Level level,String[] names,String[] values) {
		BatteryManager batteryManager=getInstance();
		String message=batteryManager.getMessages().getMessage(messageKey,batteryManager.getDefaultLocale(),true,names,values);
		batteryManager.getLogger().log(level,message);
	}
	
	/**
	 * Returns a message text for a given key.<br><br>
	 * @param messageKey
	 */
	public static String getMessage(String messageKey) {
		BatteryManager batteryManager=getInstance();
		String message=batteryManager.getMessages().getMessage(messageKey,batteryManager.getLocale(),true);
		return message;
	}
	
	/**
	 * Returns the message text of the default locale for a given key.<br><br>
	 * @param messageKey
	 */
	public static String getDefaultMessage(String messageKey) {
		BatteryManager batteryManager=getInstance();
		String message=batteryManager.getMessages().getMessage(messageKey,batteryManager.getDefaultLocale(),true);
		return message;
	}

	/**
	 * Returns the localized text for a given key.<br><br>
	 * @param cls
	 * @param key
	 */
	public static String getLocalizedText(Class cls,String key) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		String result=null;
		String newKey=null;
		try {
			BatteryManager m=getInstance();
			// Keys have the form "<class name>:<key>", for example
			// "com.lf.battman.core.BatteryManager:TRIAL_VERSION".
			newKey=cls.getName()+':'+key;
			result=(String)(m.getTexts().getValue(newKey,String.class));
		}
		catch (Exception ee) {
			// The annotation is consulted only when the lookup throws. A null result without an
			// exception goes straight to the fallback below.
			try {
				/* Read from annotation */
				result=AnnotatedTexts.lookup(cls,key);
			}
			catch (Exception exc) {
				
			}
		}
		
		// When no text is found, the composed key is returned, which makes the missing entry
		// visible.
		return ((result!=null)? result : newKey);
	}
	
	/**
	 * Returns the localized text for a given key with placeholders replaced.<br><br>
	 * 
	 * @param key
	 * @param names
	 * @param values
	 * @return
	 */
	public static String getLocalizedText(Class cls,String key,String[] names,String[] values) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		try {
			String msg=getLocalizedText(cls,key);
			
			if (msg==null) {
				return key;
			}
			
			// names and values are paired by index, and each name is replaced by its value in
			// turn. If values is shorter, the exception path returns the bare key.
			for (int i=0;i<names.length;i++) {
				msg=StringMatcher.replace(msg,names[i],values[i]);
			}

			return msg;
		}
		catch (Exception ee) {
			ee.printStackTrace();
			return key;
		}
	}

	/**
	 * Returns the text of the default locale for a given key.<br><br>
	 * @param cls
	 * @param key
	 */
	public static String getDefaultLocalizedText(Class cls,String key) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		String result=null;
		String newKey=null;
		
		BatteryManager m=getInstance();
		try {
			newKey=cls.getName()+':'+key;
			// Same key scheme as above, but read from the cached texts of the default locale.
			result=(String)(m.loadDefaultTexts().getValue(newKey,String.class));
		}
		catch (Exception ee) {
			try {
				/* Read from annotation */
				result=AnnotatedTexts.lookup(cls,key);
			}
			catch (Exception exc) {
				
			}
		}
		
		return ((result!=null)? result : newKey);
	}
	
	/**
	 * Returns the text of the default locale for a given key with placeholders replaced.<br><br>
	 * 
	 * @param key
	 * @param names
	 * @param values
	 * @return
	 */
	public static String getDefaultLocalizedText(Class cls,String key,String[] names,String[] values) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		try {
			String msg=getDefaultLocalizedText(cls,key);
			
			if (msg==null) {
				return key;
			}
			
			for (int i=0;i<names.length;i++) {
				msg=StringMatcher.replace(msg,names[i],values[i]);
			}

			return msg;
		}
		catch (Exception ee) {
			ee.printStackTrace();
			return key;
		}
	}
	
	public FileObject getReleaseNotesFile() {
		try {
			return VFSLibSettings.getManagerAllProtocols().resolveFile(ResourceLocator.class.getResource("release_notes.xml"));
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the release notes file.<br><br>
	 * 
	 * @return
	 */
	public ReleaseNotesDocument loadReleaseNotes() {
		ReleaseNotesDocument result=null;
		
		try {
			result=new ReleaseNotesDocument();
			
			InputStream inputStream=ResourceLocator.class.getResourceAsStream("release_notes.xml");
			result.read(inputStream);
			inputStream.close();
		}
		catch (Exception ee) {
			
		}
		
		return result;
	}
	
	/**
	 * Restores the L&F and theme information of the preferences.<br><br>
	 * 
	 * @param ID
	 * @param cfg
	 */
	@Override
	public void configureUnit(String ID, Config cfg) {
		try {
			lookAndFeel=(String)cfg.get(ID+":plaf", String.class);
			theme=(String)cfg.get(ID+":theme", String.class);
		}
		catch (Exception ee) {
			lookAndFeel=null;
			theme=null;
		}
	}
	
	/**
	 * Saves the L&F, theme and locale information of the preferences.<br><br>
	 * 
	 * @param ID
	 * @param cfg
	 */
	@Override
	public void storeUnit(String ID, Config cfg) {
		// Null values are stored as empty strings.
		cfg.put(ID+":plaf", (lookAndFeel!=null)? lookAndFeel : "");
		cfg.put(ID+":theme", (theme!=null)? theme : "");
		cfg.put(ID+":locale", (locale!=null)? (Object)locale : "");
	}
	
	/**
	 * No-op.<br><br>
	 * 
	 * @param unit
	 * @param ID
	 */
	@Override
	public void unitRegistered(UnitRef unit, String ID) {

	}
	
	/**
	 * No-op.<br><br>
	 * 
	 * @param unit
	 * @param ID
	 */
	@Override
	public void unitUnregistered(UnitRef unit, String ID) {

	}
	
	/**
	 * Sets the current L&F names.<br><br>
	 * 
	 * @param laf
	 * @param th
	 */
	public void setLookAndFeelNames(String laf, String th) {
		lookAndFeel=laf;
		theme=th;
	}
	
	public void onEvent() {
		
	}
	
	/**
	 * Registers a customized unit.<br><br>
	 * 
	 * @param ID
	 * @param unit
	 */
	public static void registerUnit(String ID,ConfigurableUnit unit) {
		try {
			BatteryManager m=BatteryManager.getInstance();
			m.getOptions().registerUnit(ID,unit);
		}
		catch (Exception ee) {
			
		}
	}

	/**
	 * Returns a registered unit.<br><br>
	 * 
	 * @param ID
	 * @return
	 */
	public static ConfigurableUnit getUnit(String ID) {
		try {
			BatteryManager m=BatteryManager.getInstance();
			return m.getOptions().getUnit(ID);
		}
		catch (Exception ee) {
			return null;
		}
	}
	
	/**
	 * Unregisters a customized unit.<br><br>
	 * 
	 * @param unit
	 */
	public static void unregisterUnit(ConfigurableUnit unit) {
		try {
			BatteryManager m=BatteryManager.getInstance();
			m.getOptions().unregisterUnit(unit);
		}
		catch (Exception ee) {
			
		}
	}
	
	/**
	 * Removes a unit reference.<br><br>
	 * 
	 * @param ID
	 */
	public static void removeUnit(String ID) {
		try {
			BatteryManager m=BatteryManager.getInstance();
			m.getOptions().removeUnit(ID);
		}
		catch (Exception ee) {
			
		}
	}
	
	/**
	 * Returns a value indicating if a help package is available for a given locale.<br><br>
	 * 
	 * @param locale
	 * @return
	 */
	public static boolean hasHelpPackage(TranslationBundle locale) {
		// The class name is built from the locale's string form. Loading the class runs its static
		// initializer, and any exception means no help package.
		String supportClass="com.lf.battman.help."+locale+".JarLocator";
		try {
			Class.forName(supportClass);
			return true;
		}
		catch (Exception ee) {
			return false;
		}
	}
	
	/**
	 * Returns {@link #logHandler}.<br><br>
	 * 
	 * @return
	 */
	public HelpRegistry getLogHandler() {
		return logHandler;
	}
	
	/**
	 * Looks up a value in {@link #logHandler}. Blank values yield null.<br><br>
	 * 
	 * @param publishKey
	 * @return
	 */
	public static String lookupLogValue(String publishKey) {
		try {
			String result=getInstance().getLogHandler().getHelpUrl(publishKey);
			// Null and non-blank values are returned as they are. Blank ones such as "  " become
			// null, as does any exception.
			if ((result==null) || (!result.trim().isEmpty())) {
				return result;
			}
			return null;
		}
		catch (Exception ee) {
			return null;
		}
	}
	
	/**
	 * Creates and registers the database manager.<br><br>
	 */
	public void initDatabaseManager() {
		databaseManager=new DatabaseManager();
		options.registerUnit("DatabaseManager",databaseManager);
	}
	
	/**
	 * The database manager.<br><br>
	 * 
	 * @return
	 */
	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}
	
	/**
	 * Returns the name of the application data directory without a leading dot.<br><br>
	 * 
	 * @return
	 */
	public String getDirectoryName() {
		String appDirName=getAppDataDir().getName();
		// Only one leading dot is removed, for example ".app" becomes "app".
		if (appDirName.startsWith(".")) {
			appDirName=appDirName.substring(1);
		}
		return appDirName;
	}
	
	/**
	 * Loads and caches the update script for a database product.<br><br>
	 * 
	 * @param dbProduct
	 */
	public DatabaseUpdate loadDatabaseUpdate(String dbProduct) {
		// For example, "Apache Derby" becomes "apache_derby" and is read from "apache_derby.xml".
		// Names that differ only in case or spaces share one cache entry.
		dbProduct=dbProduct.replaceAll("([ ])","_").toLowerCase();
		
		if (databaseUpdates.containsKey(dbProduct)) {
			return (DatabaseUpdate)databaseUpdates.get(dbProduct);
		}
		
		try {
			InputStream inputStream;
			VFSFileSystemManager fsManager=CoreConfig.getFileSystemManager();
			
			String uri=dbProduct+".xml";
			String resourcePath=ResourceLocator.class.getResource(uri).toString();
			FileObject fileObject=fsManager.resolveFile(resourcePath);
			inputStream=fileObject.getContent().getInputStream();

			DatabaseUpdate databaseUpdate=new DatabaseUpdate();
			databaseUpdate.read(inputStream);
			inputStream.close();
			
			databaseUpdates.put(dbProduct,databaseUpdate);
			
			return databaseUpdate;
		}
		catch (Exception ee) {
			// Nothing is cached on failure, so a later call tries again.
			ee.printStackTrace();
			throw new IllegalArgumentException("Update script does exist for the database "+dbProduct);
		}
	}
	
	/**
	 * Returns the DB-specific configuration.<br><br>
	 * 
	 * @return
	 */
	public DbConfig getSqlConfig() {
		return sqlConfig;
	}
	
	/**
	 * Returns a text stored for a given database.<p>
	 * 
	 * @param cls
	 * @param key
	 * @param dbRef
	 * @return
	 */
	public static String getDatabaseText(Class cls,String key,DatabaseRef dbRef) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		String result=null;
		String newKey=null;
		// In tool mode sql.conf is skipped, and only DbUtil is asked.
		if (ArrayUtils.isToolMode() == false) {
			try {
				BatteryManager m=getInstance();
				newKey=cls.getName()+':'+key;
				result=(String)(m.getSqlConfig().get(newKey,String.class));
			}
			catch (Exception ee) {
				
			}
		}
		
		if (result==null) {
			result=DbUtil.getText(cls,key,dbRef);
		}
		
		// If neither source has the text, the composed key is returned.
		return ((result!=null)? result : newKey);
	}
	
	/**
	 * Returns a text stored for a given database.<p>
	 * 
	 * If <code>tokenize</code> is true and a database reference is given, the text is prepared by that reference.<br><br>
	 * 
	 * @param cls
	 * @param key
	 * @param dbRef
	 * @param tokenize
	 * @return
	 */
	public static String getDatabaseText(Class cls,String key,DatabaseRef dbRef,boolean tokenize) {
		if (!cls.getName().startsWith("com.lf.battman")) {
			Thread.dumpStack();
		}
		
		String result=getDatabaseText(cls,key,dbRef);
		// The text is prepared only when a reference is given and tokenize is true.
		if ((dbRef!=null) && (tokenize)) {
			result=dbRef.prepare(result);
		}
		return result;
	}
	
	/**
	 * Returns the admin seed name.<br><br>
	 * 
	 * @return
	 */
	public String getAdminSeedName() {
		return adminSeedName;
	}
	
	/**
	 * Returns the key length.<br><br>
	 * 
	 * @return
	 */
	public int getKeyLength() {
		return keyLength;
	}
	
	/**
	 * Updates the EDT monitor with regard to the GUI options.<br><br>
	 */
	public void updateEdtMonitor() {
		// mainWindow must exist, so call this only after start().
		StatusBar dockingManager=mainWindow.getDockingManager().getStatusBar();
		boolean checkEdt=ConfigFlags.isEdtCheckEnabled("OptionsGUI",options.getConfig(),true);
		// The threshold is in seconds and becomes milliseconds below: the default 15 gives 15000.
		int edtThresholdSeconds=ConfigFlags.getEdtThreshold("OptionsGUI",options.getConfig(),15);
		
		if (checkEdt==true) {
			// The monitor is created once, and later calls only change its threshold. Disabling
			// removes and drops it, so re-enabling builds a new one.
			if (edtMonitor==null) {
				edtMonitor=(EdtMonitor)EdtMonitor.create((timestamp,elements)  -> {
					// The delay is in milliseconds, from the stall timestamp to now.
					long delay=System.currentTimeMillis()-timestamp.getTime();
					logMessage("BATTMAN-0023",Level.WARNING,new String[] {"(%time%)"},new String[] {String.valueOf(delay)});
					for (StackTraceElement element : elements) {
						log2(Level.WARNING,"     "+element.toString());
					}
					try {
						ImageUtil.getEventThread().interrupt();
					}
					catch (Exception ee) {
						
					}
					SupportDialogs.showSupportDialog(2,null);
				},1000*edtThresholdSeconds);
				dockingManager.addMonitor(edtMonitor);
				log2(Level.CONFIG,"EDT monitor started with threshold "+edtThresholdSeconds+" seconds");
			}
			else {
				edtMonitor.setThreshold(1000*edtThresholdSeconds);
				log2(Level.CONFIG,"EDT monitor updated with new threshold "+edtThresholdSeconds+" seconds");
			}
		}
		else if (edtMonitor!=null) {
			dockingManager.removeMonitor(edtMonitor);
			edtMonitor=null;
			log2(Level.CONFIG,"EDT monitor deactivated");
		}
	}
	
	/**
	 * Checks if the auto-save task should be updated based on the options setting.<br><br>
	 */
	public void updateAutoSaveTask() {
		PeriodicTaskManager periodicTasks=getPeriodicTasks();
		
		// Before start() there is no task manager, so this does nothing.
		if (periodicTasks==null) {
			return;
		}
		
		boolean flag=ConfigFlags.isAutoSaveEnabled("OptionsGUI",options.getConfig(),true);
		int delayInMinutes=ConfigFlags.getAutoSaveInterval("OptionsGUI",options.getConfig(),60);
		
		String key="PERIODIC_TASK_AUTO_SAVE";
		
		if (flag) {
			if (periodicTasks.hasTask(key)) {
				// The period is in seconds: the default 60 minutes is 3600. The task is replaced
				// only when the interval changed.
				if (periodicTasks.getTask(key).getPeriod()!=delayInMinutes*60) {
					periodicTasks.removeTask(key);
				}
			}
			
			if (!periodicTasks.hasTask(key)) {
				Runnable r=() -> {
					options.save();
				};
				String description=BatteryManager.getLocalizedText(BatteryManager.class,"DESCRIPTION_AUTO_SAVE");
				periodicTasks.addTask(key,new PeriodicTask(r,description,"Auto-save Preferences Task",delayInMinutes*60,1,false));
				log2(Level.CONFIG,"Activated periodic task to auto-save preferences, minutes="+delayInMinutes);
			}
		}
		else if (periodicTasks.hasTask(key)) {
			periodicTasks.removeTask(key);
			log2(Level.CONFIG,"Deactivated periodic task to auto-save preferences");
		}
	}
	
	/**
	 * Returns the Derby log location of the database manager.<p>
	 * 
	 */
	public File getDatabaseDir() {
		return databaseManager.getDerbyLogFile();
	}
	
	/**
	 * Attaches the help menu items of the main window to a given dialog.<br><br>
	 * 
	 * @param dlg
	 */
	public void attachMenu(JDialog dlg) {
		if (mainWindow==null) {
			return;
		}
		
		JMenuItem[] helpItems=mainWindow.getHelpMenuItems();
		
		if ((helpItems==null) || (helpItems.length<1)) {
			return;
		}
		
		ImageUtil.attachMenu(dlg,helpItems);
	}
	
	/**
	 * Attaches the help menu items of the main window to a given frame.<br><br>
	 * 
	 * @param frm
	 */
	public void attachMenu(JFrame frm) {
		if (mainWindow==null) {
			return;
		}
		
		JMenuItem[] helpItems=mainWindow.getHelpMenuItems();
		
		if ((helpItems==null) || (helpItems.length<1)) {
			return;
		}
		
		ImageUtil.attachMenu(frm,helpItems);
	}
	
	/**
	 * Returns {@link #xtea16}.<br><br>
	 * 
	 * @return
	 */
	public SecretCipher getKeyCipher() {
		return xtea16;
	}
	
	/**
	 * Returns {@link #signingKey}.<br><br>
	 * 
	 * @return
	 */
	public SecretCipher getSigningKey() {
		return signingKey;
	}
	
	/**
	 * Retrieves the current license file object
	 * 
	 * @return
	 */
	public FileObject getLicenseObject() {
		return licenseObject;
	}
	
	/**
	 * Returns the print job runner.<br><br>
	 * 
	 * @return
	 */
	public PrintJobRunner getPrintJobRunner() {
		return printJobRunner;
	}
	
	/**
	 * Initializes the print job runner.<br><br>
	 */
	private void initPrintJobRunner() {
		printJobRunner=new PrintJobRunner();
	}
	
	/**
	 * Displays a status text on the splash screen, if visible.<br><br>
	 * 
	 * @param str
	 */
	public synchronized void showSplashStatus(String str) {
		SplashScreen splashScreen=SplashScreen.getSplashScreen();
		
		if ((splashScreen==null) || (splashScreen.isVisible()==false)) {
			return;
		}
		
		Graphics2D graphics2d=splashScreen.createGraphics();
		Dimension dimension=splashScreen.getSize();
		// With a splash height of 300, the strip spans x 79..476 and y 266..285, and the text
		// baseline is at (84, 281).
		Rectangle rectangle=new Rectangle(79,dimension.height-21-13,398,20);
		
		graphics2d.setPaintMode();
		
		graphics2d.setColor(Color.WHITE);
		// The white fill erases the previous status before the new text is drawn.
		graphics2d.fillRect(rectangle.x,rectangle.y,rectangle.width,rectangle.height);

		graphics2d.setColor(Color.BLACK);
		graphics2d.drawString(str,rectangle.x+5,rectangle.y+15);

		splashScreen.update();
	}
	
	/**
	 * Shuts down and exits the Java VM with a given status code, unless the status is -1.<br><br>
	 * 
	 * Also restores the original System.out and System.err print streams if the runtime flag is set.<br><br>
	 * 
	 * @param status
	 */
	public static void exit(int status,DbSession scheduledRunner) {
		try {
			// Each cleanup step ignores its own failure so that later steps still run.
			getInstance().getMainWindow().getDockingManager().close();
		}
		catch (Exception ee) {
		}
		
		if (scheduledRunner!=null) {
			try {
				scheduledRunner.close();
			}
			catch (Throwable tr) {
				
			}
		}
		
		try {
			// The original streams are put back only when the runtime flag is set, and they are
			// flushed first.
			if (RuntimeFlags.isEnabled()==true) {
				BatteryManager batteryManager=getInstance();
				batteryManager.getOriginalOut().flush();
				batteryManager.getOriginalErr().flush();
				System.setOut(batteryManager.getOriginalOut());
				System.setErr(batteryManager.getOriginalErr());
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		
		// With -1, cleanup runs but the JVM keeps running.
		if (status!=-1) {
			System.exit(status);
		}
	}
	
	/**
	 * Sets a new database record which represents a detected battery.<br><br>
	 * 
	 * @param rec
	 * @param name
	 */
	public void setRecognizedBattery(DbRecord rec,String name) {
		if (rec==null) {
			log2(Level.CONFIG,"Resetting recognized battery");
		}
		else {
			// "?" is used when a column has no value.
			String myid=(String)rec.getValue("MYID",String.class,"?");
			String myname=(String)rec.getValue("MYNAME",String.class,"?");
			log2(Level.CONFIG,"Setting new recognized battery myid="+myid+", name="+myname);
		}
		
		
		recognizedBattery=rec;
		recognizedBatteryName=name;
	}
	
	/**
	 * Returns a record representing a detected battery.<br><br>
	 * 
	 * @return
	 */
	public DbRecord getRecognizedBattery() {
		return recognizedBattery;
	}
	
	/**
	 * Returns a string representing the device name of the battery last recognized.<br><br>
	 * 
	 * @return
	 */
	public String getRecognizedBatteryName() {
		return recognizedBatteryName;
	}
}
