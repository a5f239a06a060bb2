package com.lf.commons.gui.status;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the operating system: name, version, architecture, processors, load, host name,
 * the user and the separators (the os.*, user.* and *.separator system properties).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Operating System")
})
public class OsTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public OsTab() {
		super(CoreConfig.getLocalizedText(OsTab.class, "TITLE"), null);
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>(Arrays.asList(systemProperties("os.", "user.", "file.separator", "path.separator", "line.separator")));
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		rows.add(new Object[] {"Processors", os.getAvailableProcessors()});
		rows.add(new Object[] {"System load average", os.getSystemLoadAverage()});
		try {
			rows.add(new Object[] {"Host name", InetAddress.getLocalHost().getHostName()});
		}
		catch (Exception ex) {
			rows.add(new Object[] {"Host name", "?"});
		}
		return rows.toArray(new Object[0][]);
	}
}
