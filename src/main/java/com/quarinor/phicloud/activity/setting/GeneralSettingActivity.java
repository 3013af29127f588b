/*
 * Shows general settings: a mobile-data toggle saved straight to AppSettings, the current download
 * path, and the image cache size with a clear option. CacheSizeTask measures the cache once per
 * creation on the thread pool and shows the size when it finishes; onStop cancels the task if it
 * is still running. The path row opens ChooseDefPathActivity, and onResume reads the path again so
 * a new choice shows on return. Clearing asks for confirmation in a dialog first.
 */
package com.quarinor.phicloud.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.GlideUtils;
import com.quarinor.phicloud.util.ToastUtils;

/**
 * 通用设置---缓存处理、2G/3G/4G、下载路径等
 */
public class GeneralSettingActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mobileCheckBox;
    private TextView downloadPathText;
    private TextView cacheText;
	/**
	 * Set to null when onStop cancels it. Only onCreate creates a task, so it is not restarted on
	 * return.
	 */
	CacheSizeTask cacheSizeTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        initViews();
	    cacheSizeTask = new CacheSizeTask();
		cacheSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.setting));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        mobileCheckBox = (CheckBox) findViewById(R.id.cb_mobile);
        downloadPathText = (TextView) findViewById(R.id.tv_download_path);
        cacheText = ((TextView) findViewById(R.id.tv_cache));
        // The listener is attached before setChecked. If the stored value differs from the
        // layout's default, onCheckedChanged runs during setup and writes the same value back.
        mobileCheckBox.setOnCheckedChangeListener(this);
        mobileCheckBox.setChecked(AppSettings.isMobileFlow());
        findViewById(R.id.ral_r2).setOnClickListener(this);
        findViewById(R.id.ral_r3).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // With no saved path, the default AppSettings.downloadDirectory is shown instead.
        if (TextUtils.isEmpty(AppSettings.getDownloadPath())) {
            downloadPathText.setText("当前下载路径：" + AppSettings.downloadDirectory);
        } else {
            downloadPathText.setText("当前下载路径：" + AppSettings.getDownloadPath());
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running task is cancelled; cancel(true) keeps onPostExecute from running, so a
		// stopped screen does not receive the size.
		if (cacheSizeTask != null && !cacheSizeTask.isCancelled()
				&& cacheSizeTask.getStatus() == AsyncTask.Status.RUNNING) {
			cacheSizeTask.cancel(true);
			cacheSizeTask = null;
		}
	}

    public void cleanCacheDialog() {

        // 自定义Dialog布局
        View root = LayoutInflater.from(context).inflate(
                R.layout.dialog_clear, null);

        // The dialog uses the app's my_dialog style and the inflated dialog_clear layout.
        final Dialog dialog = new Dialog(this, R.style.my_dialog);

        dialog.setContentView(root);

        TextView cancel = (TextView) root.findViewById(R.id.dialog_cancel_tv);
        TextView ok = (TextView) root.findViewById(R.id.dialog_ok_tv);

        ((TextView) root.findViewById(R.id.dialog_title))
                .setText("是否清空缓存？");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
                // The cache is cleared before the dialog closes; cancel just closes the dialog.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void clearCache() {
        // Clears through GlideUtils, then measures the size again on the main thread, unlike the
        // background task started in onCreate.
        GlideUtils.isCacheCleared();
        GlideUtils.clearMemoryCacheOnMainThread();
	    showCacheSize(GlideUtils.getCacheSize());
	    ToastUtils.showShortToast("清除缓存完毕");
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.ral_r2) {
            startActivity(new Intent(this, ChooseDefPathActivity.class));
        } else if (id == R.id.ral_r3) {
            cleanCacheDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each toggle is saved at once; there is no separate confirm step.
        AppSettings.setMobileFlow(b);
    }

	private void showCacheSize(String cacheSize) {
			cacheText.setText(cacheSize);
	}

	class CacheSizeTask extends AsyncTask<String, Integer, Integer> {
		private String cacheSize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... strings) {
			// Runs on a pool thread, stores the size in a field and returns null; onPostExecute
			// then shows the field on the main thread.
			cacheSize = GlideUtils.getCacheSize();
			return null;
		}
		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			showCacheSize(cacheSize);
		}
	}
}
