/*
 * Localizes a SHA-1 key, taken from a password or given bytes, to an engine id.
 */
package com.syrerio.snmp;

/**
 * A localized SHA-1 key.
 */
class SnmpShaLKey extends SnmpLKey {

	SnmpShaLKey(String password, byte[] engineId) {
		super("SHA-1", password, engineId);
	}

	SnmpShaLKey(byte[] key, byte[] engineId) {
		super("SHA-1", key, engineId);
	}
}
