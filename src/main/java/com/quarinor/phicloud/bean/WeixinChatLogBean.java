/*
 * Carries three strings between Android components as a Parcelable. writeToParcel writes path,
 * file name and size in that order, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in the same order.
 */
package com.quarinor.phicloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file shared in from WeChat: its path, name and formatted size.
 */
public class WeixinChatLogBean implements Parcelable {
    private String path;
    private String fileName;
    private String size;

    public WeixinChatLogBean() {
    }

    public WeixinChatLogBean(String path, String fileName, String size) {
        this.path = path;
        this.fileName = fileName;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }


    /**
     * Must read in exactly the order writeToParcel writes; a new field has to be added at the same
     * position in both, or every later value shifts.
     */
    protected WeixinChatLogBean(Parcel in) {
        path = in.readString();
        fileName = in.readString();
        size = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        // Zero, since nothing special such as a file descriptor is written.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object; newArray only returns an
     * empty array of the asked size.
     */
    public static final Creator<WeixinChatLogBean> CREATOR = new Creator<WeixinChatLogBean>() {
        @Override
        public WeixinChatLogBean createFromParcel(Parcel in) {
            return new WeixinChatLogBean(in);
        }

        @Override
        public WeixinChatLogBean[] newArray(int size) {
            return new WeixinChatLogBean[size];
        }
    };
}
