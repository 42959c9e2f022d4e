/*
 * Opens SNMPv3 sessions to the local agent with passwords or keys, different protocols, levels and
 * contexts, and checks the replies, dropped users, key localization, encryption and the digest
 * check.
 */
package com.syrerio.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrerio.snmp.data.Hex;
import com.syrerio.snmp.data.OctetString;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpV3SessionTest {

	private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";

	@BeforeClass
	public static void startAgent() throws Exception {
		Agent.start();
	}

	private static SnmpV3PDU get() {
		SnmpV3PDU get = new SnmpV3PDU();
		get.addVarBind(SYS_DESCR);
		return get;
	}

	/**
	 * The sysDescr value of the reply, or null when the reply holds none.
	 */
	private static Object sysDescr(SnmpPDU reply) {
		return reply.varBindListSize() == 1 && reply.varBindAt(0).getOID().toString().equals(SYS_DESCR)
				? reply.varBindAt(0).getVar() : null;
	}

	private static SnmpV3Session open(String user, String password, int level) throws Exception {
		// Only the user, password and level vary; every other argument stays fixed.
		return SnmpV3Session.open("127.0.0.1", 0, 2000, 16100, 1472, level, null, null, user, password, 1, 1);
	}

	@Test
	public void separatePasswordsWithShaAndDes() throws Exception {
		SnmpV3Session session = SnmpV3Session.open("127.0.0.1", 0, 2000, 16100, 1472, 3, null, null, "shauser",
				"shaAuthPass", "shaPrivPass", 2, 1);
		assertNotNull(sysDescr(session.send(get())));
	}

	@Test
	public void keysInsteadOfPasswordsContextNameAndSendForms() throws Exception {
		// SnmpKey builds the key from the password alone, with no engine ID, and the same key
		// serves for both authentication and privacy.
		OctetString key = new OctetString(new SnmpKey("MD5", "initialPass").getValue());
		SnmpV3Session session = SnmpV3Session.open("127.0.0.1", 0, 1000, 16100, 1472, 3, null, null, "initial", null,
				key, key, false, 1, 1);
		SnmpV3PDU pdu = (SnmpV3PDU) session.makePDU();
		pdu.addVarBind(SYS_DESCR);
		assertNotNull(sysDescr(session.send(pdu, true, false)));
		// With these flags, send returns null instead of a reply.
		assertNull(session.send(get(), false, true));

		session.setContextName(new OctetString("nosuch", true));
		// An unknown context gets no usable answer, so status 100 is reported, as for an
		// unanswered request; the empty context then works again.
		assertEquals(100, session.send(get()).errorStatus);
		session.setContextName(new OctetString(""));
		assertNotNull(sysDescr(session.send(get())));
	}

	@Test
	public void protocolsZeroChooseMd5AndDes() throws Exception {
		for (int level = 2; level <= 3; level++)
			assertNotNull(sysDescr(SnmpV3Session.open("127.0.0.1", 0, 2000, 16100, 1472, level, null, null, "initial",
					"initialPass", 0, 0).send(get())));
	}

	@Test
	public void clearUserDropsThatUsersReplies() throws Exception {
		SnmpV3Session session = open("initial", "initialPass", 2);
		// Clearing an unknown name leaves the session working, while clearing its own user makes
		// replies fail with 100 and raises the unknown-user counter.
		UsmExtend.clearUser("nobody");
		assertNotNull(sysDescr(session.send(get())));
		int unknown = SnmpAPI.unknownUserNames;
		UsmExtend.clearUser("initial");
		assertEquals(100, session.send(get()).errorStatus);
		assertTrue(SnmpAPI.unknownUserNames > unknown);
	}

	@Test
	public void passwordsLocalizeAsInRfc3414() {
		// A fixed password and engine ID must give these MD5 and SHA localized keys, 16 and 20
		// bytes long.
		byte[] engineId = Hex.toBytes("000000000000000000000002");
		assertEquals("526F5EED9FCCE26F8964C2930787D82B",
				Hex.toString(new SnmpMD5LKey("maplesyrup", engineId).getValue()));
		assertEquals("6695FEBC9288E36282235FC7151F128497B38F3F",
				Hex.toString(new SnmpShaLKey("maplesyrup", engineId).getValue()));
	}

	@Test
	public void privateMessagesAreEncryptedAndAWrongMacIsDropped() throws Exception {
		SnmpV3Session session = open("initial", "initialPass", 3);
		SnmpV3PDU pdu = get();
		pdu.msgID = pdu.requestId;
		byte[] message = SnmpAsn1.encode(session, pdu);
		SnmpAsn1.Reader header = new SnmpAsn1.Reader(message);
		// Walks through the outer sequence, version, global-data sequence, message ID and maximum
		// size to reach the flags; 7 sets the authentication, privacy and reportable bits.
		header.enter(0x30);
		header.integer(0x02);
		header.enter(0x30);
		header.integer(0x02);
		header.integer(0x02);
		assertEquals(7, header.read(0x04)[0]);
		// The encoded sysDescr OID must appear nowhere, which shows the scoped PDU was encrypted.
		assertFalse("sysDescr in plain text", Hex.toString(message).contains("2B06010201010100"));

		SnmpPDU decoded = SnmpAsn1.decodeV3PDU(message, message.length, session);
		assertEquals(SYS_DESCR, decoded.varBindAt(0).getOID().toString());
		int wrong = SnmpAPI.wrongDigests;
		// Changes a byte inside the authenticated data, so the digest fails, decoding returns null
		// and wrongDigests grows by one.
		message[message.length - 10]++;
		assertNull(SnmpAsn1.decodeV3PDU(message, message.length, session));
		assertEquals(wrong + 1, SnmpAPI.wrongDigests);
	}

	@Test
	public void aWrongPasswordGetsNoValues() throws Exception {
		// A wrong password still yields a reply object, but one without the sysDescr value.
		SnmpPDU reply = open("initial", "wrongPassword", 3).send(get());
		assertNull(reply.toString(), sysDescr(reply));
	}
}
