package com.syrerio.snmp;

import com.syrerio.snmp.utils.TimerService;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The API's shared parts: the socket, the timer, the tracer and the settings file, whose lines
 * are "label=value" for every host and "host.label=value" for one host or user name.
 */
public class SnmpV1API {

	/**
	 * Set by SnmpAPI once all of its initialization succeeded.
	 */
	static boolean initialized = false;

	private static final SnmpV1API config = new SnmpV1API();

	protected SnmpV1API() {
	}

	/**
	 * Opens the shared socket on the port, starts the timer, and the tracer when a trace file is
	 * named.
	 */
	public static synchronized void initialize(String traceFile, int port, boolean append)
			throws SnmpSocketException, IOException {
		SnmpSocket.bind(port);
		TimerService.start();
		if (traceFile != null && !traceFile.isEmpty())
			SnmpTracer.start(traceFile, append);
	}

	public static boolean isTracing() {
		return SnmpTracer.isReady();
	}

	/**
	 * Writes the line into the trace file; does nothing when not tracing.
	 */
	public static void trace(String line) {
		SnmpTracer.write(line);
	}

	public static void stopTrace() {
		SnmpTracer.terminate();
	}

	public static synchronized void terminate() {
		SnmpSocket.close();
		TimerService.terminate();
		SnmpTracer.terminate();
		initialized = false;
	}

	public static SnmpV1API getConfig() {
		return config;
	}

	/**
	 * The entries for every host, overlaid by the host's own.
	 */
	public Map<String, String> getConfigInfo(String host) {
		Properties settings = settings();
		Map<String, String> info = entries(settings, "");
		info.putAll(entries(settings, host + "."));
		return info;
	}

	public static Def findHost(String host) {
		return find(host);
	}

	public static Def findUser(String userName) {
		return find(userName);
	}

	/**
	 * The name's own entries; null when it has none.
	 */
	private static Def find(String name) {
		Map<String, String> entries = name == null ? Map.of() : entries(settings(), name + ".");
		return entries.isEmpty() ? null : new Def(entries);
	}

	private static Map<String, String> entries(Properties settings, String prefix) {
		Map<String, String> entries = new TreeMap<>();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0)
				entries.put(key.substring(prefix.length()), settings.getProperty(key));
		}
		return entries;
	}

	private static Properties settings() {
		Properties settings = new Properties();
		try (Reader in = new FileReader(SnmpSessionFactory.PARAMETERS_FILE_NAME)) {
			settings.load(in);
		} catch (IOException e) {
			trace("SnmpV1API: no settings: " + e);
		}
		return settings;
	}
}
