package com.syrerio.snmp;

/**
 * A key localized to an engine id: H(Ku, engineID, Ku) (RFC 3414 A.2).
 */
class SnmpLKey extends SnmpKey {

	SnmpLKey(String algorithm, String password, byte[] engineId) {
		super(algorithm, password);
		localize(engineId);
	}

	SnmpLKey(String algorithm, byte[] key, byte[] engineId) {
		super(algorithm, key);
		localize(engineId);
	}

	private void localize(byte[] engineId) {
		md.reset();
		md.update(key);
		md.update(engineId);
		md.update(key);
		key = md.digest();
	}
}
