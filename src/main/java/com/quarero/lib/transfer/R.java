package com.quarero.lib.transfer;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int datatransfer = 1677852672;
    }
}
