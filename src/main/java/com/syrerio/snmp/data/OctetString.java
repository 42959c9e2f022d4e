package com.syrerio.snmp.data;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * An SNMP OCTET STRING.
 */
public class OctetString implements Serializable {

	public byte[] value;

	/**
	 * From hex digits; "" is the empty string.
	 */
	public OctetString(String hex) {
		this(hex, false);
	}

	/**
	 * From the text's bytes when text is true, else from hex digits.
	 */
	public OctetString(String s, boolean text) {
		value = text ? s.getBytes() : Hex.toBytes(s);
	}

	public OctetString(byte[] value) {
		this.value = value;
	}

	public OctetString(OctetString other) {
		this(other.value.clone());
	}

	/**
	 * The hex digits, as OctetString(String) reads them.
	 */
	public String toString() {
		return Hex.toString(value);
	}

	/**
	 * The text when every byte is printable, else the hex digits.
	 */
	public String toDisplayString() {
		for (byte b : value) {
			if (b < 0x20 || b > 0x7e)
				return toString();
		}
		return new String(value, StandardCharsets.US_ASCII);
	}
}
