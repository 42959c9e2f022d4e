/*
 * Tests SnmpSessionFactory, which builds sessions from the settings file: host values over common
 * ones, sessions shared by use count, v2c and v3 chosen by the settings, and a backup address.
 */
package com.syrerio.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpSessionFactoryTest {

	@BeforeClass
	public static void startAgent() throws Exception {
		Agent.start();
	}

	/**
	 * Every use checks for a reply with no error and exactly one value.
	 */
	private static SnmpPDU getSysName(SnmpSession session, SnmpPDU get) {
		get.addVarBind("1.3.6.1.2.1.1.5.0");
		// as NewSample does, a v3 session's own send takes a v3 PDU
		SnmpPDU reply = get instanceof SnmpV3PDU ? ((SnmpV3Session) session).send((SnmpV3PDU) get) : session.send(get);
		assertEquals(reply.toString(), 0, reply.errorStatus);
		assertEquals(1, reply.varBindListSize());
		assertNotNull(reply.varBindAt(0).getVar());
		return reply;
	}

	@Test
	public void mainPrintsTheHostsSettingsOverTheCommonOnes() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SnmpSessionFactory.main(new String[] { "127.0.0.1" });
			SnmpSessionFactory.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split(System.lineSeparator());
		assertTrue(lines[0], lines[0].contains("port=16100") && lines[0].contains("readComm=public"));
		// "port=161," with its comma tells the common port apart from 16100.
		assertTrue(lines[1], lines[1].contains("port=161,") && !lines[1].contains("snmpVersion"));
	}

	@Test
	public void equalParametersShareASessionUntilTheLastClose() throws Exception {
		// With a last argument of true, the factory returns the session's key instead of the
		// session; both calls for this host then resolve to one session.
		String key = (String) SnmpSessionFactory.makeSession("127.0.0.1", -1, null, null, null, true);
		SnmpSession session = SnmpSessionFactory.makeSession("127.0.0.1");
		assertSame(session, SnmpSessionFactory.getSession(key));
		assertEquals(2, session.useCount);
		getSysName(session, new SnmpPDU());

		// The first close only lowers the use count, and the session stays registered until the
		// second close.
		SnmpSessionFactory.closeSession(key);
		assertSame(session, SnmpSessionFactory.getSession(key));
		SnmpSessionFactory.closeSession(session);
		assertEquals(null, SnmpSessionFactory.getSession(key));
		try {
			// Once closed, the session refuses to send and throws IllegalStateException.
			session.send(new SnmpPDU());
			fail("sent on a closed session");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void versionV2InTheSettingsSendsV2c() throws Exception {
		SnmpSession session = SnmpSessionFactory.makeSession("127.0.0.2");
		assertEquals("private", session.getSetCommName());
		assertEquals(SnmpV2PDU.class, getSysName(session, new SnmpPDU()).getClass());
	}

	@Test
	public void v3FromTheSettingsAndTheUsersDefinition() throws Exception {
		SnmpSession session = SnmpSessionFactory.makeSession("localhost");
		assertEquals(SnmpV3Session.AUTH_PRIV, ((V3SessionInfo) session.securityInfo).msgFlags);
		getSysName(session, new SnmpV3PDU());
	}

	@Test
	public void v3ForEveryHostNeedsNoEntriesOfTheHost() throws Exception {
		Path settings = Paths.get(SnmpSessionFactory.PARAMETERS_FILE_NAME);
		byte[] shipped = Files.readAllBytes(settings);
		// Writes a settings file with only common v3 entries, then restores the shipped bytes in
		// finally, because the other tests read the same file.
		Files.writeString(settings, "snmpVersion=V3\nuserName=initial\npassword=initialPass\n");
		try {
			getSysName(SnmpSessionFactory.makeSession("127.0.0.1", 16100, null, null), new SnmpV3PDU());
		} finally {
			Files.write(settings, shipped);
		}
	}

	@Test
	public void backupAddressAnswersWhenThePrimaryDoesNot() throws Exception {
		getSysName(SnmpSessionFactory.makeSession("127.0.0.3"), new SnmpPDU());
	}
}
