/*
 * Builds a set request that renames one router record, found by mac, and describes the int result
 * in the reply under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetSatRouterNameModel {

    public static final String firstKey = "retSetReAliasResult";

    public static String getRequestParamsString(boolean encrypt, String mac, String alias) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "set");
        params.put("mac", mac);
        // The alias bytes come from getBytes, which uses the platform default charset, and pass
        // through Base64Codec.encode; a null alias throws NullPointerException before any request
        // is built.
        params.put("alias", Base64Codec.encode(alias.getBytes()));
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retSetReAliasResult;

        public ResponseBean getRetSetReAliasResult() {
            return retSetReAliasResult;
        }
    }

    public static class ResponseBean {
        private int setResult;
        private int ALREADYLOGIN;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getSetResult() {
            return setResult;
        }
    }
}
