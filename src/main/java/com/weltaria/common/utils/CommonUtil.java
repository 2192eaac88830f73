/*
 * Draws random whole numbers from one shared Random.
 */
package com.weltaria.common.utils;

import java.util.Random;

public class CommonUtil {
	private static final Random random = new Random();

	/**
	 * A random number from min to max, both included.
	 */
	public static int getRandom(int min, int max){
		// For example, min 3 and max 5 call nextInt(3), giving 3 plus 0 to 2, so 3 to 5.
		return min + random.nextInt(max - min + 1);
	}
}
