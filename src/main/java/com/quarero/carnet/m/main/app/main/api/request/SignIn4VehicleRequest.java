/*
 * Sign-in body for a vehicle unit: manufacturer, identification code, avn descriptors, icChip,
 * imsi, solutionProvider, old and new deviceSeriesNo values and apkVersion. Every field is a
 * String.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class SignIn4VehicleRequest {
    public String manufacturer;
    public String identificationCode;
    public String avnCid;
    public String avnOsType;
    public String avnModuleType;
    public String icChip;
    public String imsi;
    public String solutionProvider;
    public String oldDeviceSeriesNo;
    public String newDeviceSeriesNo;
    public String apkVersion;
}
