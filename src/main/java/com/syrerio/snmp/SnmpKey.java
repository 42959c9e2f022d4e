/*
 * Turns a password or raw key bytes into a key sized by an SnmpDigest algorithm: passwords are
 * hashed over exactly one megabyte of repeated password bytes, while raw bytes are copied into a
 * digest-sized buffer.
 */
package com.syrerio.snmp;

class SnmpKey {

  private static final String COPYRIGHT=""
    +"\nLicensed Materials - Property of Example Corp.\n\n"
    +"5698-TKS\n\n"
    +"Copyright Example Corp. 1999, 2001 All Rights Reserved\n\n"
    +"US Government Users Restricted Rights - Use, duplication or disclosure\n"
    +"restricted by GSA ADP Schedule Contract with Example Corp.\n";

  protected byte[] key=null;
  protected SnmpDigest md=null;

  /**
	* Constructor.
	*/
  public SnmpKey(String algorithm, String password) {

    md = new SnmpDigest(algorithm);

    // When the EBCDIC flag is set, password bytes are translated to ASCII before hashing.
    if (Ebcdic.useEBCDIC) {
	   byte[] ibuf=password.getBytes();
       	for (int i=0;i<ibuf.length;i++) {
        	ibuf[i]=Translate.toAscii(ibuf[i]);
       }
      pwdToKey(ibuf);
    }
    else {
      pwdToKey(password.getBytes());
    }

  }

  /**
   * Constructor.
   */
  public SnmpKey(String algorithm, byte[] key) {

    md=new SnmpDigest(algorithm);

    int min=md.getDigestSize();
    this.key=new byte[min];
    // Shorter input leaves the trailing bytes zero; longer input is cut to the digest size.
    if (key.length<min) {
      min=key.length;
    }
    System.arraycopy(key, 0, this.key, 0, min);

  }

  void pwdToKey(byte[] pword) {
    md.reset();

    /* loop until we've done 1 Megabyte */
    int passes=1048576/pword.length;

    // A 7-byte password gives 149796 full passes, then 4 remainder bytes, totalling 1048576.
    while (passes-- > 0) {
      md.update(pword);
    }

    int remainder=1048576%pword.length;

    md.update(pword, 0, remainder);

    // The key takes the digest's output length.
    key=md.digest();

  }

  byte[] getValue() {
    return key;
  }

  int length() {
    return key.length;
  }

  String getAlgorithm() {
    return md.getAlgorithm();
  }

}
