package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;

import java.io.Serializable;

/**
 * An object name and its value: Integer or Long for the numbers, OctetString, OID, null for NULL,
 * or the name of an exception (noSuchObject, noSuchInstance, endOfMibView).
 */
public class SnmpVarBind {

	private final OID oid;
	private final Serializable var;

	public SnmpVarBind(OID oid, Serializable var) {
		this.oid = oid;
		this.var = var;
	}

	public OID getOID() {
		return oid;
	}

	public Serializable getVar() {
		return var;
	}
}
