/*
 * Tests, sets and clears bit flags packed in an int, one static method per operation.
 */
package com.evdario.soline.common.utility;

/**
 * Bit flags held in an int.
 */
public class UtilityFlag {

	/**
	 * True when any bit of flag is set in flags. For example, is(5, 4) is true and is(5, 2) is false.
	 */
	public static final boolean is(int flags, int flag) {
		return ((flags & flag) != 0);
	}

	/**
	 * Sets the bits of flag when on is true and clears them otherwise. For example, add(0, 2, true)
	 * gives 2 and add(7, 2, false) gives 5.
	 */
	public static final int add(int flags, int flag, boolean on) {
		int rtn;

		if (on) {
			rtn = (flags | flag);
		} else {
			// ~flag keeps every bit except those of flag: 7 & ~2 is 0111 & 1101, which is 0101,
			// that is 5.
			rtn = (flags & ~flag);
		}

		return rtn;
	}
}
