/*
 * Signs a user in with a phone number and password, loads the cloud folder keys, and then opens
 * either the entry screen or the upload screen for shared items. onCreate reads two launch flags
 * and any shared items before the views are built, because initViews may run autoLogin, which
 * forwards those items as soon as a stored token exists. A successful login saves the user session
 * and a token stamp. loadUserKeys then maps the server's folder paths into CloudPaths. The refresh
 * and token-failure flags decide whether the screen finishes right after login, after key loading,
 * or after launching another screen.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.service.SendService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.XEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LoginActivity extends BaseActivity {

    //微信数据
    private static final String WEIXIN_DATA_TAG = "weixindata";
    private MyEditText accountEdit;
    private TextView loginButton;
    private XEditText passwordEdit;
    /**
     * Null unless the launching intent carried a stream list; otherwise holds one entry per shared
     * file that lies outside the app's own data directory.
     */
    private ArrayList<WeixinChatLogBean> weixinChatLogs;
    /**
     * Prefix of the shared text, cut just past its chat-log marker; empty when the text is four
     * characters or shorter.
     */
    private String weixinTitle;
    private String weixinContent;
    /**
     * When true, autoLogin is skipped, and a completed login broadcasts and finishes without
     * starting any new screen.
     */
    private boolean isRefresh = false;
    /**
     * When true, autoLogin is skipped, and a successful login skips key loading, broadcasts
     * quick_check_bp_list_action and finishes.
     */
    private boolean idTokenFailed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both flags must be read before initViews, which checks them to decide whether to attempt
        // autoLogin.
        isRefresh = getIntent().getBooleanExtra("is_refresh_login", false);
        idTokenFailed = getIntent().getBooleanExtra("id_token_failed", false);
        // Shared items must be parsed before initViews, because autoLogin may forward them into
        // the next intent immediately.
        receiveWeixinEmailData();
        initViews();
        bindListeners();
    }

    private void initViews() {
        customTitle.setVisibility(View.GONE);
        accountEdit = (MyEditText) findViewById(R.id.et_account);
        passwordEdit = (XEditText) findViewById(R.id.et_pwd);
        loginButton = (TextView) findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        // Only a normal launch may skip the form; refresh and token-failure launches always
        // require credentials, even when a token is stored.
        if (!isRefresh && !idTokenFailed) {
            autoLogin();
        }
        // The button starts disabled; the text watchers enable it once both fields are non-empty.
        updateLoginButton(false);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_registe).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only when this field's new text and the password field are both
                // non-empty; the password watcher mirrors this, so clearing either field disables
                // the button.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    updateLoginButton(true);
                } else {
                    updateLoginButton(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(accountEdit.getText().toString())) {
                    updateLoginButton(true);
                } else {
                    updateLoginButton(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Switches the enabled state and the text colour together, so a disabled button always shows
     * grey text.
     */
    private void updateLoginButton(boolean enable) {
        if (enable) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.font_gray));
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_login:
                String phoneNumber = accountEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                // A toast explains the refusal when either field is empty at click time.
                if (checkInput(phoneNumber, pwd)) {
                    login(accountEdit.getText().toString(), passwordEdit.getText().toString());
                } else {
                    ToastUtils.showShortToast("请填写信息");
                }
                break;
            case R.id.tv_registe:
                // Both links open the same screen, and the "type" extra selects register mode or
                // password-reset mode.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("type", "register"));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("type", "forget_pwd"));
                break;
        }
    }

    /**
     * 检测输入
     */
    private boolean checkInput(String phoneNumber, String pwd) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(pwd)) {
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login(String phoneNumber, String pwd) {
        // The progress dialog opens at request start; on the normal path it stays up through
        // loadUserKeys and is dismissed there, otherwise on failure or on the token-failure
        // branch.
        ApiManager.getInstance().login(phoneNumber, pwd,
                new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int id) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(String data, MetadataBean meta, String message) {
                        Log.i("dev", "onResponse  msg: " + message);
                        UserSession.saveUser(JsonUtils2.fromJson(UserBean.class, data));
                        // The key is built after saveUser so that getUid returns the new user's
                        // id; each user therefore gets a separate stamp, set to the current time
                        // in milliseconds.
                        AppSettings.tokenStampKey = UserSession.getUid() + "_token_stamp";
                        AppSettings.setTokenStamp(System.currentTimeMillis());
                        if (idTokenFailed) {
                            dismissProgressDialog();
                            // The token-failure path only re-authenticates: folder keys are not
                            // reloaded, and the screen that started this one is notified through
                            // the broadcast.
                            sendLocalBroadcast(new Intent("quick_check_bp_list_action"));
                            finish();
                        } else {
                            loadUserKeys();
                        }
                    }

                    @Override
                    public void onFailure(String ecode, MetadataBean meta, String errorMsg) {
                        dismissProgressDialog();
                        ToastUtils.showShortToast(errorMsg);
                    }
                })

        );
    }

    private void loadUserKeys() {
        ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {

            }

            @Override
            public void onSuccess(String o, MetadataBean meta, String message) {
                Log.i("dev", "res:" + o);
                // Each filepath is compared exactly against fixed server paths, and a match stores
                // its key in the matching CloudPaths slot. Unmatched paths are ignored, a repeated
                // path overwrites the earlier key, and paths the server omits leave their slot
                // unchanged.
                List<KeyBean> keyBeans = JsonUtils2.fromJsonArray(KeyBean.class, o);
                for (KeyBean keyBean : keyBeans) {
                    if (keyBean.getFilepath().equals("root/file")) {
                        CloudPaths.setRootFilePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册")) {
                        CloudPaths.setAlbumPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/contacts")) {
                        CloudPaths.setContactsPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册/图片")) {
                        CloudPaths.setAlbumImagePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册/视频")) {
                        CloudPaths.setAlbumVideoPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信")) {
                        CloudPaths.setWechatPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/recycle")) {
                        CloudPaths.setRecyclePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/notes")) {
                        CloudPaths.setNotesPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/图片")) {
                        CloudPaths.setWechatImagePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/笔记")) {
                        CloudPaths.setWechatNotePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/视频")) {
                        CloudPaths.setWechatVideoPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/语音")) {
                        CloudPaths.setWechatVoicePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/文件")) {
                        CloudPaths.setWechatFilePath(keyBean.getKey());
                    }
                }
                dismissProgressDialog();
                ToastUtils.showShortToast(getString(R.string.login_success));
                sendLocalBroadcast(new Intent().setAction("login_broadcast_action"));
                // On a refresh login the previous screen is still underneath, so this screen only
                // finishes.
                if (!isRefresh) {
                    Intent intent = new Intent();
                    // Shared files or shared text take priority and route to the upload screen;
                    // otherwise the entry screen opens.
                    if ((weixinChatLogs != null && weixinChatLogs.size() > 0) || (weixinContent != null && weixinContent.length() > 0)) {
                        bundleWeixinData(intent);
                    } else {
                        intent = new Intent(LoginActivity.this, PhiBoxEntryActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(String ecode, MetadataBean meta, String errorMsg) {
                dismissProgressDialog();
                ToastUtils.showShortToast(errorMsg);
            }
        }));
    }

    private void autoLogin() {
        // A non-empty stored token counts as signed in, with no server check here; without one,
        // the login form stays on screen.
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            Intent intent = new Intent();
            if ((weixinChatLogs != null && weixinChatLogs.size() > 0) || (weixinContent != null && weixinContent.length() > 0)) {
                bundleWeixinData(intent);
            } else {
                intent.setClass(LoginActivity.this, PhiBoxEntryActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets the upload screen as the target and packs the list, title and content under
     * "weixindata", "weixindata_title" and "weixindata_content". Null fields are put as they are,
     * so the receiver must handle missing values.
     */
    public void bundleWeixinData(Intent intent) {
        Bundle bundle = new Bundle();
        intent.setClass(LoginActivity.this, WeixinDataUploadActivity.class);
        bundle.putParcelableArrayList(WEIXIN_DATA_TAG, weixinChatLogs);
        bundle.putString(WEIXIN_DATA_TAG + "_title", weixinTitle);
        bundle.putString(WEIXIN_DATA_TAG + "_content", weixinContent);
        intent.putExtras(bundle);
    }

    public void receiveWeixinEmailData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Log.i(WEIXIN_DATA_TAG, "action:" + action + "type:::" + type);
        // Multi-item shares that carry a MIME type are read; a single file shared by a signed-in
        // user goes to SendService, which saves it into 转存文件. Other launches leave all shared
        // fields null.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            handleSharedData(intent);
        } else if (Intent.ACTION_SEND.equals(action) && type != null && UserSession.isLoggedIn()) {
            startService(new Intent(intent).setClass(this, SendService.class));
        }
    }

    /**
     * Text and the stream list are handled independently, so one intent can fill both the content
     * and the file list.
     */
    private void handleSharedData(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Log.i(WEIXIN_DATA_TAG, "intent:" + intent);
        if (sharedText != null) {
            weixinContent = sharedText;
            Log.i(WEIXIN_DATA_TAG, "text:" + weixinContent);
            if (sharedText.length() > 4) {
                // indexOf finds where the marker starts, and adding 4, the marker's length in
                // characters, keeps the marker itself; for example, if the marker starts at index
                // 5, the title is the first 9 characters.
                weixinTitle = sharedText.substring(0, sharedText.indexOf("聊天记录") + 4);
                Log.i(WEIXIN_DATA_TAG, "text:" + weixinTitle);
            } else {
                weixinTitle = "";
            }
            handleSharedHtml(intent);
        }
        if (imageUris != null) {
            // The list must exist before handleSharedImages runs, because that method appends into
            // this field.
            weixinChatLogs = new ArrayList<>();
            handleSharedImages(intent);
        }
    }


    /**
     * Only logs the HTML extra when present; no field is changed.
     */
    void handleSharedHtml(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
        String htmlText = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        if (htmlText != null) {
            Log.i(WEIXIN_DATA_TAG, "text:" + htmlText);
        }
    }

    private void handleSharedImages(Intent intent) {
        // Re-reads the stream list from the intent instead of receiving the one the caller already
        // read.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && imageUris.size() > 0) {
            String path;
            for (int i = 0; i < imageUris.size(); i++) {
                path = imageUris.get(i).getPath();
                Log.i(WEIXIN_DATA_TAG, "path---- " + path);
                File file = new File(path);
                // Files that resolve into the app's own data directory are dropped, so the list
                // holds only files from outside it.
                if (isInsideAppDataDir(file)) {
                    continue;
                }
                // File.length() returns 0 for a missing file, so such an entry is still added with
                // a zero size.
                String size = FileUtils.formatByteSize(file.length());
                WeixinChatLogBean imageBean = new WeixinChatLogBean(path, file.getName(), size);
                weixinChatLogs.add(imageBean);
            }
            Log.i(WEIXIN_DATA_TAG, "handleSendMultipleImages localList---- " + weixinChatLogs.toString());
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * separator is appended so that a sibling directory such as "/data/user/0/pkg2" does not match
     * "/data/user/0/pkg". The directory itself also counts as inside.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as inside and left out of the
            // shared list.
            return true;
        }
    }
}
