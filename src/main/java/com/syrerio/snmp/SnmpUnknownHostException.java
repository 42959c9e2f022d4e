package com.syrerio.snmp;

/**
 * A host name could not be resolved.
 */
public class SnmpUnknownHostException extends Exception {

	public SnmpUnknownHostException(String message) {
		super(message);
	}
}
