package com.quarinor.zlapp.control;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.control.callback.ReconnectCallback;
import com.quarinor.zlapp.managers.RouterLoadManager;
import com.quarinor.zlapp.presenter.RouterLoginHelper;
import com.quarinor.zlapp.presenter.view.IntPairCallback;

/**
 * 重启后重连设备：重新连接当前路由器，并用保存的管理员密码再次登录。
 * Success needs both: the router answers and accepts the saved login; the session is then ready.
 */
public class DeviceReconnector {

    public void connect(final ReconnectCallback callback) {
        RouterLoadManager.getInstance().load(RouterSession.getInstance().getCurrentRouter(),
                new RouterLoadManager.Callback() {
                    @Override
                    public void onResult(boolean success) {
                        if (!success) {
                            callback.onConnectFailure();
                            return;
                        }
                        RouterLoginHelper.login(new IntPairCallback() {
                            @Override
                            public void onPair(int result, int unused) {
                                if (result == 1) {
                                    RouterSession.getInstance().markReady();
                                    callback.onConnectSuccess();
                                } else {
                                    callback.onConnectFailure();
                                }
                            }
                        });
                    }
                });
    }
}
