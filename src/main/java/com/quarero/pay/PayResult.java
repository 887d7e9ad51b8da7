/*
 * Holds a payment outcome as a public code and message pair, with no checks on either.
 */
package com.quarero.pay;

/**
 * A payment's outcome as the pages see it: 1 paid, 0 cancelled by the user, -1 failed.
 */
public class PayResult {
    public int code;
    public String msg;

    public PayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
