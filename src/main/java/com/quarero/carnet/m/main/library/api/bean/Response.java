/*
 * Plain response bodies that mirror the request types. Every nested response extends Response, so
 * each carries the success flag and the error code and message, plus any payload fields. Vehicle
 * and the vehicle-list response implement Serializable, so they can be passed as serializable
 * values; the record and detail types do not.
 */
package com.quarero.carnet.m.main.library.api.bean;

import java.io.Serializable;
import java.util.List;

public class Response {
    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;

    /**
     * Reports only the server's returnSuccess flag; returnErrCode and returnErrMsg are not
     * consulted.
     */
    public boolean isSuccessful() {
        return returnSuccess;
    }

    public static class IsDeviceException extends Response {
        public int count;
    }

    public static class GetDeviceException extends Response {
        public List<DeviceExceptionRecordDto> list;
    }

    public static class DeviceExceptionRecordDto {
        public int id;
        public String date;
        public String depict;
        public String deviceType;
    }

    public static class GetVehicleList extends Response implements Serializable {
        public List<Vehicle> vehicleList;
    }

    public static class Vehicle implements Serializable {
        public String carNo;
        public String classno;
        public String engineno;
        public String isNotify;
        public String apiKey;
        public String carType;
        public String city;
        /**
         * Only these per-vehicle summaries (point, money, penaltyCount) are ints; every other
         * vehicle field is a string.
         */
        public int point;
        public int money;
        public int penaltyCount;
    }

    public static class SaveVehicle extends Response {
    }

    public static class RemoveVehicle extends Response {
    }

    public static class UpdateVehicleIsNotify extends Response {
    }

    public static class GetPenaltyDetails extends Response {
        public List<PenaltyDetail> details;
    }

    public static class PenaltyDetail {
        public String date;
        public String text;
    }
}
