/*
 * Collects point records in an in-memory queue and uploads them through ScoresNetManager in
 * batches of at most thirty for the logged-in user. The queue is seeded from the start intent and
 * grows through EventBus events. It is flushed when it reaches ten entries, and every thirty
 * seconds while the app is in the foreground. Sent entries are deleted from the queue and from
 * ModuleInfoDAO only after a reply with no error and a zero token status. Queue access takes the
 * service's monitor because events, the timer and network callbacks can arrive on different
 * threads.
 */
package com.quarinor.zlapp.services;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.ModuleInfoEvent;
import com.quarinor.zlapp.events.ModuleInfoListEvent;
import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.models.scores.ModuleInfoDAO;
import com.quarinor.zlapp.models.scores.ModuleInfoUploadModel;
import com.quarinor.zlapp.models.scores.UploadScoresResponse;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.PackageUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PointUploadService extends Service {
    public static final String TAG = "PointUploadService";
    /**
     * Records awaiting upload, in arrival order. Each start intent replaces the list with the one
     * it carries, discarding whatever was queued before.
     */
    private List<ModuleInfo> pendingPoints = new ArrayList<>();


    private Timer uploadTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Registered before any event can arrive; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the queue and the timer untouched.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            // The intent must carry a serializable List under the key list; the cast is unchecked.
            pendingPoints = (List<ModuleInfo>) intent.getSerializableExtra("list");

            // Runs every thirty seconds, first after thirty. The task takes the service lock
            // itself because it runs on the Timer thread, and it uploads only while the app is in
            // the foreground.
            scheduleUpload(new TimerTask() {
                @Override
                public void run() {
                    synchronized (PointUploadService.this) {
                        if (pendingPoints.size() > 0 &&
                                PackageUtils2.isAppInForeground(ZLApplication.getInstance().getApplicationContext())) {
                            uploadPoints();
                        }
                    }
                }
            }, 30 * 1000);
            return super.onStartCommand(intent, flags, startId);
        }
    }


    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUploadTimer();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public synchronized void onEventMainThread(ModuleInfoEvent event) {
        pendingPoints.add(event.getModule());
        if (pendingPoints.size() >= 10) {
            uploadPoints();
        }
    }

    @Subscribe
    public synchronized void onEventMainThread(ModuleInfoListEvent event) {
        List<ModuleInfo> modules = event.getModules();
        for (int i = 0; i < modules.size(); i++) {
            // Appends each record at the end, keeping arrival order.
            pendingPoints.add(pendingPoints.size(), modules.get(i));
        }
        if (pendingPoints.size() >= 10) {
            uploadPoints();
        }
    }

    /**
     * Replaces any earlier timer so that only one repeating upload task exists.
     */
    private void scheduleUpload(TimerTask task, long milliSeconds) {
        cancelUploadTimer();
        uploadTimer = new Timer();
        uploadTimer.schedule(task, milliSeconds, milliSeconds);
    }

    private void cancelUploadTimer() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer.purge();
            uploadTimer = null;
        }
    }

    /**
     * The monitor is reentrant, so when a success callback holding the lock calls back in, the
     * nested call acquires it again without blocking.
     */
    private synchronized void uploadPoints() {
        if (pendingPoints.size() > 0) {
            List<ModuleInfoUploadModel> onceUpload = new ArrayList<>();
            //放在外面，方便数据相减
            long currentUnixDate = System.currentTimeMillis();

            // When the user is not logged in, nothing is sent and the queue is kept for a later
            // attempt.
            if (!AppPreferences.getInstance().isCloudLoggedIn()) {
                FileLogger.debug(TAG, "没登录，不上报");
            } else {//已经登录，将当前模块列表中属于当前用户的积分数据提取出来
                // Records of other users are dropped from the queue only, not from the DAO, and j
                // steps back so the record shifted into slot j is examined next. Afterwards the
                // queue and onceUpload hold the same records in the same order.
                for (int j = 0; j < pendingPoints.size(); j++) {

                    FileLogger.debug(TAG, "UID:" + AppPreferences.getInstance().getUid());

                    if (pendingPoints.get(j).getUid().equals(AppPreferences.getInstance().getUid())) {
                        FileLogger.debug(TAG, "添加数据：" + pendingPoints.get(j).toString());

                        // Age in whole seconds against one shared timestamp: a record dated 61,500
                        // ms earlier gives 61.
                        long timeDrValue = currentUnixDate - pendingPoints.get(j).getDate();

                        long countTime = timeDrValue / 1000;

                        onceUpload.add(new ModuleInfoUploadModel((int) countTime,
                                pendingPoints.get(j).getModuleId(), pendingPoints.get(j).getMac()));
                    } else {
                        FileLogger.debug(TAG, "排除不必要的数据:" + pendingPoints.get(j).toString());
                        pendingPoints.remove(pendingPoints.get(j));
                        j--;
                    }
                }

                // With more than 30 records, only the first 30 are sent. On success those 30 are
                // deleted and the method calls itself for the rest, so 45 records go out as 30,
                // then 15.
                if (pendingPoints.size() > 30) {

                    List<ModuleInfoUploadModel> moduleInfoUploadModels = new ArrayList<>(onceUpload.subList(0, 30));

                    FileLogger.debug(TAG, "上报积分:" + moduleInfoUploadModels.toString());
                    //调用上报接口
                    ScoresNetManager.getInstance().uploadScores(moduleInfoUploadModels,
                            new ScoresNetManager.ResultCallback() {
                                @Override
                                public void onResult(Object response) {
                                    // A null reply, or a non-zero error or token status, leaves
                                    // everything queued for the next timer tick or threshold.
                                    if (null != response) {
                                        UploadScoresResponse uploadScoresResponse = (UploadScoresResponse) response;
                                        if (uploadScoresResponse.getError() == 0 && uploadScoresResponse.getTokenStatus() == 0) {
                                            // Callbacks may arrive on another thread, so queue
                                            // changes take the service lock. Removing from the
                                            // front matches the sent records because events append
                                            // new ones at the end.
                                            synchronized (PointUploadService.this) {
                                                //上报成功，清空之前的记录
                                                FileLogger.debug(TAG, "上报成功:" + uploadScoresResponse.toString());
                                                for (int i = 0; i < 30; i++) {
                                                    FileLogger.debug(TAG, "删除数据:" + pendingPoints.get(0).toString());
                                                    ModuleInfoDAO.getInstance(ZLApplication.getInstance()
                                                            .getApplicationContext()).deleteModule(pendingPoints.get(0));
                                                    pendingPoints.remove(0);
                                                }

                                                if (pendingPoints.size() > 0) {
                                                    uploadPoints();
                                                }
                                            }
                                        }
                                    }

                                }
                            });
                } else {
                    // At most 30 records are sent here in one request.
                    final List<ModuleInfoUploadModel> moduleInfoUploadModels = onceUpload;
                    FileLogger.debug(TAG, "上报积分:" + moduleInfoUploadModels.toString());

                    //调用上报接口
                    ScoresNetManager.getInstance().uploadScores(moduleInfoUploadModels,
                            new ScoresNetManager.ResultCallback() {
                                @Override
                                public void onResult(Object response) {
                                    if (null != response) {
                                        UploadScoresResponse uploadScoresResponse = (UploadScoresResponse) response;
                                        if (uploadScoresResponse.getError() == 0 && uploadScoresResponse.getTokenStatus() == 0) {
                                            synchronized (PointUploadService.this) {
                                                // On success, as many front entries are removed as
                                                // were sent, capped by the current queue size.
                                                // Records appended during the request remain and are
                                                // sent by the recursive call.
                                                int size = Math.min(moduleInfoUploadModels.size(), pendingPoints.size());
                                                FileLogger.debug(TAG, "上报成功:" + uploadScoresResponse.toString());
                                                for (int i = 0; i < size; i++) {
                                                    //上报成功，清空之前的记录
                                                    ModuleInfoDAO.getInstance(ZLApplication.getInstance()
                                                            .getApplicationContext()).deleteModule(pendingPoints.get(0));
                                                    pendingPoints.remove(0);
                                                }

                                                if (pendingPoints.size() > 0) {
                                                    uploadPoints();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

}
