package com.lf.commons.gui.status;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the Java runtime: version, vendor, VM, paths (the java.* system properties),
 * the garbage collectors and the memory of the VM.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Java")
})
public class JavaTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public JavaTab() {
		super(CoreConfig.getLocalizedText(JavaTab.class, "TITLE"), null);
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>(Arrays.asList(systemProperties("java.", "jdk.", "sun.java", "sun.boot")));
		Runtime rt = Runtime.getRuntime();
		rows.add(new Object[] {"Runtime.version", Runtime.version().toString()});
		rows.add(new Object[] {"Heap used (MB)", (rt.totalMemory() - rt.freeMemory()) >> 20});
		rows.add(new Object[] {"Heap max (MB)", rt.maxMemory() >> 20});
		ManagementFactory.getGarbageCollectorMXBeans().forEach(gc ->
			rows.add(new Object[] {"GC " + gc.getName(), gc.getCollectionCount() + " runs, " + gc.getCollectionTime() + " ms"}));
		return rows.toArray(new Object[0][]);
	}
}
