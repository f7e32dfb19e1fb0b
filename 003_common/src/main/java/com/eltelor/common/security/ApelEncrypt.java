package com.eltelor.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password protection.
 * <p>
 * Passwords in configuration files: encrypt gives "ENC1:" followed by the
 * Base64 form of salt (16 bytes), IV (12 bytes) and the AES-GCM cipher text;
 * the AES key is derived with PBKDF2 (SHA-256) from a passphrase: the value of
 * the system property eltelor.crypt.key, or a built-in one. With the built-in
 * passphrase the value is only hidden from readers of the file, so set the
 * property where that matters (the same value when encrypting and reading).
 * Run this class with a password as argument to print its encrypted form.
 * <p>
 * Passwords of users: encode gives the hex SHA-256 digest, compared on login.
 */
public class ApelEncrypt
{
	/** the start of an encrypted value */
	public static final String HEADER = "ENC1:";
	/** system property holding the passphrase */
	public static final String KEY_PROPERTY = "eltelor.crypt.key";
	private static final String DEFAULT_KEY = "eltelor-dts-config";
	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 12;

	private ApelEncrypt()
	{
	}

	/**
	 * @return whether the value is an encrypted value (starts with the header)
	 */
	public static boolean hasEncryptHeader(String value)
	{
		return value != null && value.startsWith(HEADER);
	}

	/**
	 * Encrypts a password for a configuration file.
	 */
	public static String encrypt(String plain) throws GeneralSecurityException
	{
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LEN];
		byte[] iv = new byte[IV_LEN];
		random.nextBytes(salt);
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(128, iv));
		byte[] text = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[SALT_LEN + IV_LEN + text.length];
		System.arraycopy(salt, 0, all, 0, SALT_LEN);
		System.arraycopy(iv, 0, all, SALT_LEN, IV_LEN);
		System.arraycopy(text, 0, all, SALT_LEN + IV_LEN, text.length);
		return HEADER + Base64.getEncoder().encodeToString(all);
	}

	/**
	 * Decrypts a value made by encrypt.
	 * @return the header (element 0) and the password (element 1)
	 * @exception GeneralSecurityException if the value is not one made with this passphrase
	 */
	public static String[] decrypt(String value) throws GeneralSecurityException
	{
		if (!hasEncryptHeader(value))
			throw new GeneralSecurityException("not an encrypted value");
		byte[] all;
		try
		{
			all = Base64.getDecoder().decode(value.substring(HEADER.length()));
		}
		catch (IllegalArgumentException e)
		{
			throw new GeneralSecurityException("encrypted value is not Base64");
		}
		if (all.length < SALT_LEN + IV_LEN + 16)
			throw new GeneralSecurityException("encrypted value too short");
		byte[] salt = new byte[SALT_LEN];
		System.arraycopy(all, 0, salt, 0, SALT_LEN);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(128, all, SALT_LEN, IV_LEN));
		byte[] text = cipher.doFinal(all, SALT_LEN + IV_LEN, all.length - SALT_LEN - IV_LEN);
		return new String[] { HEADER, new String(text, StandardCharsets.UTF_8) };
	}

	private static SecretKeySpec key(byte[] salt) throws GeneralSecurityException
	{
		char[] pass = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).toCharArray();
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
			.generateSecret(new PBEKeySpec(pass, salt, 65536, 128)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	/**
	 * One-way form of a user's password: the hex SHA-256 digest of its UTF-8 bytes.
	 */
	public static String encode(String password) throws GeneralSecurityException
	{
		byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < d.length; i++)
			sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
		return sb.toString();
	}

	/**
	 * Prints the encrypted form of the password given as argument.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: java " + ApelEncrypt.class.getName() + " <password>");
			System.exit(1);
		}
		System.out.println(encrypt(args[0]));
	}
}
