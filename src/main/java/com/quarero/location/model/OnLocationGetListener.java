/*
 * Callback through which LocationTask reports a fix, or null on failure.
 */
package com.quarero.location.model;

public interface OnLocationGetListener {
    public void onLocationGet(LocationEntity entity);
}
