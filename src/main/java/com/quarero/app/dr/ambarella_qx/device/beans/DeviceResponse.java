/*
 * Base reply plus one string param; LSFiles, MenuItem, SDCardInfo and SysInfo extend it.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

public class DeviceResponse extends BaseResponse {

    public String param;

}
