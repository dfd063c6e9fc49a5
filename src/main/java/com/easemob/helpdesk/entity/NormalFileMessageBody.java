/*
 * Parcelable file body whose four fields are written and read back in one order: fileName,
 * localUrl, remoteUrl, fileSize.
 */
package com.easemob.helpdesk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalFileMessageBody extends MessageBody {
    public String fileName;
    public String localUrl;
    public String remoteUrl;
    public long fileSize;

    public String getLocalUrl() {
        return localUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localUrl);
        dest.writeString(remoteUrl);
        // Must stay a long on both sides, since a Parcel reads values back by position and width.
        dest.writeLong(fileSize);
    }

    public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
        @Override
        public NormalFileMessageBody createFromParcel(Parcel source) {
            // No constructor sets fields, so CREATOR fills the public fields one by one after
            // creating the body.
            NormalFileMessageBody body = new NormalFileMessageBody();
            body.fileName = source.readString();
            body.localUrl = source.readString();
            body.remoteUrl = source.readString();
            body.fileSize = source.readLong();
            return body;
        }

        @Override
        public NormalFileMessageBody[] newArray(int size) {
            return new NormalFileMessageBody[size];
        }
    };
}
