/*
 * Checks the app's channel and version code with AppVersionManager while the loading view is
 * shown, then hides the view and reports the reply code to an UpdateCheckView.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.AppVersionManager;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UpdateCheckView;
import com.quarinor.zlapp.utils.AppInfoUtils;

public class UpdatePresenter {

    private static final String TAG = "AppUpdatePresenter";

    /**
     * Reply codes: 0 hands the whole response to onCheckResult and 1 calls onCheckStart; any other
     * code, like a null response, calls onCheckFail.
     */
    private static final int RET_HAS_UPDATE = 0;

    private static final int RET_NO_UPDATE = 1;

    private LoadingView view;

    /**
     * Gets one of onCheckResult, onCheckStart or onCheckFail for each reply.
     */
    private UpdateCheckView callback;

    public UpdatePresenter(LoadingView view, UpdateCheckView callback) {
        this.callback = callback;
        this.view = view;
    }

    public void checkUpdate(Context context) {
        view.showLoading(R.string.update_checking);
        AppVersionManager.getInstance().checkUpdate(AppInfoUtils.getChannel(context),
                String.valueOf(AppInfoUtils.getVersionCode(context)), new AppVersionManager.UpdateCallback() {

                    @Override
                    public void onCheckUpdateResult(Object o) {
                        // Hidden before any branch, so each outcome ends with the loading view
                        // closed.
                        view.hideLoading();
                        BussinessCheckUpdateModel.Response response = (BussinessCheckUpdateModel.Response) o;
                        if (response == null) {
                            callback.onCheckFail();
                        } else {
                            switch (response.getRet()) {
                                case RET_HAS_UPDATE:
                                    callback.onCheckResult(response);
                                    break;
                                case RET_NO_UPDATE:
                                    callback.onCheckStart();
                                    break;
                                default:
                                    callback.onCheckFail();
                                    break;
                            }
                        }
                    }
                });
    }
}
