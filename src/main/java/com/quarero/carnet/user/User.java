/*
 * Plain data holder for a signed-in user's account, profile and vehicle fields; UserManage
 * serializes it to JSON with Gson and reads it back.
 */
package com.quarero.carnet.user;

public class User {

    public String userToken;

    public long userId;

    public String nickName;

    public String logoUrl;

    public String gender;

    public String introduction;

    public String realName;

    public String userName;

    public long vehicleSeriesId;

    public String vehicleSeriesName;

    public long vehicleBrandId;

    public String vehicleBrandName;

    public String age;

    public String getIntroduction() {
        return introduction;
    }

}
