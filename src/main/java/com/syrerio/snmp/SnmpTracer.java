/*
 * Keeps one static trace writer. start closes any earlier writer and opens the file, appending or
 * truncating, with autoflush on. write timestamps each line and drops it when nothing is open, and
 * terminate closes the writer and clears it.
 */
package com.syrerio.snmp;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * Writes the trace lines, each after its time, into the trace file.
 */
class SnmpTracer {

	private static PrintWriter out;

	static synchronized void start(String traceFile, boolean append) throws IOException {
		terminate();
		out = new PrintWriter(new FileWriter(traceFile, append), true);
	}

	static synchronized boolean isReady() {
		return out != null;
	}

	static synchronized void write(String line) {
		if (out != null)
			out.println(LocalDateTime.now() + " " + line);
	}

	static synchronized void terminate() {
		if (out != null)
			out.close();
		out = null;
	}
}
