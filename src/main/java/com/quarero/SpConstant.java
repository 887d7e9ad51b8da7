/*
 * Declares one shared string constant, the key "isTrueUser".
 */
package com.quarero;

public interface SpConstant {
    String IS_TRUE_USER = "isTrueUser";
}
