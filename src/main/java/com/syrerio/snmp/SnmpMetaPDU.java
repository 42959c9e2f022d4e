package com.syrerio.snmp;

/**
 * Base class of the PDUs.
 */
public class SnmpMetaPDU {
}
