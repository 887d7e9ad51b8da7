/*
 * Holds one GPS fix: a formatted date, a signed position in degrees, a valid-fix flag, speed,
 * heading and an event flag, plus a position comparison and a field copy used to fill one fix from
 * another.
 */
package com.quarero.lib.dr.res.medialist.map;

public class Poi {

    public String date;
    public float latitude;
    public float longitude;
    public boolean active;
    public float speed;
    public float angle;
    public boolean event;


    /**
     * Two fixes count as the same place when both coordinates differ by less than 0.0000001; a
     * null argument gives false.
     */
    public boolean same(Poi loc) {
        if (loc != null &&
                Math.abs(latitude - loc.latitude) < 0.0000001f &&
                Math.abs(longitude - loc.longitude) < 0.0000001f
                )
            return true;
        return false;
    }

    /**
     * Copies all fields except date and event, so the receiver keeps its own timestamp; loc must
     * not be null.
     */
    public void locFrom(Poi loc) {
        latitude = loc.latitude;
        longitude = loc.longitude;
        active = loc.active;
        speed = loc.speed;
        angle = loc.angle;
    }

    @Override
    public String toString() {
        return "Poi{" +
                "date='" + date + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", active=" + active +
                ", speed=" + speed +
                ", angle=" + angle +
                ", event=" + event +
                '}';
    }
}
