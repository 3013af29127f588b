/*
 * Holds client settings for the chat service and keeps two random identifiers stable across app
 * restarts. The constructor opens a private SharedPreferences file. For the device UUID and for
 * the default user id, it reuses the stored value or generates and saves a new one. namespace and
 * appid stay null until setAppKeyb64 derives them from a Base64 key.
 */
package com.torretro.wskcss.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.util.UUID;

public class WskCsConfig {
    private static final String UUID_KEY = "WSK_UUID_KEY";
    private static final String USER_RANDOM_ID_KEY = "WSK_USER_RANDOM_ID_KEY";
    private Context context;
    private String nickName;
    private SharedPreferences sp;
    private String uuid;
    private String appKeyb64;
    private String appid;
    private String namespace;
    private String userId;

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public WskCsConfig(Context context) {
        this.context = context;
        initUUID();
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void initUUID() {
        sp = context.getSharedPreferences("SHARED_PREFRENCES_WSKCS", Context.MODE_PRIVATE);
        uuid = sp.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(UUID_KEY, uuid).apply();
        }
        userId = sp.getString(USER_RANDOM_ID_KEY, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString(USER_RANDOM_ID_KEY, userId).apply();
        }
    }

    public String getAppKeyb64() {
        return appKeyb64;
    }

    public String getAppid() {
        return appid;
    }

    public String getDefUserId() {
        // Returns the id stored by initUUID. The random fallback is used only if that entry is
        // missing, and it is not saved, so it would differ on each such call.
        return sp.getString(USER_RANDOM_ID_KEY,UUID.randomUUID().toString());
    }

    public String getNamespace() {
        return namespace;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }


    /**
     * 设置新的 AppKey
     * @param appKeyb64
     */
    public void setAppKeyb64(String appKeyb64) {
        this.appKeyb64 = appKeyb64;
        // The key must decode to text of the form namespace:appid; for example, a key decoding to
        // ns:app sets namespace to ns and appid to app. If there is no colon, or nothing follows
        // it, split yields one element and index 1 throws ArrayIndexOutOfBoundsException. Any text
        // after a second colon is ignored.
        byte[] bytes = Base64.decode(appKeyb64.getBytes(), Base64.DEFAULT);
        String str = new String(bytes);
        String[] split = str.split(":");
        namespace = split[0];
        appid = split[1];
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        if (userId == null){
            this.userId = this.getDefUserId();
        }else {
            this.userId = userId;
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
