/*
 * Response listing vehicles. Each Serializable Vehicle holds apiKey, city, carNo, engineno,
 * classno and carType as strings, and int penaltyCount, money and point values. isNotify is a
 * String, not a boolean.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

public class GetVehicleListResponse extends Response {
    public List<Vehicle> vehicleList;

    public static class Vehicle implements Serializable {
        public String apiKey;
        public String city;
        public String carNo;
        public String engineno;
        public String classno;
        public String carType;
        public int penaltyCount;
        public int money;
        public int point;
        public String isNotify;
    }
}
