/*
 * Runs the NewSample command-line program against the local agent for v1, v2c and the three v3
 * security levels, capturing what it prints and checking the system values it reports.
 */
package com.syrerio.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.snmp.data.Hex;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class NewSampleTest {

	@BeforeClass
	public static void startAgent() throws Exception {
		Agent.start();
	}

	/**
	 * Sends both standard output and standard error to one buffer while main runs, and restores
	 * both streams in finally so they are back in place even if main throws.
	 */
	private static String run(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			NewSample.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a.b.a"
		// split on "a" gives three pieces, which is two matches; Pattern.quote makes the dots
		// literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * The seven system objects' values twice, each from a reply of the given PDU class, then the end.
	 */
	private static void assertSystemValuesTwice(String printed, String pduClass) {
		assertEquals(printed, 2, count(printed, pduClass + ": operation=2"));
		assertEquals(printed, 2, count(printed, "1.3.6.1.2.1.1.1.0 = Linux"));
		assertEquals(printed, 2, count(printed, "1.3.6.1.2.1.1.2.0 = 1.3.6.1.4.1.8072.3.2.10"));
		// The value of this object is only checked to be digits; it is neither counted nor
		// compared to fixed text.
		assertTrue(printed, printed.matches("(?s).*1\\.3\\.6\\.1\\.2\\.1\\.1\\.3\\.0 = \\d+.*"));
		assertEquals(printed, 2, count(printed, "1.3.6.1.2.1.1.4.0 = admin@example.org"));
		assertEquals(printed, 2, count(printed, "1.3.6.1.2.1.1.6.0 = test lab"));
		assertEquals(printed, 2, count(printed, "1.3.6.1.2.1.1.7.0 = 72"));
		assertTrue(printed, printed.endsWith("Completed run" + System.lineSeparator()));
	}

	@Test
	public void v1GetsTheSystemObjectsTwice() {
		assertSystemValuesTwice(run("127.0.0.1", "V1", "16100"), "SnmpPDU");
	}

	@Test
	public void v2GetsThemAsV2c() {
		assertSystemValuesTwice(run("127.0.0.1", "V2", "16100"), "SnmpV2PDU");
	}

	@Test
	public void v3NoAuthNoPriv() {
		assertSystemValuesTwice(run("127.0.0.1", "V3", "16100", "NoAuthNoPriv"), "SnmpV3PDU");
		// After the v3 run, the local engine ID that NewSample left in SnmpAPI must hold this
		// fixed value.
		assertEquals("AA00BB00CC00DD00EE00FF00", Hex.toString(SnmpAPI.localEngineId));
	}

	@Test
	public void v3AuthNoPriv() {
		assertSystemValuesTwice(run("127.0.0.1", "V3", "16100", "AuthNoPriv"), "SnmpV3PDU");
	}

	@Test
	public void v3AuthPriv() {
		assertSystemValuesTwice(run("127.0.0.1", "V3", "16100", "AuthPriv"), "SnmpV3PDU");
	}

	@Test
	public void wrongArgumentsPrintUsageOrFailToOpen() {
		assertTrue(run("127.0.0.1", "V1").startsWith("usage: java NewSample"));
		// A non-numeric port makes opening the session fail rather than printing the usage text.
		assertTrue(run("127.0.0.1", "V1", "x").startsWith("Unable to open session to 127.0.0.1"));
	}
}
