/*
 * Wraps the whole payment result JSON: Gson fills the nested AliPayRespnse from
 * alipay_trade_app_pay_response, and sign and sign_type sit beside it at the top level. The fields
 * are only read after parsing and stay null when their keys are missing.
 */
package com.quarinor.zlapp.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * Function：     用于获取ali支付后，服务器端返回的信息
 */

public class AliPayResultModel {

    @SerializedName(value = "alipay_trade_app_pay_response")
    private AliPayRespnse aliPayRespnse;

    private String sign;

    @SerializedName(value = "sign_type")
    private String signType;


    public AliPayRespnse getAliPayRespnse() {
        return aliPayRespnse;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }


    @Override
    public String toString() {
        return "AliPayResultModel{" +
                "aliPayRespnse=" + aliPayRespnse +
                ", sign='" + sign + '\'' +
                ", signType='" + signType + '\'' +
                '}';
    }
}
