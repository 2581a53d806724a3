package com.dalmeno.zxing;

public abstract class b_2 extends Exception {

	// True when running inside a Surefire test run
	protected final static boolean a =
			System.getProperty("surefire.test.class.path") != null;
	/**
	 * Empty trace given to the shared instance in a_2.
	 */
	protected final static StackTraceElement[] b = new StackTraceElement[0];

	b_2() {
		super();
	}

	b_2(Throwable cause) {
		super(cause);
	}

	/**
	 * Skips stack capture, so instances never record a trace.
	 */
	@Override
	public final synchronized Throwable fillInStackTrace() {
		return null;
	}

}
