/*
 * Wraps one MessageDigest and turns an unknown algorithm name into an unchecked
 * IllegalArgumentException. The digest keeps state across calls: update feeds bytes in order,
 * digest returns the hash and resets, and reset drops any partial input.
 */
package com.syrerio.snmp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest named by its algorithm, over java.security.MessageDigest.
 */
class SnmpDigest {

	private final MessageDigest md;

	SnmpDigest(String algorithm) {
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	int getDigestSize() {
		return md.getDigestLength();
	}

	void reset() {
		md.reset();
	}

	void update(byte[] input) {
		md.update(input);
	}

	void update(byte[] input, int offset, int length) {
		md.update(input, offset, length);
	}

	byte[] digest() {
		return md.digest();
	}

	String getAlgorithm() {
		return md.getAlgorithm();
	}
}
