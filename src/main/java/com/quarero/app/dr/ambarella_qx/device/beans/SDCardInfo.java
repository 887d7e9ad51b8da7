/*
 * SD card reply giving total and free amounts as longs for the whole card, event recordings and
 * photos.
 */
package com.quarero.app.dr.ambarella_qx.device.beans;

/**
 * 返回SD卡信息
 */
public class SDCardInfo extends DeviceResponse {
    // 总信息
    public long total;
    public long total_free;

    // 事件录像
    public long evt_total;
    public long evt_free;

    // 拍照(PHO)
    public long pho_total;
    public long pho_free;
}
