package com.syrerio.snmp;

import java.util.Map;

/**
 * The settings of one host or user name in the settings file.
 */
public class Def {

	private final Map<String, String> entries;

	Def(Map<String, String> entries) {
		this.entries = entries;
	}

	/**
	 * The userName entry: the user whose own settings findUser finds.
	 */
	public String getName() {
		return entries.get(SnmpSessionFactory.userNameLabel);
	}

	public boolean versionIs(int version) {
		return ("V" + version).equalsIgnoreCase(entries.get(SnmpSessionFactory.versionLabel));
	}

	/**
	 * 99 when absent.
	 */
	public int getAuthProtocol() {
		return protocol(SnmpSessionFactory.authProtoLabel);
	}

	/**
	 * 99 when absent.
	 */
	public int getPrivProtocol() {
		return protocol(SnmpSessionFactory.privProtoLabel);
	}

	private int protocol(String label) {
		String value = entries.get(label);
		return value == null ? 99 : Integer.parseInt(value);
	}

	public String getPassword() {
		return entries.get(SnmpSessionFactory.passwordLabel);
	}

	public String toString() {
		return entries.toString();
	}
}
