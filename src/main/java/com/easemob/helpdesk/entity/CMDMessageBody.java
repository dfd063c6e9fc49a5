/*
 * Carries a single action string for command messages; it goes into a parcel as one string and the
 * Creator rebuilds it through the constructor.
 */
package com.easemob.helpdesk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command message: only its action, nothing to show.
 */
public class CMDMessageBody extends MessageBody {
    public String action;

    public CMDMessageBody(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field written, so createFromParcel reads exactly one string back.
        dest.writeString(action);
    }

    public static final Parcelable.Creator<CMDMessageBody> CREATOR = new Parcelable.Creator<CMDMessageBody>() {
        @Override
        public CMDMessageBody createFromParcel(Parcel source) {
            return new CMDMessageBody(source.readString());
        }

        @Override
        public CMDMessageBody[] newArray(int size) {
            return new CMDMessageBody[size];
        }
    };
}
