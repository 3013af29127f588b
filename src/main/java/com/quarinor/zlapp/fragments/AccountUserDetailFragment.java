/*
 * Shows and edits the signed-in cloud account's profile: nickname, gender, address, phone, email
 * and avatar, with a logout button. Values come from AppPreferences, from AccountPresenter and
 * AddressPresenter callbacks, and from EventBus events posted by the edit fragments it pushes, so
 * the view updates when the user returns. An avatar change runs in a fixed order: pick camera or
 * album, compress the image into AVATAR_DIR, crop in the overlay, then on a background thread
 * encode the result and upload it on the UI thread. The cropping flag decides whether the crop
 * overlay or the normal profile layout is visible. The avatar working directory is deleted after
 * every upload response and on every crop cancel.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.croplibrary.CropView;
import com.quarinor.croplibrary.BitmapSaver;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.events.RefreshAddressEvent;
import com.quarinor.zlapp.events.AddressLoadedEvent;
import com.quarinor.zlapp.events.SettingEvent;
import com.quarinor.zlapp.events.AddressEditExitEvent;
import com.quarinor.zlapp.events.AvatarUploadedEvent;
import com.quarinor.zlapp.events.UserInfoUpdatedEvent;
import com.quarinor.zlapp.events.TextValueEvent;
import com.quarinor.zlapp.events.LabelEvent2;
import com.quarinor.zlapp.events.ClearCacheEvent;
import com.quarinor.zlapp.presenter.view.UserNameView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.models.avatar.AvatarDownload;
import com.quarinor.zlapp.models.avatar.AvatarUpload;
import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;
import com.quarinor.zlapp.models.community.UserNameGetModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FileUtil;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageUtils2;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.views.ImageField;
import com.quarinor.zlapp.views.OptionsCircleCornerView;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.TitleField;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息主Fragment
 *
 */
public class AccountUserDetailFragment extends BaseFragment implements UserNameView, LoadingView,
        CloudUserCallback, AddressCallback, OptionsCircleCornerView.OnOptionItemClickListener {

    /**
     * Request code passed by openCamera to startActivityForResult; onActivityResult reads the
     * capture it returns.
     */
    public static final int REQUEST_CODE_CAMERA = 9901;
    /**
     * Working directory on external storage for the camera capture, the compressed source and the
     * saved crop output. It is created on demand and deleted whole on cancel and after each upload
     * response, so nothing in it lasts between avatar changes.
     */
    private static final String AVATAR_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZLApp" + File.separator
                    + "Avatar" + File.separator;
    String avatarToken;
    private SettingBar nicknameBar;
    private SettingBar genderBar;
    private SettingBar addressBar;
    private TitleField mobileField;
    private TitleField emailField;
    private Button logoutButton;
    private String userNick;
    private AccountPresenter presenter;
    private AddressPresenter loginPresenter;
    private ImageField avatarField;
    private ScrollView scrollView;
    private RelativeLayout cropLayout;
    private CropView cropView;
    private LinearLayout choiceLayout;
    /**
     * JPEG bytes of the cropped bitmap at quality 10. They are used only to show the new avatar
     * locally once the upload succeeds; the upload itself sends a file.
     */
    private byte[] avatarBytes;
    private Button cancelButton;
    private Button doneButton;
    private OptionsCircleCornerView optionsView;
    private String gender;
    private Bitmap avatarBitmap;
    /**
     * Path of the image being cropped. It stays empty until a camera or album image arrives, and
     * btn_done reads the crop output only when it is non-empty.
     */
    private String selectedImagePath = "";
    /**
     * Read from preferences when the fragment is constructed, so the avatar shows a cached URL
     * before any network call.
     */
    private String avatarUrl = AppPreferences.getInstance().getAvatarDownloadInfo();
    /**
     * Records the source the user chose last, so a cancelled crop reopens that same source rather
     * than returning to the profile.
     */
    private boolean fromCamera = false;
    /**
     * Single source of truth for crop mode; every showCropMode call in this class passes this
     * flag, including the one in onResume.
     */
    private boolean cropping = false;
    private List<String> optionLabels = new ArrayList<>();
    /**
     * Gates the address bar click. It is false while addresses are loading, and the click then
     * only shows a please-wait toast.
     */
    private boolean addressLoaded;
    private String pendingText;
    /**
     * Current address list. onDelete can set it to null, which is why every read checks for null
     * before checking size.
     */
    private List<AddressInfo> addresses = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView is a BaseFragment method; the binding and data setup below happen through it.
        View rootView = inflater.inflate(R.layout.fragment_account_user_detail, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // Views from two resource classes are bound here; the crop overlay's cancel, done,
        // CropView and choice views come from the communitynative R class, so their click ids in
        // onClick use that class too.
        nicknameBar = (SettingBar) rootView.findViewById(R.id.sb_nickname);
        genderBar = (SettingBar) rootView.findViewById(R.id.sb_gender);
        addressBar = (SettingBar) rootView.findViewById(R.id.sb_my_address);
        mobileField = (TitleField) rootView.findViewById(R.id.tf_mobile);
        mobileField.setOnClickListener(this);
        emailField = (TitleField) rootView.findViewById(R.id.tf_email);
        logoutButton = (Button) rootView.findViewById(R.id.bt_logout);
        logoutButton.setOnClickListener(this);
        avatarField = (ImageField) rootView.findViewById(R.id.if_avatar_image);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        cropLayout = (RelativeLayout) rootView.findViewById(R.id.rl_avatar_crop);
        cropView = (CropView) rootView.findViewById(com.quarinor.communitynative.R.id.cropview);
        choiceLayout = (LinearLayout) rootView.findViewById(com.quarinor.communitynative.R.id.ll_choice);
        cancelButton = (Button) rootView.findViewById(com.quarinor.communitynative.R.id.btn_cancel);
        doneButton = (Button) rootView.findViewById(com.quarinor.communitynative.R.id.btn_done);
        optionsView = (OptionsCircleCornerView) rootView.findViewById(R.id.optionsview);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.edit_info);
        // The presenter is created before any load call, because its results come back through
        // this fragment's UserNameView, LoadingView and CloudUserCallback methods.
        presenter = new AccountPresenter(this, this);
        presenter.loadAccountInfo();
        AccountPresenter.loadUserName(this);
        // cropping is false on a fresh start, so this shows the normal profile layout and hides
        // the crop overlay.
        showCropMode(cropping);
        refreshAvatarView();
        avatarField.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        nicknameBar.setOnClickListener(this);
        // The gender string maps to text as follows: null shows "unset", "1" shows male, and any
        // other value, including "0" or an empty string, shows female. The UserInfoUpdatedEvent
        // handler repeats the same mapping.
        gender = AppPreferences.getInstance().getCloudGender(AppPreferences.getInstance().getCloudUsername());
        if (gender == null) {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.unsetting));
        } else if (gender.equals("1")) {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.male));
        } else {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.female));
        }
        genderBar.setOnClickListener(this);
        addressBar.setOnClickListener(this);
        loginPresenter = new AddressPresenter(getContext(), this, this);
        // Cleared before loading starts, so address clicks are held back until onAddressesLoaded,
        // AddressLoadedEvent or onDelete sets it to true.
        addressLoaded = false;
        loginPresenter.loadAddressesFromMarket();
        loginPresenter.updateRegions();
        loginPresenter.loadLocalAddresses();
        initOptionItems();
        // The nickname stays disabled until onUserNameLoaded finds no username set; only an unset
        // nickname can be edited.
        nicknameBar.setEnabled(false);
        // Registration comes last, after every view the event handlers touch is bound and set up;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initOptionItems() {
        // The order of these labels is the index order that onOptionClicked receives: camera is 0,
        // gallery is 1 and cancel is 2.
        optionLabels.add(getResources().getString(R.string.camera));
        optionLabels.add(getResources().getString(R.string.from_gallery));
        optionLabels.add(getResources().getString(R.string.cancel));
        optionsView.setOptions(optionLabels);
        optionsView.setOnOptionItemClickListener(this);
    }

    private void refreshAvatarView() {
        avatarField.loadAvatar(avatarUrl);
    }

    /*
    * 头像url
    * */
    private void fetchAvatarUrl() {
        // Loads the current cached URL at once, so an image shows while the request runs. On
        // success the returned URL is stored in preferences and reloaded, with the stored value
        // used when the response has no URL. On failure the result is only logged, and the cached
        // image stays.
        avatarToken = AppPreferences.getInstance().getAccessToken();
        avatarField.loadAvatar(avatarUrl);
        AvatarDownload.Request request = new AvatarDownload.Request(avatarToken);
        CloudApiClient.requestDownloadAvatar(JsonUtils2.toStringMap(request), avatarToken,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object data) {
                        AvatarDownload.Response response = (AvatarDownload.Response) data;
                        avatarUrl = response.getAvatarUrl();
                        FileLogger.verbose("zj", "download url: " + data);
                        AppPreferences.getInstance().setAvatarDownloadInfo(avatarUrl);
                        if (avatarUrl == null || avatarUrl.isEmpty()) {
                            avatarUrl = AppPreferences.getInstance().getAvatarDownloadInfo();
                        }
                        avatarField.loadAvatar(avatarUrl);
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        FileLogger.verbose("zj", "获取头像失败");
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window it belongs to still
        // exists; unregistering matches the register call in initData.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 监听其他fragment回传
     *
     * @param labelEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelEvent2 labelEvent) {
        // Sets the mobile field from another fragment's result, such as a newly bound phone
        // number, so the tf_mobile click stops offering binding once the text is no longer the
        // unbound label.
        if (labelEvent != null) {
            mobileField.setContent(labelEvent.getLabel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingEvent settingEvent) {
        // An enabled event carries the chosen image path in its text and enters crop mode. The
        // file is first compressed into headImage.jpeg in AVATAR_DIR, and the cropper loads that
        // copy, not the original. A disabled event only leaves crop mode.
        if (settingEvent.getEnabled()) {
            cropping = true;
            selectedImagePath = settingEvent.getText();
            FileLogger.verbose("zj", "path: " + selectedImagePath);
            showCropMode(cropping);
            File file = new File(AVATAR_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            ImageUtils2.compressImageFile(selectedImagePath, AVATAR_DIR + "/headImage.jpeg");
            Uri sourceUri = Uri.parse("file://" + AVATAR_DIR + "/headImage.jpeg");
            cropView.load(sourceUri).withDefaults().start(getActivity());
        } else {
            cropping = false;
            showCropMode(cropping);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextValueEvent textEvent) {
        // A nickname that has been set can't be edited again, so the bar is disabled after the
        // update, the same as in onUserNameLoaded.
        nicknameBar.setDetailResult(textEvent.getText());
        nicknameBar.setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdatedEvent logoutEvent) {
        // Re-reads the gender from preferences, because the event carries no data; the mapping is
        // the same as in initData.
        gender = AppPreferences.getInstance().getCloudGender(AppPreferences.getInstance().getCloudUsername());
        if (gender == null) {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.unsetting));
        } else if (gender.equals("1")) {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.male));
        } else {
            genderBar.setDetailResult(getContext().getResources().getString(R.string.female));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressEditExitEvent addressEvent) {
        // Marks addresses as not loaded while they reload, then sets the bar from the list held at
        // this moment. A non-empty list shows an empty detail; an empty or null list shows
        // "unset".
        addressLoaded = false;
        loginPresenter.loadLocalAddresses();
        //地址列表非空，UI上仅显示有地址
        if (addresses != null && addresses.size() > 0) {
            addressBar.setTitle(getResources().getString(R.string.my_address));
            addressBar.setDetailResult("");
        } else {
            addressBar.setTitle(getResources().getString(R.string.my_address));
            addressBar.setDetailResult(getResources().getString(R.string.unsetting));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshAddressEvent event) {
        // Delegates to the address presenter with a fixed argument of 10 and no second argument;
        // this fragment doesn't interpret either.
        loginPresenter.obtainTokenAndRun(10, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressLoadedEvent event) {
        // Only unblocks the address click; the list itself arrives through onAddressesLoaded.
        addressLoaded = true;
    }

    @Override
    public void onClick(View view) {
        // Every branch here is chosen by view id. The crop buttons use communitynative ids, while
        // the bars, fields and logout button use this app's R.
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon also dismisses any loading dialog before leaving, which the left
                // action bar text does not do.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                DeviceUtils.hideSoftInput(getContext(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_left:
                DeviceUtils.hideSoftInput(getContext(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.if_avatar_image:
                DeviceUtils.hideSoftInput(getActivity(), view);
                optionsView.show();
                break;
            case R.id.tf_mobile:
                String username = AppPreferences.getInstance().getCloudUsername();
                // The regex must match the whole username: seven or more digits. For example
                // "1234567" counts as a phone account and "123456" does not. The bind-phone page
                // opens only for a non-phone account whose mobile field still shows the unbound
                // text.
                Pattern pattern = Pattern.compile("[0-9]{7,}");
                Matcher matcher = pattern.matcher(username);
                // 账户名不是手机号且手机未绑定时进入绑定页面
                if (!matcher.matches() && "未绑定".equals(mobileField.getContent())) {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BindPhoneFrament(), null);
                }
                break;
            case com.quarinor.communitynative.R.id.btn_cancel:
                // Cancelling a crop throws away the whole avatar directory and reopens the source
                // chosen last, so the user picks again rather than going back to the profile.
                // handleBackPress does the same.
                cropping = false;
                File cancelFile = new File(AVATAR_DIR);
                if (cancelFile.exists()) {
                    FileUtil.deleteRecursively(cancelFile);
                }
                if (fromCamera) {
                    openCamera();
                } else {
                    openAlbum();
                }
                break;
            case R.id.bt_logout:
                DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.will_you_exit,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                // Posts ClearCacheEvent before logging out, in both branches. When
                                // offline, onConnected is called directly, which posts LogoutEvent
                                // and finishes the activity without the presenter.
                                UMengUtils.logEvent(getContext(), "CLOUDUSER_LOGOUT_CLICK");
                                EventBus.getDefault().post(new ClearCacheEvent());
                                if (NetworkUtils2.isConnected(getActivity())) {
                                    presenter.logout();
                                } else {
                                    onConnected();
                                    AppPreferences.getInstance().getCloudUsername();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case com.quarinor.communitynative.R.id.btn_done:
                // The flag is cleared at once, but the layout only switches back inside the
                // UI-thread runnables below, after the crop output is read.
                cropping = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When no image path is set, the crop output is not read, and the bitmap
                        // left from any earlier crop decides which branch runs.
                        if (!AccountUserDetailFragment.this.selectedImagePath.isEmpty()) {
                            avatarBitmap = cropView.getOutput();
                        }
                        if (avatarBitmap != null) {
                            // The upload below sends headThumb.jpeg from AVATAR_DIR, not
                            // avatarBytes; this save call runs before it.
                            BitmapSaver.save(avatarBitmap, AVATAR_DIR);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Quality 10 on the 0 to 100 JPEG scale gives a small byte array, kept
                            // only for the local preview on success.
                            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                            avatarBytes = baos.toByteArray();
                            avatarToken = AppPreferences.getInstance().getAccessToken();
                            final Activity activity = getActivity();
                            // The fragment may already be detached by the time the background work
                            // ends; there is then no activity to post UI work to, so the result is
                            // dropped.
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // State 0 shows the uploading dialog before the request
                                    // starts; each outcome below passes 1, 2 or 3 to close it.
                                    onUploadState(0);
                                    CloudApiClient.uploadAvatar(
                                            new File(AVATAR_DIR + "/headThumb.jpeg"),
                                            avatarToken, new CloudApiClient.RequestCallback() {
                                                @Override
                                                public void onRequestOK(Object data) {
                                                    AvatarUpload.Response response = (AvatarUpload.Response) data;
                                                    // The avatar directory is deleted as soon as any
                                                    // response arrives, before the result is checked, so
                                                    // success and failure both leave it empty.
                                                    File deleteFile = new File(AVATAR_DIR);
                                                    if (deleteFile.exists()) {
                                                        FileUtil.deleteRecursively(deleteFile);
                                                    }
                                                    if (response != null) {
                                                        String errorStr = response.getError();
                                                        // Error "0" is success; "18", "19" and "50" each
                                                        // show their own toast and then state 2; any other
                                                        // code, or a null response, gives state 2 with only
                                                        // the generic failure toast.
                                                        if ("0".equals(errorStr)) {
                                                            // This local variable shadows the field, so only the
                                                            // stored preference gets the new URL; the view is
                                                            // updated from avatarBytes in state 1.
                                                            String avatarUrl = response.getUrl();
                                                            AppPreferences.getInstance().setAvatarDownloadInfo
                                                                    (avatarUrl);
                                                            onUploadState(1);
                                                        } else if ("18".equals(errorStr)) {
                                                            DeviceUtils.showToast(getContext(),
                                                                    com.quarinor.communitynative.R.string.upload_avatar_illegal);
                                                            onUploadState(2);
                                                        } else if ("19".equals(errorStr)) {
                                                            DeviceUtils.showToast(getContext(),
                                                                    com.quarinor.communitynative.R.string.upload_avatar_not_null);
                                                            onUploadState(2);
                                                        } else if ("50".equals(errorStr)) {
                                                            DeviceUtils.showToast(getContext(),
                                                                    com.quarinor.communitynative.R.string.bind_fail_reason_service_busy);
                                                            onUploadState(2);
                                                        } else {
                                                            onUploadState(2);
                                                        }
                                                    } else {
                                                        onUploadState(2);
                                                    }

                                                }

                                                @Override
                                                public void onRequestFail(boolean timeout) {
                                                    // A timeout gives state 3 and its own toast; any
                                                    // other failure gives state 2.
                                                    if (!timeout) {
                                                        onUploadState(2);
                                                    } else {
                                                        onUploadState(3);
                                                    }
                                                }
                                            });
                                    // Logs only whether a token is present, never its value.
                                    FileLogger.verbose("zj", "access token :  "
                                            + (TextUtils.isEmpty(AppPreferences.getInstance().getAccessToken())
                                            ? "empty" : "set"));
                                    showCropMode(cropping);
                                }
                            });
                        } else {
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCropMode(cropping);
                                    DeviceUtils.showToast(getContext(), "无法处理该图片！");
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.sb_nickname:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new NicknameEditFragment(), null);
                break;
            case R.id.sb_gender:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new GenderEditFragment(), null);
                break;
            case R.id.sb_my_address:
                // The target depends on the loaded list: a non-empty list opens the edit page,
                // while an empty or null list opens the add page with isFromAccountDetail set.
                // Before loading finishes, the click only shows a toast.
                if (addressLoaded) {
                    if (addresses != null && addresses.size() > 0) {
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                                new MyAddressEditFragment(), null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFromAccountDetail", true);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                                new AddAddressFragment(), bundle);
                    }
                } else {
                    DeviceUtils.showToast(getContext(), R.string.please_wait);
                }
                break;
            default:
        }

    }

    @Override
    public void onUserInfoLoaded(CloudV1UserInfo info) {

        // The username is trimmed before it is used as the preferences key, so stray spaces don't
        // cause a lookup miss.
        String username = AppPreferences.getInstance().getCloudUsername().trim();
        userNick = AppPreferences.getInstance().getUserNick(username);

    }

    @Override
    public void onLoading() {

        DeviceUtils.showToast(getActivity(), "获取云账户信息失败");

        String username = AppPreferences.getInstance().getCloudUsername().trim();
        userNick = AppPreferences.getInstance().getUserNick(username);

        // 设置手机、邮箱
        Pattern pattern = Pattern.compile("[0-9]{7,}");
        // Uses the same seven-or-more-digits rule as the tf_mobile click. A username that matches
        // is shown as the mobile, and a stored value goes into the email field only if it contains
        // "@". Otherwise the username goes into the email field.
        Matcher matcher = pattern.matcher(username);
        if (matcher.matches()) {
            // 账户名是手机号
            mobileField.setContent(username);
            String email = AppPreferences.getInstance().getUserEmail(username);
            if (!TextUtils.isEmpty(email) && email.indexOf("@") >= 0) {
                emailField.setContent(email);
            }
        } else {
            // 账户名是邮箱
            emailField.setContent(username);
            // Here a stored value fills the mobile field only when it passes the same digits
            // pattern.
            String mobile = AppPreferences.getInstance().getUserEmail(username);
            if (!TextUtils.isEmpty(mobile) && pattern.matcher(mobile).matches()) {
                mobileField.setContent(mobile);
            }
        }


    }

    @Override
    public void onToggled(boolean logined) {

    }

    @Override
    public void onCode(int code) {
        // The code is passed on to DeviceUtils.showToast as it is.
        DeviceUtils.showToast(getActivity(), code);
    }

    @Override
    public void onFinishWithFlag(boolean flag) {

    }

    @Override
    public void onLevelChange(int userLevel) {

    }

    @Override
    public void onConnected() {
        // Posts LogoutEvent for other listeners and then finishes the host activity if one is
        // still attached. onFinish does the same, and the offline logout path calls this method
        // directly.
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showLoading(int resId) {
        showBlockingDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        // Both the BaseFragment dialog and loadingDialog are closed, so either one showing is
        // cleared.
        dismissDialog();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /*
    * 打开相机或相册
    * */
    @Override
    public void onOptionClicked(int p) {
        // fromCamera is set before opening, so a later cancel in crop mode reopens the same
        // source. Only the camera label opens the camera; any other label opens the album.
        String label = optionLabels.get(p);
        if (getResources().getString(R.string.camera).equals(label)) {
            fromCamera = true;
            openCamera();
        } else {
            fromCamera = false;
            openAlbum();
        }
    }

    /**
     * 上传头像状态
     */
    private void onUploadState(int state) {
        // State codes: 0 means uploading and shows the dialog, 1 means success, 2 means failure
        // and 3 means timeout. States 1 to 3 all dismiss the dialog. On success the avatar shows
        // from avatarBytes and AvatarUploadedEvent is posted; any other value does nothing.
        switch (state) {
            case 0: // 正在上传
                showDialog(com.quarinor.communitynative.R.string.uploading_avatar);
                break;
            case 1: // 上传成功
                //本地显示
                avatarField.loadAvatar(avatarBytes);
                EventBus.getDefault().post(new AvatarUploadedEvent());
                dismissDialog();
                DeviceUtils.showToast(getActivity(), com.quarinor.communitynative.R.string.upload_avatar_success);
                break;
            case 2: // 上传失败
                dismissDialog();
                DeviceUtils.showToast(getActivity(), com.quarinor.communitynative.R.string.upload_avatar_fail);
                break;
            case 3: // 上传超时
                dismissDialog();
                DeviceUtils.showToast(getActivity(), com.quarinor.communitynative.R.string.upload_avatar_timeout);
                break;
            default:
                break;
        }
    }

    /**
     * 显示/隐藏裁切模式界面
     *
     * @param mode
     */
    private void showCropMode(boolean mode) {
        // The crop overlay and the action bar plus scroll view are never visible at the same time,
        // so the profile can't be touched while cropping.
        cropLayout.setVisibility(mode ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(mode ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(mode ? View.GONE : View.VISIBLE);
    }

    private void openCamera() {
        // The camera writes the full image to headCamera.jpeg in AVATAR_DIR through EXTRA_OUTPUT.
        // onActivityResult reads that same name, so the two must stay in step. The directory is
        // created first, because a cancel or upload may have deleted it.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(AVATAR_DIR);
        File imageFile = new File(AVATAR_DIR, "headCamera.jpeg");
        if (!file.exists()) {
            file.mkdirs();
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    private void openAlbum() {
        Bundle args = new Bundle();
        // loadsituation=1 is an argument that AlbumPickFragment reads; this fragment doesn't use
        // it.
        args.putInt("loadsituation", 1);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AlbumPickFragment(), args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // requestCode is not checked, so any RESULT_OK result is handled as the camera capture. A
        // cancelled capture leaves crop mode off and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            cropping = true;
            selectedImagePath = AVATAR_DIR + "/headCamera.jpeg";
            // Same compress-then-crop steps as the SettingEvent handler, so both sources give the
            // cropper a headImage.jpeg copy.
            ImageUtils2.compressImageFile(selectedImagePath, AVATAR_DIR + "/headImage.jpeg");
            Uri sourceUri = Uri.fromFile(new File(AVATAR_DIR, "headImage.jpeg"));
            showCropMode(cropping);
            cropView.load(sourceUri).withDefaults().start(getActivity());
        }
    }

    @Override
    public void onAddressesLoaded(List<AddressInfo> addresses, boolean loaded) {
        // The loaded flag comes from the presenter, so a partial or failed load can leave clicks
        // blocked. The incoming list is copied into a new list, so later changes to the caller's
        // list don't reach this one.
        addressLoaded = loaded;
        this.addresses = new ArrayList<>();
        this.addresses.clear();
        if (addresses != null) {
            this.addresses.addAll(addresses);
        }
        // The bar is only touched while attached to an activity, because getResources needs it.
        if (getActivity() != null) {
            if (this.addresses != null && this.addresses.size() > 0) {
                addressBar.setDetailResult("");
            } else {
                addressBar.setDetailResult(getResources().getString(R.string.unsetting));
            }
        }
    }

    @Override
    public void onAddressLoaded(AddressInfo address) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onAddressSelected(AddressInfo address) {

    }

    @Override
    public void onDelete() {
        // After a delete, the list is treated as loaded and empty: clicks go to the add page,
        // since the list is null.
        addressLoaded = true;
        if (getActivity() != null) {
            addressBar.setDetailResult(getResources().getString(R.string.unsetting));
            addresses = null;
        }
    }

    @Override
    public void onEdit() {
    }

    @Override
    public void onResult(boolean done) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the crop flag, so returning from the camera or another screen shows the layout
        // that matches the current state.
        showCropMode(cropping);
    }

    /**
     * 处理后退事件
     * 1.取消头像裁切界面
     * 2.处理平台的fragment堆栈后退事件
     */
    public void handleBackPress() {
        // While cropping, back behaves like the cancel button: the working directory is deleted
        // and the last source is reopened. Otherwise back leaves through the fragment stack.
        if (cropping) {
            cropping = false;
            File cancelFile = new File(AVATAR_DIR);
            if (cancelFile.exists()) {
                FileUtil.deleteRecursively(cancelFile);
            }
            if (fromCamera) {
                openCamera();
            } else {
                openAlbum();
            }
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onUserNameLoaded(int code, UserNameGetModel model) {
        // A null model means the request failed: an error toast shows and the nickname stays
        // locked. An empty username shows "未设置" and enables the bar, so a nickname can be set
        // once. A set username is shown and stays locked.
        if (model == null) {
            DeviceUtils.showToast(getContext(), R.string.network_service_error);
            nicknameBar.setEnabled(false);
        } else if (TextUtils.isEmpty(model.getUsername())) {
            nicknameBar.setDetailResult("未设置");
            nicknameBar.setEnabled(true);
        } else {
            nicknameBar.setDetailResult(model.getUsername());
            nicknameBar.setEnabled(false);
        }
    }
}
