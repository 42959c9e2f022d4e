/*
 * Command-line demo that opens an SNMP session to one host and fetches seven system-group values.
 * Arguments pick the host, the protocol (V1, V2 or V3), the remote port and, optionally, the V3
 * security level. The static protocol field, set early in main, drives two switches: one opens the
 * session and one creates the PDU. The API must be initialized before a session opens. The same
 * get is then sent twice and each response printed, and the session is closed before tracing stops
 * and the API terminates.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;

import java.io.Serializable;

public class NewSample {

  private static final String COPYRIGHT = 
  "\nLicensed Materials - Property of Examplesoft\n" + "\n" + "5698-TKS\n" + "\n" + "Copyright Examplesoft Ltd. 1999, 2001 All Rights Reserved\n"
      + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n";

  private static final int V1 = 0x00;
  private static final int V2 = 0x02;
  private static final int V3 = 0x03;
  /**
   * Version chosen in main; both the session-opening switch and the PDU-creating switch read it,
   * so it must be set before either.
   */
  private static int protocol = 0x00;

  private static OctetString longString =
      new OctetString(
          "Beatus vir qui non abit in consilio impiorum et is via peccatorum."
          + " Allons enfants de la patrie, le jour do gloire est arive."
          + " Bonjour Monsieur Sanssouci."
          + " Combien ses 606 saucisons-ci?"
          + " C'est 606 sous ses 606 saucisons-ci.",
          true);
  private static OctetString shortString = new OctetString("Beatus vir", true);
  

  public NewSample() {
    // nothing to do
  }

  
  /**
   * Prints only the PDU; the request id, session and extra object are ignored.
   */
  public void handle_response(int requestId, SnmpMetaPDU pdu, SnmpSession ss, Object o) {
	System.out.println(" Received response:" + pdu.toString());
  }
  

  public static void main(String args[]) {

	int     authentication;
	int     privacy;
	int     securityLevel    = SnmpV3Session.AUTH_PRIV_MSGSECURITYMODEL;
	int     tport;

	// The fourth argument is optional and only selects the V3 security level.
	if (args.length != 3 && args.length != 4) { // Does the caller have the right args?
		System.out.println("usage: java NewSample <hostname>" + 
		                   " <protocol -V1, V2 or V3>" + 
		                   " <port>" +
		                   " [sec]"); 
		return;
	}

	NewSample sample = new NewSample(); // Create ourselves!


	// The test is case-sensitive, so an argument such as "v3" falls back to V1.
	if ("V1".equals(args[1])) {
		protocol = V1;
	} else if ("V2".equals(args[1])) {
		protocol = V2;
	} else if ("V3".equals(args[1])) {
		protocol = V3;
	} else { // Unknown protocol
		protocol = V1; // set to V1
	}

	Object session = null; // Prepare the session placeholder

	try { // Prepare to catch some exceptions

		// A non-numeric port throws here and is reported by the outer catch as "Unable to open
		// session", after which main returns.
		tport = Integer.parseInt(args[2]);

		// "NoAuthNoPriv" gives 0/0, "AuthNoPriv" gives 1/0, and any other value or a missing
		// argument gives auth plus privacy. These values reach only the V3 open call.
		if (args.length == 4) { 
			if ("NoAuthNoPriv".equals(args[3])) { // No auth and no encryption
				authentication = 0;
				privacy        = 0;
				securityLevel  = SnmpV3Session.NOAUTH_NOPRIV_MSGSECURITYMODEL;
			} else if ("AuthNoPriv".equals(args[3])) { // Use auth but no encryption
				authentication = 1;
				privacy        = 0;
				securityLevel  = SnmpV3Session.AUTH_NOPRIV_MSGSECURITYMODEL;
			} else { // Use Auth and encryption
				authentication = 1;
				privacy        = 1;
				securityLevel  = SnmpV3Session.AUTH_PRIV_MSGSECURITYMODEL;
			}
		} else { // Use Auth and encryption
			authentication = 1;
			privacy        = 1;
			securityLevel  = SnmpV3Session.AUTH_PRIV_MSGSECURITYMODEL;
		}

		// SnmpAPI.initialize returns at once when already initialized. V3 therefore skips this
		// call, so the engine id passed below is the one that takes effect.
		if (protocol != V3) { // V3 initializes below, with its engine id
			SnmpAPI.initialize(6666);
		}

		switch (protocol) {
		case V1: // Fall through into V2
		case V2:
			// Uses community "public" for reads and writes, 3 retries and a 1000 timeout.
			session =  SnmpSession.open(args[0], "public", "public", 3, 1000, tport);
			break;
		case V3:
			OctetString engineId = new OctetString("aa00bb00cc00dd00ee00ff00");
			try {
				SnmpAPI.initialize("", engineId.value, 6666);
			} catch (Exception e) {
				System.out.println("initialize failed");
				e.printStackTrace();
				return;
			}
			try {
				// Opens with 0 retries, a 10000 timeout, a maximum message size of 1492 and the
				// user "initial". The level and flags come from the fourth argument.
				session = SnmpV3Session.open(args[0], 0, 10000, tport, 1492, securityLevel, null, null, "initial", "initialPass", authentication, privacy);
			} catch (Exception e) {
				System.out.println("session failed");
				e.printStackTrace(); 
				return;
			}
			break;
		default:
			session =  SnmpSession.open(args[0]);
			break;
		}

	} catch (Exception e) {
		System.err.println("Unable to open session to " + args[0]);
		e.printStackTrace();
		return;
	}

	System.out.println("Session open Completed");

	//
	// Create the get
	//
	
	SnmpPDU get = null;   // declare and instantiate it
	// The PDU class follows the protocol, so a V3 session is paired with an SnmpV3PDU for the send
	// below.
	switch ( protocol ) {
	case V1:
		get = new SnmpPDU();
		break;
	case V2:
		get = new SnmpV2PDU();
		break;
	case V3:
		get = new SnmpV3PDU();
		break;
	default:
		get = new SnmpPDU();
		break;
	}

	//
	// Get operation
	//
	get.operation = 0;

	//
	//  Add the varbinds to be fetched
	//
	
	get.addVarBind("1.3.6.1.2.1.1.1.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.2.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.3.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.4.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.5.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.6.0");        // Standard MIB-II 
	get.addVarBind("1.3.6.1.2.1.1.7.0");        // Standard MIB-II 


	// These checks only print runtime classes; one object can satisfy more than one test.
	if (session instanceof com.syrerio.snmp.SnmpSession) {
		System.out.println("Session is an SnmpSession");
	}
	if (session instanceof com.syrerio.snmp.SnmpV3Session) {
		System.out.println("Session is an SnmpV3Session");
	}
	if (get instanceof com.syrerio.snmp.SnmpPDU) {
		System.out.println("get is an SnmpPDU");
	}
	if (get instanceof com.syrerio.snmp.SnmpV2PDU) {
		System.out.println("get is an SnmpV2PDU");
	}
	if (get instanceof com.syrerio.snmp.SnmpV3PDU) {
		System.out.println("get is an SnmpV3PDU");
	}

	//
	// Send a Synchronous Get and print the results
	//

	System.out.println("Sending Get using synchronous call to send");

	SnmpPDU response = null;
	// Dispatch is on the PDU class. A V3 PDU needs both the V3 session cast and the V3 send
	// overload.
	if (get instanceof SnmpV3PDU) {
		response =  ((SnmpV3Session)session).send((SnmpV3PDU)get);
	} else {
		response =  ((SnmpSession)session).send(get);
	}
	System.out.println(response.toString());

	System.out.println("Completed Get");

	//
	// And again
	//

	System.out.println("Sending Get using synchronous call to send");

	// The same get object is sent again without changes.
	response = null;
	if (get instanceof SnmpV3PDU) {
		response =  ((SnmpV3Session)session).send((SnmpV3PDU)get);
	} else {
		response =  ((SnmpSession)session).send(get);
	}
	System.out.println(response.toString());

	System.out.println("Completed Get");

	//
	// Close the session and stop the tracer
	//  
    ((SnmpSession)session).close(); // close
    // Tracing stops only after the session is closed; terminate follows last.
    SnmpV1API.stopTrace();

	//
	// Do clean up
	//
	SnmpV1API.terminate();

	System.out.println("Completed run");
	return; 
  }

 
  //
  // Dump the pdu to the terminal
  //
  private static void dumpPDU(SnmpPDU pdu) {

	  // Status 0 lists every varbind, 100 is reported as a timeout, and any other status prints
	  // the whole PDU.
	  if (pdu.errorStatus == 0) {

		  // The checks run from V3 to the base class, so a more specific PDU class is labelled
		  // before the general SnmpPDU test can match it.
		  if (pdu instanceof SnmpV3PDU)
			  System.out.println("SNMP V3 PDU:");
		  else if (pdu instanceof SnmpV2PDU)
			  System.out.println("SNMP V2 PDU:");
		  else if (pdu instanceof SnmpPDU)
			  System.out.println("SNMP V1 PDU:");
		  else
			  System.out.println("SNMP ???? PDU:");


		  for (int i = 0; i < pdu.varBindListSize(); i++) {
			  SnmpVarBind vb = pdu.varBindAt(i);
			  OID oid = vb.getOID();
			  Serializable val = vb.getVar();
			  // OctetString values print through toDisplayString; any other value prints through
			  // string concatenation.
			  if (val instanceof OctetString) {	      
				  System.out.println("oid = " + oid + " value = " + ((OctetString) val).toDisplayString());
			  } else {
				  System.out.println("oid = " + oid + " value = " + val);
			  }
		  }
	  } else if (pdu.errorStatus == 100) { // request timed out
		  System.out.println("Request timed out.");
	  } else {
		  System.out.println("Bad pdu - pdu = " + pdu);
	  }
  }

}
