package com.lf.commons.gui;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import com.lf.commons.api.LicenseInfo;
import com.lf.commons.io.DataSource;

/**
 * Something that can put licence information into a support report (the register dialog does,
 * for the product it registers).<br><br>
 */
public interface LicenseReport {

	/** @return the licence information as report data */
	DataSource[] getLicenseSources();

	/**
	 * Turns licence information into report data: one text per distinct licence, listing the
	 * properties of its verified product key (or saying there is none).<br><br>
	 *
	 * @param licenses the licences (null entries and repeated ones are skipped)
	 * @return the data sources
	 */
	static DataSource[] createDataSources(LicenseInfo... licenses) {
		List<DataSource> sources = new ArrayList<>();
		List<LicenseInfo> seen = new ArrayList<>();
		for (LicenseInfo info : licenses) {
			if (info == null || seen.contains(info)) {
				continue;
			}
			seen.add(info);
			StringBuilder text = new StringBuilder();
			Properties p = info.getProperties();
			if (p == null) {
				text.append("No verified product key.").append(System.lineSeparator());
			}
			else {
				for (Object key : new TreeMap<>(p).keySet()) {
					text.append(key).append('=').append(p.getProperty((String) key)).append(System.lineSeparator());
				}
			}
			int n = seen.size();
			sources.add(new DataSource("license" + n + ".txt", "License " + n, new Date(), text.toString()));
		}
		return sources.toArray(new DataSource[0]);
	}
}
