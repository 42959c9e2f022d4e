/*
 * Turns PDUs into BER-encoded SNMP messages and back. encode chooses the wire form from the
 * session and PDU types, and for v3 encodeV3 wraps the scoped PDU, encrypts it when privacy
 * applies, and then writes the MAC into the finished message. decode and decodeV3PDU copy the
 * received bytes, walk them with Reader, and return null on any parse failure, counting it in
 * SnmpAPI. encodePDU and decodePDU handle the PDU body that every version shares, and tlv, integer
 * and oid build the single elements.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;

/**
 * BER encoding and decoding of SNMPv1 and SNMPv2c messages, and of SNMPv3 messages with the
 * User-based Security Model (RFC 3412, RFC 3414).
 */
class SnmpAsn1 {

	/**
	 * A random start makes salts differ between runs; nextSalt increments it under a lock, and int
	 * overflow simply wraps.
	 */
	private static int lastSalt = new Random().nextInt();

	/**
	 * Encodes the PDU as the session sends it: v3 for an SnmpV3Session, v2c for an SnmpV2PDU or
	 * a session set to version 2, else v1.
	 */
	static byte[] encode(SnmpSession session, SnmpPDU pdu) {
		// The casts need a v3 session to carry a V3SessionInfo and the PDU to be an SnmpV3PDU,
		// else they throw ClassCastException.
		if (session instanceof SnmpV3Session)
			return encodeV3((V3SessionInfo) session.securityInfo, (SnmpV3PDU) pdu);
		// Operation 3 is set (tag 0xA3), so it goes out with the set community; every other
		// operation uses the get community.
		String community = pdu.operation == 3 ? session.getSetCommName() : session.getCommName();
		// The version field is one less than the SNMP version: 0 for v1, 1 for v2c.
		int version = (pdu instanceof SnmpV2PDU || session.version == 2) ? 1 : 0;
		return tlv(0x30, integer(version), tlv(0x04, community.getBytes()), encodePDU(pdu));
	}

	/**
	 * Decodes an SNMPv1 or SNMPv2c message; null, counted in SnmpAPI.inAsnParseErrors, when it is
	 * malformed.
	 */
	static SnmpPDU decode(byte[] data, int validLen) {
		try {
			// Copying only validLen bytes makes Reader's length check fail on an element that runs
			// past the received data, instead of reading on into the unused rest of the buffer.
			Reader r = new Reader(Arrays.copyOf(data, validLen));
			r.enter(0x30);
			long version = r.integer(0x02);
			// The community is read past and not checked.
			r.read(0x04);
			if (version != 0 && version != 1)
				throw new IllegalArgumentException("version " + version);
			SnmpPDU pdu = version == 0 ? new SnmpPDU() : new SnmpV2PDU();
			decodePDU(r, pdu);
			return pdu;
		} catch (RuntimeException e) {
			// Truncated input also lands here, as an ArrayIndexOutOfBoundsException from Reader.
			SnmpAPI.inAsnParseErrors++;
			return null;
		}
	}

	private static byte[] encodeV3(V3SessionInfo info, SnmpV3PDU pdu) {
		SnmpV3SecParams params = (SnmpV3SecParams) info.securityData;
		User user = params.user;
		SnmpV3Timers timers = params.getMessageTimers();
		byte[] engineId = params.getMessageEngineId();
		// the session's flags, as far as the user has keys for them
		boolean auth = (info.msgFlags & SnmpV3Session.AUTH_BIT) != 0 && user.authKey != null;
		// Privacy is used only together with authentication.
		boolean priv = auth && (info.msgFlags & SnmpV3Session.PRIV_BIT) != 0 && user.privKey != null;
		// contextEngineID falls back to the message engine id when the PDU leaves it null.
		byte[] scoped = tlv(0x30, tlv(0x04, pdu.contextEngineID != null ? pdu.contextEngineID.value : engineId),
				tlv(0x04, info.contextName.value), encodePDU(pdu));
		byte[] salt = new byte[0];
		try {
			if (priv) {
				// The 8-byte salt is engine boots, then a counter: boots 5 and counter 7 give 00
				// 00 00 05 00 00 00 07. It is sent as msgPrivacyParameters and is XORed into the
				// DES IV.
				salt = ByteBuffer.allocate(8).putInt(timers.getEngineBoots()).putInt(nextSalt()).array();
				scoped = tlv(0x04, Usm.createPrivEngine(user.privProto).crypt(Cipher.ENCRYPT_MODE,
						user.privKey.getValue(), salt, scoped));
			}
			// The MAC field has to be 12 zero bytes while the HMAC is computed over the whole
			// message.
			params.zeroizeMAC();
			byte[] privParams = tlv(0x04, salt);
			byte[] securityParams = tlv(0x30, tlv(0x04, engineId), integer(timers.getEngineBoots()),
					integer(timers.getEngineTime()), tlv(0x04, user.name),
					tlv(0x04, auth ? params.mac : new byte[0]), privParams);
			// The reportable bit is set on every message sent.
			byte flags = (byte) ((auth ? SnmpV3Session.AUTH_BIT : 0) | (priv ? SnmpV3Session.PRIV_BIT : 0)
					| SnmpV3Session.REPORTABLE_BIT);
			// Header: msgVersion 3, msgID, msgMaxSize, the one-byte flags, and security model 3
			// (USM).
			byte[] message = tlv(0x30, integer(3),
					tlv(0x30, integer(pdu.msgID), integer(pdu.msgMaxSize), tlv(0x04, new byte[] { flags }), integer(3)),
					tlv(0x04, securityParams), scoped);
			if (auth) {
				// the MAC goes into the 12 zeroed bytes just before the privacy parameters
				byte[] mac = Usm.createAuthEngine(user.authProto).mac(user.authKey.getValue(), message);
				// The scoped PDU is the last element, so for a 100-byte message with a 40-byte
				// scoped PDU and 10-byte privacy parameters, the MAC lands at bytes 38 to 49.
				System.arraycopy(mac, 0, message, message.length - scoped.length - privParams.length - 12, 12);
				// The sent MAC is kept in the parameters as well.
				System.arraycopy(mac, 0, params.mac, 0, 12);
			}
			return message;
		} catch (Exception e) {
			// Checked crypto and key failures come out unchecked.
			throw new IllegalStateException("SnmpAsn1: cannot secure the message: " + e, e);
		}
	}

	private static synchronized int nextSalt() {
		return ++lastSalt;
	}

	/**
	 * Decodes an SNMPv3 message: an authenticated one is checked with the keys of the user that
	 * Usm.fetchUser finds for its user name, a private one is decrypted. null when it is dropped.
	 */
	static SnmpPDU decodeV3PDU(byte[] data, int validLen, SnmpV3Session session) {
		try {
			byte[] message = Arrays.copyOf(data, validLen);
			Reader r = new Reader(message);
			r.enter(0x30);
			// msgVersion must be 3.
			if (r.integer(0x02) != 3)
				throw new IllegalArgumentException("not SNMPv3");
			r.enter(0x30);
			SnmpV3PDU pdu = new SnmpV3PDU();
			pdu.msgID = (int) r.integer(0x02);
			pdu.msgMaxSize = (int) r.integer(0x02);
			byte flags = r.read(0x04)[0];
			// msgSecurityModel is read past.
			r.integer(0x02);
			// Steps into the OCTET STRING that wraps the security parameters sequence.
			r.enter(0x04);
			r.enter(0x30);
			byte[] engineId = r.read(0x04);
			SnmpV3Timers timers = new SnmpV3Timers((int) r.integer(0x02), (int) r.integer(0x02));
			byte[] userName = r.read(0x04);
			byte[] mac = r.read(0x04);
			// read left start at the MAC's contents, so macAt is where those bytes lie in message.
			int macAt = r.start;
			byte[] salt = r.read(0x04);
			User user = Usm.fetchUser(userName);
			if ((flags & SnmpV3Session.AUTH_BIT) != 0) {
				if (user == null || user.authKey == null) {
					SnmpAPI.unknownUserNames++;
					return null;
				}
				// The HMAC is recomputed over a copy with the MAC field zeroed, the same way
				// encodeV3 computed it.
				byte[] zeroed = message.clone();
				Arrays.fill(zeroed, macAt, macAt + mac.length, (byte) 0);
				if (!Arrays.equals(mac, Usm.createAuthEngine(user.authProto).mac(user.authKey.getValue(), zeroed))) {
					SnmpAPI.wrongDigests++;
					return null;
				}
			}
			// The scoped PDU is then an OCTET STRING of ciphertext. A new Reader walks the
			// plaintext, and the DES padding at its end is never read.
			if ((flags & SnmpV3Session.PRIV_BIT) != 0)
				r = new Reader(Usm.createPrivEngine(user.privProto).crypt(Cipher.DECRYPT_MODE, user.privKey.getValue(),
						salt, r.read(0x04)));
			// A user unknown to Usm still gets a placeholder User with the received name and
			// protocols 0.
			pdu.msgSecurityParameters = new SnmpV3SecParams(user != null ? user : new User(userName, 0, 0), engineId,
					timers);
			r.enter(0x30);
			pdu.contextEngineID = new OctetString(r.read(0x04));
			// contextName is read and dropped.
			r.read(0x04);
			decodePDU(r, pdu);
			return pdu;
		} catch (Exception e) {
			// Crypto failures are counted here too, as parse errors.
			SnmpAPI.inAsnParseErrors++;
			return null;
		}
	}

	private static byte[] encodePDU(SnmpPDU pdu) {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		// Each varbind is a SEQUENCE of the OID, then the value.
		for (SnmpVarBind vb : pdu.varBinds)
			list.writeBytes(tlv(0x30, tlv(0x06, oid(vb.getOID())), value(vb.getVar())));
		// The tag carries the operation: operation 1 gives 0xA1.
		return tlv(0xA0 + pdu.operation, integer(pdu.requestId), integer(pdu.errorStatus), integer(pdu.errorIndex),
				tlv(0x30, list.toByteArray()));
	}

	private static void decodePDU(Reader r, SnmpPDU pdu) {
		// Only tags 0xA0 to 0xA8 are accepted.
		pdu.operation = r.tag() - 0xA0;
		if (pdu.operation < 0 || pdu.operation > 8)
			throw new IllegalArgumentException("PDU tag " + r.tag());
		r.enter(r.tag());
		pdu.requestId = (int) r.integer(0x02);
		pdu.errorStatus = (int) r.integer(0x02);
		pdu.errorIndex = (int) r.integer(0x02);
		// end marks where the varbind list's contents stop.
		int end = r.enter(0x30);
		// Reading a varbind's OID and value leaves pos at that varbind's end, so the loop stops
		// once the list is used up.
		while (r.pos < end) {
			r.enter(0x30);
			OID oid = oid(r.read(0x06));
			pdu.varBinds.add(new SnmpVarBind(oid, r.value()));
		}
	}

	private static byte[] value(Serializable value) {
		// null becomes the BER NULL, 05 00.
		if (value == null)
			return new byte[] { 0x05, 0x00 };
		if (value instanceof Integer)
			return integer((Integer) value);
		if (value instanceof OctetString)
			return tlv(0x04, ((OctetString) value).value);
		if (value instanceof OID)
			return tlv(0x06, oid((OID) value));
		// Only null, Integer, OctetString and OID values are encoded; a Long, as decode returns
		// for counters, throws here.
		throw new IllegalArgumentException("cannot encode " + value.getClass().getName());
	}

	static byte[] integer(long value) {
		// The contents are minimal two's complement: 127 is 02 01 7F, 128 needs a leading zero as
		// 02 02 00 80, and -1 is 02 01 FF.
		return tlv(0x02, BigInteger.valueOf(value).toByteArray());
	}

	/**
	 * The tag, the length (long form over 127 bytes) and the contents.
	 */
	static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (byte[] part : parts)
			contents.writeBytes(part);
		int length = contents.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (length < 0x80) {
			out.write(length);
		} else {
			// For example, 200 bytes give 81 C8 and 300 bytes give 82 01 2C.
			int n = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(length >> (8 * i));
		}
		out.writeBytes(contents.toByteArray());
		return out.toByteArray();
	}

	/**
	 * The contents of an OBJECT IDENTIFIER: the first two arcs as one, each arc in base 128.
	 */
	static byte[] oid(OID oid) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long[] arcs = oid.arcs;
		for (int i = 1; i < arcs.length; i++) {
			// 1.3.6 gives 43 and then 6; arcs needs at least two entries, else nothing is written.
			long arc = i == 1 ? arcs[0] * 40 + arcs[1] : arcs[i];
			int n = 1;
			// n counts 7-bit groups, at most 10 for 64 bits; 300 needs two groups and is written
			// 82 2C.
			while (n < 10 && arc >>> (7 * n) != 0)
				n++;
			// The high bit marks every group but the last.
			for (int k = n - 1; k >= 0; k--)
				out.write((int) (arc >>> (7 * k)) & 0x7f | (k > 0 ? 0x80 : 0));
		}
		return out.toByteArray();
	}

	static OID oid(byte[] contents) {
		StringBuilder dotted = new StringBuilder();
		long arc = 0;
		for (int i = 0; i < contents.length; i++) {
			// 7-bit groups accumulate until a byte without the high bit ends the arc.
			arc = (arc << 7) | (contents[i] & 0x7f);
			if ((contents[i] & 0x80) != 0)
				continue;
			// The first encoded value splits into two arcs, the first capped at 2: 43 gives 1.3,
			// and 120 gives 2.40.
			if (dotted.length() == 0)
				dotted.append(Math.min(arc / 40, 2)).append('.').append(arc - 40 * Math.min(arc / 40, 2));
			else
				dotted.append('.').append(arc);
			arc = 0;
		}
		return new OID(dotted.toString());
	}

	/**
	 * Reads BER from a byte array; a malformed input throws a RuntimeException.
	 */
	static class Reader {
		final byte[] data;
		int pos = 0;
		/**
		 * Where the contents of the last element entered begin.
		 */
		int start;

		Reader(byte[] data) {
			this.data = data;
		}

		int tag() {
			return data[pos] & 0xff;
		}

		/**
		 * Steps into the element, which must have the tag; returns where its contents end.
		 */
		int enter(int tag) {
			// pos is left at the contents, so nested elements are walked by entering each one in
			// turn.
			if (tag() != tag)
				throw new IllegalArgumentException("expected tag " + tag + ", found " + tag());
			int length = data[++pos] & 0xff;
			pos++;
			// The short form is below 0x80, and the long form has one to three length bytes (0x81
			// to 0x83); the indefinite 0x80 and longer forms throw.
			if (length > 0x80 && length <= 0x83) {
				int n = length & 0x7f;
				for (length = 0; n > 0; n--)
					length = (length << 8) | (data[pos++] & 0xff);
			} else if (length >= 0x80) {
				throw new IllegalArgumentException("length form " + length);
			}
			start = pos;
			// An element may not claim more bytes than data holds.
			if (start + length > data.length)
				throw new IllegalArgumentException("length " + length + " past the end");
			return start + length;
		}

		byte[] read(int tag) {
			int end = enter(tag);
			pos = end;
			return Arrays.copyOfRange(data, start, end);
		}

		long integer(int tag) {
			// The contents are read as signed two's complement.
			return new BigInteger(read(tag)).longValue();
		}

		Serializable value() {
			int tag = tag();
			byte[] contents = read(tag);
			switch (tag) {
			case 0x02: // INTEGER
				// INTEGER is narrowed to int, while the types below stay long, so a Counter32
				// encoded 00 FF FF FF FF stays 4294967295.
				return new BigInteger(contents).intValue();
			case 0x41: // Counter32
			case 0x42: // Gauge32
			case 0x43: // TimeTicks
			case 0x46: // Counter64
				return new BigInteger(contents).longValue();
			case 0x04: // OCTET STRING
			case 0x40: // IpAddress
			case 0x44: // Opaque
				return new OctetString(contents);
			case 0x06:
				return oid(contents);
			case 0x05:
				return null;
			// The context tags 0x80 to 0x82 are the v2 exceptions and come back as their names.
			case 0x80:
				return "noSuchObject";
			case 0x81:
				return "noSuchInstance";
			case 0x82:
				return "endOfMibView";
			default:
				throw new IllegalArgumentException("value tag " + tag);
			}
		}
	}
}
