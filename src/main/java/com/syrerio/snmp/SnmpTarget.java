package com.syrerio.snmp;

/**
 * An agent that requests go to, with the count of its users.
 */
public class SnmpTarget {

	/**
	 * How many makeSession calls share this session (SnmpSessionFactory).
	 */
	int useCount = 0;
}
