/*
 * Checked exception that DruidManager uses for configuration and pool start-up failures,
 * optionally wrapping the cause.
 */
package com.quasator.cclib.druid;

public class DruidException extends Exception {

	private static final long serialVersionUID = 1871989380370917873L;

	public DruidException() {
		super();
	}

	public DruidException(String message) {
		super(message);
	}

	public DruidException(Throwable cause) {
		super(cause);
	}

	public DruidException(String message, Throwable cause) {
		super(message, cause);
	}

}
