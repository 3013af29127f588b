/*
 * Uploads feedback images and then posts a feedback reply form to BbsFeedbackApi, showing a
 * loading view while each request runs. uploadImages hands the server's image URLs to the callback
 * as a String[], which is the same form that submitReply takes as its first argument. submitReply
 * flattens its arguments into a string map of "reply[...]" form fields, plus an "images" JSON
 * field, before it posts.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.PhotoModel;
import com.quarinor.zlapp.net.BbsFeedbackApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.StringArrayCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackPresenter {

  private StringArrayCallback callback;

  private LoadingView view;

  public FeedbackPresenter(StringArrayCallback callback, LoadingView view) {
    this.callback = callback;
    this.view = view;
  }

  /**
   * upload imgs
   */
  public void uploadImages(List<String> paths) {
    // The loading view is hidden here only on failure. On success it stays up, and the result is
    // cast to String[] and passed to onStringArray.
    view.showLoading(R.string.empty);
    final NetHelper.ResultCallback resultCallBack = new NetHelper.ResultCallback() {
      @Override
      public void onResult(int error, Object result) {
        if (error == NetHelper.NetCode_OK) {
          String[] newImgUrls = (String[]) result;
          callback.onStringArray(newImgUrls);
        } else {
          view.hideLoading();
          ErrorModel failMsg = (ErrorModel) result;
          callback.onError3(failMsg);
        }
      }
    };

    BbsFeedbackApi.getInstance().uploadImages(paths, resultCallBack);

  }


  /**
   * submit reply
   */
  public void submitReply(String[] newImgUrlsStr, String content, String phone,
      String DeveiceInfoString, int nodeid) {
    view.showLoading(R.string.empty);
    final Map<String, String> upDataMap = new HashMap<>();

    // The images field is added only when there is at least one URL. Each URL is wrapped in a
    // PhotoModel, and Gson turns the array into one JSON string, so two URLs give a two-element
    // JSON array under "images".
    if (newImgUrlsStr != null && newImgUrlsStr.length > 0) {
      PhotoModel[] newImgUrls = new PhotoModel[newImgUrlsStr.length];
      for (int i = 0; i < newImgUrlsStr.length; i++) {
        PhotoModel small = new PhotoModel(newImgUrlsStr[i]);
        newImgUrls[i] = small;
      }

      Gson gson = new Gson();
      String url = gson.toJson(newImgUrls);
      upDataMap.put("images", url);
    }

    upDataMap.put("reply[body]", content);
    // The contact field is left out when phone is null or "", because TextUtils.isEmpty is true
    // for both.
    if (!TextUtils.isEmpty(phone)) {
      upDataMap.put("reply[contact]", phone);
    }

    upDataMap.put("reply[dev_info]", DeveiceInfoString);
    // The node id is sent as a decimal string, so 7 becomes "7".
    upDataMap.put("reply[node_id]", nodeid + "");

    final NetHelper.ResultCallback replycallback = new NetHelper.ResultCallback() {
      @Override
      public void onResult(int error, Object result) {
        // Both branches hide the loading view and report through onFailure with the network code.
        // The message comes from the ErrorModel when there is a result, and is null otherwise.
        if (result != null) {
          view.hideLoading();
          callback.onFailure(error, ((ErrorModel) result).getMsg());
        } else {
          view.hideLoading();
          callback.onFailure(error, null);
        }
      }
    };
    BbsFeedbackApi.getInstance().postFeedbackReply(upDataMap, replycallback);
  }
}
