/*
 * Keeps a process-wide record of remote reboot and reconnection for one router.
 * saveRouterBeforeReboot stores the current router's index, MAC, IP and port and resets the
 * attempt count. reconnectRemote starts an attempt and announces it with a ShownEvent.
 * connectRemoteDevice checks login permission: on success it clears the reconnect state and posts
 * ReconnectCompleteEvent, and on failure it schedules another reconnectRemote or calls
 * exitOnReconnectFailure. The exit tears down the session and sends the user back to MainActivity.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.events.ShownEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.presenter.view.ActionCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;

import org.greenrobot.eventbus.EventBus;

public class RemoteRebootPresenter {

  private static String TAG = "RemoteRebootPresenter";

  private static RemoteRebootPresenter instance;

  private int routerIndex;

  private String routerIp;

  private String macAddress;

  private String routerPort;

  /**
   * Counts the attempts made since the last saveRouterBeforeReboot.
   */
  private int reconnectCount = 0;

  private boolean reconnecting = false;

  // 最大重连次数
  private static final int MAX_RECONNECT_COUNT = 3;

  /**
   * The wait between failed attempts, 10 000 ms.
   */
  private static final int RECONNECT_DELAY_MS = 10 * 1000;

  /**
   * Separate from RebootManager's rebooting flag. It is set only by saveRouterBeforeReboot, and
   * neither success nor exit changes it.
   */
  private boolean rebooting;

  /**
   * The no-argument Handler binds to the looper of the thread that first builds the singleton, so
   * delayed retries run on that thread.
   */
  private Handler handler = new Handler();

  private RemoteRebootPresenter() {
  }

  /**
   * 获取实例
   */
  public static RemoteRebootPresenter getInstance() {
    // Lazy creation with a second null check inside the lock, so the lock is taken only while no
    // instance exists.
    if (instance == null) {
      synchronized (RemoteRebootPresenter.class) {
        if (instance == null) {
          instance = new RemoteRebootPresenter();
        }
      }
    }
    return instance;
  }

  /**
   * 重新连接远程路由器
   */
  public void reconnectRemote() {
    // The flag is set and the count bumped before ShownEvent(true) is posted to subscribers.
    reconnecting = true;
    reconnectCount += 1;
    FileLogger.debug(TAG, "reconnectRemote() 第 " + reconnectCount + " 次连接");
    EventBus.getDefault()
            .post(new ShownEvent(true));
  }

  /**
   * 连接远程设备
   */
  public void connectRemoteDevice(final Context context, final int index, final  String mac) {
    // onStart is the success path and onFinish the failure path of the permission check.
    new RouterPresenter().checkLoginPermission(new ActionCallback() {
      @Override
      public void onStart() {
        // 重连成功后, 把 rebooting, reconnecting 设为false
        RebootManager.getInstance(context).setRebooting(false);
        reconnecting = false;
        FileLogger.debug(TAG, "连接设备成功");
        EventBus.getDefault().post(new ReconnectCompleteEvent(true, index, true, mac));
      }

      @Override
      public void onFinish() {
        FileLogger.debug(TAG, "第" + reconnectCount + "次连接设备失败");
        // The count is raised in reconnectRemote and reset only by saveRouterBeforeReboot. With a
        // limit of 3, failures at counts 1 and 2 retry after 10 s and the third exits.
        if (reconnectCount >= MAX_RECONNECT_COUNT) {
          // 退至首页
          exitOnReconnectFailure(context);
        } else {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              reconnectRemote();
            }
          }, RECONNECT_DELAY_MS);
        }
      }
    });
  }

  /**
   * 退出到首页
   */
  public void exitOnReconnectFailure(Context context) {
    FileLogger.debug(TAG, "failToReconnectRemoteDevice");
    // 退出重连状态
    reconnecting = false;
    // The reboot screen is closed and RebootManager's flag cleared before the toast, the
    // theme-colour event and the session reset. MainActivity is started last, with "reload" set to
    // true.
    RebootManager.getInstance(context).closeRebootActivity(true);
    RebootManager.getInstance(context).setRebooting(false);

    // 提示用户重连失败
    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
        R.string.remote_reconnect_failed);
    EventBus.getDefault().post(new IntValueEvent(context.getResources().getColor(R.color.theme)));
    RouterSession.getInstance().reset();
    // 跳回首页
    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra("reload", true);
    FileLogger.verbose("exitToMainReloadInfo", "exitToMainReloadInfo");
    context.startActivity(intent);
  }

  public boolean isReconnecting() {
    return reconnecting;
  }

  /**
   * 重启前，保存路由器的信息
   */
  public void saveRouterBeforeReboot(int routerIndex, boolean rebooting) {
    // The index and flag are stored every time. MAC, IP and port are refreshed only when a current
    // router exists, and otherwise keep their earlier values. The count is reset in both cases.
    this.rebooting = rebooting;
    CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
    this.routerIndex = routerIndex;
    if (router != null) {
      FileLogger.verbose(TAG, "重启前 Router 的信息");
      macAddress = router.getMacAdd();
      routerIp = router.getDevcCntro();
      routerPort = router.getPort();
      FileLogger.verbose(TAG, String
          .format("Name %s | MAC %s | IP: %s | Port: %s", router.getDeviceName(), macAddress,
              routerIp, routerPort));
    }
    reconnectCount = 0;
  }

  public String getRouterIp() {
    return routerIp;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getRouterPort() {
    return routerPort;
  }

  public int getRouterIndex() {
    return routerIndex;
  }


  public boolean isRebooting() {
    return rebooting;
  }
}
