package com.syrerio.snmp.data;

import java.util.HexFormat;

/**
 * Hexadecimal text of bytes, two digits a byte.
 */
public class Hex {

	/**
	 * Writes the bytes as upper-case hex digits.
	 */
	public static String toString(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	/**
	 * Reads hex digits of either case; throws IllegalArgumentException on others.
	 */
	public static byte[] toBytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
