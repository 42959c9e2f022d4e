/*
 * Launches one snmpd process for the whole test run from a classpath config, with its log, pid and
 * persistent files in a fresh temporary directory, and waits until it has started.
 */
package com.syrerio.snmp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts Debian's snmpd on the test config (udp 127.0.0.1:16100 and 127.0.0.2:16100) once, and
 * stops it when the tests end.
 */
class Agent {

	private static Process snmpd;

	static synchronized void start() throws Exception {
		// Later calls from other test classes in the same JVM reuse the agent that is already
		// running.
		if (snmpd != null)
			return;
		Path dir = Files.createTempDirectory("snmpd");
		Path log = dir.resolve("snmpd.log");
		Files.createDirectory(dir.resolve("persist"));
		String conf = Paths.get(Agent.class.getResource("/snmpd.conf").toURI()).toString();
		ProcessBuilder builder = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lf", log.toString(), "-C", "-c", conf,
				"-p", dir.resolve("snmpd.pid").toString());
		builder.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
		snmpd = builder.redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.out").toFile()).start();
		Runtime.getRuntime().addShutdownHook(new Thread(snmpd::destroy));
		// Polls every 100 ms, at most 100 times, until the log shows the startup banner; if the
		// process exits during the wait, this fails with the log text.
		for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains("NET-SNMP version")); i++) {
			if (!snmpd.isAlive())
				throw new IllegalStateException("snmpd stopped: " + Files.readString(log));
			Thread.sleep(100);
		}
	}
}
