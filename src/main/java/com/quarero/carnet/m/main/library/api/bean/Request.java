/*
 * Plain request bodies for the vehicle and device API. Every nested type extends Request, so each
 * one carries the caller's userToken next to its own fields. The types that declare no fields send
 * only that token.
 */
package com.quarero.carnet.m.main.library.api.bean;

public class Request {
    public String userToken;

    public static class RemoveVehicle extends Request {

        public String carNo;
    }

    public static class IsDeviceException extends Request {
    }

    public static class GetDeviceException extends Request {

    }

    public static class GetVehicleList extends Request {

    }

    /**
     * Every field here is a string, isNotify included.
     */
    public static class SaveVehicle extends Request {
        public String city;
        public String carNo;
        public String engineno;
        public String classno;
        public String apiKey;
        public String isNotify;
        public String carType;
    }

    public static class UpdateVehicleIsNotify extends Request {
        public String apiKey;
        public String carNo;
        public String city;
        public String isNotify;
    }

    public static class GetPenaltyDetails extends Request {

    }
}
