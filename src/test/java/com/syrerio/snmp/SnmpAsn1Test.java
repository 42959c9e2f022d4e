/*
 * Tests BER encoding and decoding of integers, OIDs, long lengths and whole messages, the dropping
 * of malformed input, and timeouts.
 */
package com.syrerio.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrerio.snmp.data.Hex;
import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import java.util.Arrays;
import org.junit.Test;

public class SnmpAsn1Test {

	private static byte[] encode(SnmpPDU pdu) throws Exception {
		return SnmpAsn1.encode(new SnmpSession("127.0.0.1", "public", "private", 0, 100, 16100, null), pdu);
	}

	@Test
	public void integersAreMinimalTwosComplement() {
		assertEquals("020100", Hex.toString(SnmpAsn1.integer(0)));
		// -128 fits in one byte but -129 needs two; 128 needs a leading zero byte so its top bit
		// is not read as a sign, and 2^31 takes five bytes for the same reason.
		assertEquals("020180", Hex.toString(SnmpAsn1.integer(-128)));
		assertEquals("0202FF7F", Hex.toString(SnmpAsn1.integer(-129)));
		assertEquals("02020080", Hex.toString(SnmpAsn1.integer(128)));
		assertEquals("02050080000000", Hex.toString(SnmpAsn1.integer(2147483648L)));
	}

	@Test
	public void oidArcsOver127TakeSeveralBytes() {
		OID oid = new OID("1.3.6.1.4.1.2021.4294967295");
		// The first two arcs join as 40*1+3, which is 0x2B; 2021 is 15*128+101, so it encodes as
		// 8F then 65, where the high bit marks a byte that continues.
		assertEquals("2B06010401" + "8F65" + "8FFFFFFF7F", Hex.toString(SnmpAsn1.oid(oid)));
		assertEquals(oid.toString(), SnmpAsn1.oid(SnmpAsn1.oid(oid)).toString());
		assertEquals("2.999.3", SnmpAsn1.oid(SnmpAsn1.oid(new OID("2.999.3"))).toString());
	}

	@Test
	public void longValuesRoundTripWithLongLengths() throws Exception {
		SnmpV2PDU pdu = new SnmpV2PDU();
		pdu.operation = 2;
		pdu.errorIndex = 300;
		pdu.varBinds.add(new SnmpVarBind(new OID("1.3.6.1.2.1.1.1.0"), new OctetString(new byte[200])));
		pdu.varBinds.add(new SnmpVarBind(new OID("1.3.6.1.2.1.1.2.0"), new OctetString(new byte[70000])));
		pdu.varBinds.add(new SnmpVarBind(new OID("1.3.6.1.2.1.1.7.0"), -5));
		byte[] message = encode(pdu);
		// 70000 octets exceed 65535, so the outer length takes the long form with three length
		// bytes, marked 0x83.
		assertEquals("3083", Hex.toString(Arrays.copyOf(message, 2)));

		// The nine extra bytes check that decoding stops at the given length, not at the end of
		// the array.
		SnmpPDU decoded = SnmpAsn1.decode(Arrays.copyOf(message, message.length + 9), message.length);
		assertEquals(SnmpV2PDU.class, decoded.getClass());
		assertEquals(pdu.requestId, decoded.requestId);
		assertEquals(300, decoded.errorIndex);
		assertEquals(70000, ((OctetString) decoded.varBindAt(1).getVar()).value.length);
		assertEquals(-5, decoded.varBindAt(2).getVar());
	}

	@Test
	public void aSetGoesWithTheSetCommunity() throws Exception {
		SnmpPDU set = new SnmpPDU();
		set.operation = 3;
		// Bytes 7 to 13 are the community, after the sequence, version and octet-string headers; a
		// set must carry the session's second community.
		assertEquals("70726976617465", Hex.toString(Arrays.copyOfRange(encode(set), 7, 14)));
	}

	@Test
	public void malformedMessagesAreCountedAndDropped() {
		int before = SnmpAPI.inAsnParseErrors;
		// The first header announces 16 content bytes but only 6 follow; the second is complete
		// but holds only an integer and an octet string.
		assertNull(SnmpAsn1.decode(Hex.toBytes("3010020100040670"), 8));
		assertNull(SnmpAsn1.decode(Hex.toBytes("300B02010504067075626C6963"), 13));
		assertEquals(before + 2, SnmpAPI.inAsnParseErrors);
	}

	@Test
	public void noAnswerGivesErrorStatus100() throws Exception {
		SnmpSession session = SnmpSession.open("127.0.0.3", "public", "public", 1, 200, 16100);
		SnmpPDU get = new SnmpV2PDU();
		get.addVarBind("1.3.6.1.2.1.1.5.0");
		long start = System.currentTimeMillis();
		SnmpPDU reply = session.send(get);
		assertEquals(100, reply.errorStatus);
		assertEquals(get.requestId, reply.requestId);
		// Two waits of 200 ms, the first try and one retry, come to about 400 ms, with 150 ms
		// allowed either way.
		assertEquals(400, System.currentTimeMillis() - start, 150);
	}
}
