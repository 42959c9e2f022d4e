/*
 * Parses dotted text into arcs held as longs, and prints them back joined by dots.
 */
package com.syrerio.snmp.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * An OBJECT IDENTIFIER.
 */
public class OID implements Serializable {

	public final long[] arcs;

	/**
	 * From dotted numbers, such as "1.3.6.1.2.1.1.1.0".
	 */
	public OID(String dotted) {
		// An empty arc, as in "1..3", makes Long.parseLong throw NumberFormatException.
		arcs = Arrays.stream(dotted.split("\\.")).mapToLong(Long::parseLong).toArray();
	}

	public String toString() {
		return Arrays.stream(arcs).mapToObj(Long::toString).collect(Collectors.joining("."));
	}
}
