/*
 * Single-method callback whose only argument arrives as an untyped Object.
 */
package com.quarero.app.main.sns2.utils;

public interface OnListMovedListener {
    void onListMoved(Object o);
}
