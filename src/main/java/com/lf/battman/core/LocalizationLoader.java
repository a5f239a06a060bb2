/*
 * Finds translation providers through ServiceLoader, using the class loader of a caller object,
 * and filters them to those whose class lives under a given package name. One method returns the
 * resource folder of the provider for a single locale as a VFS file object. The other lists the
 * distinct locales those providers offer and can add related locales after them. Both methods are
 * static, and the public constructor throws unless it runs in a bean design tool.
 */
package com.lf.battman.core;

import com.lf.battman.i18n.spi.BattManLocalization;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.LocaleSupport;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.beans.Beans;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

public class LocalizationLoader
{
       public LocalizationLoader() throws InstantiationException
       {
           if (!Beans.isDesignTime())
               throw new InstantiationException("Do not use this constructor!");
       }

       public static FileObject resolveLocalizationFile(String packageName, TranslationBundle locale, Object caller)
         {
           // Null arguments are rejected at once. Every later failure, including a missing class
           // resource, is turned into a null result.
           if ((packageName == null) || (locale == null) || (caller == null))
             throw new NullPointerException();
           try
           {
             // For example, the package "a.b.i18n" with locale "de" gives the path
             // "/a/b/i18n/de/".
             String resPath = "/" + packageName.replaceAll("([\\.])", "/") + "/" + locale + "/";
             // The first provider under the package whose locale code equals the locale's string
             // form wins. If none matches, the method returns null.
             for (BattManLocalization instance : ServiceLoader.load(BattManLocalization.class, caller.getClass().getClassLoader())) {
               if ((instance.getClass().getName().startsWith(packageName)) &&
                 (locale.toString().equals(instance.getLocaleCode()))) {
                 VFSFileSystemManager manager = CoreConfig.getFileSystemManager();
                 String className = "BattManLocalization_" + locale + ".class";
                 // requireNonNull throws when the provider's class file is not in the locale
                 // folder, and the catch turns that into null.
                 String classUrl = Objects.requireNonNull(instance.getClass().getResource(resPath + className)).toString();
                 // Cut off the class file name and its separator to get the locale folder
                 FileObject localBaseDir = manager.resolveFile(
                   classUrl.substring(0, classUrl.length() - className.length() - 1));
                 return localBaseDir;
               }
             }
           }
           catch (Exception e)
           {
             return null;
           }
           return null;
         }

       /**
        * Collects the distinct locales of all providers under the package, in the order the
        * providers are found. If the scan fails partway, the locales gathered so far are kept.
        */
       public static Vector findAvailableLocales(String packageName, Object caller, boolean full) {
           if ((packageName == null) || (caller == null))
             throw new NullPointerException();
           Vector locales = new Vector(0);
           boolean debug = false;
           try
           {
             for (BattManLocalization instance : ServiceLoader.load(BattManLocalization.class, caller.getClass().getClassLoader())) {
               if (!(instance.getClass().getName().startsWith(packageName))) {
                 continue;
               }
               TranslationBundle locale = TranslationBundle.fromCode(instance.getLocaleCode());
               if (!(locales.contains(locale)))
                 locales.addElement(locale);
             }
           }
           catch (Exception e)
           {
             if (debug) {
               e.printStackTrace();
             }
           }
           // With full set, the related locales of each locale found above are appended, skipping
           // any already present. An empty result stays empty.
           if (full)
             try {
               // The count is taken before the loop, so related locales that are appended are not
               // expanded themselves. Only the locales found directly get their related locales
               // added.
               int mainLocaleAmount = locales.size();
               for (int idx = 0; idx < mainLocaleAmount; ++idx) {
                 Vector fallbacks = LocaleSupport.getRelatedLocales(((TranslationBundle)locales.elementAt(idx)));
                 int relatedLocaleAmount = fallbacks.size();
                 for (int relIdx = 0; relIdx < relatedLocaleAmount; ++relIdx) {
                   TranslationBundle relatedLocale = (TranslationBundle)fallbacks.elementAt(relIdx);
                   if ((locales.contains(relatedLocale)))
                     continue;
                   locales.addElement(relatedLocale);
                 }
               }
             } catch (Exception e) {
               if (debug) {
                 e.printStackTrace();
               }
             }
           return locales;
         }
}
