package com.syrerio.snmp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The User-based Security Model (RFC 3414): its engines and the local user table.
 */
public class Usm {

	private static final Map<String, User> users = new HashMap<>();

	/**
	 * 1 gives HMAC-MD5-96, 2 HMAC-SHA-96, 0 none.
	 */
	static SnmpV3Auth createAuthEngine(int protocol) throws Exception {
		return protocol == 1 ? new SnmpV3Auth("HmacMD5") : protocol == 2 ? new SnmpV3Auth("HmacSHA1") : null;
	}

	/**
	 * 1 gives DES-CBC, 0 none.
	 */
	static SnmpV3Priv createPrivEngine(int protocol) throws Exception {
		return protocol == 1 ? new SnmpV3Priv() : null;
	}

	private static String key(byte[] name) {
		return new String(name, StandardCharsets.ISO_8859_1);
	}

	static synchronized void addUser(User user) {
		users.put(key(user.name), user);
	}

	static synchronized User fetchUser(byte[] name) {
		return users.get(key(name));
	}

	static synchronized void deleteUser(User user) {
		users.remove(key(user.name));
	}
}
