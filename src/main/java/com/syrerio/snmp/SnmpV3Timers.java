package com.syrerio.snmp;

import com.syrerio.snmp.utils.TimerService;

/**
 * An SNMP engine's boots and time (RFC 3414 2.2); the time advances with TimerService's clock.
 */
class SnmpV3Timers {

	private final int boots;
	private final int time;
	private final int madeAt = TimerService.seconds();

	SnmpV3Timers(int boots, int time) {
		this.boots = boots;
		this.time = time;
	}

	int getEngineBoots() {
		return boots;
	}

	int getEngineTime() {
		return time + TimerService.seconds() - madeAt;
	}
}
