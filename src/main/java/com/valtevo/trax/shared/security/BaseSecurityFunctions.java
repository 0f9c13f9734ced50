/*
 * Computes SHA-1 in plain Java arithmetic and builds challenge-response login signatures on top of
 * it, plus hex string conversion and byte array comparison. One lazily created instance is handed
 * out through getInstance. A signature hashes the user name bytes, password bytes and server nonce
 * joined together. A variant inserts the SHA-1 of a credentials string after the user name.
 * test4Authenticity recomputes the same hash and compares it with a received one, and the
 * String-taking overloads decode hex with hexStrToByteArr before delegating.
 */
package com.valtevo.trax.shared.security;

import com.valtevo.trax.shared.threadpool.ReusableObjects;

/**
 * General security functions, used for password hashing and logging in.
 */
public class BaseSecurityFunctions implements IBaseSecurityFunctionsProvider {

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static IBaseSecurityFunctionsProvider instance;

    public static IBaseSecurityFunctionsProvider getInstance() {
        if (instance == null) {
            instance = new BaseSecurityFunctions();
        }
        return instance;
    }

    /**
     * Construct empty and hide
     */
    private BaseSecurityFunctions() {
    }

    /**
     * SHA-1 hash the message.
     *
     * @param message
     * <p> Each element must have values from 00 to FF (0-255, java uses signed
     * values, where each element is to be seen as unsigned), negative values
     * are converted to unsigned byte by being added to 256.
     * @return 20-element byte array containing the SHA-1 hash result.
     */
    public byte[] sha1Hash(byte[] message) {
	    	// initial hash values, these are hardcoded to this initial value by the algorithm
	    	long h0 = 0x67452301L;
	    	long h1 = 0xEFCDAB89L;
	    	long h2 = 0x98BADCFEL;
	    	long h3 = 0x10325476L;
	    	long h4 = 0xC3D2E1F0L;

        int messageLength = message.length;
        // Example for the padded size below: 0 bytes gives (1+0+64)/512+1 = 1 block of 64 bytes;
        // 55 bytes (440 bits) still fits in 64; 56 bytes (448 bits) gives 513/512+1 = 2 blocks,
        // 128 bytes.
        long messageBitLength = messageLength * 8;
        // calculate how many 512-long-bit blocks are needed to accomodate the padded message
        // plus a 0x80 byte and eight length bytes (at least)
        int delta = (int) (64
                * ((1 + messageBitLength + 64) / 512 + 1));

        // create the new message in an array of shorts (because java byte is
        // signed, but we need an unsigned type
        short[] largerMessage = new short[delta];

        // fill up the new array with the elements of the message
        // using direct assignment for positive bytes, and adding 256 in cases of negative values
        // to accomodate unsigned byte values
        for (int i = 0; i < messageLength; i++) {
            if (message[i] >= 0) {
                largerMessage[i] = message[i];
            } else {
                // Example: byte -1 becomes 255 and -128 becomes 128, so later shifts see unsigned
                // values.
                largerMessage[i] = (short) (message[i] + 256);
            }
        }
        // 0x80 == 10000000
        largerMessage[messageLength] = 0x80;

        // filling in byte array containing the message bit-length
        // here again, splitting up long (64-bit) to an array of bytes
        largerMessage[delta - 1] = (short) (messageBitLength & 0xFFL);
        // Only the four lowest length bytes are written; the higher four bytes of the eight-byte
        // length field stay zero from array initialisation.
        largerMessage[delta - 2] = (short) ((messageBitLength & 0xFF00L) >> 8);
        largerMessage[delta - 3] = (short) ((messageBitLength & 0xFF0000L) >> 16);
        largerMessage[delta - 4] = (short) ((messageBitLength & 0xFF000000L) >> 24);

	    // Message schedule reused for every 64-byte block: entries 0-15 are overwritten per block
	    // and 16-79 recomputed from them.
	    long[] w = new long[80];

	    for(int times = 0; times < delta; times+=64){
	    	for(int i=times; i<(times)+64; i+=4){
			// Packs four unsigned bytes big-endian into one 32-bit word held in a long; each mask
			// keeps its part within 32 bits.
			w[(i-(times))/4] = (((long) largerMessage[i] << 24) & 0xFFFFFFFFL) |
			                      (((long) largerMessage[i+1] << 16) & 0xFFFFFFFFL) |
			                      (((long) largerMessage[i+2] << 8) & 0xFFFFFFFFL) |
			                      (largerMessage[i+3] & 0xFFFFFFFFL);
	    	}
		    // Each extended word is a one-bit left rotation of four earlier words XORed together;
		    // the modulo keeps it below 2^32.
		    for(int i=16; i<80; i++)
		      w[i] = roll(1, w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16]) % 4294967296L;

		    // Working variables start from the running hash left by the previous block, or from
		    // the initial values for the first block.
		    long a = h0;
		    long b = h1;
		    long c = h2;
		    long d = h3;
		    long e = h4;

		    for(int l = 0; l < 80; l++){
		      long f, k;

		      if(l < 20){
		        // XOR with all ones is a bitwise NOT of b, and ANDing with d, which holds only 32
		        // bits, drops the high bits it sets. The result takes c's bit where b has a one
		        // and d's bit where b has a zero.
		        f = (b & c) ^ ((0xFFFFFFFFFFFFFFFFL ^ b) & d);
		        k = 0x5A827999L;
		      }
		      else if(l < 40) {
		        f = b ^ c ^ d;
		        k = 0x6ED9EBA1L;
		      }
		      else if(l < 60){
		        // Majority: each bit is set when at least two of b, c and d have it set.
		        f = (b & c) | (b & d) | (c & d);
		        k = 0x8F1BBCDCL;
		      }
		      else{
		        f = b ^ c ^ d;
		        k = 0xCA62C1D6L;
		      }

		      // A sum of five values below 2^32 fits in a long, and the modulo wraps it back to 32
		      // bits.
		      long temp = (roll(5, a) + f + e + k + w[l]) % 4294967296L;
		      // The variables shift down one place per round, with b rotated left by 30 into c.
		      e = d;
		      d = c;
		      c = roll(30, b);
		      b = a;
		      a = temp;
		    }

		    // Each block's result is added to the running hash modulo 2^32, so blocks chain in
		    // order.
		    h0 = (h0 + a) % 4294967296L;
		    h1 = (h1 + b) % 4294967296L;
		    h2 = (h2 + c) % 4294967296L;
		    h3 = (h3 + d) % 4294967296L;
		    h4 = (h4 + e) % 4294967296L;
	    }

	    // The output is the five 32-bit words written big-endian, 20 bytes in all.
	    return new byte[]{
	        (byte) ((h0 & 0xFF000000L) >> 24),
	        (byte) ((h0 & 0xFF0000L) >> 16),
	        (byte) ((h0 & 0xFF00L) >> 8),
	        (byte) (h0 & 0xFFL),
	        (byte) ((h1 & 0xFF000000L) >> 24),
	        (byte) ((h1 & 0xFF0000L) >> 16),
	        (byte) ((h1 & 0xFF00L) >> 8),
	        (byte) (h1 & 0xFFL),
	        (byte) ((h2 & 0xFF000000L) >> 24),
	        (byte) ((h2 & 0xFF0000L) >> 16),
	        (byte) ((h2 & 0xFF00L) >> 8),
	        (byte) (h2 & 0xFFL),
	        (byte) ((h3 & 0xFF000000L) >> 24),
	        (byte) ((h3 & 0xFF0000L) >> 16),
	        (byte) ((h3 & 0xFF00L) >> 8),
	        (byte) (h3 & 0xFFL),
	        (byte) ((h4 & 0xFF000000L) >> 24),
	        (byte) ((h4 & 0xFF0000L) >> 16),
	        (byte) ((h4 & 0xFF00L) >> 8),
	        (byte) (h4 & 0xFFL)};
  }
    /**
     * Method used to roll 32-bit data by #digits, needed for internal calculations. java does not have unsigned
     * @param digits
     * How many digits long the roll should be
     * @param toRoll
     * The 32-bit data to roll
     * @return
     * The rolled 32-bit data
     */
    private long roll(int digits, long toRoll){
    	// Left rotation within 32 bits: bits pushed past bit 31 are masked off, and the top digits
    	// bits come back in at the bottom. Example: roll(1, 0x80000001) gives 0x00000003. It
    	// expects toRoll below 2^32.
    	return (((toRoll << digits) & 0xFFFFFFFFL) | ((toRoll >> (32 - digits)) & 0xFFFFFFFFL));
    }

    /**
     * Create a password signature which can be used to log-in to the server.
     * Take the concatenation of the user name, password and the key (contained by the challenge). Then SHA-1 hash this
     * concatenated byte-array. The resulting byte array can be sent to the server for successful log-in.
     *
     * @param username
     * The name of the user.
     * @param password
     * The password of the user.
     * @param nonce
     * The key received from challenge for this communication session.
     * @return
     * The password signature for log-in.
     */
    public byte[] makeSignature(String username, String password, byte[] nonce) {
        // String.getBytes uses the platform default charset, so both sides must share it for their
        // signatures to match.
        return sha1Hash(concatenate(username.getBytes(), password.getBytes(), nonce));
    }

    /**
     * Create a password signature which can be used to log-in to the server.
     * Take the concatenation of the username, password and the key (contained by the challenge). Then SHA-1 hash this
     * concatenated byte-array. The resulting byte array can be sent to the server for successful log-in.
     * @param username
     * Name of the user.
     * @param password
     * Password of the user.
     * @param nonce
     * Nonce received from server challenge. Nonce is represented in hex-coded String format.
     * @return
     * The signature used to log-in.
     */
    public byte[] makeSignature(String username, String password, String nonce){
    	// The nonce arrives as hex text and is decoded first; an odd-length nonce yields
    	// ReusableObjects.byteArrayDummy instead.
    	return makeSignature(username, password, hexStrToByteArr(nonce));
    }

	/**
	 * Makes the user signature for login with user credentials feature
	 * @param username
	 * @param credentials
	 * @param password
	 * @param nonce
	 * @return the user signature to be used in login
	 */
	public byte[] makeSignatureFromUserCredentials(String username, String credentials, String password, byte[] nonce) {
	        // Hashes the user name bytes, then the 20-byte SHA-1 of the credentials, then the
	        // password bytes, then the nonce, with no separators between them.
	        return sha1Hash(concatenate(username.getBytes(), sha1Hash(credentials.getBytes()), password.getBytes(), nonce));
	}

    /**
     * Concatenate 4 byte arrays to one
     *
     * @param first
     * First byte array
     * @param second
     * Second byte array
     * @param third
     * Third byte array
     * @param fourth
     * Fourth byte array
     * @return
     * The concatenated array
     */
    private byte[] concatenate(byte[] first, byte[] second, byte[] third, byte[] fourth) {
        byte[] temp = new byte[first.length + second.length + third.length + fourth.length];
        // i is the write position across all four sources, while j restarts for each one.
        int i = 0;
        for (int j = 0; j < first.length; j++, i++) {
            temp[i] = first[j];
        }
        for (int j = 0; j < second.length; j++, i++) {
            temp[i] = second[j];
        }
        for (int j = 0; j < third.length; j++, i++) {
            temp[i] = third[j];
        }
        for (int j = 0; j < fourth.length; j++, i++) {
            temp[i] = fourth[j];
        }
        return temp;
    }

	/**
	 * Concatenate 3 byte arrays to one
	 * @param user
	 * The byte array of the user, or user credentials
	 * @param password
	 * The byte array of the password
	 * @param nonce
	 * The byte array of the nonce
	 * @return
	 * The concatenated array
	 */
	private byte[] concatenate(byte[] user, byte[] password, byte[] nonce) {
		// The output length is the sum of the inputs; an empty array adds nothing.
		byte[] temp = new byte[user.length + password.length + nonce.length];
        int i = 0;
        for (int j = 0; j < user.length; j++, i++) {
            temp[i] = user[j];
        }
        for (int j = 0; j < password.length; j++, i++) {
            temp[i] = password[j];
        }
        for (int j = 0; j < nonce.length; j++, i++) {
            temp[i] = nonce[j];
        }
        return temp;
	}

    /**
     * Test if the received response to challenge was sent by a legit entity, who knows the secret username and
     * password. This is done by hashing username, shared password and the nonce, which was the received challenge.
     * @param username
     * Username of the user.
     * @param password
     * Password of the user.
     * @param nonce
     * Challenge from server. Nonce is in hex-coded string format.
     * @param hash2Test
     * Response to the challenge. Hash2Test is in hex-coded string format.
     * @return
     * True if the user knows the password which was used to hash the response
     */
    public boolean test4Authenticity(String username, String password, String nonce, String hash2Test){
    	// Both the nonce and the expected hash are decoded from hex before comparison.
    	return test4Authenticity(username, password, hexStrToByteArr(nonce), hexStrToByteArr(hash2Test));
    }

    /**
     * Test if the received response to challenge was sent by a legit entity, who knows the secret username, password.
     * This is done by hashing username, shared password and the nonce, which was the received challenge.
     * @param username
     * Username of the user.
     * @param password
     * Password of the user.
     * @param nonce
     * Challenge from server.
     * @param hash2Test
     * Response to the challenge.
     * @return
     * True if the user knows the password which was used to hash the response
     */
    public boolean test4Authenticity(String username, String password, byte[] nonce, String hash2Test){
		return test4Authenticity(username, password, nonce, hexStrToByteArr(hash2Test));
    }

    /**
     * Test if the received response to challenge was sent by a legit entity, who knows the secret username, password.
     * This is done by hashing username, shared password and the nonce, which was the received challenge.
     * @param username
     * Username of the user.
     * @param password
     * Password of the user.
     * @param nonce
     * Challenge from server.
     * @param hash2Test
     * Response to the challenge.
     * @return
     * True if the user knows the password which was used to hash the response
     */
    public boolean test4Authenticity(String username, String password, byte[] nonce, byte[] hash2Test) {
        // Recomputes the signature exactly as makeSignature does, then compares it with the
        // received bytes.
        byte[] tempOurHash = this.sha1Hash(concatenate(username.getBytes(), password.getBytes(), nonce));
        return byteArrEquals(tempOurHash, hash2Test);
    }

    /**
     * Take the received byte array of the nonce and convert it to a HEX-representation of it, so a
     * string THAT HAS ONLY HEX CHARACTERS [abcdef0123456789]
     *
     * @param nonce
     * Byte array of the challenge
     * @return
     * A string of the hex-representation of the nonce.
     */
    public String byteArrToHexStr(byte[] nonce) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nonce.length; i++) {
            int temp = nonce[i];
            // Masking with 0xFF removes sign extension, so byte -1 gives ff rather than ffffffff.
            String hex = Integer.toHexString(temp & 0xFF);
            if (hex.length() < 2) {
                // Single-digit values are zero-padded, so 0x0A becomes 0a and every byte takes two
                // characters.
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Convert the hex-representation String of the received HEX-nonce into byte array
     *
     * @param hex
     * Hex coded string of the nonce
     * @return
     * Byte array of the nonce
     */
    public byte[] hexStrToByteArr(String hex) {
        byte[] returnArr = null;
        if (hex.length() % 2 != 0) {
            // An odd length cannot split into byte pairs, so the shared
            // ReusableObjects.byteArrayDummy is returned instead of a new array.
            returnArr = ReusableObjects.byteArrayDummy;
        } else {
            int hexhalf = hex.length() / 2;
            char[] hexArr = hex.toCharArray();
            returnArr = new byte[hexhalf];
            for (int i = 0; i < hexhalf; i++) {
                // High nibble times 16 plus low nibble. Example: "1f" gives 1*16 + 15 = 31, and
                // "ff" gives 240 + 15 = 255, stored as byte -1. Character.digit returns -1 for a
                // character that is not hex.
                returnArr[i] = (byte) (Character.digit(hexArr[i * 2], 16) * 16);
                returnArr[i] += (byte) Character.digit(hexArr[i * 2 + 1], 16);
            }
        }
        return returnArr;
    }

    /**
     * Tests two byte-arrays for equality.
     * @param arrOne
     * First byte array
     * @param arrTwo
     * Second byte array
     * @return
     * True if the arrays are equal, false otherwise.
     */
    public boolean byteArrEquals(byte[] arrOne, byte[] arrTwo) {
        // Arrays of different length return false at once; otherwise the loop always visits every
        // byte.
        if (arrOne.length != arrTwo.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < arrOne.length; i++) {
            // XOR is zero only for equal bytes, and OR-ing gathers any difference, so diff stays 0
            // only if all bytes match.
            diff |= arrOne[i] ^ arrTwo[i];
        }
        return diff == 0;
    }
}
