package com.syrerio.snmp;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES-CBC privacy (RFC 3414 8.1.1): the key is privKey[0..7], the IV privKey[8..15] XOR the salt.
 */
class SnmpV3Priv {

	private final Cipher des;

	SnmpV3Priv() throws GeneralSecurityException {
		des = Cipher.getInstance("DES/CBC/NoPadding");
	}

	/**
	 * Encrypts (padding to 8 bytes) or decrypts, as mode says.
	 */
	synchronized byte[] crypt(int mode, byte[] privKey, byte[] salt, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (privKey[8 + i] ^ salt[i]);
		des.init(mode, new SecretKeySpec(privKey, 0, 8, "DES"), new IvParameterSpec(iv));
		return des.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}
}
