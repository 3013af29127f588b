/*
 * Sends a new community nickname, shows the updating indicator while the request runs and passes
 * the result to the ResultView.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.community.UserNameSetModel;
import com.quarinor.zlapp.net.BbsFeedbackApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ResultView;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Map;

public class UserNamePresenter {

    private LoadingView view;
    private ResultView listener;

    public UserNamePresenter(LoadingView view, ResultView listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * The request model is turned into a string map for the API. Loading is hidden before the
     * listener is called. The listener always receives the flag; the response is passed cast when
     * non-null and as null otherwise, whatever the flag.
     */
    public void updateUserName(String nick) {
        view.showLoading(R.string.updating);
        Map<String, String> params = JsonUtils2.toStringMap(new UserNameSetModel.Request(nick));
        BbsFeedbackApi.getInstance().bindUserName(params, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int flag, Object response) {
                view.hideLoading();
                if (response != null) {
                    UserNameSetModel.Response feedbackResponse = (UserNameSetModel.Response) response;
                    listener.onResult(flag, feedbackResponse);
                } else {
                    listener.onResult(flag, null);
                }
            }
        });
    }
}
