/*
 * Holds shared zero-length arrays. Having no elements, they carry nothing from one caller to
 * another, and only == can tell them from fresh ones.
 */
package com.valtevo.trax.shared.threadpool;

/**
 * Shared empty arrays, handed out instead of new empty ones. Callers must not write into them.
 */
public class ReusableObjects {

	public static final byte[] byteArrayDummy = new byte[0];

	public static final short[] shortArrayDummy = new short[0];

	public static final String[] stringDummy = new String[0];

	public static final String[][] stringArrayArrayDummy = new String[0][];
}
