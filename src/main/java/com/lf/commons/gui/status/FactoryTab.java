/*
 * Reports which implementation class each standard Java factory returns in this runtime, one row
 * per factory. One row follows for each installed security provider, with its class and version
 * string. The add helper calls each factory through a Supplier, so a factory that fails yields a
 * row with the error text and the table is still built.
 */
package com.lf.commons.gui.status;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the implementations the Java factories deliver here: AWT toolkit, graphics
 * environment, look and feel, XML parsers and transformers, and the security providers.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Factories")
})
public class FactoryTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public FactoryTab() {
		// Null columns give the default Name and Value columns from PropertiesTab.
		super(CoreConfig.getLocalizedText(FactoryTab.class, "TITLE"), null);
	}

	// Error is caught as well as RuntimeException because the XML factories report configuration
	// failures as Errors. A null result also ends up here, through the NullPointerException thrown
	// by getClass.
	private static void add(List<Object[]> rows, String name, Supplier<Object> factory) {
		try {
			rows.add(new Object[] {name, factory.get().getClass().getName()});
		}
		catch (RuntimeException | Error ex) {
			rows.add(new Object[] {name, String.valueOf(ex)});
		}
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		add(rows, "Toolkit", Toolkit::getDefaultToolkit);
		add(rows, "GraphicsEnvironment", GraphicsEnvironment::getLocalGraphicsEnvironment);
		add(rows, "LookAndFeel", UIManager::getLookAndFeel);
		add(rows, "DocumentBuilderFactory", DocumentBuilderFactory::newInstance);
		add(rows, "SAXParserFactory", SAXParserFactory::newInstance);
		add(rows, "TransformerFactory", TransformerFactory::newInstance);
		add(rows, "XPathFactory", XPathFactory::newInstance);
		// Security.getProviders returns the providers in preference order, so the rows keep that
		// order.
		for (Provider p : Security.getProviders()) {
			rows.add(new Object[] {"Security provider " + p.getName(), p.getClass().getName() + " " + p.getVersionStr()});
		}
		return rows.toArray(new Object[0][]);
	}
}
