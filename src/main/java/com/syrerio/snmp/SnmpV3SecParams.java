/*
 * Holds one message's USM parameters. encodeV3 reads the engine id and timers, zeroes the 12-byte
 * mac before hashing and then copies the computed MAC into it, and decodeV3PDU builds these
 * parameters from a received message.
 */
package com.syrerio.snmp;

import java.util.Arrays;

/**
 * One message's USM security parameters (RFC 3414 2.4): user, engine id, engine timers and MAC.
 */
class SnmpV3SecParams {

	final User user;
	final byte[] mac = new byte[12];
	private byte[] engineId;
	private SnmpV3Timers timers;

	SnmpV3SecParams(User user, byte[] engineId, SnmpV3Timers timers) {
		this.user = user;
		this.engineId = engineId;
		this.timers = timers;
	}

	byte[] getMessageEngineId() {
		return engineId;
	}

	void setMessageEngineId(byte[] engineId) {
		this.engineId = engineId;
	}

	SnmpV3Timers getMessageTimers() {
		return timers;
	}

	void setMessageTimers(SnmpV3Timers timers) {
		this.timers = timers;
	}

	void zeroizeMAC() {
		Arrays.fill(mac, (byte) 0);
	}
}
