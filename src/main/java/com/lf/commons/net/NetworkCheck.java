package com.lf.commons.net;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

/**
 * Tells whether the computer is connected to the internet.
 */
public final class NetworkCheck {

	/** Public DNS servers probed on port 53. */
	private static final String[] PROBES = { "1.1.1.1", "8.8.8.8", "9.9.9.9" };

	private NetworkCheck() {
	}

	/**
	 * Tells whether a network interface other than loopback is up and a public
	 * internet host can be reached.
	 *
	 * @param timeoutMillis the longest time to wait for one probe
	 * @return true if online
	 */
	public static boolean isOnline(int timeoutMillis) {
		try {
			boolean up = false;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements()) {
					up = true;
					break;
				}
			}
			if (!up) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		for (String host : PROBES) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, 53), timeoutMillis);
				return true;
			} catch (Exception e) {
				// try the next one
			}
		}
		return false;
	}
}
