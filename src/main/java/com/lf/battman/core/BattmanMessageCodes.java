/*
 * Holds the catalogue of application message codes, BATTMAN-0000 through BATTMAN-0025, each paired
 * with its default English text in the TranslationTexts annotation on the constructor. The class
 * has no fields or behaviour of its own.
 */
package com.lf.battman.core;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * The codes run in four-digit form without gaps, and BATTMAN-0000 is the entry whose text reports
 * an unknown identifier. Percent-delimited tokens such as %value%, %option%, %dir%, %file% and
 * %time% mark values filled in when a message is produced, so they must keep their exact spelling
 * when a text is edited. Unlike BattmanConstants, the public constructor does not refuse
 * instantiation.
 */
public class BattmanMessageCodes {

  /**
   * Message mappings.
   */
  @TranslationTexts(
    entries={@TranslationEntry(key="BATTMAN-0000", text="Unknown message identifier")
      ,@TranslationEntry(key="BATTMAN-0001", text="Unknown argument %value% ignored")
      ,@TranslationEntry(key="BATTMAN-0002", text="Illegal value %value% for option %option% ignored")
      ,@TranslationEntry(key="BATTMAN-0003", text="Unknown option %option%=%value% ignored")
      ,@TranslationEntry(key="BATTMAN-0004", text="Unknown option %option% ignored")
      ,@TranslationEntry(key="BATTMAN-0005", text="Core resource path could not be found")
      ,@TranslationEntry(key="BATTMAN-0006", text="Internationalization path could not be found")
      ,@TranslationEntry(key="BATTMAN-0007", text="Message codes not available")
      ,@TranslationEntry(key="BATTMAN-0008", text="Build properties not available")
      ,@TranslationEntry(key="BATTMAN-0009", text="Configuration directory %dir% cannot be used")
      ,@TranslationEntry(key="BATTMAN-0010", text="Default runtime configuration %file% could not be loaded")
      ,@TranslationEntry(key="BATTMAN-0011", text="Local runtime configuration %file% could not be loaded (first start?)")
      ,@TranslationEntry(key="BATTMAN-0012", text="Internationalized texts %file% could not be loaded")
      ,@TranslationEntry(key="BATTMAN-0013", text="Root resource path could not be found")
      ,@TranslationEntry(key="BATTMAN-0014", text="License directory %dir% cannot be used")
      ,@TranslationEntry(key="BATTMAN-0015", text="Valid license key could not be found")
      ,@TranslationEntry(key="BATTMAN-0016", text="Evaluating command lines parameters...")
      ,@TranslationEntry(key="BATTMAN-0017", text="Activating look & feel...")
      ,@TranslationEntry(key="BATTMAN-0018", text="Configuring cryptographic engine...")
      ,@TranslationEntry(key="BATTMAN-0019", text="Finished initialization, program is started...")
      ,@TranslationEntry(key="BATTMAN-0020", text="Internationalized release notes %file% could not be loaded")
      ,@TranslationEntry(key="BATTMAN-0021", text="SQL statements file %file% could not be loaded")
      ,@TranslationEntry(key="BATTMAN-0022", text="Owner frame or dialog could not be detected")
      ,@TranslationEntry(key="BATTMAN-0023", text="AWT event dispatching took %time% millisecond(s)")
      ,@TranslationEntry(key="BATTMAN-0024", text="Application has not been terminated properly")
      ,@TranslationEntry(key="BATTMAN-0025", text="Internationalized license agreement %file% could not be loaded")
    }
  )
  public BattmanMessageCodes() {}
  
}
