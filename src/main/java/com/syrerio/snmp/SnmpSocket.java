package com.syrerio.snmp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * The one UDP socket that all sessions share: bound to the port given to SnmpAPI.initialize, or
 * to any free port before that.
 */
public class SnmpSocket {

	private static final SnmpSocket shared = new SnmpSocket();

	private DatagramSocket socket;

	public static synchronized SnmpSocket getSocket(String host) throws SnmpSocketException {
		if (shared.socket == null || shared.socket.isClosed())
			bind(0);
		return shared;
	}

	static synchronized void bind(int port) throws SnmpSocketException {
		close();
		try {
			shared.socket = new DatagramSocket(port);
		} catch (SocketException e) {
			throw new SnmpSocketException("port " + port + ": " + e.getMessage());
		}
	}

	static synchronized void close() {
		if (shared.socket != null)
			shared.socket.close();
	}

	/**
	 * Sends one message; when wait is true, returns the first reply that the session decodes with
	 * the given id, or null when none comes within timeout ms.
	 */
	synchronized SnmpPDU exchange(SnmpSession session, byte[] message, InetAddress address, int id, boolean wait)
			throws IOException {
		socket.send(new DatagramPacket(message, message.length, address, session.remotePort));
		if (!wait)
			return null;
		byte[] buffer = new byte[65535];
		long end = System.currentTimeMillis() + session.timeout;
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.setSoTimeout((int) left);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				break;
			}
			SnmpPDU reply = session.decodeMessage(buffer, packet.getLength());
			if (reply != null && SnmpSession.id(reply) == id)
				return reply;
		}
		return null;
	}
}
