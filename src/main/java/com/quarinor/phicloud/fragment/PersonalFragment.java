/*
 * Shows the signed-in user's profile page: avatar, nickname, VIP badges, a storage usage bar and a
 * seven-entry settings menu. View setup first fills the usage bar from quota values cached in
 * AppSettings and starts the account-details request. Each onResume then refreshes the name, VIP
 * icons and bar style, asks the server for the quota, and starts a CacheLoadTask whose result
 * rebuilds the menu with the image cache size. The avatar is first shown from a local file named
 * after the uid, then replaced by the downloaded image, which is saved under that name. Server
 * replies for quota and user are written back to AppSettings and UserSession, and later views and
 * failure paths read them from there.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.setting.AboutActivity;
import com.quarinor.phicloud.activity.setting.AccountSecurityActivity;
import com.quarinor.phicloud.activity.setting.GeneralSettingActivity;
import com.quarinor.phicloud.activity.setting.MyInfoActivity;
import com.quarinor.phicloud.activity.setting.NotifyActivity;
import com.quarinor.phicloud.activity.setting.RecycleActivity;
import com.quarinor.phicloud.adapter.MyItemAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseBroadcastFrag;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MyItemBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;
import com.quarinor.phicloud.util.ImageUtils2;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;
import com.quarinor.phicloud.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Personal Fragment
 */
public class PersonalFragment extends BaseBroadcastFrag implements View.OnClickListener {

    private static final int ITEM_TYPE_COUNT = 2;

    private final String TAG = "PersonalFragment";

    private CircleImageView avatarView;
    private ImageView vipImage;
    private ImageView openVipButton;
    private TextView nameText;
    private TextView capacityText;
    private ProgressBar capacityProgressBar;
    private MyItemAdapter adapter;
    private MyListView listView;
    /**
     * Stays true until the first onResume, so that pass skips loadAvatar; during view setup the
     * avatar is already requested through loadUserInfo.
     */
    private boolean firstResume = true;
    private ImageView transferButton;
    /**
     * Written by CacheLoadTask on a background thread and by clearCache, then read by
     * buildMenuItems as the trailing text of the clean-cache entry.
     */
    private String cacheSize;
    /**
     * The list handed to the adapter; buildMenuItems clears and refills this same object when it
     * already exists rather than making a new one.
     */
    private ArrayList<MyItemBean> menuItems = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A new task is made on each resume; onStop cancels it only while it is still running.
     */
    CacheLoadTask loadTask;

    // 下面常量与服务器字符串同名 不能更改
    private final String quotaUsedKey = "quotaUsed";
    private final String quotaKey = "quota";

    /**
     * Attaches an empty argument bundle; no values are passed in.
     */
    public static PersonalFragment newInstance() {
        Bundle args = new Bundle();

        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String[] getActions() {
        // The single action returned here is the one onBroadcastReceived switches on.
        return new String[]{"update_avatar_action"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "update_avatar_action":
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks the transfer icon variant from the AppSettings.isTransferImg flag.
        if (AppSettings.isTransferImg()) {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud_new);
        } else {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud);
        }

        // Name and VIP icons come from the session user, which loadUserInfo replaces after a
        // successful account request.
        nameText.setText(UserSession.loadUser().getNickname());
        updateVipIcons(UserSession.loadUser());

        updateProgressStyle();

        // Quota is fetched again on each resume; if the request fails, the values cached in
        // AppSettings are shown instead.
        loadQuota();

        if (loadTask != null) {
            loadTask = null;
        }
        // An AsyncTask instance can be executed only once, so a fresh task is built on every
        // resume before execute is called.
        loadTask = new CacheLoadTask();
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask.execute();
        }

        // From the second resume on, the avatar is shown from the local file and then fetched from
        // its URL again.
        if (!firstResume) {
            loadAvatar();
        } else {
            //防止第一次进入时短时间内加载两次头像
            firstResume = false;
        }
    }

    /**
     * Rebuilds the menu from the current cacheSize and gives it to the adapter; runs after
     * CacheLoadTask finishes and after the cache is cleared.
     */
    private void refreshMenu() {
        buildMenuItems();
        if (adapter != null) {
            adapter.setItems(menuItems);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout_ attributes are not applied at this
        // point.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my, null);
        listView = (MyListView) layout.findViewById(R.id.my_listview);
        layout.findViewById(R.id.rl_myinfo).setOnClickListener(this);
        initViews(layout);
        // The adapter wraps menuItems as it stands now; the entries are filled in later by
        // buildMenuItems when CacheLoadTask finishes. context is a field of the base class.
        adapter = new MyItemAdapter(context, menuItems);
        listView.setAdapter(adapter);
        // The fragment itself is the item-click listener; onItemClick is overridden from the base
        // class.
        listView.setOnItemClickListener(this);
        return layout;
    }

    private void initViews(View layout) {

        transferButton = (ImageView) layout.findViewById(R.id.title_transfer_btn);
        vipImage = (ImageView) layout.findViewById(R.id.img_vip);
        openVipButton = (ImageView) layout.findViewById(R.id.open_vip_btn);
        transferButton.setOnClickListener(this);
        avatarView = (CircleImageView) layout.findViewById(R.id.avater);
        nameText = (TextView) layout.findViewById(R.id.name);
        capacityProgressBar = (ProgressBar) layout.findViewById(R.id.capacity_progress_bar);
        capacityText = (TextView) layout.findViewById(R.id.capacity_text);
        updateProgressStyle();

        // Fills the bar from cached AppSettings values before any server reply, in MB: a total of
        // 21474836480 bytes gives 21474836480 / 1024 / 1024 = 20480 as the max. If a cached value
        // is null or not a number, the bar falls back to 1 out of 100.
        try {
            String allSize = FileUtils.formatByteSize(Long.valueOf(AppSettings.getQuotaTotal()));
            String usedSize = FileUtils.formatByteSize(Long.valueOf(AppSettings.getQuotaUsed()));
            capacityText.setText("容量:（" + usedSize + "/" + allSize + "）");
            capacityProgressBar.setMax((int) (Long.valueOf(AppSettings.getQuotaTotal()) / 1024 / 1024));
            capacityProgressBar.setProgress((int) (Long.valueOf(AppSettings.getQuotaUsed()) / 1024 / 1024));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            capacityProgressBar.setMax(100);
            capacityProgressBar.setProgress(1);
        }

        layout.findViewById(R.id.open_vip_btn).setOnClickListener(this);

        // Account details are requested once per view creation; both the start and the end of that
        // request drive avatar loading.
        loadUserInfo();
    }

    private void updateProgressStyle() {
        // Sex 1 gets the default bar drawable and every other value gets the female one; called
        // from both initViews and onResume.
        if (UserSession.loadUser().getSex() == 1) {
            capacityProgressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progressbar_capacity_bg));
        } else {
            capacityProgressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progressbar_capacity_female));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Positions follow the add order in buildMenuItems; position 5, the feedback entry, has no
        // case and falls to default.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), AccountSecurityActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), GeneralSettingActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), RecycleActivity.class));
                break;
            case 4:
                showClearCacheDialog();
                break;
            case 6:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        GlideUtils.isCacheCleared();
        GlideUtils.clearMemoryCacheOnMainThread();
        // The size is read again after clearing, so the rebuilt menu shows the new figure.
        cacheSize = GlideUtils.getCacheSize();
        refreshMenu();
        ToastUtils.showShortToast("清除缓存完毕");
    }

    @Override
    public void init() {
        super.init();
        // Starts menuItems as an empty list; buildMenuItems fills it later.
        menuItems = new ArrayList<>();
    }

    /**
     * 设置菜单List
     */
    private void buildMenuItems() {
        // Reusing the existing list keeps the same object that the adapter was built with.
        if (menuItems != null) {
            menuItems.clear();
        } else {
            menuItems = new ArrayList<>();
        }
        // The ids passed here match the positions set by the add order below, which onItemClick
        // switches on. Only the clean-cache entry carries extra text, cacheSize, which stays null
        // until CacheLoadTask or clearCache sets it.
        MyItemBean item_msg = new MyItemBean(0, R.mipmap.ic_msg_notify, getString(R.string.msg_notify), "");
        MyItemBean item_safe = new MyItemBean(1, R.mipmap.ic_account_safe, getString(R.string.account_security), "");
        MyItemBean item_setting = new MyItemBean(2, R.mipmap.ic_common_setting, getString(R.string.setting), "");
        MyItemBean item_recycle = new MyItemBean(3, R.mipmap.ic_recycle_bin, getString(R.string.recycle), "");
        MyItemBean item_clean = new MyItemBean(4, R.mipmap.ic_clean_cache, getString(R.string.clean), cacheSize);
        MyItemBean item_advice = new MyItemBean(5, R.mipmap.ico_feedback, getString(R.string.app_feedback), "");
        MyItemBean item_about = new MyItemBean(6, R.mipmap.ic_about, getString(R.string.about), "");

        menuItems.add(item_msg);
        menuItems.add(item_safe);
        menuItems.add(item_setting);
        menuItems.add(item_recycle);
        menuItems.add(item_clean);
        menuItems.add(item_advice);
        menuItems.add(item_about);
    }

    private void loadLocalAvatar() {
        // Same file name that saveAvatar passes to ImageUtils2.saveBitmapAs, joined here to
        // AppSettings.downloadDirectory.
        File file = new File(AppSettings.downloadDirectory + UserSession.getUid() + "_avatar.jpg");
        if (file.exists()) {
            try {
                // A decode or file error only prints a stack trace and leaves the current image in
                // place.
                Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file.getAbsolutePath()));
                avatarView.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a local file, a bundled default picture is chosen by sex, with 1 getting the
            // male one.
            if (UserSession.loadUser().getSex() == 1) {
                // 男
                GlideUtils.loadImageResource(context, R.drawable.user_avater_def, avatarView);
            } else {
                // 女
                GlideUtils.loadImageResource(context, R.drawable.user_avater_female_def, avatarView);
            }
        }
    }

    /**
     * 加载头像，先读本地缓存，再加载网络图片
     */
    private void loadAvatar() {

        // The local copy is shown at once, so the view isn't left blank while the download runs.
        loadLocalAvatar();

        OkHttpUtils
                .get()
                .url(UserSession.loadUser().getAvatar())
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onResponse(Bitmap response, int id) {
                        // A downloaded bitmap is written to the local file, then read back from
                        // that file for display.
                        saveAvatar(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed download, the local file or the default picture is shown
                        // again.
                        loadLocalAvatar();
                    }

                    public void saveAvatar(Bitmap response, int id) {
                        // A null bitmap is ignored, leaving the image set by loadLocalAvatar.
                        if (response != null) {
                            try {
                                String filepath = ImageUtils2.saveBitmapAs(getActivity(),
                                        UserSession.getUid() + "_avatar.jpg", response);
                                Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(filepath));
                                avatarView.setImageBitmap(bmp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_myinfo:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.title_transfer_btn:
                startActivity(new Intent(getActivity(), TransferListActivity.class));
                break;
            case R.id.open_vip_btn:
                startActivity(new Intent(getActivity(), VIPActivity.class));
                break;
            default:
                break;
        }
    }

    private void loadQuota() {
        // The reply data is read as JSON whose quotaUsed and quota fields hold byte counts as
        // strings.
        ApiManager.getInstance().refreshNoArgs(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int retryCount) {
            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                try {

                    String usedSize = FileUtils.formatByteSize(Long.valueOf(JsonUtils2.getJsonString(quotaUsedKey, data)));
                    String allSize = FileUtils.formatByteSize(Long.valueOf(JsonUtils2.getJsonString(quotaKey, data)));
                    if (!TextUtils.isEmpty(usedSize) && !TextUtils.isEmpty(allSize)) {
                        // When usage is above the quota, text and bar are both capped at the
                        // quota: 25 GB used of 20 GB shows the quota on both sides. This branch
                        // sets only the progress, so the bar keeps whatever max it already had.
                        if (Long.valueOf(JsonUtils2.getJsonString(quotaUsedKey, data)) >
                                Long.valueOf(JsonUtils2.getJsonString(quotaKey, data))) {
                            capacityText.setText("容量:（" + allSize + "/" + allSize + "）");
                            capacityProgressBar.setProgress(
                                    (int) (Long.valueOf(JsonUtils2.getJsonString(quotaKey, data)) / 1024 / 1024));
                        } else {
                            capacityText.setText("容量:（" + usedSize + "/" + allSize + "）");
                            capacityProgressBar.setMax((int) (Long.valueOf(JsonUtils2.getJsonString(quotaKey, data)) / 1024 / 1024));
                            capacityProgressBar.setProgress((int) (Long.valueOf(JsonUtils2.getJsonString(quotaUsedKey, data)) / 1024 / 1024));
                        }

                        // Stored only when both sizes were formatted to non-empty text, so the
                        // values read by initViews and onFailure come from the last such reply.
                        AppSettings.setQuotaTotal(JsonUtils2.getJsonString(quotaKey, data));
                        AppSettings.setQuotaUsed(JsonUtils2.getJsonString(quotaUsedKey, data));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String msg) {
                Log.e(TAG, "error: " + msg);
                // A cached total of 0 gets a fixed 0.00G/20.00G text and a 1-of-100 bar; otherwise
                // the cached values are shown the same way as in initViews.
                if (Long.valueOf(AppSettings.getQuotaTotal()) == 0) {
                    capacityText.setText("容量:（0.00G/20.00G）");
                    capacityProgressBar.setMax(100);
                    capacityProgressBar.setProgress(1);
                    return;
                }
                String allSize = FileUtils.formatByteSize(Long.valueOf(AppSettings.getQuotaTotal()));
                String usedSize = FileUtils.formatByteSize(Long.valueOf(AppSettings.getQuotaUsed()));
                capacityText.setText("容量:（" + usedSize + "/" + allSize + "）");
                capacityProgressBar.setMax((int) (Long.valueOf(AppSettings.getQuotaTotal()) / 1024 / 1024));
                capacityProgressBar.setProgress((int) (Long.valueOf(AppSettings.getQuotaUsed()) / 1024 / 1024));
            }
        }));
    }

    private void loadUserInfo() {
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int retryCount) {
                // The local avatar is shown as soon as the request starts.
                loadLocalAvatar();
            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                // The parsed user replaces the session copy before icons and avatar are updated,
                // so loadAvatar reads the new avatar URL from it.
                UserBean user = JsonUtils2.fromJson(UserBean.class, data);
                UserSession.saveUser(user);
                updateVipIcons(user);
                loadAvatar();
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String msg) {
                // The avatar is fetched even on failure, using the URL already stored in the
                // session.
                loadAvatar();
            }
        }));
    }

    /**
     * Task to load cache size
     */
    class CacheLoadTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            cacheSize = GlideUtils.getCacheSize();
            return null;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            refreshMenu();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled; a finished task is left until the next resume replaces
        // it.
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void updateVipIcons(UserBean user) {
        // userType "1" shows the non-VIP badge and the open-VIP button; any other value shows the
        // VIP badge and the check-VIP button.
        if (user.getUserType().equals("1")) {
            vipImage.setImageResource(R.mipmap.ic_vip_flalse);
            openVipButton.setImageResource(R.mipmap.open_vip_btn);
        } else {
            vipImage.setImageResource(R.mipmap.ic_vip_true);
            openVipButton.setImageResource(R.mipmap.check_vip_btn);
        }
    }

    public void showClearCacheDialog() {
        // Builds a confirmation dialog from dialog_clear: OK clears the cache and then dismisses,
        // Cancel only dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(view);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok_tv);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText("是否清空缓存？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
