/*
 * Response listing device exception records, each with an int id, device type, depict text and
 * date string.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.util.List;

public class GetDeviceExceptionResponse extends Response {
    public List<DeviceExceptionRecordDto> list;

    public static class DeviceExceptionRecordDto {
        public int id;
        public String deviceType;
        public String depict;
        public String date;
    }
}
