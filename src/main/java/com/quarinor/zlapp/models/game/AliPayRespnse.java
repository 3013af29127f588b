/*
 * Holds the inner payment result object that Gson fills from the confirmation JSON, and
 * AliPayResultModel embeds it. Snake_case keys map to camelCase fields through @SerializedName.
 * The code, msg, charset and timestamp fields match their keys by field name. The class has only
 * getters, so its values come from deserialization, and any key missing from the JSON leaves its
 * field null.
 */
package com.quarinor.zlapp.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * ali再次确认支付后返回json　报文　　中的alipay_trade_app_pay_response字段对应的对象
 */

public class AliPayRespnse {

    private String code;

    private String msg;

    /**
     * Each annotation value must match the JSON key exactly; if a key changes and the annotation
     * does not, the field silently stays null after parsing.
     */
    @SerializedName(value = "app_id")
    private String appId;

    @SerializedName(value = "out_trade_no")
    private String outTradeNo;

    @SerializedName(value = "trade_no")
    private String tradeNo;

    /**
     * Kept as the raw string from the JSON, so callers must parse it before doing any arithmetic.
     */
    @SerializedName(value = "total_amount")
    private String totalAmount;

    @SerializedName(value = "seller_id")
    private String sellerId;

    private String charset;

    private String timestamp;


    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAppId() {
        return appId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getCharset() {
        return charset;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "AliPayRespnse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", appId='" + appId + '\'' +
                ", outTradeNo='" + outTradeNo + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", charset='" + charset + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
