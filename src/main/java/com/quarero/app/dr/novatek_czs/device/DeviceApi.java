package com.quarero.app.dr.novatek_czs.device;

/**
 * This camera's commands are the common Novatek ones.
 */
public class DeviceApi extends com.quarero.lib.dr.res.devices.novatek.device.DeviceApi {
}
