package com.eltelor.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.After;
import org.junit.Test;

public class ApelEncryptTest
{
	@After
	public void clearKey()
	{
		System.clearProperty(ApelEncrypt.KEY_PROPERTY);
	}

	@Test
	public void plainValueHasNoHeader()
	{
		assertFalse(ApelEncrypt.hasEncryptHeader("secret"));
	}

	@Test
	public void otherPassphraseCannotDecrypt() throws Exception
	{
		System.setProperty(ApelEncrypt.KEY_PROPERTY, "one");
		String value = ApelEncrypt.encrypt("secret");
		assertEquals("secret", ApelEncrypt.decrypt(value)[1]);
		System.setProperty(ApelEncrypt.KEY_PROPERTY, "two");
		try
		{
			ApelEncrypt.decrypt(value);
			fail("decrypted with another passphrase");
		}
		catch (GeneralSecurityException e)
		{
		}
	}

	@Test
	public void encodeIsTheSha256Digest() throws Exception
	{
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ApelEncrypt.encode("abc"));
	}
}
