package com.lf.commons.messages;

import com.lf.commons.i18n.TranslationBundle;

import java.util.function.Function;

import org.apache.commons.vfs2.FileObject;

/**
 * Creates {@link MessageCatalog}s.
 */
public class MessageCatalogs {

	private MessageCatalogs() {
	}

	/**
	 * Creates the catalog of an application.<br><br>
	 * The English messages are taken from the class <code>&lt;Prefix&gt;MessageCodes</code> in the caller's package
	 * (for the prefix BATTMAN: BattmanMessageCodes), which declares them by translation annotations.<br><br>
	 * @param prefix the application prefix of the message codes, e.g. BATTMAN
	 * @param localeRoots gives the folder of a language, holding its messages file
	 * @return the catalog
	 */
	public static MessageCatalog create(String prefix,Function<TranslationBundle,FileObject> localeRoots) {
		Class<?> caller=StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		String codesName=caller.getPackageName()+'.'+prefix.substring(0,1).toUpperCase()+prefix.substring(1).toLowerCase()+"MessageCodes";
		Class<?> codesClass;
		try {
			codesClass=Class.forName(codesName,false,caller.getClassLoader());
		}
		catch (ClassNotFoundException ee) {
			codesClass=null;
		}
		return new MessageCatalog(prefix,localeRoots,codesClass);
	}
}
