/*
 * Shows how many contacts the phone holds next to the count and time of the newest cloud contacts
 * backup, and lets the user upload a fresh backup. onCreate binds the views and checks
 * READ_CONTACTS. With the permission, CountContactsTask fills in the local count and enables
 * backup, and loadLatestVersion reads the newest cloud version; onResume repeats loadLatestVersion
 * on every visit. A backup press starts BackupTask, which sleeps while the shared
 * AppConstants.isUploading flag is set, then uploads the vcf at AppSettings.smsVcfPath, exporting
 * it on a side thread first if it is absent. The static BasePhiboxApp.isContactPermisson flag
 * gates both backup and opening the local contact book.
 */
package com.quarinor.phicloud.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.ContactFileAction;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The activity is its own click listener, so the views wired in initViews and the popup's lt3 row
 * all reach onClick and are told apart by view id.
 */
public class MyContactsActivity extends Activity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private ImageView titleLeftImg;
    private ImageView titleRightImg;
    private ImageView waveBeforeImg;
    private ImageView waveBehindImg;
    private ImageView spareImg;
    private ImageView localImg;
    private ImageView remoteImg;
    private ImageView logoImg;
    private TextView titleText;
    private TextView localCountText;
    private TextView remoteCountText;
    private TextView backupButton;
    private TextView restoreButton;
    private TextView compareNumText;
    private TextView logoDateText;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Counts local contacts whose name also appears in the remote list; compareContacts adds to
     * this value and sets it to 0 only when either list is null or empty.
     */
    private int matchCount;

    private final String logTag = "MyContactsActivity";

    /**
     * compareContacts takes this list as its left side, and its size is shown as the remote count
     * when an upload succeeds.
     */
    List<ContactInfoBean> localContacts = new ArrayList<>();
    /**
     * restoreVersion replaces the contents of this list with the contacts parsed from a downloaded
     * vcf.
     */
    List<ContactInfoBean> remoteContacts = new ArrayList<>();
    /**
     * Allows one export-and-retry in onBackupReady per activity instance when the vcf file is
     * missing; it is cleared after that first attempt.
     */
    private boolean needExport = true;

    /**
     * The views must be bound before initData, because the permission check can start tasks at
     * once that write to localCountText and backupButton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contracts);
        initViews();
        initData();
    }

    private void initData() {
        checkContactPermission();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.title_center_text);
        titleRightImg = (ImageView) findViewById(R.id.title_right_img);
        titleLeftImg = (ImageView) findViewById(R.id.title_left_img);
        titleLeftImg.setImageResource(R.mipmap.back);
        titleRightImg.setImageResource(R.mipmap.ic_history_white);
        titleText.setText(getString(R.string.my_contact));

        localImg = (ImageView) findViewById(R.id.img_local);
        remoteImg = (ImageView) findViewById(R.id.img_remote);
        logoImg = (ImageView) findViewById(R.id.img_logo);
        localCountText = (TextView) findViewById(R.id.tv_local);
        remoteCountText = (TextView) findViewById(R.id.tv_remote);
        backupButton = (TextView) findViewById(R.id.tv_backup);
        restoreButton = (TextView) findViewById(R.id.tv_restore);
        logoDateText = (TextView) findViewById(R.id.tv_logo_date);
        compareNumText = (TextView) findViewById(R.id.tv_compare_num);

        titleLeftImg.setOnClickListener(this);
        titleRightImg.setOnClickListener(this);
        localImg.setOnClickListener(this);
        remoteImg.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // Starts empty because loadLatestVersion's empty-list branch checks whether this text is
        // empty.
        logoDateText.setText("");
        // Backup stays off until CountContactsTask finishes or the permission is refused; both of
        // those paths enable it again.
        backupButton.setEnabled(false);
        waveBeforeImg = (ImageView) findViewById(R.id.img_wave_before);
        waveBehindImg = (ImageView) findViewById(R.id.img_wave_behind);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_left_img) {
            finish();
        } else if (viewId == R.id.title_right_img) {
            startActivity(new Intent(MyContactsActivity.this, ContactHistoryVersionActivity.class));
        } else if (viewId == R.id.lt3) {
        } else if (viewId == R.id.tv_backup) {
            // Backup needs the permission flag, which CountContactsTask sets on a nonzero count,
            // and a displayed local count other than "0". The count is compared as text, so it
            // must be the plain number that onPostExecute writes.
            if (!BasePhiboxApp.isContactPermisson || localCountText.getText().toString().equals("0")) {
                ToastUtils.showShortToast("备份失败，可能当前本地联系人为0或者尝试打开联系人相关权限");
            } else {
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    // Uses the thread-pool executor because on the default serial executor the
                    // sleep loop in waitWhileBusy would hold up every other AsyncTask in the
                    // process.
                    new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    ToastUtils.showShortToast("请检查网络");
                }
            }

        } else if (viewId == R.id.tv_restore) {
            checkRestorableVersion();
        } else if (viewId == R.id.img_local) {
            // Opens the local contact book with extra type 0, but only once the permission flag is
            // set; otherwise the tap does nothing.
            if (BasePhiboxApp.isContactPermisson) {
                startActivity(new Intent(MyContactsActivity.this, ContactBookActivity.class).putExtra("type", 0));
            }
        } else if (viewId == R.id.img_remote) {
        }
    }

    /**
     * Both wave images get their own repeating animation, loaded fresh on each call;
     * stopWaveAnimation clears them both.
     */
    private void startWaveAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.repeat_left);
        waveBeforeImg.startAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.repeat_left2);
        waveBehindImg.startAnimation(animation2);
    }

    private void stopWaveAnimation() {
        waveBeforeImg.clearAnimation();
        waveBehindImg.clearAnimation();
    }

    /**
     * Inflates the popup with the application context and anchors it under the history icon. Its
     * lt3 row sends clicks to onClick.
     */
    private void showPopupMenu() {
        popupView = View.inflate(BasePhiboxApp.getApplication(), R.layout.popup_contracts, null);
        LinearLayout deleteLayout = (LinearLayout) popupView.findViewById(R.id.lt3);
        deleteLayout.setOnClickListener(this);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Measuring with unspecified specs (0, 0) gives the content width before the popup is
        // shown, so it can be used in the offset.
        popupWindow.getContentView().measure(0, 0);
        int measuredWidth = popupWindow.getContentView().getMeasuredWidth();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // An x offset of -measuredWidth + 30dp puts the popup's right edge 30dp to the right of
        // the anchor's left edge. For example, a 200px popup at density 2 gives -200 + 60 =
        // -140px.
        popupWindow.showAsDropDown(titleRightImg, -measuredWidth + dipToPx(30), 0);
    }

    /**
     * Exports contacts on the caller's thread, then uploads the file at downloadDirectory +
     * defaultName, with the list size as the count. On both success and failure,
     * setBackupState(false) runs before the final status text is written, because that call
     * overwrites logoDateText with the current time.
     */
    private void backupContacts(final List<ContactInfoBean> contactInfoBeanList) {
        setBackupState(true);
        boolean isContactBookExist = ContactUtils.getInstance().exportContacts();
        if (isContactBookExist) {
            ContactFileAction.getInstance(BasePhiboxApp.getApplication())
                    .uploadFile(CloudPaths.getContactsPath(), AppSettings.downloadDirectory + ContactFileAction.defaultName, contactInfoBeanList.size() + "", new ApiCallback() {
                        @Override
                        public void onRequestStart(Request request, int requestCode) {
                        }

                        @Override
                        public void onSuccess(String data, MetadataBean metadataBean, String message) {
                            ToastUtils.showShortToast("备份成功");
                            logoImg.setImageResource(R.mipmap.contact_bp_success);
                            remoteCountText.setText(contactInfoBeanList.size() + "");
                            compareNumText.setVisibility(View.INVISIBLE);
                            setBackupState(false);
                            logoDateText.setText("备份成功");
                        }

                        @Override
                        public void onFailure(String error, MetadataBean metadataBean, String errorMsg) {
                            logoImg.setImageResource(R.mipmap.contact_bp_failed);
                            ToastUtils.showShortToast(errorMsg);
                            setBackupState(false);
                            logoDateText.setText("备份失败");
                        }
                    });
        } else {
            // If the export reports no contact book, nothing is uploaded and only the buttons are
            // reset.
            ToastUtils.showShortToast("备份失败");
            setBackupState(false);
            logoDateText.setText("备份失败");
        }
    }

    private void loadLatestVersion() {
        // Asks for the type "1" version list and treats element 0 as the newest entry; its num and
        // ctime give the remote count and the date label.
        ApiManager.getInstance().getPhonebookListsByType("1", null, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int requestCode) {
            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String message) {
                // A null response leaves the earlier count and date text as they were.
                if (response == null) {
                    return;
                }
                List<ContactVersionBean> restorableFiles = JsonUtils2.fromJsonArray(ContactVersionBean.class, response);
                // Long.valueOf on ctime throws NumberFormatException for non-numeric text. It is
                // caught here, so the remote count may already be updated while the date keeps its
                // earlier text.
                try {
                    if (restorableFiles != null && restorableFiles.size() > 0) {
                        remoteCountText.setText(restorableFiles.get(0).getNum());
                        logoDateText.setText("最新" + DateUtils.formatDate(Long.valueOf(restorableFiles.get(0).getCtime()), "yyyy/MM/dd HH:mm"));
                    } else {
                        // When the list is empty or null, any status text already shown, such as a
                        // backup result, stays as it is.
                        if (TextUtils.isEmpty(logoDateText.getText().toString())) {
                            logoDateText.setText("");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String errorMsg) {
            }
        }));
    }

    /**
     * With restore false, the version is downloaded under the default name and parsed into
     * remoteContacts to compare with localContacts. With restore true, it is saved as yyyyMMdd.vcf
     * built from ctime and passed to FileUtils.openFile. Any earlier file with the chosen name is
     * deleted first, so an old copy is not parsed or opened.
     */
    private void restoreVersion(final ContactVersionBean contactVersionBean, final boolean restore) {
        String fileName = ContactFileAction.defaultName;
        if (restore) {
            // Versions created on the same day map to the same file name, so a later download
            // replaces the earlier one.
            fileName = DateUtils.formatDate(Long.valueOf(contactVersionBean.getCtime()), "yyyyMMdd") + ".vcf";
        }
        FileUtils.deleteFile(AppSettings.downloadDirectory + fileName);
        ContactFileAction.getInstance(this).downloadVersion(contactVersionBean, AppSettings.downloadDirectory,
                fileName, new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int requestCode) {
                    }

                    @Override
                    public void onSuccess(String data, MetadataBean metadataBean, String message) {
                        if (!restore) {
                            try {
                                // The path is rebuilt from defaultName, which matches fileName
                                // only because restore is false in this branch.
                                List<ContactInfoBean> contacts = ContactUtils.getInstance().importContacts(AppSettings.downloadDirectory + ContactFileAction.defaultName);
                                if (contacts != null) {
                                    remoteContacts.clear();
                                    remoteContacts.addAll(contacts);
                                    compareContacts(localContacts, contacts);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // The file name is rebuilt with the same "yyyyMMdd" format as
                                // above; if one of the two formats changes without the other, the
                                // file will not be found.
                                File file = new File(AppSettings.downloadDirectory + DateUtils.formatDate(Long.valueOf(contactVersionBean.getCtime()), "yyyyMMdd") + ".vcf");
                                if (file.exists()) {
                                    FileUtils.openFile(MyContactsActivity.this, file);
                                } else {
                                    ToastUtils.showShortToast("恢复失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShortToast("恢复失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, MetadataBean metadataBean, String errorMsg) {
                        // A failed download is only logged, with no toast and no change to the
                        // screen.
                        Log.i(logTag, "下载失败");
                    }
                }
        );
    }

    /**
     * While true, both buttons are greyed, disabled and show the in-progress text. While false,
     * their colours come back, both are enabled, and the status becomes "latest" plus the current
     * time. Callers that want different final text must write it after this call.
     */
    private void setBackupState(boolean isbackuping) {
        if (isbackuping) {
            backupButton.setBackgroundResource(R.mipmap.btn_gray_contracts);
            restoreButton.setBackgroundResource(R.mipmap.btn_gray_contracts);
            backupButton.setTextColor(getResources().getColor(R.color.font_gray));
            restoreButton.setTextColor(getResources().getColor(R.color.font_gray));
            logoDateText.setText("正在备份中...");
            backupButton.setEnabled(false);
            restoreButton.setEnabled(false);
        } else {
            backupButton.setBackgroundResource(R.mipmap.btn_blue_contracts);
            restoreButton.setBackgroundResource(R.mipmap.btn_line_bg_);
            backupButton.setTextColor(getResources().getColor(R.color.white));
            restoreButton.setTextColor(getResources().getColor(R.color.blue_light));
            logoDateText.setText("最新" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm"));
            backupButton.setEnabled(true);
            restoreButton.setEnabled(true);
        }
    }

    private void checkRestorableVersion() {
        // Uses the same request as loadLatestVersion but changes no view; it shows a toast only
        // when the list is null or empty, or with the error message when the request fails.
        ApiManager.getInstance().getPhonebookListsByType("1", null, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int requestCode) {

            }
            @Override
            public void onSuccess(String response, MetadataBean metadata, String message) {
                if (response == null) {
                    return;
                }
                List<ContactVersionBean> restorableFiles = JsonUtils2.fromJsonArray(ContactVersionBean.class, response);
                try {
                    if (restorableFiles != null && restorableFiles.size() > 0) {
                    } else {
                        ToastUtils.showShortToast("没有需要恢复的版本");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String errorMsg) {
                ToastUtils.showShortToast(errorMsg);
            }
        }));
    }

    /**
     * Request code 1 must match the check in onRequestPermissionsResult. On first launch with the
     * permission already granted, loadLatestVersion runs here and again in onResume, so two
     * requests go out.
     */
    private void checkContactPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    1);
        } else {
            loadLatestVersion();
            new CountContactsTask().execute();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the cloud count and date on every return to this screen, for example after
        // backing out of the history screen.
        loadLatestVersion();

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant, only the counting task restarts. On a denial, both branches clear the
        // permission flag and enable backup, so a backup press then shows the failure toast
        // instead of being ignored.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new CountContactsTask().execute();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    BasePhiboxApp.isContactPermisson = false;
                    backupButton.setEnabled(true);
                } else {
                    BasePhiboxApp.isContactPermisson = false;
                    backupButton.setEnabled(true);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Nested scan: each left-hand contact adds at most 1, because the inner loop stops at the
     * first equal name. For example, left [A, B, C] and right [B, B, C] add 2. The result adds to
     * the current matchCount rather than replacing it.
     */
    private void compareContacts(List<ContactInfoBean> lhsContactInfos, List<ContactInfoBean> rhsContactInfos) {
        if (lhsContactInfos == null || lhsContactInfos.size() == 0) {
            matchCount = 0;
            return;
        }
        if (rhsContactInfos == null || rhsContactInfos.size() == 0) {
            matchCount = 0;
            return;
        }
        for (int i = 0; i < lhsContactInfos.size(); i++) {
            for (int j = 0; j < rhsContactInfos.size(); j++) {
                if (rhsContactInfos.get(j).getName().equals(lhsContactInfos.get(i).getName())) {
                    matchCount++;
                    break;
                }
            }
        }
    }

    /**
     * Zero hides the badge instead of showing "0".
     */
    private void showCompareNum(int num) {
        if (num == 0) {
            compareNumText.setVisibility(View.INVISIBLE);
        } else {
            compareNumText.setVisibility(View.VISIBLE);
            compareNumText.setText(num + "");
        }
    }

    /**
     * Converts through the display density and truncates with the int cast; for example, 30dp at
     * density 1.5 gives 45px.
     */
    private int dipToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * The count travels through the contactCount field rather than the return value;
     * doInBackground returns null.
     */
    private class CountContactsTask extends AsyncTask<String, Integer, Integer> {
        int contactCount = 0;

        /**
         * 运行在UI线程中，在调用doInBackground()之前执行
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                contactCount = ContactUtils.getInstance().getContactCount(BasePhiboxApp.getApplication());
            } catch (Exception e) {
                e.printStackTrace();
                BasePhiboxApp.isContactPermisson = false;
            }
            return null;
        }

        /**
         * 运行在ui线程中，在doInBackground()执行完毕后执行
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A zero count leaves the permission flag as it was, and backup is enabled whatever
            // the count.
            if (contactCount != 0) {
                BasePhiboxApp.isContactPermisson = true;
            }
            localCountText.setText(contactCount + "");
            backupButton.setEnabled(true);
        }

    }

    /**
     * Raw AsyncTask: onPreExecute greys the buttons and starts the waves, the background step
     * sleeps until no upload is running, and onBackupReady then uploads or exports on the UI
     * thread.
     */
    class BackupTask extends AsyncTask {
        /**
         * 运行在UI线程中，在调用doInBackground()之前执行
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setBackupState(true);
            startWaveAnimation();
        }

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because callers pass a String[] as the whole varargs array.
            return waitWhileBusy((String[]) params);
        }

        /**
         * 运行在ui线程中，在doInBackground()执行完毕后执行
         */
        @Override
        protected void onPostExecute(Object o) {
            onBackupReady((Integer) o);
        }

        /**
         * Checks the shared flag every 2 seconds; an interrupt is printed and the loop keeps
         * going, so only clearing AppConstants.isUploading ends it.
         */
        protected Integer waitWhileBusy(String... params) {
            while (AppConstants.isUploading) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onBackupReady(Integer integer) {
            super.onPostExecute(integer);
            // Only the file at smsVcfPath is uploaded here, and its presence decides between
            // uploading and the export-and-retry branch.
            File file = new File(AppSettings.smsVcfPath);

            if (file.exists()) {
                ContactFileAction.getInstance(BasePhiboxApp.getApplication())
                        .uploadFile(CloudPaths.getContactsPath(), AppSettings.smsVcfPath, localCountText.getText().toString(), new ApiCallback() {
                            @Override
                            public void onRequestStart(Request request, int requestCode) {
                            }

                            @Override
                            public void onSuccess(String data, MetadataBean metadataBean, String message) {
                                ToastUtils.showShortToast("备份成功");
                                logoImg.setImageResource(R.mipmap.contact_bp_success);
                                remoteCountText.setText(localContacts.size() + "");
                                compareNumText.setVisibility(View.INVISIBLE);
                                // This second write wins, so the remote count ends up equal to the
                                // displayed local count.
                                remoteCountText.setText(localCountText.getText().toString());
                                setBackupState(false);
                                logoDateText.setText("备份成功");
                                AppConstants.selectedFlag = "0";
                                stopWaveAnimation();
                            }

                            @Override
                            public void onFailure(String error, MetadataBean metadataBean, String errorMsg) {
                                logoImg.setImageResource(R.mipmap.contact_bp_failed);
                                ToastUtils.showShortToast(errorMsg);
                                setBackupState(false);
                                logoDateText.setText("备份失败");
                                stopWaveAnimation();
                            }
                        });
            } else {
                // This branch runs at most once per activity. The export thread and the retry task
                // start together, and needExport is cleared before the retry's onBackupReady can
                // run, because that call is posted to this same UI thread. The retry does not wait
                // for the export thread. If the file is still absent then, it reports failure without
                // uploading and resets the backup state and wave animation set in onPreExecute.
                if (needExport) {
                    // Busy from here, so the waiting task below cannot pass before the export begins.
                    AppConstants.isUploading = true;
                    // Both calls run on this side thread; any exception is printed and dropped, so
                    // the retry only learns whether the vcf file now exists.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(logTag, "exportContacts begin");
                                ContactUtils.getInstance().exportContacts();
                                ContactUtils.getInstance().cacheContactVersions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The new task runs onPreExecute again, which greys the buttons and restarts
                    // the waves for the retry.
                    new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    needExport = false;
                } else {
                    logoImg.setImageResource(R.mipmap.contact_bp_failed);
                    ToastUtils.showShortToast("备份失败");
                    setBackupState(false);
                    logoDateText.setText("备份失败");
                    stopWaveAnimation();
                }
            }
        }
    }
}
