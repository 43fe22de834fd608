/*
 * A checked exception with a message and an optional cause, plus a static helper that XOR-decodes
 * a string character by character.
 */
package com.callebex.security.Exception;

public class GameGuardException extends Exception {
  private static final long serialVersionUID = 1L;

  public GameGuardException(String msg) {
    super(msg);
  }
  
  public GameGuardException(String msg, Throwable thr) {
	super(msg, thr);
  }


  public static String decodeString(String str) {
    int strL = str.length();
    char decoderStr[] = new char[strL];

    // keys alternate starting from the last character
    for (int ix = strL - 1; ix >= 0; --ix) {
      // Keys alternate counting from the end. For length 3, indexes 2 and 0 use 0x08 and index 1
      // uses 0x65.
      decoderStr[ix] = (char) (str.charAt(ix) ^ (((strL - 1 - ix) & 0x1) == 0 ? 0x08 : 0x65));
    }

    return new String(decoderStr);
  }

}
