package com.syrerio.snmp;

import com.syrerio.snmp.data.OctetString;

import java.util.ArrayList;

/**
 * A PDU sent in an SNMPv3 message, with the message's header fields.
 */
public class SnmpV3PDU extends SnmpPDU {

	public int msgID;
	public int msgMaxSize;
	public SnmpV3SecParams msgSecurityParameters;
	/**
	 * null in a request: the session's engine id is sent.
	 */
	public OctetString contextEngineID;

	public SnmpV3PDU() {
	}

	public SnmpV3PDU(SnmpV3PDU pdu) {
		operation = pdu.operation;
		requestId = pdu.requestId;
		errorStatus = pdu.errorStatus;
		errorIndex = pdu.errorIndex;
		varBinds = new ArrayList<>(pdu.varBinds);
		msgID = pdu.msgID;
		msgMaxSize = pdu.msgMaxSize;
		msgSecurityParameters = pdu.msgSecurityParameters;
		contextEngineID = pdu.contextEngineID;
	}

	public int get_vb_count() {
		return varBindListSize();
	}

	public SnmpVarBind firstVarBind() {
		return varBinds.isEmpty() ? null : varBinds.get(0);
	}
}
