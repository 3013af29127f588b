package com.quarinor.zlapp.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.interfaces.ICommunityConfigListener;
import com.quarinor.communitynative.interfaces.ModuleInteractionCallback;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.models.scores.TotalScoresResponse;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.WebViewUtils2;

/**
 * What the community module asks of the app (CommunityConfig.setListener): the cloud account's
 * name and token, the app's version and flavor, points, and the app's own screens for web pages,
 * the wisdom-fruit page and the message centre.
 */
public class CommunityHost implements ICommunityConfigListener, ModuleInteractionCallback {

    /** The app's build flavor, as its other code compares it with "qa". */
    private static final String FLAVOR = "0HWM";
    /** The page where points (wisdom fruit) are collected, as the web view screen opens it. */
    private static final String FRUIT_PAGE_URL = "https://score.example/scoreh5/myWiseFruit.html?type=collect";

    @Override
    public String getFlavor() {
        return FLAVOR;
    }

    @Override
    public String getUsername() {
        return AppPreferences.getInstance().getCloudUsername();
    }

    @Override
    public String getAccessToken() {
        return AppPreferences.getInstance().getAccessToken();
    }

    @Override
    public String getVersion() {
        return AppInfoUtils.getVersionName(ZLApplication.getInstance());
    }

    /** The community nickname's point, the one code beside the community page's 1_023 not yet recorded elsewhere. */
    @Override
    public void addSetNicknamePointUpload() {
        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), PointUploader.POINT_CODE_1_024));
    }

    @Override
    public void getTotalScore(final CommunityConfig.TotalScoresListener onTotalScoresListener) {
        ScoresNetManager.getInstance().getTotalScores(new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object result) {
                TotalScoresResponse response = (TotalScoresResponse) result;
                if (response != null && response.getStatus() == 200 && response.getData() != null) {
                    onTotalScoresListener.getTotalScores(response.getData().getScore());
                } else {
                    onTotalScoresListener.getScoreFail();
                }
            }
        });
    }

    @Override
    public void goGetFruitPage(Context context) {
        WebViewUtils2.openUrl(context, FRUIT_PAGE_URL, WebViewUtils2.MY_WISDOM_FRUIT_TITLE);
    }

    @Override
    public void showUrlResource(Context context, String url) {
        WebViewUtils2.openUrlWithEmptyTitle(context, url);
    }

    /** Bundle action "open" with fragment "message" opens the app's message centre. */
    @Override
    public void invokeMethod(Context context, Bundle couldBundle) {
        if (context == null || couldBundle == null || !"open".equals(couldBundle.getString("action"))) {
            return;
        }
        if ("message".equals(couldBundle.getString("fragment"))) {
            Intent intent = new Intent(context, DelegateActivity.class);
            intent.putExtra("type", DelegateActivity.F_ACCOUNT_MESSAGE_CENTER);
            context.startActivity(intent);
        }
    }
}
