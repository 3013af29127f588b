/*
 * Holds a coupon-list reply: an error code, a message, an enable status and a list of coupon
 * entries. JSON keys that differ from the field names are mapped with Gson's SerializedName. The
 * nested enums pair each state or type with the int the reply carries, so callers compare fields
 * against an enum's state or type value. Each coupon entry is Parcelable, writing and reading its
 * nine reply fields in one fixed order so it can travel in an Android Parcel. The selection flag
 * is kept only in memory.
 */
package com.quarinor.zlapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameCouponGetModel {

    private List<GameCouponInfo> data;
    private int error;
    private String message;
    /**
     * Read from the "enable_status" key and compared with EnableStatus.state.
     */
    @SerializedName(value = "enable_status")
    private int enableStatus;

    public List<GameCouponInfo> getData() {
        return data;
    }

    public void setData(List<GameCouponInfo> data) {
        this.data = data;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(int enableStatus) {
        this.enableStatus = enableStatus;
    }

    @Override
    public String toString() {
        return "GameCouponGetModel{" +
                "data=" + data +
                ", error=" + error +
                ", message='" + message + '\'' +
                ", enableStatus=" + enableStatus +
                '}';
    }

    /**
     * Int values of a coupon's expired field: 1 for expired, 0 for not expired. As with
     * EnableStatus, the ordinal of each constant differs from its state, so compare with state,
     * never ordinal().
     */
    public enum ExpireState {
        EXPIRED(1), NO_EXPIRE(0);
        public int state;

        ExpireState(int state) {
            this.state = state;
        }
    }

    /**
     * AVAILABLE has ordinal 0 but state 1, so an int from the reply must be compared with state;
     * comparing it with ordinal() would swap the meanings.
     */
    public enum EnableStatus {

        AVAILABLE(1), UNAVAILABLE(0);// 0:不支持使用；1：可以使用

        public int state;

        EnableStatus(int state) {
            this.state = state;
        }
    }

    /**
     * Int values of a coupon's use_status field, 0 for AVAILABLE and 1 for IN_USE; this AVAILABLE
     * is a different constant from EnableStatus.AVAILABLE and carries the opposite number.
     */
    public enum UseState {
        AVAILABLE(0), IN_USE(1);

        public int state;

        UseState(int state) {
            this.state = state;
        }
    }

    /**
     * Int values of a coupon type: 1 for experience and 2 for discount. No constant matches any
     * other number, so a lookup by value must handle finding no match.
     */
    public enum CouponType {

        EXPERIENCE(1), DISCOUNT(2);

        public int type;

        CouponType(int type) {
            this.type = type;
        }
    }

    public static class GameCouponInfo implements Parcelable {
        /**
         * Rebuilds entries through the Parcel constructor; newArray lets Android allocate typed
         * arrays when a list of entries is read back.
         */
        public static final Creator<GameCouponInfo> CREATOR = new Creator<GameCouponInfo>() {
            @Override
            public GameCouponInfo createFromParcel(Parcel source) {
                return new GameCouponInfo(source);
            }

            @Override
            public GameCouponInfo[] newArray(int size) {
                return new GameCouponInfo[size];
            }
        };

        @SerializedName(value = "coupon_code")
        private String couponCode;
        @SerializedName(value = "coupon_desc")
        private String couponDesc;
        @SerializedName(value = "coupon_type_name")
        private String couponTypeName;
        @SerializedName(value = "end_time")
        private String endTime;
        /**
         * Kept as a double in both the JSON and the parcel, so a fractional value such as 8.5 is
         * not truncated.
         */
        @SerializedName(value = "show_num")
        private double showNum;
        @SerializedName(value = "start_time")
        private String startTime;
        private String unit;
        @SerializedName(value = "use_status")
        private int useStatus;
        private int expired;

        /**
         * The selection flag is never written by writeToParcel, so an entry rebuilt from a Parcel
         * always starts unselected.
         */
        private boolean isSelected = false;

        /**
         * Reads fields in exactly the order writeToParcel writes them: four strings, the double,
         * two more strings, then two ints. Adding or moving a field means changing both methods
         * together, or every later field is read from the wrong bytes.
         */
        protected GameCouponInfo(Parcel in) {
            couponCode = in.readString();
            couponDesc = in.readString();
            couponTypeName = in.readString();
            endTime = in.readString();
            showNum = in.readDouble();
            startTime = in.readString();
            unit = in.readString();
            useStatus = in.readInt();
            expired = in.readInt();
        }

        public GameCouponInfo(String couponCode, String couponDesc, String couponTypeName, String endTime, double showNum, String startTime, String unit, int useStatus, int expired) {
            this.couponCode = couponCode;
            this.couponDesc = couponDesc;
            this.couponTypeName = couponTypeName;
            this.endTime = endTime;
            this.showNum = showNum;
            this.startTime = startTime;
            this.unit = unit;
            this.useStatus = useStatus;
            this.expired = expired;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public String getCouponDesc() {
            return couponDesc;
        }

        public void setCouponDesc(String couponDesc) {
            this.couponDesc = couponDesc;
        }

        public String getCouponTypeName() {
            return couponTypeName;
        }

        public void setCouponTypeName(String couponTypeName) {
            this.couponTypeName = couponTypeName;
        }

        public int getExpired() {
            return expired;
        }

        public void setExpired(int expired) {
            this.expired = expired;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getUseStatus() {
            return useStatus;
        }

        public void setUseStatus(int useStatus) {
            this.useStatus = useStatus;
        }

        public void setShowNum(double showNum) {
            this.showNum = showNum;
        }

        public double getShowNum() {
            return showNum;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(couponCode);
            dest.writeString(couponDesc);
            dest.writeString(couponTypeName);
            dest.writeString(endTime);
            dest.writeDouble(showNum);
            dest.writeString(startTime);
            dest.writeString(unit);
            dest.writeInt(useStatus);
            dest.writeInt(expired);
        }

        @Override
        public String toString() {
            return "GameCouponInfo{" +
                    "couponCode='" + couponCode + '\'' +
                    ", couponDesc='" + couponDesc + '\'' +
                    ", couponTypeName='" + couponTypeName + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", showNum=" + showNum +
                    ", startTime='" + startTime + '\'' +
                    ", unit='" + unit + '\'' +
                    ", useStatus=" + useStatus +
                    ", expired=" + expired +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }
}
