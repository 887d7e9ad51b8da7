/*
 * Device-specific request type that adds no members to BaseDeviceRequest.
 */
package com.quarero.app.dr.goke.device.bean;

import com.quarero.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
}
