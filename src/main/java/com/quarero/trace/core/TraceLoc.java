/*
 * One location sample of a trace, held in public fields with no checks. traceId links the row to
 * its trace, and toString prints every field for logging.
 */
package com.quarero.trace.core;

/**
 * Description:  轨迹点, one row of the location table of a trace.
 */
public class TraceLoc {
    public long id;
    public long traceId;
    public double lat;
    public double lng;
    public long time;
    public float speed;
    public float accuracy;
    public float altitude;
    public float angle;

    @Override
    public String toString() {
        return "TraceLoc{" +
                "id=" + id +
                ", traceId=" + traceId +
                ", lat=" + lat +
                ", lng=" + lng +
                ", time=" + time +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", altitude=" + altitude +
                ", angle=" + angle +
                '}';
    }
}
