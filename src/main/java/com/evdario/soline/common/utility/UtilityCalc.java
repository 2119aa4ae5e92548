/*
 * Static helpers that round a float to decimal places and measure the distance between two points.
 */
package com.evdario.soline.common.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small arithmetic helpers.
 */
public class UtilityCalc {

	/**
	 * Rounds half up to the given number of decimal places. The float is read through its shortest
	 * decimal text, so round(1.15f, 1) gives 1.2 although 1.15f is stored as 1.1499999.
	 */
	public static final double round(float value, int digits) {
		// Negative digits round left of the point: round(1234f, -2) reads "1234.0" and gives 1200.
		return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Straight-line distance between two points. For example, (0,0) to (3,4) gives 5.
	 */
	public static final float distance(float x1, float y1, float x2, float y2) {
		float dx = (x2 - x1);
		float dy = (y2 - y1);

		// The squares are summed in float, so very large differences can reach infinity before the
		// root is taken.
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}
}
