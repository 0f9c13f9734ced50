/*
 * Hashing, signing and hex-conversion calls behind one interface, so each platform can supply its
 * own implementation.
 */
package com.valtevo.trax.shared.security;

/**
 * The hashing and signing used to log in; see BaseSecurityFunctions.
 */
public interface IBaseSecurityFunctionsProvider {

	byte[] sha1Hash(byte[] message);

	byte[] makeSignature(String username, String password, byte[] nonce);

	byte[] makeSignature(String username, String password, String nonce);

	byte[] makeSignatureFromUserCredentials(String username, String credentials, String password, byte[] nonce);

	/**
	 * The overloads accept the nonce and the hash to test as either String or bytes, so callers
	 * need not convert first.
	 */
	boolean test4Authenticity(String username, String password, String nonce, String hash2Test);

	boolean test4Authenticity(String username, String password, byte[] nonce, String hash2Test);

	boolean test4Authenticity(String username, String password, byte[] nonce, byte[] hash2Test);

	String byteArrToHexStr(byte[] bytes);

	byte[] hexStrToByteArr(String hex);

	boolean byteArrEquals(byte[] arrOne, byte[] arrTwo);
}
