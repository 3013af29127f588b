/*
 * Hosts a two-page screen, with phone files and router storage behind a NavBar and a pager. It
 * switches the title bar and body between a no-USB layout, a failSmb layout and the normal pages,
 * according to callbacks from UsbStorageLoader. A successful load sorts the disk list and records
 * whether the path layout is the old one. It then starts a 5-second poll, asks SmbFileManager to
 * check the disks and resumes transfers, and SmbFileManager answers through onUsbChecked, which
 * may store a default upload path. Selection mode is coordinated over EventBus: pages post events
 * that reshape the title bar, and this fragment posts edit, select-all, unselect-all and exit
 * events back. TransferManager results and ConnectedEvent both drive the same pending-task dot.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FragmentListPagerAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.OpenSmbVideoEvent;
import com.quarinor.zlapp.events.ExitSelectModeEvent;
import com.quarinor.zlapp.events.SelectModeExitedEvent;
import com.quarinor.zlapp.events.SelectTitleEvent;
import com.quarinor.zlapp.events.OneKeyBackupEvent;
import com.quarinor.zlapp.events.EnterSelectModeEvent;
import com.quarinor.zlapp.events.EditClickEvent;
import com.quarinor.zlapp.events.HideEditEvent;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.events.SelectAllEvent;
import com.quarinor.zlapp.events.UnselectAllEvent;
import com.quarinor.zlapp.events.ShowEditEvent;
import com.quarinor.zlapp.events.ConnectedEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageListCallback;
import com.quarinor.zlapp.presenter.UsbStorageLoader;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.manager.SmbFileManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.TipDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the listener for storage loading, transfer results, USB checks and nav
 * changes, so every one of those callbacks lands on this instance.
 */
public class StorageAndPhoneManageFragment extends BaseFragment implements LoadingView,
        UsbStorageListCallback, TransferManager.ResultListener, SmbFileManager.UsbCheckListener,
        NavBar.OnNavChangeListener {
    private NavBar navBar;
    private FXViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TextView rightView;
    private TextView leftView;
    private ImageView editImage;
    private RelativeLayout transformLayout;
    private ImageView pointImage;
    private ImageView settingImage;
    private RelativeLayout noUsbLayout;
    private RelativeLayout failSmbLayout;
    private TextView titleView6;
    private Button refreshButton;
    private Button openSmbButton;
    private ImageView backImage;
    private ImageView knownImage;
    private RelativeLayout guideLayout;
    /**
     * normalParams is the transfer icon's own layout params, captured in initData; rightParams
     * pins it to the right edge. The two objects are swapped onto transformLayout depending on
     * whether the edit icon is shown beside it.
     */
    private RelativeLayout.LayoutParams normalParams;
    private RelativeLayout.LayoutParams rightParams;

    private UsbStorageLoader storagePresenter;
    private ArrayList<UsbStorageGetModel.StorageList> storageList;
    /**
     * True when the loader reports an empty or null base path. It selects the /media/ URL form in
     * onUsbChecked and is passed on to the settings and backup pages.
     */
    private boolean isOld;
    /**
     * Concatenated between the gateway address and the disk name with no slashes added, so it must
     * carry its own.
     */
    private String basePath;
    /**
     * At most one polling timer exists at a time, because cancelTimer runs before every
     * scheduleRefresh and in onDestroy.
     */
    private Timer refreshTimer;
    private final String selectedCountText = "\u5df2\u90090\u9879";
    private final String uploadDirName = "/my quarinor/";

    /**
     * Kept so the nav and select-all handlers can ask about its list mode and selectable count. It
     * is page 0 of the pager.
     */
    private PhoneFileManageFragment phoneFileFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_and_phone_manage, container, false);
        return initView(view);
    }

    @Override
    public void onDestroy() {
        // Stops the poll first, so the timer thread no longer calls the presenter once the
        // fragment is destroyed.
        cancelTimer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        navBar = (NavBar) view.findViewById(R.id.navbar);
        viewPager = (FXViewPager) view.findViewById(R.id.vp);
        titleView6 = (TextView) view.findViewById(R.id.tv_title);
        rightView = (TextView) view.findViewById(R.id.tv_right);
        leftView = (TextView) view.findViewById(R.id.tv_left);
        editImage = (ImageView) view.findViewById(R.id.iv_edit);
        transformLayout = (RelativeLayout) view.findViewById(R.id.rl_transform);
        pointImage = (ImageView) view.findViewById(R.id.iv_point);
        settingImage = (ImageView) view.findViewById(R.id.iv_setting);
        noUsbLayout = (RelativeLayout) view.findViewById(R.id.rl_no_usb);
        refreshButton = (Button) view.findViewById(R.id.bt_refresh);
        failSmbLayout = (RelativeLayout) view.findViewById(R.id.rl_failsmb);
        openSmbButton = (Button) view.findViewById(R.id.open_smb);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        knownImage = (ImageView) view.findViewById(R.id.iv_i_known);
        guideLayout = (RelativeLayout) view.findViewById(R.id.rl_guide_storage);
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy, since EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
        super.initData();
        titleView6.setText(R.string.main_storage_manage);
        navBar.setOnNavChangeListener(this);
        refreshButton.setOnClickListener(this);
        openSmbButton.setOnClickListener(this);
        editImage.setOnClickListener(this);
        transformLayout.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        rightView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        knownImage.setOnClickListener(this);
        // The new-feature flag is consumed once: the state event is posted and the flag cleared,
        // so later visits skip this step.
        if (AppPreferences.getInstance().isStorageNew()) {
            EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.StorageManage, false));
            AppPreferences.getInstance().setStorageNew(false);
        }

        normalParams = (RelativeLayout.LayoutParams) transformLayout.getLayoutParams();
        // A square of actionbar_icon_width on each side, vertically centered at the parent's right
        // edge with an 8 dp margin.
        rightParams = new RelativeLayout.LayoutParams((int) getActivity().getResources().getDimension(
                com.quarinor.communitynative.R.dimen.actionbar_icon_width), (int)
                getActivity().getResources().getDimension(com.quarinor.communitynative.R.dimen.actionbar_icon_width));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.rightMargin = DeviceUtils.dpToPx(getContext(), 8.0F);

        // The listener is set before checkPendingTasks, so any result reported for that check can
        // reach onResult and update the dot.
        TransferManager.getInstance(getContext()).setResultListener(this);
        TransferManager.getInstance(getContext()).checkPendingTasks();
        // A default download folder under external storage is stored only when no download path is
        // saved yet.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getDownloadPath())) {
            File file =
                    new File(Environment.getExternalStorageDirectory().getPath() + "/my quarinor router" + "/");
            AppPreferences.getInstance().setDownloadPath(file.getPath());
        }
        // The adapter must exist before loading starts, because the success callback installs it
        // on the pager.
        initFragments();
        showLoading(R.string.linking);
        // The fragment serves as both the loading view and the storage-list callback.
        storagePresenter = new UsbStorageLoader(this, this);
        storagePresenter.loadStorages();
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        phoneFileFragment = new PhoneFileManageFragment();
        phoneFileFragment.setParentFragment(this);
        fragments.add(phoneFileFragment);
        fragments.add(new RouterStorageManageFragment());
        pagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), fragments);
    }

    @Override
    public void onNavChanged(int position) {
        // 10 selects the phone file page, anything else the router storage page
        if (position == 10) {
            // On the phone page the edit icon shows only outside list mode. When it is hidden, the
            // transfer icon takes the right-edge params instead.
            editImage.setVisibility(phoneFileFragment.isListMode() ? View.GONE : View.VISIBLE);
            transformLayout.setLayoutParams(phoneFileFragment.isListMode() ? rightParams : normalParams);
            viewPager.setCurrentItem(0, true);
        } else {
            // The router page never shows the edit icon, so the transfer icon always sits at the
            // right edge there.
            editImage.setVisibility(View.GONE);
            transformLayout.setLayoutParams(rightParams);
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bt_refresh:
                storagePresenter.loadStorages();
                break;
            case R.id.iv_edit:
                // Pages are told to enter selection first; then the title bar switches to the
                // select-mode layout.
                EventBus.getDefault().post(new EditClickEvent());
                showSelectMode();
                break;
            case R.id.rl_transform:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        StorageAndPhoneManageFragment.this, new StorageTransferListFragment(), null);
                break;
            case R.id.iv_setting:
                // Only device names go to settings, for example sda1 and sdb1 for two disks.
                // storageList must already have been filled by a successful load.
                ArrayList<String> nameList = new ArrayList<String>();
                for (UsbStorageGetModel.StorageList temp : storageList) {
                    nameList.add(temp.getDev());
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", basePath);
                bundle.putBoolean("isold", isOld);
                bundle.putStringArrayList("disklist", nameList);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        StorageAndPhoneManageFragment.this, new StorageSettingFragment(), bundle);
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.open_smb:
                storagePresenter.openSmb();
                break;
            case R.id.tv_left:
                showNormalMode();
                break;
            case R.id.tv_right:
                // The button's current label is the toggle state. The select-all label posts
                // SelectAllEvent and flips to the deselect label; any other label does the
                // reverse.
                if (rightView.getText().toString().equals(getResources().getString(R.string.all_choose))) {
                    // With nothing selectable, only a toast is shown and the label stays
                    // unchanged.
                    if (phoneFileFragment.countSelectableFiles() == 0) {
                        DeviceUtils.showToast(getContext(), R.string.cannot_select);
                        return;
                    }
                    EventBus.getDefault().post(new SelectAllEvent());
                    rightView.setText(R.string.all_no_choose);
                } else {
                    EventBus.getDefault().post(new UnselectAllEvent());
                    rightView.setText(R.string.all_choose);
                }
                break;
            case R.id.iv_i_known:
                // Falls through to default, which does nothing further.
                guideLayout.setVisibility(View.GONE);
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onStorageListWithName(List<UsbStorageGetModel.StorageList> list, String path) {
        sendSearchBroadcast();
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_SUCCESS");
        // Shows the pages and the normal title bar. The edit icon starts hidden, with the transfer
        // icon in the right slot, until a page posts ShowEditEvent.
        navBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        editImage.setVisibility(View.GONE);
        transformLayout.setVisibility(View.VISIBLE);
        transformLayout.setLayoutParams(rightParams);
        settingImage.setVisibility(View.VISIBLE);
        noUsbLayout.setVisibility(View.GONE);
        failSmbLayout.setVisibility(View.GONE);
        // The adapter built in initFragments is attached to the pager only on a successful load.
        viewPager.setAdapter(pagerAdapter);
        // The cast needs the loader to hand over an ArrayList. The sort then reorders that same
        // list in place.
        storageList = (ArrayList<UsbStorageGetModel.StorageList>) list;
        Collections.sort(storageList, new StorageManageFragment.StorageDevComparator());

        // An empty or null path marks the old layout. For example, path "" gives isOld true and
        // basePath "".
        isOld = TextUtils.isEmpty(path);
        basePath = path;
        // Cancelling first keeps a single poll even when this callback fires more than once.
        cancelTimer();
        // The task runs on the Timer's own thread, first after 5000 ms and then every 5000 ms.
        scheduleRefresh(new TimerTask() {
            @Override
            public void run() {
                storagePresenter.loadStoragesForSmb();
            }
        }, 5000, 5000);
        // The listener is set before the check so that onUsbChecked receives the answer.
        SmbFileManager.getInstance().setUsbCheckListener(this);
        SmbFileManager.getInstance().checkUsbStorage(isOld, basePath, storageList);
        TransferManager.getInstance(getContext()).resumeAllTasks();
    }

    /**
     * Dismisses the loading dialog and shows only the no-USB layout with its refresh button,
     * hiding the pages and every title-bar action.
     */
    @Override
    public void onLoading() {
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_FAIL_NODEVICE");
        dismissDialog();
        navBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        editImage.setVisibility(View.GONE);
        transformLayout.setVisibility(View.GONE);
        settingImage.setVisibility(View.GONE);
        noUsbLayout.setVisibility(View.VISIBLE);
        failSmbLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the failSmb layout, whose button calls openSmb, and hides the pages and title-bar
     * actions.
     */
    @Override
    public void onEmpty() {
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_FAIL_SAMBAOFF");
        navBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        editImage.setVisibility(View.GONE);
        transformLayout.setVisibility(View.GONE);
        settingImage.setVisibility(View.GONE);
        noUsbLayout.setVisibility(View.GONE);
        failSmbLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When the disk is gone, this falls back to the no-USB layout and stops polling and all
     * transfers. The dialog's button then clears the saved upload path and closes the activity if
     * it is still attached.
     */
    @Override
    public void onFinish() {
        onLoading();
        cancelTimer();
        TransferManager.getInstance(getContext()).stopAll();
        DialogManager.getInstance()
                .showMessageDialogById(getContext(), R.string.usb_offline, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                        AppPreferences.getInstance().setUploadPath("");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Same teardown as onFinish, without the dialog or clearing the upload path.
     */
    @Override
    public void onStopped() {
        onLoading();
        cancelTimer();
        TransferManager.getInstance(getContext()).stopAll();
    }

    /**
     * Poll results replace storageList as delivered, without the sort or the USB check done in
     * onStorageListWithName.
     */
    @Override
    public void onStorageList(List<UsbStorageGetModel.StorageList> list) {
        storageList = (ArrayList<UsbStorageGetModel.StorageList>) list;
    }

    @Override
    public void onOpenResult(UsbStorageGetModel.OpenResult result) {
        // Result code 1 hides the pages and actions and reloads storages after 3000 ms, posted
        // through the pager on the main thread. Any other code only shows a toast.
        if (result.getResultcode() == 1) {
            navBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
            transformLayout.setVisibility(View.GONE);
            noUsbLayout.setVisibility(View.GONE);
            failSmbLayout.setVisibility(View.GONE);
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    storagePresenter.loadStorages();
                }
            }, 3000);
        } else {
            DeviceUtils.showToast(getContext(), R.string.opensmb_fail);
        }
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Starts a service for this action, restricted to the app's own package. Nothing happens when
     * the fragment is detached and has no context.
     */
    private void sendSearchBroadcast() {
        Intent intent = new Intent("com.geniusgithub.allshare.search_device");
        if (getContext() != null) {
            intent.setPackage(getContext().getPackageName());
            getContext().startService(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenSmbVideoEvent event) {
        if (com.geniusgithub.mediaplayer.dlna.control.b.a_2.b.containsKey(event.getKey())) {
            UMengUtils.logEvent(getContext(), "STORAGE_VIDEO_PLAY");
            Intent targetIntent = new Intent(Intent.ACTION_VIEW);
            targetIntent.setDataAndType(
                    Uri.parse(com.geniusgithub.mediaplayer.dlna.control.b.a_2.b.get(event.getKey())), "video/*");
            startActivity(targetIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectModeExitedEvent event) {
        showNormalMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectTitleEvent event) {
        // The right text set here is the label that the tv_right handler reads to choose between
        // select-all and unselect-all.
        titleView6.setText(event.getTitle());
        rightView.setText(event.getRightText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OneKeyBackupEvent event) {
        // Uses the keys old, path and list, unlike the isold and disklist keys given to settings.
        // storageList travels as a serializable ArrayList.
        Bundle bundle = new Bundle();
        bundle.putBoolean("old", isOld);
        bundle.putString("path", basePath);
        bundle.putSerializable("list", storageList);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                StorageAndPhoneManageFragment.this, new OneKeyBackupFragment(), bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowEditEvent event) {
        // Edit and transfer icons share the row, so showing edit puts the transfer icon back on
        // its original params.
        editImage.setVisibility(View.VISIBLE);
        transformLayout.setLayoutParams(normalParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideEditEvent event) {
        editImage.setVisibility(View.GONE);
        transformLayout.setLayoutParams(rightParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnterSelectModeEvent event) {
        showSelectMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectedEvent event) {
        // Shares pointImage with onResult, so whichever reports last decides whether the dot
        // shows.
        pointImage.setVisibility(event.getConnected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Callers must cancel any existing timer first, or the old one keeps running with no reference
     * left to stop it.
     */
    private void scheduleRefresh(TimerTask task, long delay, long period) {
        refreshTimer = new Timer();
        refreshTimer.schedule(task, delay, period);
    }

    private void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // cancel stops future runs and purge drops the cancelled task. Setting the field to
            // null lets the next scheduleRefresh start a fresh timer.
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Hides every normal action, back included, and shows the left and right text buttons. The
     * title then follows SelectTitleEvent.
     */
    private void showSelectMode() {
        editImage.setVisibility(View.GONE);
        transformLayout.setVisibility(View.GONE);
        backImage.setVisibility(View.GONE);
        settingImage.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        leftView.setVisibility(View.VISIBLE);
        titleView6.setText(R.string.select_none_title);
    }

    private void showNormalMode() {
        // Shows the edit icon whichever page is current, then posts ExitSelectModeEvent to subscribers.
        editImage.setVisibility(View.VISIBLE);
        transformLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        settingImage.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        titleView6.setText(R.string.main_storage_manage);
        // Posted last, so subscribers see the exit only after the title bar is restored.
        EventBus.getDefault().post(new ExitSelectModeEvent());
    }

    /**
     * When isMore100G is true, the saved upload path is left unchanged.
     */
    @Override
    public void onUsbChecked(boolean isMore100G) {
        if (!isMore100G) {
            // upload to the disk with the most free space
            UsbStorageGetModel.StorageList largestStorage = findLargestStorage(storageList);
            String uploadPath;
            if (isOld) {
                // For disk sda1 this gives <gateway>/media/sda1/my quarinor/. The other layout puts
                // basePath where /media/ is.
                uploadPath =
                        DeviceUtils.getGatewayIp() + "/media/" + largestStorage.getDev() + "/my quarinor/";
            } else {
                // basePath is inserted as delivered. For example, basePath /mnt/ and disk sdb1
                // give <gateway>/mnt/sdb1/my quarinor/.
                uploadPath =
                        DeviceUtils.getGatewayIp() + basePath + largestStorage.getDev() + "/my quarinor/";
            }
            AppPreferences.getInstance().setUploadPath(uploadPath);
        }
    }

    /**
     * Linear scan that keeps the entry with the greatest getFree by compareTo. Only a strictly
     * larger value replaces the current one, so ties keep the earlier entry; frees ordered A < C <
     * B give B. The list must hold at least one entry, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    private UsbStorageGetModel.StorageList findLargestStorage(
            ArrayList<UsbStorageGetModel.StorageList> storageList) {
        UsbStorageGetModel.StorageList result = storageList.get(0);
        for (int i = 1; i < storageList.size(); i++) {
            if (result.getFree().compareTo(storageList.get(i).getFree()) < 0) {
                result = storageList.get(i);
            }
        }
        return result;
    }

    @Override
    public void onResult(boolean isHasTask) {
        pointImage.setVisibility(isHasTask ? View.VISIBLE : View.GONE);
    }
}
