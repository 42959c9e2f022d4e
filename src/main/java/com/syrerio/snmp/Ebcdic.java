package com.syrerio.snmp;

/**
 * Tells whether the platform's default charset is EBCDIC.
 */
class Ebcdic {

	static final boolean useEBCDIC = "A".getBytes()[0] == (byte) 0xC1;
}
