package com.syrerio.snmp;

/**
 * A PDU sent as SNMPv2c.
 */
public class SnmpV2PDU extends SnmpPDU {
}
