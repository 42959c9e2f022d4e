package com.syrerio.snmp;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5-96 or HMAC-SHA-96 (RFC 3414 6 and 7): the HMAC of the whole message, cut to 12 bytes.
 */
class SnmpV3Auth {

	private final Mac hmac;

	SnmpV3Auth(String algorithm) throws NoSuchAlgorithmException {
		hmac = Mac.getInstance(algorithm);
	}

	synchronized byte[] mac(byte[] key, byte[] message) throws GeneralSecurityException {
		hmac.init(new SecretKeySpec(key, hmac.getAlgorithm()));
		return Arrays.copyOf(hmac.doFinal(message), 12);
	}
}
