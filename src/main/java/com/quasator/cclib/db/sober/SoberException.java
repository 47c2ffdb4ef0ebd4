/*
 * Checked exception built from a message alone, with no cause attached.
 */
package com.quasator.cclib.db.sober;

public class SoberException extends Exception {

	private static final long serialVersionUID = -3916243508861473712L;

	public SoberException(String message) {
		super(message);
	}

}
