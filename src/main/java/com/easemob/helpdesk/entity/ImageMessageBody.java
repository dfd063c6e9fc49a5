/*
 * Parcelable image body: writeToParcel and CREATOR handle the six fields in the same order, so
 * adding or moving a field needs the same change in both places.
 */
package com.easemob.helpdesk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMessageBody extends MessageBody {
    public String fileName;
    public String localPath;
    public String remoteUrl;
    public int width;
    public int height;
    /**
     * Private with only a getter; the shown code sets it only when unparceling.
     */
    private boolean sendOriginalImage;

    /**
     * CREATOR uses this constructor and then assigns the fields it reads.
     */
    public ImageMessageBody() {
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        // The boolean travels as an int, 1 or 0, and reads back true only for 1.
        dest.writeInt(sendOriginalImage ? 1 : 0);
    }

    public static final Parcelable.Creator<ImageMessageBody> CREATOR = new Parcelable.Creator<ImageMessageBody>() {
        @Override
        public ImageMessageBody createFromParcel(Parcel source) {
            ImageMessageBody body = new ImageMessageBody();
            body.fileName = source.readString();
            body.localPath = source.readString();
            body.remoteUrl = source.readString();
            body.width = source.readInt();
            body.height = source.readInt();
            body.sendOriginalImage = source.readInt() == 1;
            return body;
        }

        @Override
        public ImageMessageBody[] newArray(int size) {
            return new ImageMessageBody[size];
        }
    };
}
