/*
 * Static forwarders to java.util.Arrays. Two arrays are equal when both are null or when they have
 * the same length and pairwise equal elements; a null array hashes to 0.
 */
package com.valtevo.trax.shared.util;

import java.util.Arrays;

/**
 * Element-wise equality and hash codes of arrays, as java.util.Arrays gives them.
 */
public class ArraysHelper {

	public static boolean equals(Object[] a, Object[] b) {
		return Arrays.equals(a, b);
	}

	public static boolean equals(short[] a, short[] b) {
		return Arrays.equals(a, b);
	}

	public static int hashCode(Object[] a) {
		return Arrays.hashCode(a);
	}

	public static int hashCode(short[] a) {
		return Arrays.hashCode(a);
	}
}
