package com.tencent.qplayauto.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the QPlay Auto SDK: the payloads of the music app's answers.
 */
public class QPlayAutoArguments {

    public static class ResponsePlayList {
        public String ParentID;
        public int PageIndex;
        public int Count;
        public QPlayAutoSongListItem[] PlayList;
    }

    public static class CommandError {
        public int Command;
        public int ErrorNo;
    }

    /** The PCM format of a song: Frequency, Channel and Bit are AudioTrack's constants. */
    public static class ResponseMediaInfos implements Parcelable {
        public String SongID;
        public int Frequency;
        public int Channel;
        public int Bit;
        public int SongDuration;

        public ResponseMediaInfos() {
        }

        protected ResponseMediaInfos(Parcel in) {
            SongID = in.readString();
            Frequency = in.readInt();
            Channel = in.readInt();
            Bit = in.readInt();
            SongDuration = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(SongID);
            dest.writeInt(Frequency);
            dest.writeInt(Channel);
            dest.writeInt(Bit);
            dest.writeInt(SongDuration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResponseMediaInfos> CREATOR = new Creator<ResponseMediaInfos>() {
            @Override
            public ResponseMediaInfos createFromParcel(Parcel in) {
                return new ResponseMediaInfos(in);
            }

            @Override
            public ResponseMediaInfos[] newArray(int size) {
                return new ResponseMediaInfos[size];
            }
        };
    }
}
