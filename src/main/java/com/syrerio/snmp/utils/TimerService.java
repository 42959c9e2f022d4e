package com.syrerio.snmp.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one-second clock by which a learned SNMPv3 engine time advances (RFC 3414 2.3).
 */
public class TimerService {

	private static Timer timer;
	private static volatile int seconds = 0;

	public static synchronized void start() {
		if (timer != null)
			return;
		timer = new Timer("TimerService", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				seconds++;
			}
		}, 1000, 1000);
	}

	public static synchronized boolean isReady() {
		return timer != null;
	}

	public static synchronized void terminate() {
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	/**
	 * The seconds counted while the clock ran.
	 */
	public static int seconds() {
		return seconds;
	}
}
