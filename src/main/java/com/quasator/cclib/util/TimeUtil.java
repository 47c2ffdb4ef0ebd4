package com.quasator.cclib.util;

public class TimeUtil {
	/**
	 * @param seconds
	 *            time to sleep, in seconds
	 */
	public static void sleep(int seconds) {
		try {
			// Long multiplication, so large second counts do not overflow int.
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			// the workers that call it loop forever: an interrupt only ends this sleep
		}
	}
}
