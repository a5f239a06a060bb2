package com.lf.commons.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Static HTTP helpers: URL encoding, GET and POST requests returning the response body.
 */
public final class HttpUtil {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	private HttpUtil() {
	}

	/**
	 * Encodes a text for use in an URL query (application/x-www-form-urlencoded).
	 *
	 * @param text the text
	 * @param encoding the character encoding, e.g. "UTF-8"
	 * @return the encoded text
	 * @throws UnsupportedEncodingException if the encoding is unknown
	 */
	public static String encode(String text, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, encoding);
	}

	/**
	 * Reads the resource at an URL (HTTP GET for http and https URLs).
	 *
	 * @param url the URL
	 * @return the response body
	 * @throws IOException on connection errors and HTTP error status codes
	 */
	public static byte[] read(URL url) throws IOException {
		URLConnection con = url.openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT_MS);
		con.setReadTimeout(READ_TIMEOUT_MS);
		return readResponse(con);
	}

	/**
	 * Sends data with HTTP POST and returns the response body.
	 *
	 * @param url the URL
	 * @param data the request body (null: empty)
	 * @param user the user name for basic authentication (null: none)
	 * @param password the password for basic authentication
	 * @param headers additional request headers (null: none)
	 * @param contentType the content type of the body, e.g. "application/x-www-form-urlencoded" (null: none)
	 * @return the response body
	 * @throws IOException on connection errors and HTTP error status codes
	 */
	public static byte[] post(String url, byte[] data, String user, String password, Map<String, String> headers,
			String contentType) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT_MS);
		con.setReadTimeout(READ_TIMEOUT_MS);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		if (contentType != null) {
			con.setRequestProperty("Content-Type", contentType);
		}
		if (user != null) {
			String credentials = user + ":" + (password == null ? "" : password);
			con.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				con.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		byte[] body = data == null ? new byte[0] : data;
		con.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body);
		}
		return readResponse(con);
	}

	private static byte[] readResponse(URLConnection con) throws IOException {
		try {
			if (con instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) con;
				int code = http.getResponseCode();
				if (code >= 400) {
					throw new IOException("HTTP " + code + " " + http.getResponseMessage() + " for " + con.getURL());
				}
			}
			try (InputStream in = con.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			if (con instanceof HttpURLConnection) {
				((HttpURLConnection) con).disconnect();
			}
		}
	}
}
