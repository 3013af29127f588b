/*
 * Drives the router status header. initViews finds its views, starts the wave animation and sizes
 * the header; the page then forwards router list changes, loading state and ping results to
 * RouterListView. The router type ties the parts together: onRouterTypeChanged stores it in
 * RouterSession, resizes the rate area, updates the list display and turns polling notifications
 * on only for type 11. setPingResult replays the stored type through the same path. updateSpeed
 * formats byte rates into value and unit labels, while showConnecting and showRouterList swap the
 * list for a status message.
 */
package com.quarinor.zlapp.advertising;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.views.InternetStateView;
import com.quarinor.zlapp.views.RouterListView;
import com.quarinor.zlapp.views.WaveView;

import java.util.List;

public class RouterStatusPage extends BaseView {
    private RelativeLayout routerStatusLayout;
    private LinearLayout speedLayout;
    private RelativeLayout uploadRateLayout;
    private RelativeLayout downloadRateLayout;
    private TextView uploadValueText;
    private TextView uploadUnitText;
    private TextView downloadValueText;
    private TextView downloadUnitText;
    private RouterListView routerListView;
    private ImageView routerTypeIcon;
    /**
     * Not looked up in initViews. Every use of this field and the next checks for null before
     * setting alpha.
     */
    private InternetStateView internetStateView;
    private InternetStateView secondaryInternetStateView;
    private ImageView noRouterIcon;
    private TextView connectStateText;
    private WaveView waveView;
    private String routerName;
    /**
     * Holds the last result passed to setPingResult. It starts true, so success is the state
     * before any ping arrives.
     */
    private boolean pingSuccess = true;

    @Override
    protected void initViews() {
        routerStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rl_router_status);
        speedLayout = (LinearLayout) rootView.findViewById(R.id.ll_rate_status);
        uploadRateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upload_rate);
        downloadRateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_rate);
        uploadValueText = (TextView) rootView.findViewById(R.id.tv_uprate_value);
        uploadUnitText = (TextView) rootView.findViewById(R.id.tv_uprate_unit);
        downloadValueText = (TextView) rootView.findViewById(R.id.tv_downrate_value);
        downloadUnitText = (TextView) rootView.findViewById(R.id.tv_downrate_unit);
        routerListView = (RouterListView) rootView.findViewById(R.id.rlv_router_list);
        noRouterIcon = (ImageView) rootView.findViewById(R.id.iv_no_router_state);
        connectStateText = (TextView) rootView.findViewById(R.id.tv_connect_state);
        // Looked up inside the router list rather than rootView, so routerListView must be found
        // first.
        routerTypeIcon = (ImageView) routerListView.findViewById(R.id.iv_router_type_icon);
        routerListView.setPopupMarkView(rootView.findViewById(R.id.popup_id));

        waveView = (WaveView) rootView.findViewById(R.id.wave_view);
        waveView.initWave();
        waveView.startWave();
        // From API 21 on, the offset is 0 and the header is 64dp. Below API 21 it is 64 - 16 =
        // 48dp.
        int statusBarHeight = Build.VERSION.SDK_INT >= 21 ? 0 : DeviceUtils.dpToPx(ZLApplication.getInstance(), 16.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) routerStatusLayout.getLayoutParams();
        layoutParams.height = DeviceUtils.dpToPx(ZLApplication.getInstance(), 64.0F) - statusBarHeight;
        routerStatusLayout.setLayoutParams(layoutParams);
    }

    @Deprecated
    public void reset() {
    }

    @Deprecated
    public void collapse() {
    }

    /**
     * Offsets of 0 or less hide the rate rows, the type icon and the state views. Positive offsets
     * up to 400 fade them in while the list shrinks from about 1.4 to 1.0 scale.
     */
    @Deprecated
    public void updateScrollAlpha(int offset) {
        if (offset <= 0) {
            uploadRateLayout.setAlpha(0);
            downloadRateLayout.setAlpha(0);
            routerTypeIcon.setAlpha(0);
            if (internetStateView != null) {
                internetStateView.setAlpha(0);
            }
            if (secondaryInternetStateView != null) {
                secondaryInternetStateView.setAlpha(0);
            }
            // With a zero or negative offset, the list stays visible while root height minus 48dp
            // plus the offset is above 0. Example: height 600px and 48dp = 144px; offset -400
            // gives 56 and the list stays, offset -500 gives -44 and it hides.
            int listViewHeight = DeviceUtils.dpToPx(routerListView.getContext(), 48.0F);
            if (rootView.getHeight() - listViewHeight + offset > 0) {
                routerListView.setAlpha(1);
            } else {
                routerListView.setAlpha(0);
            }
        } else {
            routerListView.setAlpha(1);
            if (offset <= 400) {
                // Worked through: offset 200 gives scale 1.2 and alpha 0.5; offset 400 gives scale
                // 1.0 and alpha 1.0.
                float newscale = (400 - offset) / 1000f + 1;
                float normalized = offset / 400f;
                uploadRateLayout.setAlpha(normalized);
                downloadRateLayout.setAlpha(normalized);
                routerTypeIcon.setAlpha(normalized);
                if (internetStateView != null) {
                    internetStateView.setAlpha(normalized);
                }
                if (secondaryInternetStateView != null) {
                    secondaryInternetStateView.setAlpha(normalized);
                }
                routerListView.setScaleX(newscale);
                routerListView.setScaleY(newscale);
            } else {
                // Past 400 the alpha and scale keep the values last set here, and collapse() is
                // called.
                collapse();
            }
        }
    }

    public void setRouterData(CloudBindRouterListGetModel.Router currentRouter,
            List<CloudBindRouterListGetModel.Router> routerList) {
        routerListView.updateRouters(currentRouter, routerList);
    }

    public void updateRouterList(List<CloudBindRouterListGetModel.Router> list) {
        FileLogger.verbose("routerListView!!!", "updateRouterList");
        routerListView.setRemoteRouters(list);
    }

    public void setLocalRouter(CloudBindRouterListGetModel.Router currentRouter) {
        routerListView.setLocalRouter(currentRouter);
    }

    public void setAndLoadLocalRouter(CloudBindRouterListGetModel.Router currentRouter) {
        routerListView.setAndAndLoadLocalRouter(currentRouter);
    }

    public void setLoading(boolean loading) {
        routerListView.setLoading(loading);
    }

    public void setCurrentRouterListener(RouterListView.OnCurrentRouterChangedListener listener) {
        this.routerListView.setOnCurrentRouterChangedListener(listener);
    }

    public void setListClickListener(RouterListView.OnListClickListener listener) {
        routerListView.setOnListClickListener(listener);
    }

    /**
     * The type goes into the session before the views update, which lets setPingResult replay it
     * later. Polling notifications are enabled for type 11 and disabled for every other type.
     */
    public void onRouterTypeChanged(int type) {
        RouterSession.getInstance().setRouterType(type);
        updateSpeedLayout(type);
        routerListView.updateStateDisplay(type);
        PollingManager.getInstance()
                .setNotifyEnabled(type == 11);
    }

    public void startRefresh() {
        routerListView.refreshRouterModes();
    }

    /** The current router has loaded: picking another router in the list switches again. */
    public void stopRefresh() {
        routerListView.setLoading(false);
    }

    public void setPingResult(boolean isSuccess) {
        pingSuccess = isSuccess;
        routerListView.setPingResult(isSuccess);
        // Replays the session's stored type so the rate area, list state and polling flag are
        // rebuilt after the ping change. The type should already be stored before this is called.
        onRouterTypeChanged(RouterSession.getInstance().getRouterType());
    }

    public void setRouter(CloudBindRouterListGetModel.Router router) {
        routerListView.updateRouterIcon(router);
    }

    // 更新上行速率和下行速率
    public void updateSpeedLayout(int routerType) {
        // The rate container is 77dp tall when rates are supported and 20dp when they are not.
        float height = 77.0F;
        boolean isSupport;
        // Support is assumed when no Wi-Fi info (the capability flags) is loaded. Only an explicit false from
        // isSupportSpeedStatus hides the rates.
        if (RouterSession.getInstance().getWifiInfo() != null
                && !RouterSession.getInstance().getWifiInfo().isSupportSpeedStatus()) {
            isSupport = false;
        } else {
            isSupport = true;
        }
        // Types 11 and 13 are handled the same way. INVISIBLE keeps the rate rows' layout slots
        // while the container shrinks to 20dp around them.
        if (11 == routerType) {
            uploadRateLayout.setVisibility(isSupport ? View.VISIBLE : View.INVISIBLE);
            downloadRateLayout.setVisibility(isSupport ? View.VISIBLE : View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedLayout.getLayoutParams();
            layoutParams.height = DeviceUtils
                    .dpToPx(ZLApplication.getInstance(), isSupport ? height : 20.0F);
            speedLayout.setLayoutParams(layoutParams);
        } else if (13 == routerType) {
            uploadRateLayout.setVisibility(isSupport ? View.VISIBLE : View.INVISIBLE);
            downloadRateLayout.setVisibility(isSupport ? View.VISIBLE : View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedLayout.getLayoutParams();
            layoutParams.height = DeviceUtils
                    .dpToPx(ZLApplication.getInstance(), isSupport ? height : 20.0F);
            speedLayout.setLayoutParams(layoutParams);
        } else {
            uploadRateLayout.setVisibility(View.VISIBLE);
            downloadRateLayout.setVisibility(View.VISIBLE);
            if (10 != routerType) {
                uploadValueText.setText("--");
                downloadValueText.setText("--");
            }
        }
    }

    /**
     * Both rates follow the same ladder. Below 1000 the raw bytes are shown, with 0 or negative
     * shown as 0. 1000 to 1023 shows as "1 KB/s", which keeps B/s values to three digits. Whole KB
     * are shown up to 1,023,999, then "1 MB/s" up to 1,048,575, then whole MB. Division truncates:
     * 1536 shows 1 KB/s, 500000 shows 488 KB/s and 5,000,000 shows 4 MB/s.
     */
    public void updateSpeed(long uploadRate, long downloadRate) {
        if (uploadRate < 1000) {
            if (uploadRate <= 0) {
                uploadRate = 0;
            }
            uploadValueText.setText(String.format("%s", uploadRate));
            uploadUnitText.setText("B/s");
        } else if (uploadRate < 1024) {
            uploadValueText.setText("1");
            uploadUnitText.setText("KB/s");
        } else if (uploadRate < 1024 * 1000) {
            uploadValueText.setText(String.format("%s", uploadRate / 1024));
            uploadUnitText.setText("KB/s");
        } else if (uploadRate < 1024 * 1024) {
            uploadValueText.setText("1");
            uploadUnitText.setText("MB/s");
        } else {
            uploadValueText.setText(String.format("%s", uploadRate / 1024 / 1024));
            uploadUnitText.setText("MB/s");
        }
        // Logs the unit with the clamped byte value, not the number on screen.
        FileLogger.verbose("rate...up", uploadUnitText.getText().toString() + ":" + uploadRate);
        if (downloadRate < 1000) {
            if (downloadRate <= 0) {
                downloadRate = 0;
            }
            downloadValueText.setText(String.format("%s", downloadRate));
            downloadUnitText.setText("B/s");
        } else if (downloadRate < 1024) {
            downloadValueText.setText("1");
            downloadUnitText.setText("KB/s");
        } else if (downloadRate < 1024 * 1000) {
            downloadValueText.setText(String.format("%s", downloadRate / 1024));
            downloadUnitText.setText("KB/s");
        } else if (downloadRate < 1024 * 1024) {
            downloadValueText.setText("1");
            downloadUnitText.setText("MB/s");
        } else {
            downloadValueText.setText(String.format("%s", downloadRate / 1024 / 1024));
            downloadUnitText.setText("MB/s");
        }
        FileLogger.verbose("rate...down",
                downloadUnitText.getText().toString() + ":" + downloadRate);
    }

    /**
     * Hides the list in favor of the connecting text and resets both rates to "--". Both rate rows
     * become visible again even if updateSpeedLayout had made them invisible, but the container
     * height is left as it was.
     */
    public void showConnecting() {
        connectStateText.setText("路由器连接中");
        routerListView.setVisibility(View.INVISIBLE);
        connectStateText.setVisibility(View.VISIBLE);
        noRouterIcon.setVisibility(View.GONE);
        uploadRateLayout.setVisibility(View.VISIBLE);
        downloadRateLayout.setVisibility(View.VISIBLE);
        uploadValueText.setText("--");
        downloadValueText.setText("--");
    }

    /**
     * false shows the no-router text and icon in the list's place. true restores the list and
     * removes the icon from layout with GONE, while the text only turns invisible.
     */
    public void showRouterList(boolean isShow) {
        if (!isShow) {
            routerListView.setVisibility(View.INVISIBLE);
            connectStateText.setVisibility(View.VISIBLE);
            connectStateText.setText("暂无可管理的路由器");
            noRouterIcon.setVisibility(View.VISIBLE);
        } else {
            routerListView.setVisibility(View.VISIBLE);
            connectStateText.setVisibility(View.INVISIBLE);
            noRouterIcon.setVisibility(View.GONE);
        }
    }

    public void startRefreshRouter() {
        routerListView.startRefreshAnimation();
    }


    @Deprecated
    public String getCurrentRouterName() {
        return routerListView.getCurrentName();
    }

    @Deprecated
    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return routerListView.getRouters();
    }

    @Deprecated
    public void setRoutersWithName(List<CloudBindRouterListGetModel.Router> list, String name) {
        routerListView.setRoutersWithCurrent(list, name);
    }

    public void setCurrentName(String name) {
        routerListView.renameCurrentRouter(name);
    }

    @Deprecated
    public void release() {

    }
}
