/*
 * Keeps a socket.io connection to the push server in the background and turns what it receives
 * into ordered broadcasts limited to the app's own package. A local register broadcast delivers
 * the connection parameters. They are saved to private preferences and reloaded in onCreate, so a
 * recreated service reconnects by itself. A stop broadcast either disconnects at once or first
 * tells the server not to keep offline messages, then disconnects on its acknowledgement. The
 * socket callbacks set the isConnected flag, which gates new connections in registerSocket and
 * onBind.
 */
package com.torretro.wskcss;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送的核心服务。
 *      收到消息后通过有序广播将消息数据发送出去
 */
public class WskCSService extends Service {

    /**
     * 广播 意图 用于注册消息（提交到服务器）
     */
    public static final String ACTION_BROADCAST_REGISTER = "com.torretro.wskcss.WskCSService.register";
    /**
     * 广播 意图 用于停止服务（提交到服务器）
     */
    public static final String ACTION_BROADCAST_STOP = "com.torretro.wskcss.WskCSService.stop";

    /**
     * 注册广播的参数
     */
    public static final String EXTRA_NODE_UUID = "EXTRA_NODE_UUID";
    public static final String EXTRA_NODE_USERID = "EXTRA_NODE_USERID";
    public static final String EXTRA_NODE_NAMESPACE = "EXTRA_NODE_NAMESPACE";
    public static final String EXTRA_NODE_APPID = "EXTRA_NODE_APPID";

    /**
     * 停止广播的参数
     * {@link #EXTRA_STOP_SAVE_OFFLINE}(true 直接断开连接，false 先通知服务器不保留离线消息，收到应答后再断开连接)
     */
    public static final String EXTRA_STOP_SAVE_OFFLINE = "EXTRA_STOP_SAVE_OFFLINE";

    private final int reactivity = 60*1000;
    private Handler mHandle = new Handler();

    /**
     * Has no methods of its own; onBind returns a new instance on every bind.
     */
    public class LocalBinder extends Binder {

    }

    /**
     * 连接到服务器socket
     */
    private Socket mSocket;

    /**
     * SharedPreferences 中保存连接参数所用的键
     */
    private final String KEY_UUID = "UUID",USER_ID = "USER_ID",APP_ID = "APP_ID",IS_CONNECT = "IS_CONNECT",NAMESPACE = "NAMESPACE";

    /**
     * 当前的socket连接状态(true 已连接，false未连接)
     */
    private boolean isConnected;

    /**
     * 上次处理注册广播的时间
     */
    private long connectTime;

    /**
     * These parameters are concatenated into the socket URL, so a missing one appears there as the
     * text "null".
     */
    private String userId;
    private String namespace;
    private String uuid;
    private String appId;

    /**
     * 主要接收 注册和停止操作的广播
     *      根据广播的参数对其进行相应的操作处理
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case ACTION_BROADCAST_REGISTER:
                    long time = System.currentTimeMillis();
                    // Register broadcasts within 300 ms of the last handled one are dropped.
                    // Example: one handled at t=1000 makes one at t=1200 ignored, while one at
                    // t=1400 proceeds and becomes the new reference time.
                    if(time - connectTime > 300){ // 由于可能短时间内受到多条该类型重复广播,防止重复处理
                        connectTime = time;
                        // init must run before register because registerSocket builds its URL from
                        // the fields init sets.
                        init(intent);
                        register();
                    }
                    break;
                case ACTION_BROADCAST_STOP:
                    // Defaults to true, so a stop broadcast without this extra disconnects
                    // immediately.
                    boolean saveOffline = intent.getBooleanExtra(EXTRA_STOP_SAVE_OFFLINE,true);
                    stop(saveOffline);
                    break;
            }
        }
    };


    /**
     * 连接成功后的回调
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The guard keeps repeated connect events from logging twice; once set, the flag stops
            // registerSocket from opening another socket.
            if(!isConnected){
                Log.i("wskSocket", "Connect success");
                Log.i("wskSocket", "length:" + args.length);
                isConnected = true;
            }
        }
    };
    /**
     * 当断开连接的时候的回调
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("wskSocket", "Socket disconnect");
            for(int i = 0;i<args.length;i++){
                Log.i("wskSocket", "Socket disconnect "+args[i].toString());
            }
            // Clearing the flag lets a later onBind or registerSocket open a new connection.
            isConnected = false;
        }
    };
    /**
     * 当连接错误或连接超时时的回调
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("wskSocket", "Socket connect error " + args[0].toString());
        }
    };

    /**
     * 断开服务器的连接
     */
    private void dissconnect(){
        // The saved flag is cleared even when no socket exists, so a recreated service will not
        // reconnect on its own.
        getNASP().edit().putBoolean(IS_CONNECT,false).apply();
        if (mSocket != null) {
            mSocket.disconnect();
            // off() removes every listener, so the closed socket can no longer change isConnected
            // or send broadcasts.
            mSocket.off();
            isConnected = false;
        }
    }

    /**
     * The one private preferences file shared by init, dissconnect and onCreate for the saved
     * connection state.
     */
    private SharedPreferences getNASP(){
        return getSharedPreferences("socket_args",MODE_PRIVATE);
    }

    /**
     * 通过广播的参数对应的属性进行赋值
     * @param intent
     */
    private void init(Intent intent){
        // A null intent leaves fields and preferences untouched. Otherwise IS_CONNECT is saved as
        // true, so the next onCreate reconnects with these values.
        if(intent != null){
            userId = intent.getStringExtra(EXTRA_NODE_USERID);
            namespace = intent.getStringExtra(EXTRA_NODE_NAMESPACE);
            appId = intent.getStringExtra(EXTRA_NODE_APPID);
            uuid = intent.getStringExtra(EXTRA_NODE_UUID);
            SharedPreferences.Editor editor = getNASP().edit();
            editor.putBoolean(IS_CONNECT,true);
            editor.putString(NAMESPACE,namespace);
            editor.putString(APP_ID,appId);
            editor.putString(USER_ID,userId);
            editor.putString(KEY_UUID,uuid);
            editor.apply();
        }
    }

    /**
     * Any existing socket is torn down first, so a register broadcast with new parameters replaces
     * the old connection instead of being skipped by registerSocket's isConnected check.
     */
    private synchronized void register(){
        if (mSocket != null) {
            // 如果当前已经连接并且还没有断开 则断开连接
            mSocket.disconnect();
            mSocket.off();
            mSocket = null;
            isConnected = false;
        }
        registerSocket();
    }

    /**
     * 连接至消息推送的nodeJS服务器
     *  连接
     */
    private synchronized void registerSocket(){
        // Only the isConnected flag is checked, not whether mSocket already exists.
        if(!isConnected){
            try {
                Log.i("wskSocket", "registerSocket");
                // Example: with node base B, namespace "ns", userId "7", appId "a1" and uuid "u",
                // the URL is B + "ns?userid=h-7-a1&uuid=u&platform=android"; no value is
                // URL-encoded.
                String path = ServerUrls.getNodeServerUrl(getApplicationContext()) + this.namespace + "?userid=h-" + this.userId + "-" + this.appId + "&uuid="+ this.uuid+"&platform=android";
                Log.i("wskSocket", "Socket start connect " + path);

                IO.Options options = new IO.Options();
                options.path = "/push/socket.io/";
                // forceNew makes the client open its own manager rather than reuse a cached one
                // for the same host.
                options.forceNew = true;
                mSocket = IO.socket(path,options);
                mSocket.on("connect", onConnect);
                mSocket.on("disconnect", onDisconnect);
                mSocket.on("connect_error", onConnectError);

                // Timeouts share the error handler, which only logs.
                mSocket.on("connect_timeout", onConnectError);

                mSocket.on("push", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.i("wskSocket", args[0].toString());
                        // Live pushes are broadcast as type 1 and then acknowledged by id, while
                        // offline messages below go out as type 2 with no acknowledgement.
                        semndPushBroadcast(1, args[0].toString());
                        returnReceipt(args[0].toString());
                    }
                });

                mSocket.on("offlineMessage", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.i("test", args[0].toString());
                        semndPushBroadcast(2,args[0].toString());
                    }
                });
                mSocket.on("ok", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.i("wskSocket", "ok:"+args[0].toString());
                    }
                });

                // Connecting is asynchronous; isConnected turns true only when the connect
                // callback fires.
                mSocket.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务器回执已收到的推送消息
     * @param msg 推送的消息数据
     */
    private void returnReceipt(String msg){
        // Sends back only the id field of the pushed JSON as an ackPush event; a payload that is
        // not JSON or lacks an id is logged and not acknowledged.
        try {
            JSONObject mDATA = new JSONObject(msg);
            JSONObject backInfo = new JSONObject();
            backInfo.put("id", mDATA.get("id"));
            mSocket.emit("ackPush", backInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送有序广播
     * @param esType 1：用于处理服务器推送过来的数据
     *               2：用于处理离线消息的数据
     * @param msg 消息数据
     */
    private void semndPushBroadcast(int esType,String msg){
        // setPackage restricts delivery to this app's receivers, and the ordered send lets
        // higher-priority receivers handle or abort the message before the rest.
        Intent intent = new Intent("com.torretro.wskcss.ACTION_MESSAGE_PUSH");
        intent.putExtra("com.torretro.wskcss.WskCSPushBR.EXTRA_DATA",msg);
        intent.putExtra("com.torretro.wskcss.WskCSPushBR.EXTRA_DATA_TYPE", esType);
        intent.setPackage(getPackageName());
        sendOrderedBroadcast(intent,null);
    }


    /**
     * 停掉服务
     * @param offline true 直接断开连接；false 先通知服务器不保留离线消息，收到应答后再断开连接
     */
    private void stop(boolean offline){
        if(offline){
            dissconnect();
        }else {
            notSaveOffLinePush();
        }
    }

    /**
     * 通知服务器不保留离线消息，收到应答后断开连接
     */
    public void notSaveOffLinePush(){
        // Nothing is sent or closed without a live connection; disconnecting happens only in the
        // Ack callback once the server replies.
        if(mSocket != null && isConnected){
            try {
                JSONObject backInfo = new JSONObject();
                backInfo.put("leaveMessage", false);
                mSocket.emit("info", backInfo, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.i("test", args[0].toString());
                        dissconnect();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("test", "onBind");
        // Reconnects with whatever the fields currently hold, which are null if neither a register
        // broadcast nor saved state supplied them.
        if (!isConnected) {
            registerSocket();
        }
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROADCAST_REGISTER);
        intentFilter.addAction(ACTION_BROADCAST_STOP);
        // Register and stop requests must therefore be sent through LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        SharedPreferences sp = getNASP();
        // IS_CONNECT stays true from init until dissconnect, so a service recreated by the system
        // reconnects with the saved parameters.
        if(sp.getBoolean(IS_CONNECT,false)){
            namespace = sp.getString(NAMESPACE,null);
            userId = sp.getString(USER_ID,null);
            uuid = sp.getString(KEY_UUID,null);
            appId = sp.getString(APP_ID,null);
            register();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which re-runs
        // the saved-state reconnect in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // dissconnect also clears IS_CONNECT, so after destruction a later onCreate does not
        // reconnect by itself.
        dissconnect();
    }
}
