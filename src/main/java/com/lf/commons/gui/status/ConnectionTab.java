/*
 * Lists each network interface as one row: its display name, then a value built from its up or
 * down state, a loopback mark and its comma-joined host addresses. The proxy system properties
 * follow, sorted by name through the inherited systemProperties helper. Passing null columns gives
 * the default Name and Value columns.
 */
package com.lf.commons.gui.status;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;

/**
 * Status tab with the network connection: the network interfaces with their addresses and
 * state, and the proxy settings (the *.proxy* system properties).<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Network")
})
public class ConnectionTab extends PropertiesTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab.<br><br>
	 */
	public ConnectionTab() {
		super(CoreConfig.getLocalizedText(ConnectionTab.class, "TITLE"), null);
	}

	@Override
	Object[][] collect() {
		List<Object[]> rows = new ArrayList<>();
		// Any failure while going through the interfaces ends them with a single error row, but
		// the proxy rows below are still added.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String addresses = Collections.list(ni.getInetAddresses()).stream().map(InetAddress::getHostAddress).collect(Collectors.joining(", "));
				rows.add(new Object[] {ni.getDisplayName(), (ni.isUp() ? "up" : "down") + (ni.isLoopback() ? ", loopback" : "") + (addresses.isEmpty() ? "" : ": " + addresses)});
			}
		}
		catch (Exception ex) {
			rows.add(new Object[] {"Network interfaces", String.valueOf(ex)});
		}
		// These are prefix matches, so http.proxy covers http.proxyHost and http.proxyPort.
		rows.addAll(Arrays.asList(systemProperties("http.proxy", "https.proxy", "socksProxy", "java.net.useSystemProxies", "http.nonProxyHosts")));
		return rows.toArray(new Object[0][]);
	}
}
