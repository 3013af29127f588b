package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.HostSelectEvent;
import com.quarinor.zlapp.models.bussiness.SpeedServerModel;
import com.quarinor.zlapp.utils.SpeedMeasurementTool;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.SettingBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Host (speed test server) selection fragment.
 * <p>
 * Displays the available speed-test servers with their latencies,
 * allowing the user to manually select a specific test server.
 * Selected result is posted back via Event Bus as a HostSelectEvent.
 */
public class SelectHostFragment extends BaseFragment implements View.OnClickListener {

    // Selected host index: 1 = host one, 2 = host two, 3 = host three
    private int selectedIndex;
    private String selectedHost;
    // Clickable row for the first host slot
    private RelativeLayout hostOneLayout;
    // Host name display bar for the first host slot
    private SettingBar hostOneBar;
    // Selection mark for the first host slot
    private ImageView hostOneImage;
    // Clickable row for the second host slot
    private RelativeLayout hostTwoLayout;
    // Selection mark for the second host slot
    private ImageView hostTwoImage;
    // Clickable row for the third host slot
    private RelativeLayout hostThreeLayout;
    // Selection mark for the third host slot
    private ImageView hostThreeImage;
    // Host name display bar for the second host slot
    private SettingBar hostTwoBar;
    // Host name display bar for the third host slot
    private SettingBar hostThreeBar;
    // Server list from SpeedMeasurementTool
    private List<SpeedServerModel.ResponseBean> serverList = new ArrayList<>();
    // Latency entries (host to latency) from SpeedMeasurementTool
    private List<Map.Entry<String, Long>> latencyEntries = new ArrayList<>();
    // Host ping paths in latency order
    private List<String> hosts = new ArrayList<>();
    // Latency values for each host in ms
    private List<Long> latencies = new ArrayList<>();
    // Site names for each host
    private List<String> siteNames = new ArrayList<>();
    // Download test paths for the selected host
    private List<String> downloadPaths = new ArrayList<>();
    // Upload test paths for the selected host
    private List<String> uploadPaths = new ArrayList<>();
    // Separator used between host label and value pairs
    private final String separator = " : ";
    // Unit suffix for latency display in milliseconds
    private final String unitMs = "ms";
    // Unit suffix for latency display in seconds
    private final String unitS = "s";
    // Raw latency value that indicates a timeout
    private final long timeoutMs = 30000;
    // Sentinel latency used for timed-out or unmeasured hosts
    private final long timeoutSentinel = 999899;
    // Divisor from milliseconds to seconds
    private final long divisor = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the lists stay empty and selectedIndex stays 0, so no row is marked.
        // Otherwise the fields point at the SpeedMeasurementTool lists themselves.
        if (getArguments() != null) {
            selectedIndex = getArguments().getInt("hostSelect");
            serverList = SpeedMeasurementTool.serverList;
            latencyEntries = SpeedMeasurementTool.sortedLatencies;
        }
        View view = inflater.inflate(R.layout.fragment_select_host, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        hostOneLayout = (RelativeLayout) view.findViewById(R.id.rl_host_one);
        hostOneBar = (SettingBar) view.findViewById(R.id.sb_host_one);
        hostOneImage = (ImageView) view.findViewById(R.id.img_host_one);
        hostTwoLayout = (RelativeLayout) view.findViewById(R.id.rl_host_two);
        hostTwoImage = (ImageView) view.findViewById(R.id.img_host_two);
        hostThreeLayout = (RelativeLayout) view.findViewById(R.id.rl_host_three);
        hostThreeImage = (ImageView) view.findViewById(R.id.img_host_three);
        hostTwoBar = (SettingBar) view.findViewById(R.id.sb_host_two);
        hostThreeBar = (SettingBar) view.findViewById(R.id.sb_host_three);
        // loadHostInfo must run before the titles are set, because it fills hosts, latencies and
        // siteNames.
        loadHostInfo();
        // Two entries hide the third row. Three or more show only the first three. Fewer than two
        // leave the row titles unset. siteNames must be at least as long as the rows shown.
        if (hosts.size() == 2) {
            hostOneBar.setTitle(String.format("%s%s%s", getResources().getString(R.string.host_one), separator, siteNames.get(0)));
            hostTwoBar.setTitle(String.format("%s%s%s", getResources().getString(R.string.host_two), separator, siteNames.get(1)));
            hostOneBar.setTip(String.format("%s%s%s", getResources().getString(R.string.net_latency), separator,
                    formatLatency(latencies.get(0))));
            hostTwoBar.setTip(String.format("%s%s%s", getResources().getString(R.string.net_latency), separator,
                    formatLatency(latencies.get(1))));
            hostThreeLayout.setVisibility(View.GONE);
        } else if (hosts.size() >= 3) {
            hostOneBar.setTitle(String.format("%s%s%s", getResources().getString(R.string.host_one), separator, siteNames.get(0)));
            hostTwoBar.setTitle(String.format("%s%s%s", getResources().getString(R.string.host_two), separator, siteNames.get(1)));
            hostThreeBar.setTitle(String.format("%s%s%s", getResources().getString(R.string.host_three), separator, siteNames.get(2)));
            hostOneBar.setTip(String.format("%s%s%s", getResources().getString(R.string.net_latency), separator,
                    formatLatency(latencies.get(0))));
            hostTwoBar.setTip(String.format("%s%s%s", getResources().getString(R.string.net_latency), separator,
                    formatLatency(latencies.get(1))));
            hostThreeBar.setTip(String.format("%s%s%s", getResources().getString(R.string.net_latency), separator,
                    formatLatency(latencies.get(2))));
        }
        // selectedIndex is 1-based while hosts is 0-based: row 1 reads hosts.get(0).
        switch (selectedIndex) {
            case 1:
                hostOneImage.setImageResource(R.mipmap.test_speed_selected);
                break;
            case 2:
                hostTwoImage.setImageResource(R.mipmap.test_speed_selected);
                break;
            case 3:
                hostThreeImage.setImageResource(R.mipmap.test_speed_selected);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // All three rows get listeners even when the third is hidden; a gone row receives no
        // clicks.
        hostOneLayout.setOnClickListener(this);
        hostTwoLayout.setOnClickListener(this);
        hostThreeLayout.setOnClickListener(this);
        hostOneBar.setIndicatorShow(false);
        hostTwoBar.setIndicatorShow(false);
        hostThreeBar.setIndicatorShow(false);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setText(R.string.select_host);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.rl_host_one: {
                if (hosts.size() < 1) {
                    break;
                }
                selectedIndex = 1;
                // The last server whose ping path matches wins. With no match, selectedHost and
                // the path lists keep their previous values, which start as null and empty.
                String mHost = hosts.get(0);
                for (SpeedServerModel.ResponseBean info : serverList) {
                    if (mHost.equals(info.getPingPath())) {
                        selectedHost = mHost;
                        downloadPaths = info.getDownloadPathList();
                        uploadPaths = info.getUploadPathList();
                    }
                }
                // The choice is posted as index, host and both path lists before the page is left.
                EventBus.getDefault().post(new HostSelectEvent(selectedIndex, selectedHost, downloadPaths, uploadPaths));
                FragmentStackUtils.goBack(getActivity());
                break;
            }
            case R.id.rl_host_two: {
                if (hosts.size() < 2) {
                    break;
                }
                selectedIndex = 2;
                String mHost = hosts.get(1);
                for (SpeedServerModel.ResponseBean info : serverList) {
                    if (mHost.equals(info.getPingPath())) {
                        selectedHost = mHost;
                        downloadPaths = info.getDownloadPathList();
                        uploadPaths = info.getUploadPathList();
                    }
                }
                EventBus.getDefault().post(new HostSelectEvent(selectedIndex, selectedHost, downloadPaths, uploadPaths));
                FragmentStackUtils.goBack(getActivity());
                break;
            }
            case R.id.rl_host_three: {
                if (hosts.size() < 3) {
                    break;
                }
                selectedIndex = 3;
                String mHost = hosts.get(2);
                for (SpeedServerModel.ResponseBean info : serverList) {
                    if (mHost.equals(info.getPingPath())) {
                        selectedHost = mHost;
                        downloadPaths = info.getDownloadPathList();
                        uploadPaths = info.getUploadPathList();
                    }
                }
                EventBus.getDefault().post(new HostSelectEvent(selectedIndex, selectedHost, downloadPaths, uploadPaths));
                FragmentStackUtils.goBack(getActivity());
                break;
            }
            default:
                break;
        }
    }

    private void loadHostInfo() {
        // hosts and latencies keep the order of latencyEntries, and the rows show them in that
        // order.
        for (Map.Entry<String, Long> entry : latencyEntries) {
            hosts.add(entry.getKey());
            latencies.add(entry.getValue());
        }
        // Each matching server adds one site name, so siteNames.get(i) belongs to hosts.get(i)
        // only when every host matches exactly one server.
        if (hosts.size() >= 2) {
            for (int i = 0; i < hosts.size(); i++) {
                for (SpeedServerModel.ResponseBean info : serverList) {
                    if (hosts.get(i).equals(info.getPingPath())) {
                        if (info.getSiteName() == null) {
                            // A null site name becomes a single space, so the title shows a blank
                            // instead of "null".
                            siteNames.add(" ");
                        } else {
                            siteNames.add(info.getSiteName());
                        }
                    }
                }
            }
        } else if (hosts.size() == 1) {
            // One measured host: every other server is appended after it with the sentinel
            // latency. The measured host's name is placed first, the others follow serverList
            // order.
            for (SpeedServerModel.ResponseBean info : serverList) {
                if (!hosts.get(0).equals(info.getPingPath())) {
                    hosts.add(info.getPingPath());
                    if (info.getSiteName() == null) {
                        siteNames.add(" ");
                    } else {
                        siteNames.add(info.getSiteName());
                    }
                    latencies.add(timeoutSentinel);
                } else {
                    // The measured host's name is added once, at the front of the list.
                    if (siteNames.size() < hosts.size()) {
                        siteNames.add(0, info.getSiteName() == null ? " " : info.getSiteName());
                    }
                }
            }
        } else if (hosts.size() == 0) {
            // No measured host: all servers are listed in serverList order, each with the sentinel
            // latency.
            for (SpeedServerModel.ResponseBean info : serverList) {
                hosts.add(info.getPingPath());
                if (info.getSiteName() == null) {
                    siteNames.add(" ");
                } else {
                    siteNames.add(info.getSiteName());
                }
                latencies.add(timeoutSentinel);
            }
        }
        FileLogger.verbose("HostName", hosts + "");
    }

    /**
     * Format latency value for display.
     * Converts timeout values and large values to seconds; returns ms for small values.
     *
     * @param latency the raw latency in milliseconds
     * @return formatted latency string
     */
    private String formatLatency(long latency) {
        // Values above 1000 show as seconds with one decimal. 1500 gives "1.5s", and both 30000
        // and the sentinel 999899 give "999.9s". 1000 and below show milliseconds, so 1000 gives
        // "1000ms".
        if (latency > 1000) {
            float latencyS = (latency == timeoutMs ? timeoutSentinel : latency) / 1000f;
            NumberFormat numberFormat = new DecimalFormat("0.0");
            return String.format("%s%s", numberFormat.format(latencyS), unitS);
        }
        return String.format("%s%s", latency, unitMs);
    }
}
