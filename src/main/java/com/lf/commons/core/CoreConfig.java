package com.lf.commons.core;

import com.lf.commons.config.Config;
import com.lf.commons.gui.ReleaseNotes;
import com.lf.commons.i18n.AnnotatedTexts;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The framework's global settings: the application's preferences, logger, help registry, locale and texts.<br><br>
 * Settings (<code>get</code>, <code>getSetting</code>, <code>getValue</code>, <code>getProperty</code>) are read from the
 * config of the preferences under their plain name. Texts of framework classes come from their translation
 * annotations, else from the framework's default texts (<code>com/lf/commons/core/texts.properties</code>).
 */
public class CoreConfig {

	private static final CoreConfig INSTANCE=new CoreConfig();

	/** The framework's default texts, keyed by simple class name and key (Class:KEY). */
	private static final Properties DEFAULT_TEXTS=loadDefaultTexts();

	private volatile Object preferences;

	private volatile Logger logger=Logger.getLogger("com.lf.commons");

	private volatile HelpBase helpRegistry;

	private volatile JMenuItem[] helpMenuItems=new JMenuItem[0];

	private volatile TranslationBundle translationBundle=new TranslationBundle("eng","US");

	/** Components registered to follow look and feel changes, by id. */
	private final Map<String,Object> registered=new LinkedHashMap<>();

	private CoreConfig() {
	}

	/**
	 * Returns the single instance.<br><br>
	 * @return the instance
	 */
	public static CoreConfig getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the application's preferences: a {@link Config}, or an object with a <code>getConfig()</code> method returning one.<br><br>
	 * @param preferences the preferences
	 */
	public void setPreferences(Object preferences) {
		this.preferences=preferences;
	}

	/**
	 * Returns the config of the preferences.<br><br>
	 * @return the config, or null before preferences were set
	 */
	public Config getPreferenceConfig() {
		Object prefs=preferences;
		if (prefs instanceof Config) {
			return (Config)prefs;
		}
		if (prefs!=null) {
			try {
				Method method=prefs.getClass().getMethod("getConfig");
				Object config=method.invoke(prefs);
				if (config instanceof Config) {
					return (Config)config;
				}
			}
			catch (ReflectiveOperationException ee) {
				// no config
			}
		}
		return null;
	}

	/**
	 * Sets the logger of the framework.<br><br>
	 * @param logger the logger
	 */
	public void setLogger(Logger logger) {
		if (logger!=null) {
			this.logger=logger;
		}
	}

	/**
	 * Sets the help registry that maps help keys to help ids.<br><br>
	 * @param helpRegistry the registry
	 */
	public void setHelpRegistry(HelpBase helpRegistry) {
		this.helpRegistry=helpRegistry;
	}

	/**
	 * Sets the items of the application's help menu.<br><br>
	 * @param items the items
	 */
	public void setHelpMenuItems(JMenuItem[] items) {
		this.helpMenuItems=(items!=null)? items : new JMenuItem[0];
	}

	/**
	 * Returns the items of the application's help menu.<br><br>
	 * @return the items, never null
	 */
	public JMenuItem[] getHelpMenuItems() {
		return helpMenuItems;
	}

	/**
	 * Sets the current language.<br><br>
	 * @param locale the language
	 */
	public void setLocale(TranslationBundle locale) {
		if (locale!=null) {
			this.translationBundle=locale;
		}
	}

	/**
	 * Returns the current language.<br><br>
	 * @return the language (eng_US until set)
	 */
	public TranslationBundle getTranslationBundle() {
		return translationBundle;
	}

	/**
	 * Returns the release notes of the framework.<br><br>
	 * @return null: the framework ships no release notes of its own
	 */
	public ReleaseNotes getReleaseNotes() {
		return null;
	}

	/**
	 * Registers a component (e.g. a dialog) so that it follows look and feel changes, under its name.<br><br>
	 * @param component the component
	 */
	public void register(Object component) {
		String id=(component instanceof Component && ((Component)component).getName()!=null)?
				((Component)component).getName() : component.getClass().getName()+'@'+Integer.toHexString(System.identityHashCode(component));
		synchronized (registered) {
			registered.put(id,component);
		}
	}

	/**
	 * Releases a registered component.<br><br>
	 * @param id the id (the component's name)
	 */
	public static void release(String id) {
		synchronized (INSTANCE.registered) {
			INSTANCE.registered.remove(id);
		}
	}

	/**
	 * Updates the look and feel of all registered components.
	 */
	public void updateRegisteredComponents() {
		Object[] components;
		synchronized (registered) {
			components=registered.values().toArray();
		}
		for (Object component : components) {
			if (component instanceof Component) {
				SwingUtilities.updateComponentTreeUI((Component)component);
			}
		}
	}

	/**
	 * Returns the shared file system manager (all protocols).<br><br>
	 * @return the manager
	 */
	public static VFSFileSystemManager getFileSystemManager() {
		return VFSLibSettings.getManagerAllProtocols();
	}

	/**
	 * Logs a message with the framework's logger.<br><br>
	 * @param level the level
	 * @param message the message
	 */
	public static void log(Level level,String message) {
		INSTANCE.logger.log(level,message);
	}

	/**
	 * Logs a message with the framework's logger.<br><br>
	 * @param message the message
	 * @param level the level
	 */
	public static void log(String message,Level level) {
		log(level,message);
	}

	/**
	 * Returns a setting of the preferences.<br><br>
	 * @param name the name of the setting
	 * @param def the default, also giving the type of the value
	 * @return the value, or the default
	 */
	public static Object get(String name,Object def) {
		Config config=INSTANCE.getPreferenceConfig();
		if (config==null) {
			return def;
		}
		return config.get(name,(def!=null)? def.getClass() : Object.class,def);
	}

	/**
	 * Same as {@link #get(String, Object)}.<br><br>
	 * @param name the name of the setting
	 * @param def the default
	 * @return the value, or the default
	 */
	public static Object getSetting(String name,Object def) {
		return get(name,def);
	}

	/**
	 * Same as {@link #get(String, Object)}.<br><br>
	 * @param name the name of the setting
	 * @param def the default
	 * @return the value, or the default
	 */
	public static Object getValue(String name,Object def) {
		return get(name,def);
	}

	/**
	 * Same as {@link #get(String, Object)}.<br><br>
	 * @param name the name of the setting
	 * @param def the default
	 * @return the value, or the default
	 */
	public static Object getProperty(String name,Object def) {
		return get(name,def);
	}

	/**
	 * Returns the help id (help URL) of a help key, by the help registry.<br><br>
	 * @param key the help key, e.g. COMMONS_HELP_ID_CHOICE_DIALOG_DELETE
	 * @return the help id, or the key when the registry has none
	 */
	public static String getHelpId(String key) {
		HelpBase registry=INSTANCE.helpRegistry;
		String id=(registry!=null)? registry.getHelpUrl(key) : null;
		return (id!=null)? id : key;
	}

	/**
	 * Same as {@link #getHelpId(String)}.<br><br>
	 * @param key the help key
	 * @return the help id
	 */
	public static String lookupHelpId(String key) {
		return getHelpId(key);
	}

	/**
	 * Same as {@link #getHelpId(String)}.<br><br>
	 * @param key the help key
	 * @return the help id
	 */
	public static String getString(String key) {
		return getHelpId(key);
	}

	/**
	 * Returns the English text of a framework class: declared by its translation annotations, else a framework default.<br><br>
	 * @param cls the class
	 * @param key the key
	 * @return the text, or the key if there is none
	 */
	public static String getText(Class<?> cls,String key) {
		String text=AnnotatedTexts.lookup(cls,key);
		if (text==null) {
			text=DEFAULT_TEXTS.getProperty(cls.getSimpleName()+':'+key);
		}
		return (text!=null)? text : key;
	}

	/**
	 * Same as {@link #getText(Class, String)}.<br><br>
	 * @param cls the class
	 * @param key the key
	 * @return the text
	 */
	public static String getLocalizedText(Class<?> cls,String key) {
		return getText(cls,key);
	}

	/**
	 * Same as {@link #getText(Class, String)}.<br><br>
	 * @param cls the class
	 * @param key the key
	 * @return the text
	 */
	public static String getClassSetting(Class<?> cls,String key) {
		return getText(cls,key);
	}

	private static Properties loadDefaultTexts() {
		Properties texts=new Properties();
		try (InputStream in=CoreConfig.class.getResourceAsStream("texts.properties")) {
			if (in!=null) {
				texts.load(in);
			}
		}
		catch (IOException ee) {
			// no defaults
		}
		return texts;
	}
}
