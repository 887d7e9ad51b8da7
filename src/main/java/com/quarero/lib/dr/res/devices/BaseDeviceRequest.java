package com.quarero.lib.dr.res.devices;

/**
 * Common parent of the device request builders (each protocol builds its own command paths).
 */
public class BaseDeviceRequest {
}
