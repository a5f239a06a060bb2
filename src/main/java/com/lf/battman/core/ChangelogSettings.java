/*
 * Keeps changelog switches as a map from (category, name) pairs to Config objects, where the
 * built-in default entry sets the insert, update and delete flags to false. Callers fill the map
 * with putSettings or resetSettings and query it with getSettingsFor. The static isInsertEnabled,
 * isUpdateEnabled and isDeleteEnabled helpers look up the "database" category under the given
 * name. If that lookup fails they try the built-in default entry, and then they use the caller's
 * fallback value.
 */
package com.lf.battman.core;

import com.lf.commons.config.Config;
import com.lf.commons.i18n.TranslationTexts;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class ChangelogSettings
{
  public static final String DATABASE_CATEGORY = "database";

  public static final String DEFAULT_NAME = "Default";

  public static final String INSERT_LOG_KEY = "changelog.insert.enabled";

  public static final String UPDATE_LOG_KEY = "changelog.update.enabled";

  public static final String DELETE_LOG_KEY = "changelog.delete.enabled";
  /**
   * Raw map keyed by ImmutablePair(category, name). Commons-lang pairs compare by value, so a
   * freshly built pair finds an entry stored earlier.
   */
  protected Map settings = new HashMap();

  @TranslationTexts({})
  public ChangelogSettings()
  {
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (this.settings != null)
      this.settings.clear();
  }

  /**
   * A second put with the same category and name replaces the Config stored before it.
   */
  public void putSettings(String category, String name, Config settings) { if ((category == null) || (name == null) || (settings == null))
      throw new NullPointerException();
    this.settings.put(new ImmutablePair(category, name), settings);
  }

  public void removeSettings(String category, String name) {
    if ((category == null) || (name == null))
      throw new NullPointerException();
    Pair key = new ImmutablePair(category, name);

    this.settings.remove(key);
  }

  /**
   * Matches the value by identity (==), not equals. Only the first matching key is removed, and
   * the call does nothing when the config is not in the map.
   */
  public void removeSettingsFor(Config config) {
    if (config == null)
      throw new NullPointerException();
    Pair result = (Pair)this.settings.keySet().stream().filter(pair -> 
      ChangelogSettings.this.settings.get(pair) == config).findFirst().orElse(null);
    if (result != null)
      this.settings.remove(result);
  }

  public void clearSettings() {
    this.settings.clear(); } 
  /**
   * Returns the field itself, so changes made through the returned map change this object's
   * settings.
   */
  public Map getSettings() { return this.settings; } 
  /**
   * Drops every entry added so far and keeps only the ("database", "Default") entry, whose three
   * flags are false.
   */
  public void resetSettings() {
    this.settings = defaultSettings();
  }

  /**
   * Builds a new map on each call, so callers can change the result without touching any other
   * instance.
   */
  public static Map defaultSettings() {
    Map defSettings = new HashMap();

    Config defaultConfig = new Config();
    defaultConfig.set("changelog.insert.enabled", false);
    defaultConfig.set("changelog.update.enabled", false);
    defaultConfig.set("changelog.delete.enabled", false);

    defSettings.put(new ImmutablePair("database", "Default"), defaultConfig);

    return defSettings;
  }

  public boolean isSettingEnabled(String category, String name, String key) {
    Config setting = (Config)defaultSettings().get(new ImmutablePair(category, name));
    return (setting != null) && (setting.isTrue(key));
  }

  public Config getSettingsFor(String category, String name) {
    return (Config)this.settings.get(new ImmutablePair(category, name));
  }

  /**
   * For example, "changelog.update.enabled" yields "java.lang.Boolean", while any other name,
   * including null, yields "java.lang.String".
   */
  public static String getValueType(String settingName)
  {
    return ((("changelog.insert.enabled".equals(settingName)) || 
      ("changelog.update.enabled".equals(settingName)) || 
      ("changelog.delete.enabled".equals(settingName)))) ? Boolean.class
      .getName() : String.class.getName();
  }

  public static boolean isInsertEnabled(ChangelogSettings logSettings, String dbUrl, boolean fallback)
  {
    return isEnabled(logSettings, "database", dbUrl, "changelog.insert.enabled", fallback);
  }

  public static boolean isUpdateEnabled(ChangelogSettings logSettings, String dbUrl, boolean fallback)
  {
    return isEnabled(logSettings, "database", dbUrl, "changelog.update.enabled", fallback);
  }

  public static boolean isDeleteEnabled(ChangelogSettings logSettings, String dbUrl, boolean fallback)
  {
    return isEnabled(logSettings, "database", dbUrl, "changelog.delete.enabled", fallback);
  }

  // Falls back to the default settings, then to the given value
  protected static boolean isEnabled(ChangelogSettings logSettings, String category, String name, String key, boolean fallback)
  {
    // A null name is mapped to the default entry, so a call with no URL uses whatever is stored
    // under ("database", "Default").
    if (name == null)
      name = "Default";
    // Any failure here leads to the defaults: a null logSettings, a missing entry (getSettingsFor
    // returns null) or a failing getBoolean. For example, with no entry for "jdbc:a" the default
    // map has none either, so the fallback value is returned.
    try {
      return logSettings.getSettingsFor(category, name).getBoolean(key);
    } catch (Exception e) {
      try {
        ChangelogSettings defaults = new ChangelogSettings();
        defaults.resetSettings();
        return defaults.getSettingsFor(category, name).getBoolean(key);
      } catch (Exception fallbackMissing) {
        ;
      }
    }return fallback;
  }
}
