/*
 * Holds the two community names of a v1 or v2c session: SnmpAsn1.encode sends the set name with a
 * set request (operation 3) and the get name with every other operation.
 */
package com.syrerio.snmp;

/**
 * The community names of an SNMPv1 or SNMPv2c session.
 */
public class SessionInfoCommString {

	private final String getCommunityName;
	private final String setCommunityName;

	public SessionInfoCommString(String getCommunityName, String setCommunityName) {
		this.getCommunityName = getCommunityName;
		this.setCommunityName = setCommunityName;
	}

	public String get_getCommunityName() {
		return getCommunityName;
	}

	public String get_setCommunityName() {
		return setCommunityName;
	}

	public String toString() {
		return "communities " + getCommunityName + "/" + setCommunityName;
	}
}
