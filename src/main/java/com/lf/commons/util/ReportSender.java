package com.lf.commons.util;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.lf.commons.api.LicenseInfo;
import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.log.LogFileTab;
import com.lf.commons.docking.log.LogTabbedPane;
import com.lf.commons.gui.ScreenCapture;
import com.lf.commons.gui.StatusReport;
import com.lf.commons.gui.SupportDataChooser;
import com.lf.commons.gui.status.ApplicationTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.DataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.security.SecretCipher;
import com.lf.commons.tasks.StatusPanel;

/**
 * Packs the data of a support report into a ZIP archive (one folder per kind of data plus a
 * manifest), encrypts it with the application's cipher, and either uploads it (HTTP POST) to the
 * support upload address or saves it to a file.<br><br>
 * The upload address is the preferences value <code>OptionsSupport:uploadUrl</code>, else the
 * system property <code>com.lf.support.url</code>.
 */
@TranslationTexts({
	@TranslationEntry(key = "PACKING", text = "Packing the support report..."),
	@TranslationEntry(key = "UPLOADING", text = "Uploading the support report..."),
	@TranslationEntry(key = "UPLOADED", text = "The support report has been submitted, thank you."),
	@TranslationEntry(key = "SAVED", text = "The support report has been saved: %file%"),
	@TranslationEntry(key = "NO_URL", text = "No upload address is set for support reports. Save the report to a file instead?"),
	@TranslationEntry(key = "UPLOAD_FAILED", text = "The support report could not be submitted (%reason%). Save it to a file instead?"),
	@TranslationEntry(key = "SAVE_FAILED", text = "The support report could not be saved: %reason%"),
	@TranslationEntry(key = "TITLE", text = "Support Report")
})
public final class ReportSender {

	/** Preferences key of the upload address */
	public static final String UPLOAD_URL_KEY = "OptionsSupport:uploadUrl";

	/** System property of the upload address */
	public static final String UPLOAD_URL_PROPERTY = "com.lf.support.url";

	private ReportSender() {
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(ReportSender.class, key);
	}

	/**
	 * Fills the support data chooser with the data of a status report, and shows it; then submits or saves the
	 * report the user chose (the items left selected).<br><br>
	 *
	 * @param cipher the cipher that encrypts the report, null for none
	 * @param product the product the report is about
	 * @param owner the owner component of dialogs
	 * @param preferences the application preferences
	 * @param dockingManager the docking manager of the main window (its status panel shows progress)
	 * @param chooser the chooser, filled with the report data
	 */
	public static void showChooser(SecretCipher cipher, ProductInfo product, Component owner, Object preferences,
			DockingManager dockingManager, SupportDataChooser chooser) {
		addStatusData(chooser, product, dockingManager);
		chooser.setVisible(true);
		int result = chooser.getResult();
		if (result == SupportDataChooser.RESULT_SUBMIT || result == SupportDataChooser.RESULT_SAVE) {
			send(chooser.getMessageSources(), chooser.getFileSources(), chooser.getLicenseSources(), chooser.getLogSources(),
				chooser.getStatusSources(), chooser.getImageSources(), new File(System.getProperty("user.home")), product,
				result == SupportDataChooser.RESULT_SAVE, cipher, owner, preferences,
				(dockingManager != null) ? dockingManager.getStatusPanel() : null, dockingManager, null);
		}
	}

	/**
	 * Adds the data of a status report to the chooser, as the crash report gathers it: a message, the log
	 * files of the Output window, the application status (with system properties and threads) and screen shots.
	 */
	private static void addStatusData(SupportDataChooser chooser, ProductInfo product, DockingManager dockingManager) {
		String app = (product != null) ? product.getProductName() : "?";
		String version = (product != null) ? product.getVersion() : "?";
		String shown = (dockingManager != null) ? dockingManager.getStatusBar().getMessage() : null;
		chooser.addMessageSource(SupportDataChooser.createMessage(chooser.getTitle(), app + " " + version + ", " + new Date()
			+ ((shown != null && !shown.trim().isEmpty()) ? System.lineSeparator() + shown : "")));
		Dockable[] outputs = (dockingManager != null) ? dockingManager.findDockables(LogTabbedPane.class) : new Dockable[0];
		for (Dockable output : outputs) {
			for (Component tab : ((LogTabbedPane) output).getComponents()) {
				File log = (tab instanceof LogFileTab) ? ((LogFileTab) tab).getFile() : null;
				if (log != null && log.isFile()) {
					chooser.addLogSource(new TextDataSource(log.getName(), log.getAbsolutePath(), new Date(log.lastModified()), null, log,
						null, Locale.getDefault(), CoreConfig.getInstance().getTranslationBundle(), 1));
				}
			}
		}
		StringBuilder licence = new StringBuilder();
		for (DataSource source : chooser.getLicenseSources()) {
			try {
				licence.append(source.getText()).append(System.lineSeparator());
			}
			catch (IOException ex) {
				licence.append(ex).append(System.lineSeparator());
			}
		}
		String[] command = System.getProperty("sun.java.command", "").split(" ");
		String[] arguments = java.util.Arrays.copyOfRange(command, Math.min(1, command.length), command.length);
		for (DataSource status : StatusReport.createDataSources(ApplicationTab.createProperties(product), null, null, "", arguments, app,
				version, null, null, licence.toString(), true)) {
			chooser.addStatusSource(status);
		}
		for (ImageDataSource image : ScreenCapture.captureScreens(true)) {
			chooser.addImageSource(image);
		}
	}

	/**
	 * Packs the report and uploads or saves it (the upload runs in the background).<br><br>
	 *
	 * @param messages messages
	 * @param files files the user attaches
	 * @param licenses licence information
	 * @param logs log files
	 * @param status status information
	 * @param images screen shots
	 * @param userHome the folder a saved report is proposed in
	 * @param product the product the report is about
	 * @param save true to save the report to a file, false to upload it
	 * @param cipher the cipher that encrypts the report, null for none
	 * @param owner the owner component of dialogs
	 * @param preferences the application preferences
	 * @param statusPanel the status panel that shows progress, may be null
	 * @param dockingManager the docking manager of the main window, may be null
	 * @param license the licence of the product, may be null
	 */
	public static void send(DataSource[] messages, FileDataSource[] files, DataSource[] licenses, TextDataSource[] logs,
			DataSource[] status, ImageDataSource[] images, File userHome, ProductInfo product, boolean save, SecretCipher cipher,
			Component owner, Object preferences, StatusPanel statusPanel, DockingManager dockingManager, LicenseInfo license) {
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
		String base = ((product != null) ? product.getApplicationName() : "app") + "-support-" + stamp;
		String fileName = base + ((cipher != null) ? ".report" : ".zip");
		byte[] report;
		try {
			showStatus(statusPanel, t("PACKING"));
			byte[] zip = pack(messages, files, licenses, logs, status, images, product, license);
			report = (cipher != null) ? cipher.encrypt(zip) : zip;
		}
		catch (Exception ex) {
			showStatus(statusPanel, null);
			JOptionPane.showMessageDialog(owner, t("SAVE_FAILED").replace("%reason%", String.valueOf(ex.getMessage())), t("TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (save) {
			saveReport(report, fileName, userHome, owner, statusPanel);
			return;
		}
		String url = getUploadUrl();
		if (url == null) {
			showStatus(statusPanel, null);
			if (JOptionPane.showConfirmDialog(owner, t("NO_URL"), t("TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveReport(report, fileName, userHome, owner, statusPanel);
			}
			return;
		}
		showStatus(statusPanel, t("UPLOADING"));
		Thread upload = new Thread(() -> {
			String error = upload(url, fileName, report, product);
			SwingUtilities.invokeLater(() -> {
				if (error == null) {
					showStatus(statusPanel, t("UPLOADED"));
					return;
				}
				showStatus(statusPanel, null);
				if (JOptionPane.showConfirmDialog(owner, t("UPLOAD_FAILED").replace("%reason%", error), t("TITLE"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					saveReport(report, fileName, userHome, owner, statusPanel);
				}
			});
		}, "Support report upload");
		upload.setDaemon(true);
		upload.start();
	}

	private static String getUploadUrl() {
		String url = null;
		Config config = CoreConfig.getInstance().getPreferenceConfig();
		if (config != null) {
			url = (String) config.get(UPLOAD_URL_KEY, String.class, null);
		}
		if (url == null || url.trim().isEmpty()) {
			url = System.getProperty(UPLOAD_URL_PROPERTY);
		}
		return (url == null || url.trim().isEmpty()) ? null : url.trim();
	}

	private static void showStatus(StatusPanel statusPanel, String text) {
		if (statusPanel != null) {
			statusPanel.setStatusText(text);
		}
	}

	/** @return null on success, else the reason of the failure */
	private static String upload(String url, String fileName, byte[] report, ProductInfo product) {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(60))
				.header("Content-Type", "application/octet-stream")
				.header("X-Report-Name", fileName)
				.POST(HttpRequest.BodyPublishers.ofByteArray(report));
			if (product != null) {
				request.header("X-Product", product.getProductName() + " " + product.getVersion() + " Build " + product.getBuild());
			}
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();
			HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			return (response.statusCode() / 100 == 2) ? null : "HTTP " + response.statusCode();
		}
		catch (IOException | IllegalArgumentException ex) {
			return String.valueOf(ex.getMessage());
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return "interrupted";
		}
	}

	private static void saveReport(byte[] report, String fileName, File userHome, Component owner, StatusPanel statusPanel) {
		JFileChooser chooser = new JFileChooser(userHome);
		chooser.setSelectedFile(new File(userHome, fileName));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			showStatus(statusPanel, null);
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			Files.write(file.toPath(), report);
			showStatus(statusPanel, t("SAVED").replace("%file%", file.getPath()));
		}
		catch (IOException ex) {
			showStatus(statusPanel, null);
			JOptionPane.showMessageDialog(owner, t("SAVE_FAILED").replace("%reason%", String.valueOf(ex.getMessage())), t("TITLE"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private static byte[] pack(DataSource[] messages, FileDataSource[] files, DataSource[] licenses, TextDataSource[] logs,
			DataSource[] status, ImageDataSource[] images, ProductInfo product, LicenseInfo license) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			StringBuilder manifest = new StringBuilder();
			String nl = System.lineSeparator();
			if (product != null) {
				manifest.append("Product: ").append(product.getProductName()).append(' ').append(product.getVersion())
					.append(" Build ").append(product.getBuild()).append(nl);
			}
			manifest.append("Created: ").append(new Date()).append(nl);
			manifest.append("Java: ").append(System.getProperty("java.version")).append(", OS: ").append(System.getProperty("os.name"))
				.append(' ').append(System.getProperty("os.version")).append(nl);
			Properties p = (license != null) ? license.getProperties() : null;
			manifest.append("Licence: ").append((p == null) ? "none" : new TreeMap<>(p).toString()).append(nl);
			Set<String> names = new HashSet<>();
			put(zip, names, "manifest.txt", manifest.toString().getBytes(StandardCharsets.UTF_8));
			add(zip, names, "messages/", messages);
			add(zip, names, "files/", files);
			add(zip, names, "license/", licenses);
			add(zip, names, "logs/", logs);
			add(zip, names, "status/", status);
			add(zip, names, "images/", images);
		}
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, Set<String> names, String folder, DataSource[] sources) throws IOException {
		if (sources == null) {
			return;
		}
		for (DataSource source : sources) {
			if (source != null) {
				String name = (source.getName() != null) ? source.getName() : "data";
				put(zip, names, folder + name.replaceAll("[\\\\/:*?\"<>|]", "_"), source.getData());
			}
		}
	}

	private static void put(ZipOutputStream zip, Set<String> names, String name, byte[] data) throws IOException {
		String unique = name;
		for (int n = 2; !names.add(unique); n++) {
			int dot = name.lastIndexOf('.');
			unique = (dot > name.lastIndexOf('/')) ? name.substring(0, dot) + "-" + n + name.substring(dot) : name + "-" + n;
		}
		zip.putNextEntry(new ZipEntry(unique));
		zip.write(data);
		zip.closeEntry();
	}
}
