/*
 * Describes the running product edition on top of ProductInfo. The edition name and its short
 * label come from the license config's product_type property, and having no license counts as the
 * Community Edition. The license config also decides whether an agreement must be accepted, which
 * support rows are shown and whether premium support is active today. A license from the store
 * vendor is checked against the installer media id, and a mismatch replaces the parent's
 * validation message. Most lookups swallow exceptions and return a fixed default.
 */
package com.lf.battman.core;

import com.install4j.api.launcher.Variables;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.StreamUtils;
import com.lf.commons.product.LicenseAgreement;
import com.lf.commons.product.ProductExtensions;
import com.lf.commons.product.ProductInfo;
import com.lf.commons.product.ProductPrice;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtil;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Edition extends ProductInfo
{
   public static final String COMMUNITY_EDITION = "Community Edition";

   public static final String ENTERPRISE_EDITION = "Enterprise Edition";

   public static final String DEVELOPMENT_EDITION = "Development Edition";

   public static final String STANDARD_LICENSE = "Standard";

   public static final String PREMIUM_LICENSE = "Premium";
   
   public static final String LICENSE_VENDOR = "Brightwater";
   
   public static final String FASTSPRING_VENDOR = "FastSpring";
   
   public static final String MICROSOFT_STORE_VENDOR = "Microsoft Store";
   
   public static final String MICROSOFT_STORE_MEDIA_ID = "1332";

   @TranslationTexts({
	       @TranslationEntry(key="CONFIG_SUPPORT_LEVEL",text="Support Level"),
	       @TranslationEntry(key="CONFIG_SUPPORT_FROM",text="Support From"),
	       @TranslationEntry(key="CONFIG_SUPPORT_UNTIL",text="Support Until"),
	       @TranslationEntry(key="NON_COMMERCIAL_HINT",text="(non-commercial use only)"),
               @TranslationEntry(key="INVALID_STORE_LICENSE",text="Store license keys are limited to store software releases")
	       })
   public Edition() throws InstantiationException {
     super();
     // Outside a bean design tool this constructor always throws, so real instances must come from
     // the full constructor.
     if (!Beans.isDesignTime())
       throw new InstantiationException("Do not use this constructor!");
   }

   public Edition(String versionLabel, Date date, String productName, String productNumber, ProductExtensions extensionPacks, ProductPrice licensePrice, ProductPrice supportPrice)
   {
     super(versionLabel, date, productName, productNumber, extensionPacks, licensePrice, supportPrice);
   }

   public boolean isCommunityEdition() {
	  String editionName = getEditionName();
     return (editionName != null) && (editionName.equals("Community Edition"));
   }

   public boolean isEnterpriseEdition() {
	   String editionName = getEditionName();
     return (editionName != null) && (editionName.equals("Enterprise Edition"));
   }
   
   public boolean isDevelopmentEdition() {
	   String editionName = getEditionName();
     return (editionName != null) && (editionName.equals("Development Edition"));
   }
   
   /**
    * Only the three known edition constants are passed through. Any other product_type, or a
    * failure while reading the license config, yields null.
    */
   public String getEditionName(){
	   if(license == null)
		   return "Community Edition";
	   
	   String editionName = null;
	  try {
	     editionName = license.getConfig().getProperty("product_type", "");
		 if(editionName.equals("Community Edition") || editionName.equals("Enterprise Edition") || editionName.equals("Development Edition"))
		   return editionName;
	  	}catch (Exception e) {;}
	   
	   return null;
   }

   public String getEditionLabel() {
     // The Community label is built before the license check so that both the no-license case and
     // an explicit Community product_type return the same text.
     String ce = "CE " + BatteryManager.getLocalizedText(getClass(), "NON_COMMERCIAL_HINT");
     if(license == null)
       return ce;

     String editionName = null;
     try {
       editionName = license.getConfig().getProperty("product_type", "");
       // For example, "Enterprise Edition" maps to "EE". An unknown type falls to default and
       // returns null.
       switch (editionName) {
         case "Community Edition":
           return ce;
         case "Enterprise Edition":
           return "EE";
         case "Development Edition":
           return "DE";
         default:
           return null;
         }
       } catch (Exception e) {
         ;
       }
       return null;
     }

   public Object copy()
   {
     // The copy shares the same extension and price objects. It does not copy the license object
     // itself; instead it re-applies the license key below.
     Edition copy = new Edition(this.versionLabel, 
       this.releaseDate, 
       this.productName, 
       this.productNumber, 
       this.extensionPacks, 
       this.licensePrice, 
       this.supportPrice);
     // If the key cannot be applied to the copy, the exception is dropped and the copy is returned
     // without a license.
     try {
       copy.setLicenseKey(this.licenseKey); } catch (Exception e) {
     }return copy;
   }

   public boolean isAgreementRequired() {
     try {
       // With no license, or no readable AGREE_REQUIRED value, an agreement is required.
       return this.license.getConfig().getBoolean("AGREE_REQUIRED"); } catch (Exception e) {
     }return true;
   }
   
   /**
    * Builds a table of [label, value] rows in order: support level, support from and support
    * until. A missing start or end date is shown as the "unlimited" text. Any exception prints a
    * stack trace and returns null.
    */
   public Object[][] getSupportInfoRows(Config cfg) {
	   try {
	     Object[][] supportInfoRows = new Object[0][2];
	     supportInfoRows = (Object[][])ArrayUtils.append(supportInfoRows, new Object[] { BatteryManager.getLocalizedText(getClass(), "CONFIG_SUPPORT_LEVEL"), 
	       String.valueOf((String)cfg.get("SUPPORT_LEVEL", String.class, null)) });
	     String value = (String)cfg.get("SUPPORT_FROM", String.class, null);
	     supportInfoRows = (Object[][])ArrayUtils.append(supportInfoRows, new Object[] { BatteryManager.getLocalizedText(getClass(), "CONFIG_SUPPORT_FROM"), 
	       (value == null) ? CoreConfig.getLocalizedText(ProductInfo.class, "CONFIG_TEXT_UNLIMITED") : value });
	     value = (String)cfg.get("SUPPORT_UNTIL", String.class, null);
	     supportInfoRows = (Object[][])ArrayUtils.append(supportInfoRows, new Object[] { BatteryManager.getLocalizedText(getClass(), "CONFIG_SUPPORT_UNTIL"), 
	       (value == null) ? CoreConfig.getLocalizedText(ProductInfo.class, "CONFIG_TEXT_UNLIMITED") : value });
	     return supportInfoRows;
	   } catch (Exception e) {
	     e.printStackTrace();
	   return null;
	   }
   }
   
   public boolean isPremiumSupportActive()
   {
     try {
       Config cfg = getConfig();
       // Today is cut to the start of the day so that it compares equal to a date parsed from
       // "yyyy-MM-dd", which is midnight local time.
       Date today = DateUtil.toStartOfDay(new Date());
       // Support counts as active only for the "Premium" level. A missing level defaults to an
       // empty string and so returns false.
       if (!((String)cfg.get("SUPPORT_LEVEL", String.class, "")).equals("Premium")) {
         return false;
       }
       String from = (String)cfg.get("SUPPORT_FROM", String.class, "");
       String until = (String)cfg.get("SUPPORT_UNTIL", String.class, "");
       // An empty start date puts no lower bound on the check. Otherwise support is active only on
       // or after that day.
       if (!(from.isEmpty())) {
         Date fromDate = new SimpleDateFormat("yyyy-MM-dd").parse(from);
         if (today.getTime() < fromDate.getTime()) {
           return false;
         }
       }
       // An empty end date means premium support does not expire.
       if (until.isEmpty()) {
         return true;
       }
       Date untilDate = new SimpleDateFormat("yyyy-MM-dd").parse(until);
       // The end date is inclusive, since both values are midnight of their day. A date that fails
       // to parse drops into the catch and gives false.
       return today.getTime() <= untilDate.getTime();
     } catch (Exception e) {
       ; }
     return false;
   }

   @Override
   public LicenseAgreement[] getLicenseAgreements()
   {
     // With no license, or a license with no agreements, a single agreement is built from the
     // manager's license object bytes, decoded as UTF-8, with the current locale.
     LicenseAgreement[] keys = (this.license != null) ? 
     this.license.getAgreements() : null;
     if ((keys == null) || (keys.length == 0))
       try {
         BatteryManager manager = BatteryManager.getInstance();
         TranslationBundle login = manager.getLocale();
         byte[] uuid = StreamUtils.readBytes(manager.getLicenseObject());
         LicenseAgreement[] temp = new LicenseAgreement[1];
         temp[0] = new LicenseAgreement("", login,new String(uuid,StandardCharsets.UTF_8));
         return temp;
       } catch (Exception e) {
         ;
       }
       // If building the fallback agreement fails, the license's own null or empty array is
       // returned unchanged.
       return keys;
     }
   
   public boolean isMicrosoftStore(){
	   return MICROSOFT_STORE_VENDOR.equals(getVendor());
   }
   
   public static boolean isStoreBuild(){
	   try{
		   // Reads the installer compiler variable sys.mediaId. Any exception, such as no
		   // installer runtime being present, makes this false.
		   return MICROSOFT_STORE_MEDIA_ID.equals(Variables.getCompilerVariable("sys.mediaId"));
	   } catch(Exception e){}
	   
	   return false;
   }
   
   @Override
   public String getValidationMessage() {
	      // The message flags a store-vendor license only when the program is neither a store
	      // build nor a store installation. In every other case the parent's message is used.
	      boolean invalidStoreKey =  isMicrosoftStore()
			      && !isStoreBuild()
			      && (!ArrayUtils.isStoreInstallation());
	      return invalidStoreKey
	          ? BatteryManager.getLocalizedText(getClass(), "INVALID_STORE_LICENSE") : super.getValidationMessage();
   }
}
