/*
 * Wraps one MD5 MessageDigest per instance. digest hashes the whole array and leaves the digest
 * reset, so the same instance can hash the next input at once.
 */
package com.ralretia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a byte array.
 */
public class TBMD5MessageDigest {

	private final MessageDigest fDigest;

	public TBMD5MessageDigest() {
		try {
			fDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// The checked lookup failure becomes an unchecked exception, so callers of the
			// constructor need no try block.
			throw new IllegalStateException(e);
		}
	}

	public byte[] digest(byte[] input) {
		return fDigest.digest(input);
	}

}
