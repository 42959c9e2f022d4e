/*
 * Localizes an MD5 key, taken from a password or given bytes, to an engine id.
 */
package com.syrerio.snmp;

/**
 * A localized MD5 key.
 */
class SnmpMD5LKey extends SnmpLKey {

	SnmpMD5LKey(String password, byte[] engineId) {
		super("MD5", password, engineId);
	}

	SnmpMD5LKey(byte[] key, byte[] engineId) {
		super("MD5", key, engineId);
	}
}
