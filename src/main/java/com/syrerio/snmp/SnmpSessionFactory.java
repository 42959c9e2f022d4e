package com.syrerio.snmp;

import com.syrerio.snmp.data.OctetString;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This is a factory for sessions, and they are stored in a singleton process memory collection.
 *
 */
public class SnmpSessionFactory {

	private static final String COPYRIGHT = "\nLicensed Materials - Property of Examplesoft\n" + "\n" + "5698-TKS\n" + "\n"
			+ "Copyright Examplesoft Ltd. 1999, 2001 All Rights Reserved\n" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n";

	/**
	 * The snmp version label.
	 */
	public static final String versionLabel = "snmpVersion";
	/**
	 * The read community label.
	 */
	public static final String readCommLabel = "readComm";
	/**
	 * The write community label.
	 */
	public static final String writeCommLabel = "writeComm";
	/**
	 * The retries label.
	 */
	public static final String retriesLabel = "retries";
	/**
	 * The timeout label.
	 */
	public static final String timeoutLabel = "timeout";
	/**
	 * The port label.
	 */
	public static final String portLabel = "port";
	/**
	 * The polling label.
	 */
	public static final String pollingLabel = "polling";
	/**
	 * The backup addresses label.
	 */
	public static final String backupAddressesLabel = "backupAddresses";
	/**
	 * The engine id label.
	 */
	public static final String engineIdLabel = "engineId";
	/**
	 * The username label.
	 */
	public static final String userNameLabel = "userName";
	/**
	 * The password label.
	 */
	public static final String passwordLabel = "password";
	/**
	 * The authorization key label.
	 */
	public static final String authKeyLabel = "authKey";
	/**
	 * The privacy key label.
	 */
	public static final String privKeyLabel = "privKey";
	/**
	 * The authorization protocol label.
	 */
	public static final String authProtoLabel = "authProto";
	/**
	 * The privacy protocol label.
	 */
	public static final String privProtoLabel = "privProto";
	/**
	 * The maximum message size label.
	 */
	public static final String maxMsgSizeLabel = "maxMsgSize";

	/**
	 * The parameters file name.
	 */
	public final static String PARAMETERS_FILE_NAME = "snmpParameters";

	/**
	 * The Hashtable containing all sessions.
	 */
	private static Hashtable sessions = new Hashtable();

	/**
	 * Gets the sessions.
	 * @return the session table
	 */
	protected static Hashtable getSessions() {
		// Returns the live shared table, not a copy.
		return sessions;
	}

	/**
	 * A method used to show the class usage.
	 * @param args optional host name
	 */
	public static void main(String[] args) {
		// Prints the configuration for the given host, or for a fixed example address when none is
		// given.
		Map m = null;
		if (args.length == 1)
			m = getConfigInfo(args[0]);
		else
			m = getConfigInfo("203.0.113.99");
		System.out.println(m.toString());
	}

	/**
	 * Gets the configuration information.
	 * @param hostname
	 * @return the configuration of the host
	 */
	public static Map getConfigInfo(String hostname) {

		return SnmpV1API.getConfig().getConfigInfo(hostname);
	}

	/**
	 * Creates a SnmpSession instance.
	 * @param hostname
	 * @throws SnmpSocketException
	 * @throws SnmpUnknownHostException
	 * @throws Exception
	 */
	public static SnmpSession makeSession(String hostname)
			throws SnmpSocketException, SnmpUnknownHostException, Exception {
		// Port -1 and null communities mean the configured defaults. The session is returned, not
		// its key.
		return (SnmpSession) makeSession(hostname, -1, null, null, null, false);
	}

	/**
	 * Creates the SnmpSession instance.
	 * @param hostname
	 * @param port
	 * @param comString
	 * @param setComString
	 * @throws SnmpSocketException
	 * @throws SnmpUnknownHostException
	 * @throws Exception
	 */
	public static SnmpSession makeSession(String hostname, int port, String comString, String setComString)
			throws SnmpSocketException, SnmpUnknownHostException, Exception {
		return (SnmpSession) makeSession(hostname, port, comString, setComString, null, false);
	}

	/**
	 * securityInfo is not passed on; this behaves like the four-argument form.
	 */
	public static SnmpSession makeSession(String hostname, int port, String comString, String setComString, Object securityInfo)
			throws SnmpSocketException, SnmpUnknownHostException, Exception {
		return (SnmpSession) makeSession(hostname, port, comString, setComString, null, false);
	}

	/**
	 * Creates the SnmpSession instance, or reuses a matching one.
	 * @param hostname
	 * @param port -1 means the configured port.
	 * @param comString null means the configured read community.
	 * @param setComString null means the configured write community.
	 * @param securityInfo not used
	 * @param returnKey true to return the session key instead of the session
	 * @throws SnmpSocketException
	 * @throws SnmpUnknownHostException
	 * @throws Exception
	 */
	public static Object makeSession(String hostname, int port, String comString, String setComString, Object securityInfo,
			boolean returnKey) throws SnmpSocketException, SnmpUnknownHostException, Exception {

		Map configInfo;
		// Any Throwable from the config lookup gives an empty map, so every default below applies.
		try {
			configInfo = getConfigInfo(hostname);
		} catch (Throwable e) {
			configInfo = new HashMap(); /* no config pass in */
		}

		Object session;
		Object sessionKey;
		String tmp = null;

		// - set up a snmpVersion
		String snmpVersion = (String) configInfo.get(SnmpSessionFactory.versionLabel);

		// - set up the read community
		tmp = (String) configInfo.get(SnmpSessionFactory.readCommLabel);
		if (tmp == null)
			tmp = "public";
		String readComm = tmp;

		// - set up the write community
		tmp = (String) configInfo.get(SnmpSessionFactory.writeCommLabel);
		if (tmp == null)
			tmp = "public";
		String writeComm = tmp;

		// - set up retries
		int retries;
		// Defaults are retries 3, timeout 1000 and port 161. A non-numeric configured value throws
		// NumberFormatException to the caller.
		tmp = (String) configInfo.get(SnmpSessionFactory.retriesLabel);
		if (tmp == null)
			retries = 3;
		else
			retries = Integer.parseInt(tmp);

		// - set up timeout
		int timeout;
		tmp = (String) configInfo.get(SnmpSessionFactory.timeoutLabel);
		if (tmp == null)
			timeout = 1000;
		else {
			timeout = Integer.parseInt(tmp);
		}

		// - set up the port
		tmp = (String) configInfo.get(SnmpSessionFactory.portLabel);
		if (tmp == null)
			tmp = "161";
		int remotePort = Integer.parseInt(tmp);

		// - set up backup address
		String backupAddrs = (String) configInfo.get(SnmpSessionFactory.backupAddressesLabel);

		Object getComString = comString;
		Object setComString2 = setComString;

		Def hostDef = null;
		Def userDef = null;

		// Get information from the pre-defined host specification (defaults for remote information)

		hostDef = SnmpV1API.findHost(hostname);
		if (hostDef != null) {
			userDef = SnmpV1API.findUser(hostDef.getName());
		}

		// -- Fall back to the configured community names

		if (comString == null) {
			getComString = readComm;
		}
		if (setComString == null) {
			setComString2 = writeComm;
		}

		// -1 is the "not given" sentinel.
		if (port == -1) {        // Was a port provided?
			port = remotePort;   // NO, then use the default port that was set up earlier from the config
		}

		if (SnmpV1API.isTracing()) {                     // Yes, trace the session starting...
			SnmpV1API.trace("SnmpSessionFactory: starting a session");
		}

		// -- v3
		// -   Uses hostname, retries, timeout, port and the security settings as the ID for the session

		if ((snmpVersion != null && snmpVersion.equalsIgnoreCase("V3"))  ||
				(hostDef != null && hostDef.versionIs(3))             ||
				(userDef != null && userDef.versionIs(3))     ) {   

			if (SnmpV1API.isTracing()) {                     // Yes, trace the session starting... 
				SnmpV1API.trace("SnmpSessionFactory: starting a session -- V3");
			}

			tmp = (String) configInfo.get(SnmpSessionFactory.engineIdLabel);
			// A missing or empty engine id becomes an empty OctetString built with flag true.
			// Other values are built with flag false.
			OctetString rEngineId = (tmp == null || tmp.equals("")) ? new OctetString("",true) :
				new OctetString(tmp, false);

				String password = (String) configInfo.get(SnmpSessionFactory.passwordLabel);

				String tmpAuthKey = (String) configInfo.get(SnmpSessionFactory.authKeyLabel);
				if (tmpAuthKey == null)
					tmpAuthKey = "";
				OctetString rAuthKey = (tmpAuthKey == null || tmpAuthKey.equals("")) ? null :
					new OctetString(tmpAuthKey, false);

					String tmpPrivKey = (String) configInfo.get(SnmpSessionFactory.privKeyLabel);
					if (tmpPrivKey == null) tmpPrivKey = "";
					OctetString rPrivKey = (tmpPrivKey == null || tmpPrivKey.equals("")) ? null :
						new OctetString(tmpPrivKey, false);

						String userName = (String) configInfo.get(SnmpSessionFactory.userNameLabel);
						if (userName == null)
							userName = "";

						tmp = (String) configInfo.get(SnmpSessionFactory.authProtoLabel);
						// 99 means "not configured".
						int rAuthProto = (tmp == null) ? 99 : Integer.parseInt(tmp);

						tmp = (String) configInfo.get(SnmpSessionFactory.privProtoLabel);
						int rPrivProto = (tmp == null) ? 99 : Integer.parseInt(tmp);

						tmp = (String) configInfo.get(SnmpSessionFactory.maxMsgSizeLabel);
						// Maximum message size defaults to 1472.
						int rMaxMsgSize = (tmp == null) ? SnmpV3Session.DEFAULT_MAXMSGSIZE : Integer.parseInt(tmp);


						// first try the config value
						if (rAuthProto == 99) {
							rAuthProto = (hostDef == null) ? 99 : hostDef.getAuthProtocol();   // in stead, try the host definition
							if (rAuthProto == 99) {             // It wasn't there either.
								if (userDef != null) {                       // OK so there is a user to try and find one
									rAuthProto = userDef.getAuthProtocol();  // if not, then try the user
									if (rAuthProto == 99) {
										rAuthProto = SnmpV3Session.DEFAULT_AUTH_PROTOCOL; // if not, then use the default
									}
								} else {
									rAuthProto = SnmpV3Session.DEFAULT_AUTH_PROTOCOL; // if not, then use the default
								}
							}
						}

						// first try the config value
						if (rPrivProto == 99) {
							rPrivProto = (hostDef == null) ? 99 : hostDef.getPrivProtocol();   // in stead, try the host definition
							if (rPrivProto == 99) {             // It wasn't there either. 
								if (userDef != null) {                       // OK so there is a user to try and find one
									rPrivProto = userDef.getPrivProtocol();  // if not, then try the user
									if (rPrivProto == 99) {
										rPrivProto = SnmpV3Session.DEFAULT_PRIV_PROTOCOL; // if not, then use the default
									}
								} else {
									rPrivProto = SnmpV3Session.DEFAULT_PRIV_PROTOCOL; // if not, then use the default
								}
							}
						}

						// Auth 0 gives level 1. Otherwise privacy 0 gives level 2, else 3. For
						// example, auth 1 and privacy 0 give level 2.
						int secLevel = ( rAuthProto == 0 ? SnmpV3Session.NOAUTH_NOPRIV_MSGSECURITYMODEL :
							( rPrivProto == 0 ? SnmpV3Session.AUTH_NOPRIV_MSGSECURITYMODEL : SnmpV3Session.AUTH_PRIV_MSGSECURITYMODEL ));

						if (password == null && hostDef != null) {
							password = hostDef.getPassword();
						}
						if (password == null && userDef != null) {
							password = userDef.getPassword();
						}
						if (password == null)
							password = "";

						if (userName == null) {
							userName = hostDef.getName();
						}

						if (SnmpV1API.isTracing()) {                // Tell them what we are going to do...
							SnmpV1API.trace("SnmpSessionFactory: Starting session:");
							// The password is written as **** in the trace.
							SnmpV1API.trace(hostname + "," + rEngineId + "," + userName + "," + port + ",****,"
									+ rAuthProto + "," + rPrivProto);
							SnmpV1API.trace("systemInfo=" + hostDef);
						}

						// The key is a plain concatenation with no separators. Host "h", retries
						// 3, timeout 1000, port 161 and level 2 start the key "h310001612".
						StringBuffer bfr = new StringBuffer(hostname);
						bfr.append(retries);
						bfr.append(timeout);
						bfr.append(port);
						bfr.append(secLevel);
						bfr.append(rEngineId);
						bfr.append(userName);
						bfr.append(password);
						bfr.append(rAuthProto);
						bfr.append(rPrivProto);
						sessionKey = bfr.toString(); // the session key
						// A matching session is reused as it is; only its use count goes up.
						session = sessions.get(sessionKey);

						if (session != null) {
							// already in table, so no need to remake, don't update ever
							((SnmpTarget) session).useCount++;



						} else {
							// make a new one!
							session = SnmpV3Session.open(hostname,retries,
									timeout,port,rMaxMsgSize,secLevel, rEngineId,null,
									userName,password,rAuthKey, rPrivKey, false, rAuthProto, rPrivProto);
							// test and set
							((SnmpTarget) session).useCount++;
							// A new session is stored with a use count of one.
							sessions.put(sessionKey,session);

						}
						System.out.println("SnmpSessionFactory:NOT SAVING SESSION DATA...");
		} else {

			if (SnmpV1API.isTracing()) {
				SnmpV1API.trace("SnmpSessionFactory: starting a session -- V1");
			}

			// -- v1
			// -   Uses  (hostname, retries, timeout, port, getComString, setComString) as the ID 

			StringBuffer bfr = new StringBuffer(hostname);  // As the lookup key
			bfr.append(retries);
			bfr.append(timeout);
			bfr.append(port);
			bfr.append(getComString.toString());
			bfr.append(setComString2.toString());
			sessionKey = bfr.toString(); // the session key
			session = sessions.get(sessionKey);

			if (session != null) {
				// already in table, so no need to remake, don't update ever
				((SnmpTarget) session).useCount++;

			} else {
				// make a new one!
				if ( (getComString instanceof String) && (setComString2 instanceof String)) {
					session = SnmpSession.open(hostname, (String) getComString, (String) setComString2,retries,timeout, port);
				} else if ( (getComString instanceof OctetString) && (setComString2 instanceof OctetString)) {
					session = SnmpSession.open(hostname, (OctetString) getComString, (OctetString) setComString2,retries,timeout, port);
				} else if ( (getComString instanceof String)      && (setComString2  instanceof OctetString)) {
					session = SnmpSession.open(hostname, new OctetString((String)getComString,true), (OctetString) setComString2,retries,timeout, port);
				} else if ( (getComString instanceof OctetString) && (setComString2  instanceof String)) {
					session = SnmpSession.open(hostname, (OctetString) getComString, new OctetString((String)setComString2,true),retries,timeout, port);
				}

				// test and set
				((SnmpTarget) session).useCount++;
				sessions.put(sessionKey,session);
			}

			// Version is not part of the key, so V1 and V2 requests with equal parameters share
			// one session. setVersion(2) is applied to that shared session.
			if (snmpVersion != null && "V2".equalsIgnoreCase(snmpVersion)) {
				((SnmpSession) session).setVersion(2);
			}
		}

		// Do this part no matter what version it is.

		//-- Back up address
		if (backupAddrs != null) {
			((SnmpSession)session).addBackupAddresses(backupAddrs);
		}

		// The key is what getSession and closeSession(String) expect.
		if (returnKey) {
			return sessionKey;
		}
		return session;
	}

	/**
	 * Gets the session.
	 * @param sessionKey
	 * @return the session, or null
	 */
	// Use the session key to get a session
	public static SnmpSession getSession(String sessionKey) {
		// Returns null if no session has this key.
		return (SnmpSession) sessions.get(sessionKey);
	}

	/**
	 * Closes the session using the session key.
	 * @param sessionKey
	 */
	public static void closeSession(String sessionKey) {
		// Each close undoes one makeSession. The session is removed and closed only when its count
		// reaches zero or below.
		SnmpSession s = (SnmpSession) sessions.get(sessionKey);
		if (s != null) {
			s.useCount--;
			if (s.useCount <= 0) {
				s = (SnmpSession) sessions.remove(sessionKey);
				s.close();
			}
		}
	}

	/**
	 * Closes the session.
	 * @param s
	 */
	// Use the session to close down a session.
	public static void closeSession(SnmpSession s) {
		Enumeration elements;
		String key;
		boolean found = false;
		SnmpSession s2 = null;

		// V3 sessions are found by identity. The loop walks keys and elements in step to find the
		// matching key.
		if (s instanceof SnmpV3Session) {
			found = false;
			elements = sessions.elements();
			Enumeration keys = sessions.keys();
			String skey = null;
			while (elements.hasMoreElements()) {
				s2 = (SnmpSession) elements.nextElement();
				skey = (String) keys.nextElement();
				if (s2 == s) {
					found = true;
					s2.useCount--;
					if (s2.useCount <= 0) {
						sessions.remove(skey);
					}
					break;
				}
			}
			if (!found) s2 = null;
		} else {
			// Rebuilds the V1 key from the session's own fields. The community names must match
			// the ones used in makeSession.
			StringBuffer sb = new StringBuffer(s.primaryAddress);
			sb.append(s.retries);
			sb.append(s.timeout);
			sb.append(s.remotePort);
			sb.append(((SessionInfoCommString)s.securityInfo).get_getCommunityName());
			sb.append(((SessionInfoCommString)s.securityInfo).get_setCommunityName());
			key = sb.toString();
			s2 = (SnmpSession) sessions.get(key);




			if (s2 != null) {
				s2.useCount--;
				if (s2.useCount <= 0) {
					s2 = (SnmpSession) sessions.remove(key);
				}
			}
		}
		// Closes only when the count has dropped to zero or below.
		if (s2 != null && s2.useCount <= 0) {
			s2.close();
		}
	}

} // EOF
