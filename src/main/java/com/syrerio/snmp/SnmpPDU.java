package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;

import java.util.ArrayList;
import java.util.List;

/**
 * An SNMP PDU, sent as SNMPv1 unless its class or its session says otherwise.
 */
public class SnmpPDU extends SnmpMetaPDU {

	private static int lastRequestId = 0;

	/**
	 * 0 is get; the PDU's BER tag is 0xA0 + operation.
	 */
	public int operation = 0;
	public int requestId = nextRequestId();
	/**
	 * 100 means that the request timed out.
	 */
	public int errorStatus = 0;
	public int errorIndex = 0;

	List<SnmpVarBind> varBinds = new ArrayList<>();

	private static synchronized int nextRequestId() {
		return ++lastRequestId;
	}

	/**
	 * Adds a varbind with a NULL value.
	 */
	public void addVarBind(String oid) {
		varBinds.add(new SnmpVarBind(new OID(oid), null));
	}

	public int varBindListSize() {
		return varBinds.size();
	}

	public SnmpVarBind varBindAt(int index) {
		return varBinds.get(index);
	}

	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName() + ": operation=" + operation + " requestId="
				+ requestId + " errorStatus=" + errorStatus + " errorIndex=" + errorIndex);
		for (SnmpVarBind vb : varBinds) {
			Object value = vb.getVar();
			b.append("\n  ").append(vb.getOID()).append(" = ")
					.append(value instanceof OctetString ? ((OctetString) value).toDisplayString() : value);
		}
		return b.toString();
	}
}
