package com.syrerio.snmp;

/**
 * The UDP socket could not be opened.
 */
public class SnmpSocketException extends Exception {

	public SnmpSocketException(String message) {
		super(message);
	}
}
