/*
 * A payment method entry that Android can pass between components as a Parcelable. writeToParcel
 * writes the id, icon URL and name in that order, and the Parcel constructor reads them back in
 * the same order. The selection flag is not written, so a restored copy always has isSelect false.
 */
package com.quarinor.zlapp.models.game;

import android.os.Parcel;
import android.os.Parcelable;

public class PayWay implements Parcelable {

    private int payWayId;

    private String payWayIconUrl;

    private String payWayName;

    private boolean isSelect;

    /**
     * 从Parcel里恢复
     *
     * @param in data
     */
    public PayWay(Parcel in) {
        // The read order must match writeToParcel exactly; swapping the two string reads would
        // silently exchange the icon URL and the name.
        this.payWayId = in.readInt();
        this.payWayIconUrl = in.readString();
        this.payWayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payWayId);
        dest.writeString(payWayIconUrl);
        dest.writeString(payWayName);
    }

    public int getPayWayId() {
        return payWayId;
    }

    public String getPayWayIconUrl() {
        return payWayIconUrl;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * CREATOR is the static field that Android's Parcelable mechanism looks up to rebuild single
     * objects and arrays of this type.
     */
    public static final Creator<PayWay> CREATOR = new Creator<PayWay>() {
        @Override
        public PayWay createFromParcel(Parcel in) {
            return new PayWay(in);
        }

        @Override
        public PayWay[] newArray(int size) {
            return new PayWay[size];
        }
    };

    public static Creator<PayWay> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        return "PayWay{" +
                "payWayId='" + payWayId + '\'' +
                ", payWayIconUrl='" + payWayIconUrl + '\'' +
                ", payWayName='" + payWayName + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
