package com.syrerio.snmp;

/**
 * A USM user: its name, its protocols and its localized keys.
 */
class User {

	final byte[] name;
	final int authProto;
	final int privProto;
	SnmpLKey authKey;
	SnmpLKey privKey;

	User(byte[] name, int authProto, int privProto) {
		this.name = name;
		this.authProto = authProto;
		this.privProto = privProto;
	}

	/**
	 * With its authentication key, the user enters the USM user table.
	 */
	void addAuthLKey(SnmpLKey key) {
		authKey = key;
		if (key != null)
			Usm.addUser(this);
	}

	void addPrivLKey(SnmpLKey key) {
		privKey = key;
	}
}
