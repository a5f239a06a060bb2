package com.lf.commons.messages;

import com.lf.commons.i18n.AnnotatedTexts;
import com.lf.commons.i18n.TranslationBundle;
import com.lf.commons.i18n.Texts;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;

import org.apache.commons.vfs2.FileObject;

/**
 * Numbered messages of an application (e.g. <code>BATTMAN-0012</code>) in several languages.<br><br>
 * The messages of a language are read from the file {@link #MESSAGES_FILE} in the language's folder; messages
 * missing there come from the English texts declared by translation annotations on the message codes class.
 */
public class MessageCatalog {

	/** The name of the messages file in a language folder. */
	public static final String MESSAGES_FILE="messages.conf";

	private final String prefix;

	private final Function<TranslationBundle,FileObject> localeRoots;

	private final Class<?> codesClass;

	private final Map<TranslationBundle,Texts> loaded=new ConcurrentHashMap<>();

	/**
	 * Creates a catalog.<br><br>
	 * @param prefix the application prefix of the message codes, e.g. BATTMAN
	 * @param localeRoots gives the folder of a language (or null)
	 * @param codesClass the class declaring the English messages by annotations, or null
	 */
	public MessageCatalog(String prefix,Function<TranslationBundle,FileObject> localeRoots,Class<?> codesClass) {
		this.prefix=prefix;
		this.localeRoots=localeRoots;
		this.codesClass=codesClass;
	}

	/**
	 * Returns a message.<br><br>
	 * @param code the message code, e.g. BATTMAN-0012
	 * @param locale the language
	 * @param withCode true to put the code in front of the text
	 * @return the message; an unknown code gives the message <code>prefix-0000</code> with the code
	 */
	public String getMessage(String code,TranslationBundle locale,boolean withCode) {
		String text=lookup(code,locale);
		if (text==null) {
			String unknown=lookup(prefix+"-0000",locale);
			text=((unknown!=null)? unknown : "Unknown message identifier")+": "+code;
		}
		return withCode? code+": "+text : text;
	}

	/**
	 * Returns a message with one placeholder replaced.<br><br>
	 * @param code the message code
	 * @param locale the language
	 * @param withCode true to put the code in front of the text
	 * @param name the placeholder, a regular expression such as <code>(%file%)</code>
	 * @param value its value
	 * @return the message
	 */
	public String getMessage(String code,TranslationBundle locale,boolean withCode,String name,String value) {
		return getMessage(code,locale,withCode,new String[] {name},new String[] {value});
	}

	/**
	 * Returns a message with placeholders replaced.<br><br>
	 * @param code the message code
	 * @param locale the language
	 * @param withCode true to put the code in front of the text
	 * @param names the placeholders, regular expressions such as <code>(%file%)</code>
	 * @param values their values
	 * @return the message
	 */
	public String getMessage(String code,TranslationBundle locale,boolean withCode,String[] names,String[] values) {
		String message=getMessage(code,locale,withCode);
		for (int i=0;i<names.length && i<values.length;i++) {
			message=message.replaceAll(names[i],Matcher.quoteReplacement(String.valueOf(values[i])));
		}
		return message;
	}

	private String lookup(String code,TranslationBundle locale) {
		if (locale!=null) {
			try {
				return (String)texts(locale).getValue(code,String.class);
			}
			catch (RuntimeException ee) {
				// not translated
			}
		}
		return (codesClass!=null)? AnnotatedTexts.lookup(codesClass,code) : null;
	}

	private Texts texts(TranslationBundle locale) {
		return loaded.computeIfAbsent(locale,l -> {
			Texts texts=new Texts();
			try {
				FileObject root=(localeRoots!=null)? localeRoots.apply(l) : null;
				FileObject file=(root!=null)? root.getChild(MESSAGES_FILE) : null;
				if (file!=null) {
					try (InputStream in=file.getContent().getInputStream()) {
						texts.load(in);
					}
				}
			}
			catch (Exception ee) {
				// no messages file: the annotated texts are used
			}
			return texts;
		});
	}
}
