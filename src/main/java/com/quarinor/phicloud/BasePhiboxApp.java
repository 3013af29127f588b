/*
 * Holds process-wide state: the current Application instance, the logged-in user bean and a
 * per-user database session. onCreate sets up the HTTP client from HttpClientFactory and the photo
 * library, then registers a local broadcast receiver. When a "login_broadcast_action" broadcast
 * arrives, which sendLocalBroadcast can emit, the receiver opens the database for UserSession's
 * current uid. closePhiboxConnection releases that database, so getPhiboxDaoSession returns null
 * until the next login broadcast or setupPhiboxUserDatabase call.
 */
package com.quarinor.phicloud;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.admin.greendaodemo.db.gen.DaoSession;
import com.selleria.photo.Awen;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.db.DaoHelper;
import com.quarinor.phicloud.listener.BroadcastCallback;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BroadcastRegister2;
import com.quarinor.phicloud.util.HttpClientFactory;
import com.quarinor.phicloud.util.UserSession;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhy.http.okhttp.OkHttpUtils;

public class BasePhiboxApp extends Application {
    /**
     * Set in onCreate, so getApplication returns null until the process's Application has been
     * created.
     */
    private static BasePhiboxApp instance;
    private static final String TAG = "BasePhiboxApp";
    /**
     * Kept in a static field, so the user outlives any Activity but is lost when the process dies.
     */
    private static UserBean phiboxUser;
    /**
     * Null until a database is opened and again after releaseDatabase; callers must check it.
     */
    private DaoSession daoSession;
    private BroadcastRegister2 receiver;

    public static IWXAPI iwxapi;

    public static boolean isContactPermisson = true;

    public static BasePhiboxApp getApplication() {
        return instance;
    }

    public static UserBean getPhiboxUser() {
        return phiboxUser;
    }

    public static void setPhiboxUser(UserBean phiboxUser) {
        BasePhiboxApp.phiboxUser = phiboxUser;
    }

    public static void initAppVersion() {
        AppSettings.setSerial(1247);
    }

    public DaoSession getPhiboxDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup so getApplication is non-null for anything that runs
        // afterwards.
        instance = this;
        Log.i(TAG, "BaseApplication_onCreate");
        OkHttpUtils.initClient(HttpClientFactory.newPinnedClient());
        Awen.init(this);
        Awen.init(this, android.R.color.holo_blue_light);

        receiver = new BroadcastRegister2(new BroadcastCallback() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the login action triggers work, and it reopens the database for whatever
                // uid UserSession reports at that moment.
                switch (action) {
                    case "login_broadcast_action":
                        createPhiboxDataBase();
                        break;
                    default:
                        break;
                }
            }
        });
        receiver.addAction("login_broadcast_action");
        receiver.register(LocalBroadcastManager.getInstance(this));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (receiver != null) {
            receiver.unregister(LocalBroadcastManager.getInstance(this));
        }
    }

    /**
     * Wraps the action in a bare Intent. Delivery through LocalBroadcastManager stays inside this
     * process.
     */
    public void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        sendLocalBroadcast(intent);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void setupPhiboxUserDatabase(int userId) {
        // Each uid gets its own file, so uid 42 opens "42_user.db"; the new session replaces any
        // earlier reference.
        daoSession = DaoHelper.getDaoSession(this, userId + "_user.db");
    }

    public void createPhiboxDataBase() {
        setupPhiboxUserDatabase(UserSession.getUid());
    }

    /**
     * Releases through DaoHelper first, then drops the session reference so getPhiboxDaoSession
     * returns null.
     */
    private void releaseDatabase() {
        DaoHelper.release();
        daoSession = null;
    }

    public void closePhiboxConnection() {
        releaseDatabase();
    }
}
