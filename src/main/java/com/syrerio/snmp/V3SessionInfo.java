/*
 * Holds one SNMPv3 session's settings as plain package-visible fields that other classes fill in
 * and read, with no behaviour beyond its text form.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.OctetString;

/**
 * The security settings of one SNMPv3 session.
 */
class V3SessionInfo {

	int version;
	OctetString engineID;
	OctetString contextName;
	int msgSecurityModel;
	SnmpV3Timers localTimers;
	/**
	 * The SnmpV3SecParams that the session's messages carry.
	 */
	Object securityData;
	String userName;
	String userAuthPassword;
	String userPrivPassword;
	boolean keysAreLocal;
	OctetString authKey;
	OctetString privKey;
	int authProto;
	int privProto;
	byte msgFlags;
	SnmpV3Auth authEngine;
	SnmpV3Priv privEngine;

	/**
	 * The text shows only user, engine, context, flags and protocol numbers, and leaves out
	 * passwords, keys and engines.
	 */
	public String toString() {
		return "V3SessionInfo[user=" + userName + " engineID=" + engineID + " contextName=" + contextName
				+ " msgFlags=" + msgFlags + " authProto=" + authProto + " privProto=" + privProto + "]";
	}
}
