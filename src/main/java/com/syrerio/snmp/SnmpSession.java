package com.syrerio.snmp;

import com.syrerio.snmp.data.OctetString;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with one agent, over SNMPv1 or SNMPv2c; SnmpV3Session adds SNMPv3.
 */
public class SnmpSession extends SnmpTarget {

	/**
	 * The host as given.
	 */
	String primaryAddress;
	int retries;
	int timeout;
	int remotePort;
	/**
	 * SessionInfoCommString for v1 and v2c, V3SessionInfo for v3.
	 */
	Object securityInfo;
	boolean canReplayMessages = true;
	/**
	 * 1 sends SNMPv1 (unless the PDU is an SnmpV2PDU), 2 sends SNMPv2c.
	 */
	int version = 1;

	/**
	 * The primary address, then the backup addresses.
	 */
	private final List<InetAddress> addresses = new ArrayList<>();
	private SnmpSocket socket;

	public SnmpSession(String hostAndPort, String getComm, String setComm, int retries, int timeout, int port,
			SnmpSocket socket) throws SnmpUnknownHostException {
		primaryAddress = hostAndPort;
		this.retries = retries;
		this.timeout = timeout;
		remotePort = port;
		this.socket = socket;
		securityInfo = new SessionInfoCommString(getComm, setComm);
		addresses.add(resolve(hostAndPort));
	}

	public SnmpSession(SnmpSession other) {
		primaryAddress = other.primaryAddress;
		retries = other.retries;
		timeout = other.timeout;
		remotePort = other.remotePort;
		securityInfo = other.securityInfo;
		canReplayMessages = other.canReplayMessages;
		version = other.version;
		addresses.addAll(other.addresses);
		socket = other.socket;
	}

	/**
	 * Opens a session with communities "public", 3 retries, a 1000 ms timeout and port 161.
	 */
	public static SnmpSession open(String host) throws SnmpUnknownHostException, SnmpSocketException {
		return open(host, "public", "public", 3, 1000, 161);
	}

	/**
	 * Opens a session; null when the host is not valid.
	 */
	public static SnmpSession open(String host, String getComm, String setComm, int retries, int timeout, int port)
			throws SnmpUnknownHostException, SnmpSocketException {
		if (!validateInfo(host))
			return null;
		return new SnmpSession(host, getComm, setComm, retries, timeout, port, SnmpSocket.getSocket(host));
	}

	public static SnmpSession open(String host, OctetString getComm, OctetString setComm, int retries, int timeout,
			int port) throws SnmpUnknownHostException, SnmpSocketException {
		return open(host, new String(getComm.value), new String(setComm.value), retries, timeout, port);
	}

	/**
	 * False when no host is given.
	 */
	public static boolean validateInfo(String host) {
		return host != null && !host.trim().isEmpty();
	}

	private static InetAddress resolve(String host) throws SnmpUnknownHostException {
		try {
			return InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			throw new SnmpUnknownHostException(host);
		}
	}

	/**
	 * Adds the comma-separated hosts, tried in turn when the primary address does not answer.
	 */
	public void addBackupAddresses(String hosts) throws SnmpUnknownHostException {
		for (String host : hosts.split(",")) {
			if (validateInfo(host)) {
				InetAddress address = resolve(host.trim());
				if (!addresses.contains(address))
					addresses.add(address);
			}
		}
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCommName() {
		return ((SessionInfoCommString) securityInfo).get_getCommunityName();
	}

	public String getSetCommName() {
		return ((SessionInfoCommString) securityInfo).get_setCommunityName();
	}

	public SnmpPDU makePDU() {
		return new SnmpPDU();
	}

	/**
	 * Decodes an SNMPv1 or SNMPv2c message; null when it is malformed.
	 */
	public SnmpPDU decodeMessage(byte[] data, int validLen) {
		return SnmpAsn1.decode(data, validLen);
	}

	/**
	 * The id that a reply carries back: msgID in SNMPv3, else the request id.
	 */
	static int id(SnmpPDU pdu) {
		return pdu instanceof SnmpV3PDU ? ((SnmpV3PDU) pdu).msgID : pdu.requestId;
	}

	public SnmpPDU send(SnmpPDU pdu) {
		return send(pdu, false);
	}

	/**
	 * Sends the PDU to the primary address, then to each backup address, retries + 1 times each,
	 * and returns the reply; a PDU with errorStatus 100 when none came. With expectTrap true it is
	 * sent once, with no wait, and the result is null.
	 */
	public SnmpPDU send(SnmpPDU pdu, boolean expectTrap) {
		if (socket == null)
			throw new IllegalStateException("SnmpSession to " + primaryAddress + " is closed");
		byte[] message = SnmpAsn1.encode(this, pdu);
		for (InetAddress address : new ArrayList<>(addresses)) {
			for (int i = 0; i <= retries; i++) {
				SnmpV1API.trace("SnmpSession: request " + pdu.requestId + " to " + address.getHostAddress() + ":"
						+ remotePort);
				try {
					SnmpPDU reply = socket.exchange(this, message, address, id(pdu), !expectTrap);
					if (expectTrap)
						return null;
					if (reply != null) {
						SnmpV1API.trace("SnmpSession: reply " + reply);
						return reply;
					}
				} catch (IOException e) {
					SnmpV1API.trace("SnmpSession: " + e);
				}
			}
		}
		SnmpV1API.trace("SnmpSession: request " + pdu.requestId + " timed out");
		SnmpPDU timedOut = makePDU();
		timedOut.requestId = pdu.requestId;
		timedOut.errorStatus = 100;
		return timedOut;
	}

	/**
	 * Ends the session; the shared socket stays open.
	 */
	public void close() {
		socket = null;
	}
}
