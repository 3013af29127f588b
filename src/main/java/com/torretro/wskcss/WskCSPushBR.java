/*
 * Decodes customer-service push broadcasts and hands them to subclasses. onReceive drops any
 * intent whose action is not ACTION_PUSH, reads an integer data type and a JSON string from the
 * extras, parses the string with Gson and calls one of the two abstract callbacks.
 */
package com.torretro.wskcss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torretro.wskcss.bean.ReceivePush;

import java.util.List;

/**
 * 客服推送的广播
 */
public abstract class WskCSPushBR extends BroadcastReceiver {

    /**
     * 推送广播的action
     */
    public static final String ACTION_PUSH="com.torretro.wskcss.ACTION_MESSAGE_PUSH";

    /**
     * 推送数据类型:单条消息
     */
    public static final int DATA_TYPE_SINGLE =1;
    /**
     * 推送数据类型:离线消息列表
     */
    public static final int DATA_TYPE_OFFLINE_LIST =2;

    /**
     * 推送数据:通过此key，从intent中获取数据
     */
    public static final String EXTRA_DATA="com.torretro.wskcss.WskCSPushBR.EXTRA_DATA";

    /**
     * 推送数据类型:
     * <p>通过此key，从intent中获取type</p>
     * <br>DATA_TYPE_SINGLE 单条消息
     * <br>DATA_TYPE_OFFLINE_LIST 离线消息列表
     */
    public static final String EXTRA_DATA_TYPE="com.torretro.wskcss.WskCSPushBR.EXTRA_DATA_TYPE";


    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isOurData=ACTION_PUSH.equals(intent.getAction());
        if(!isOurData){
            return;
        }
        // A missing type defaults to 0, which matches no case, so such a broadcast is dropped
        // without parsing.
        int dataType=intent.getIntExtra(EXTRA_DATA_TYPE,0);

        String data=intent.getStringExtra(EXTRA_DATA);

        Gson gson=new Gson();

        switch (dataType) {
            case DATA_TYPE_SINGLE:
                // Type 1 carries one ReceivePush object as JSON; type 2 carries a JSON array of
                // them.
                ReceivePush push=gson.fromJson(data,new TypeToken<ReceivePush>(){}.getType());
                onReceiverPush(context, push);
                break;
            case DATA_TYPE_OFFLINE_LIST:
                List<ReceivePush> pushs=gson.fromJson(data,new TypeToken<List<ReceivePush>>(){}.getType());
                onReceiverOffLinePushs(context,pushs);
                break;
            default:
                break;
        }

    }
    /**
     * 收到单条消息时调用此方法
     * @param context 上下文对象
     * @param orderInfo 推送消息的实体对象
     */
    public abstract void onReceiverPush(Context context, ReceivePush orderInfo);
    /**
     * 收到离线消息时调用此方法
     * @param context 上下文对象
     * @param orderInfos 推送消息的实体对象列表
     */
    public abstract void onReceiverOffLinePushs(Context context, List<ReceivePush> orderInfos);
}
