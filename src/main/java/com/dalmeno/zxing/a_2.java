package com.dalmeno.zxing;

/**
 * Thrown when input is found but cannot be decoded; instances come only from the two factories.
 */
public final class a_2 extends b_2 {

    // Shared instance without a stack trace, handed out outside of test runs
    private static final a_2 c = new a_2();
    static {
        c.setStackTrace(b);
    }

    private a_2() {
    }

    private a_2(Throwable cause) {
        super(cause);
    }

    public static a_2 getFormatInstance() {
        // Outside test runs every caller shares one instance.
        return a ? new a_2() : c;
    }

    public static a_2 getFormatInstance(Throwable cause) {
        // Outside test runs the cause is dropped and the shared instance returned.
        return a ? new a_2(cause) : c;
    }

}
