package com.syrerio.snmp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Translates EBCDIC (IBM1047) bytes to ASCII.
 */
class Translate {

	static byte toAscii(byte ebcdic) {
		return new String(new byte[] { ebcdic }, Charset.forName("IBM1047")).getBytes(StandardCharsets.US_ASCII)[0];
	}
}
