package com.lf.commons.gui.status;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.util.ProductInfo;

/**
 * Status tab with the application's properties (from its property source) and, with details
 * shown, the run-time data of the process: working directory, class path, uptime, memory.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Application")
})
public class ApplicationTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	private PropertySource source;

	private boolean showDetails;

	/**
	 * Creates the tab.<br><br>
	 */
	public ApplicationTab() {
		super(com.lf.commons.core.CoreConfig.getLocalizedText(ApplicationTab.class, "TITLE"), null);
	}

	/**
	 * The build properties of a product as status properties.<br><br>
	 *
	 * @param info the deployment properties, null for none
	 * @return new properties (empty if <code>info</code> is null); callers add their own
	 */
	public static Properties createProperties(ProductInfo info) {
		Properties p = new Properties();
		if (info != null) {
			p.setProperty("Product", info.getProductName());
			p.setProperty("Version", info.getVersion());
			p.setProperty("Build", info.getBuild());
			p.setProperty("Build Date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(info.getBuildDate()));
			p.setProperty("Vendor", info.getVendor());
		}
		return p;
	}

	/**
	 * Sets the source of the properties shown.<br><br>
	 *
	 * @param source the source
	 */
	public void setPropertySource(PropertySource source) {
		this.source = source;
		refresh();
	}

	/**
	 * Whether the run-time data of the process is shown as well.<br><br>
	 *
	 * @param showDetails true to show it
	 */
	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		refresh();
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		if (source != null) {
			Properties p = source.getProperties();
			if (p != null) {
				for (String name : new TreeMap<>(p).keySet().stream().map(String::valueOf).toArray(String[]::new)) {
					rows.add(new Object[] {name, p.getProperty(name)});
				}
			}
		}
		if (showDetails) {
			Runtime rt = Runtime.getRuntime();
			rows.add(new Object[] {"Working Directory", System.getProperty("user.dir")});
			rows.add(new Object[] {"Class Path", System.getProperty("java.class.path")});
			rows.add(new Object[] {"Uptime (s)", ManagementFactory.getRuntimeMXBean().getUptime() / 1000});
			rows.add(new Object[] {"Memory Used (MB)", (rt.totalMemory() - rt.freeMemory()) >> 20});
			rows.add(new Object[] {"Memory Total (MB)", rt.totalMemory() >> 20});
			rows.add(new Object[] {"Memory Max (MB)", rt.maxMemory() >> 20});
		}
		return rows.toArray(new Object[0][]);
	}
}
