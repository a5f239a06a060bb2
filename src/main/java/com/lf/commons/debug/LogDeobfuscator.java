package com.lf.commons.debug;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Restores the original class and method names in a log file of an obfuscated
 * build, using the ProGuard mapping file of that build.
 */
public final class LogDeobfuscator {

	private static final Pattern CLASS_LINE = Pattern.compile("^(\\S+) -> (\\S+):$");
	private static final Pattern METHOD_LINE = Pattern.compile("^\\s+(?:\\d+:\\d+:)?\\S+ ([^\\s(]+)\\(.*\\)(?::\\d+(?::\\d+)?)? -> (\\S+)$");
	private static final Pattern FRAME = Pattern.compile("([\\w$]+(?:\\.[\\w$]+)+)\\.([\\w$<>]+)\\(");
	private static final Pattern NAME = Pattern.compile("[\\w$]+(?:\\.[\\w$]+)+");

	private LogDeobfuscator() {
	}

	/**
	 * Reads a log file and a ProGuard mapping file and returns the log text with the
	 * obfuscated names replaced.
	 *
	 * @param logFile the log file
	 * @param mappingFile the ProGuard mapping file
	 * @param encoding the encoding of the log file (null: UTF-8)
	 * @param allCandidates for a method name that maps to several original names:
	 *        true gives all of them separated by "|", false only the first
	 * @return the deobfuscated text
	 * @throws IOException on read errors
	 */
	public static String deobfuscate(File logFile, File mappingFile, String encoding, boolean allCandidates)
			throws IOException {
		Charset cs = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		String log = new String(Files.readAllBytes(logFile.toPath()), cs);
		Map<String, String> classes = new HashMap<>();
		Map<String, Map<String, Set<String>>> methods = new HashMap<>();
		String current = null;
		for (String line : Files.readAllLines(mappingFile.toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS_LINE.matcher(line);
			if (c.matches()) {
				current = c.group(2);
				classes.put(current, c.group(1));
				continue;
			}
			Matcher m = METHOD_LINE.matcher(line);
			if (current != null && m.matches()) {
				methods.computeIfAbsent(current, k -> new HashMap<>())
						.computeIfAbsent(m.group(2), k -> new LinkedHashSet<>()).add(m.group(1));
			}
		}

		// stack frames: class.method( -> original class and method
		StringBuilder sb = new StringBuilder(log.length());
		Matcher f = FRAME.matcher(log);
		int last = 0;
		while (f.find()) {
			String cls = f.group(1);
			String method = f.group(2);
			String original = classes.get(cls);
			if (original == null) {
				continue;
			}
			Set<String> names = methods.getOrDefault(cls, Map.of()).get(method);
			String methodName = method;
			if (names != null && !names.isEmpty()) {
				List<String> list = new ArrayList<>(names);
				methodName = allCandidates ? String.join("|", list) : list.get(0);
			}
			sb.append(log, last, f.start()).append(original).append('.').append(methodName).append('(');
			last = f.end();
		}
		sb.append(log, last, log.length());

		// remaining class names elsewhere in the text
		Matcher n = NAME.matcher(sb);
		StringBuilder out = new StringBuilder(sb.length());
		last = 0;
		while (n.find()) {
			String original = classes.get(n.group());
			if (original != null) {
				out.append(sb, last, n.start()).append(original);
				last = n.end();
			}
		}
		out.append(sb, last, sb.length());
		return out.toString();
	}
}
