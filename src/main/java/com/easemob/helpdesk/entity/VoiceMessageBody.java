/*
 * Parcelable voice body: fileName, localUrl, remoteUrl and length are written and read back in
 * that order, and CREATOR assigns them to a body made by the default constructor.
 */
package com.easemob.helpdesk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceMessageBody extends MessageBody {
    public String fileName;
    public String localUrl;
    public String remoteUrl;
    /**
     * Length of the recording in seconds.
     */
    public int length;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localUrl);
        dest.writeString(remoteUrl);
        // length is written as an int after the three strings; readInt at the same position
        // restores it.
        dest.writeInt(length);
    }

    public static final Parcelable.Creator<VoiceMessageBody> CREATOR = new Parcelable.Creator<VoiceMessageBody>() {
        @Override
        public VoiceMessageBody createFromParcel(Parcel source) {
            VoiceMessageBody body = new VoiceMessageBody();
            body.fileName = source.readString();
            body.localUrl = source.readString();
            body.remoteUrl = source.readString();
            body.length = source.readInt();
            return body;
        }

        @Override
        public VoiceMessageBody[] newArray(int size) {
            return new VoiceMessageBody[size];
        }
    };
}
