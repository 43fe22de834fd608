package com.callebex.security.GameGuard;

import android.support.v4.security.HiddenString;

import com.callebex.security.Core.GameGuardEngine;
import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.Interface.ObjectIntegrityManager;
import com.callebex.security.Interface.SecureBytes;
import com.callebex.security.Interface.SecureInteger;

/**
 * 
 * This class offers a function that generates an instance of the object which is secured by AppGuard.
 * 
 * 
 */
public class SecureObjectFactory {

	/**
	 * Creates an instance of ObjectIntegrityManager which manages a set of Secured objects.
	 * @return an instance of {@link ObjectIntegrityManager}
	 * @throws GameGuardException
	 * @see ObjectIntegrityManager
	 */
	public static ObjectIntegrityManager newInstanceOfObjectIntegrityManager() throws GameGuardException{
		if (GameGuardEngine.getSecureLibrary() != null) {
			return  (ObjectIntegrityManager) GameGuardEngine.getSecureLibrary().newInstance(HiddenString.decode(""));
		} else {
			return null;
		}
	}


	/**
	 * Creates an instance of SecureInteger.
	 * The initial value can be set by using {@link SecureInteger#set}.
	 * @return an instance of {@link SecureInteger}
	 * @throws GameGuardException
	 * @see	SecureInteger
	 */
	public static SecureInteger newInstanceOfSecureInteger() throws GameGuardException {
		if (GameGuardEngine.getObjectFactory() != null) {
			return GameGuardEngine.getObjectFactory().newInstanceOfSecureInteger();
		} else {
			return null;
		}
	}

	/**
	 * Creates an instance of SecureInteger.
	 * Sets the initial value of the returned SecureInteger to value is the same as  invoking {@link SecureInteger#set} with the retuned instance after creating.
	 * @param value the integer value which is set in the returned object.
	 * @return an instance of {@link SecureInteger}
	 * @throws GameGuardException
	 * @see	SecureInteger
	 */
	public static SecureInteger newInstanceOfSecureInteger(int value) throws GameGuardException {
		if (GameGuardEngine.getObjectFactory() != null) {
			SecureInteger secureInteger = null;
			secureInteger = GameGuardEngine.getObjectFactory().newInstanceOfSecureInteger();
			secureInteger.set(value);
			return secureInteger;
		} else {
			return null;
		}
	}

	/**
	 * Creates an instance of SecureBytes.<br/>
	 * 
	 * @return an instance of {@link SecureBytes}
	 * @throws GameGuardException
	 * 
	 * @see	SecureBytes
	 */
	public static SecureBytes newInstanceOfSecureBytes() throws GameGuardException{
		if (GameGuardEngine.getObjectFactory() != null) {
			return GameGuardEngine.getObjectFactory().newInstanceOfSecureBytes();
		} else {
			return null;
		}
	}

  public static String decodeString(String str) {
    int strL = str.length();
    char decoderStr[] = new char[strL];

    // keys alternate starting from the last character
    for (int ix = strL - 1; ix >= 0; --ix) {
      decoderStr[ix] = (char) (str.charAt(ix) ^ (((strL - 1 - ix) & 0x1) == 0 ? 0x50 : 0x52));
    }

    return new String(decoderStr);
  }

}
