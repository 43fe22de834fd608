/*
 * Keeps a byte array in memory only in encrypted form, under a random 128-bit key that each
 * instance generates for itself. initCiphers builds the key and a matching pair of encrypt and
 * decrypt ciphers. set encrypts its input into cipherText, and get decrypts it again on every
 * call. Crypto exceptions are printed and swallowed, so a failed set leaves the previous
 * cipherText in place and a failed get returns null.
 */
package com.callebex.security.UnsafeObject;

import android.annotation.SuppressLint;
import android.support.v4.security.HiddenString;

import com.callebex.security.GameGuard.SecureObjectFactory;
import com.callebex.security.Interface.SecureBytes;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class UnsafeSecureBytes implements SecureBytes
{

	/**
	 * Generated once per instance and never exposed, so cipherText can only be read back through
	 * this same object.
	 */
	private SecretKey secretKey;
	private Cipher decryptCipher;
	private Cipher encryptCipher;

	private byte[] cipherText = null;

	@Override
	public byte[] get()
	{
		byte[] decrypted = null;
		try
		{
			// doFinal leaves the cipher reset to its initialized state, so each get call can
			// decrypt the same cipherText again.
			decrypted = decryptCipher.doFinal(cipherText);
		} catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		} catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		return decrypted;
	}

	@SuppressLint("TrulyRandom")
	private void initCiphers()
	{
		KeyGenerator generator;
		try
		{
			generator = KeyGenerator.getInstance(HiddenString.decode(""));
			generator.init(128);
			secretKey = generator.generateKey();
			try
			{
				encryptCipher = Cipher.getInstance(SecureObjectFactory
						.decodeString(""));
				encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
						secretKey.getEncoded(), HiddenString.decode("")));
				decryptCipher = Cipher.getInstance(SecureObjectFactory
						.decodeString(""));
				decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
						secretKey.getEncoded(), HiddenString.decode("")));
			} catch (NoSuchPaddingException e)
			{
				e.printStackTrace();
			} catch (InvalidKeyException e)
			{
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}

	}

	@Override
	public void set(byte[] data)
	{

		try
		{
			cipherText = encryptCipher.doFinal(data);
		} catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		} catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
	}

	public UnsafeSecureBytes(byte[] data)
	{
		// initCiphers has to run before set, because set uses encryptCipher.
		initCiphers();
		set(data);
	}

	public UnsafeSecureBytes()
	{
		initCiphers();
	}
}
