/*
 * Holds one row of the trace table as public fields and makes it Parcelable, so a trace can be
 * passed between Android components. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, so a new field must be added at the same position in both.
 */
package com.quarero.trace.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:  轨迹实体
 */

public class Trace implements Parcelable {
    public long id;
    public String name;
    /**
     * Not stored in the database or written to a parcel, so it is false after readTrace and after
     * unparceling.
     */
    public boolean checked;
    public long startTime;
    public long stopTime;
    public float speed;
    public float distance;
    public long duration;
    public String sAddress;
    public String eAddress;
    /**
     * Stored as 1 or 0 in the database and as a byte in a parcel.
     */
    public boolean stopped;

    public Trace() {
    }

    protected Trace(Parcel in) {
        id = in.readLong();
        name = in.readString();
        startTime = in.readLong();
        stopTime = in.readLong();
        speed = in.readFloat();
        distance = in.readFloat();
        duration = in.readLong();
        sAddress = in.readString();
        eAddress = in.readString();
        stopped = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeLong(stopTime);
        dest.writeFloat(speed);
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeString(sAddress);
        dest.writeString(eAddress);
        dest.writeByte((byte) (stopped ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field so Android can rebuild Trace objects and arrays from a
     * parcel.
     */
    public static final Creator<Trace> CREATOR = new Creator<Trace>() {
        @Override
        public Trace createFromParcel(Parcel in) {
            return new Trace(in);
        }

        @Override
        public Trace[] newArray(int size) {
            return new Trace[size];
        }
    };

    /**
     * checked is not printed, in the same way it is not parceled.
     */
    @Override
    public String toString() {
        return "Trace{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", speed=" + speed +
                ", distance=" + distance +
                ", duration=" + duration +
                ", sAddress='" + sAddress + '\'' +
                ", eAddress='" + eAddress + '\'' +
                ", stopped=" + stopped +
                '}';
    }

}
