package com.syrerio.snmp;

import com.syrerio.snmp.utils.TimerService;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Adds SNMPv3 state to SnmpV1API: local engine id, auth and privacy engines, timers and counters.
 */
public class SnmpAPI extends SnmpV1API {

  private static final String COPYRIGHT =
  "\nLicensed Materials - Property of Examplesoft\n" + "\n" + "5698-TKS\n" + "\n" + "Copyright Examplesoft Ltd. 1999, 2001 All Rights Reserved\n"
      + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n";

  /**
   * Only static use is possible.
   */
  private SnmpAPI() {
  }

  /**
   * Initializes the SnmpAPI on port 7777.
   */

  public static synchronized void initialize(String traceFile) throws SnmpSocketException,
      Exception {
    initialize(traceFile, null,7777);
  }

  /**
   * Initializes the SnmpAPI on port 7777.
   */
  public static synchronized void initialize() throws SnmpSocketException, Exception {
    // Uses an empty trace file name and port 7777.
    initialize("", null,7777);
  }

  public static synchronized void initialize(int portNumber) throws SnmpSocketException, Exception {
    initialize("", null,portNumber);
  }

  public static synchronized void initialize(byte[] eid) throws SnmpSocketException, Exception {
    initialize("", eid, 7777);
  }

  /**
   * Initializes the SnmpAPI; does nothing if it is already initialized.
   * @param traceFile handed on to SnmpV1API.initialize
   * @param eid the local engine id, or null for one built from the local IP address
   * @param portNumber handed on to SnmpV1API.initialize
   */
  public static synchronized void initialize(String traceFile, byte[] eid, int portNumber) throws SnmpSocketException,
      Exception {
    // Once initialized, later calls change nothing, even if they pass a different eid or port.
    if (initialized)
      return;

    initialize(traceFile, portNumber,false);
    try {
      authEngine = Usm.createAuthEngine(authProto);
      privEngine = Usm.createPrivEngine(privProto);
      localTimers = new SnmpV3Timers(0,0);

      if (eid != null) {                                      // use the engine id given
        localEngineId = new byte[eid.length];
        // The caller's array is copied, so later changes to it do not reach localEngineId.
        System.arraycopy(eid,0,localEngineId,0,eid.length);
      } else {                                                // otherwise build one from the local IP address,
        try {                                                 // or use an empty one if it can't be found.
          InetAddress vaddr = InetAddress.getLocalHost();
          byte[] ipaddr = vaddr.getAddress();  // Get our address, and use it in the EID
          localEngineId = new byte[12];
          localEngineId[3] = 2;
          localEngineId[8] = ipaddr[0];     // IP address as engine ID.
          localEngineId[9] = ipaddr[1];
          localEngineId[10] = ipaddr[2];
          localEngineId[11] = ipaddr[3];
        } catch (UnknownHostException uhe) {
          // If the local host cannot be resolved, the engine id is empty.
          localEngineId = new byte[0];
        }
      }
      // Set only after every step succeeds, so a failed attempt can be repeated.
      initialized = true; // IF you get here, set initialized;

    } catch (SocketException e) {

      // On SocketException, the timer service and tracer are stopped if running, and the message
      // is rethrown as SnmpSocketException.
      if (TimerService.isReady()) {
        TimerService.terminate();
        Thread.yield();
      }
      if (SnmpTracer.isReady()) {
        SnmpTracer.terminate();
        Thread.yield();
      }

      throw new SnmpSocketException(e.getMessage());
    }
  } // initialize



  // SNMPv3 state

  static int unknownEngineIds    = 0;
  static int inAsnParseErrors    = 0;
  static int unknownUserNames    = 0;
  static int wrongDigests        = 0;

  /**
   * These select the engines that initialize creates.
   */
  static int authProto           = 1;
  static int privProto           = 1;


  static byte[] localEngineId = null;

  static SnmpV3Auth authEngine = null;
  static SnmpV3Priv privEngine = null;

  static SnmpV3Timers localTimers; 

  public static boolean allowUserReports = false;


}
