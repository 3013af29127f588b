package com.quarinor.zlapp.base;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ThemeColorEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.views.ViiLoadingDialog2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities. A subclass sets its layout, then calls initPage(), which runs
 * initViews() (find the views) and initData() (load and register). It also gives the status bar
 * styles and a shared loading dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected ViiLoadingDialog2 loadingDialog;

    /** Runs initViews() then initData(). */
    protected void initPage() {
        initViews();
        initData();
    }

    /** Finds the views; the base runs initView(), the name some screens override. */
    protected void initViews() {
        initView();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * true: content is drawn under a transparent status bar; false: the bar is drawn by the
     * window in the theme colour and the content starts below it.
     */
    protected void setStatusBarStyle(boolean transparent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (transparent) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme));
        }
    }

    /** Content under a transparent status bar, for the full-screen guide pages. */
    protected void setFullScreenStatusBar() {
        setStatusBarStyle(true);
    }

    /** Status bar colour from a colour resource id. */
    protected void setStatusBarColorRes(int colorResId) {
        onTabSelected(getResources().getColor(colorResId));
    }

    /** Status bar colour from a colour resource id, with the bar drawn by the window. */
    protected void setStatusBarColor2(int colorResId) {
        setStatusBarStyle(false);
        setStatusBarColorRes(colorResId);
    }

    /** Status bar colour from a colour value, as the theme colour events carry it. */
    protected void onTabSelected(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * A page's theme colour (for example the firmware pages' orange, then the theme again) for
     * the status bar of an activity that registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeColorEvent event) {
        onTabSelected(event.getColor());
    }

    /** Shows the loading dialog with the tip under its spinner; null shows the spinner only. */
    public void showLoadingDialog(String tips) {
        if (isFinishing()) {
            return;
        }
        hideLoadingDialog();
        loadingDialog = new ViiLoadingDialog2(this);
        loadingDialog.setLabel(tips);
        loadingDialog.show();
    }

    /** The loading dialog with its spinner only. */
    public void showLoadingDialogWithoutTips() {
        showLoadingDialog(null);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Whether a confirm (tip) dialog of the dialog manager is up over this activity. */
    public boolean isTipDialogShowing() {
        return DialogManager.getInstance().isConfirmDialogShowing(this);
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** The activity in front, for the dialogs and checks that read RouterSession.getCurrentActivity. */
    @Override
    protected void onResume() {
        super.onResume();
        RouterSession.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
