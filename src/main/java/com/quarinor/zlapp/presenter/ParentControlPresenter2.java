/*
 * Reads and deletes the router's parental-control access policies through the accesspolicy.asp
 * endpoint of the current RouterSession. loadAccessPolicy normalizes each policy's "H:MM" times
 * into four-digit strings and posts every policy on the EventBus. It then keeps only the policies
 * for one MAC, passes them through mergeControlItems, and hands the result to ParentControlView.
 * deleteAccessPolicy removes one policy by id and reports the router's verdict. Analytics events
 * are logged around the delete. Both requests do nothing at all unless the session is ready.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ControlItemListEvent;
import com.quarinor.zlapp.models.router.ParentControlItemDeleteModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.ParentControlApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ParentControlView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲子控制
 */
public class ParentControlPresenter2 {
  private ParentControlView callback;
  private LoadingView view;

  /**
   * Starts at -1 and is overwritten with the router's reported device number each time a list
   * arrives that carries policy info.
   */
  private int parentCtrlDevNum = -1;

  public ParentControlPresenter2(LoadingView view, ParentControlView callback) {
    this.view = view;
    this.callback = callback;
  }

  /**
   * 获取访问策略列表
   */
  public void loadAccessPolicy(final boolean visible, final String mac) {
    // When the session is not ready, no loading view is shown and no callback fires.
    if (RouterSession.getInstance().isReady()) {
      if (visible) {
        // show loading page
        view.showLoading(R.string.loading);
      }
      // Encryption support is read once, so the parameter builder and the API call agree on the
      // same mode.
      final boolean support = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
      ParentControlApi.getAccessPolicyList(support,
          RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
          RouterSession.getInstance()
              .wrapRemoteParams("accesspolicy.asp",
                  ParentControlListGetModel.getRequestParamsString(support)),
          new NetHelper.ResultCallback() {
            @Override
            public void onResult(int error, Object result) {
              // Hidden before any branch, even when visible was false and nothing was shown.
              view.hideLoading();
              if (error == NetHelper.NetCode_OK) {
                ParentControlListGetModel.Response response = (ParentControlListGetModel.Response) result;
                if (response.getRetAccessPolicyinfo() != null) {
                  parentCtrlDevNum =
                      response.getRetAccessPolicyinfo().getParentCtrlDevNum();

                  List<ParentControlListGetModel.ControlItem> list =
                      response.getRetAccessPolicyinfo()
                          .getAccessPolicylist();
                  List<ParentControlListGetModel.ControlItem> totalList =
                      new ArrayList<>();
                  List<ParentControlListGetModel.ControlItem> data = new ArrayList<>();
                  if (list != null) {
                    for (ParentControlListGetModel.ControlItem item : list) {
                      // Times are normalized only when both start and end are non-null. Items with
                      // a null time are kept unchanged.
                      if (item.getStartTime() != null && item.getEndtime() != null) {

                        String startTime;
                        String endTime;
                        // The hour is left-padded and the minute is right-padded. "8:30" becomes
                        // "0830", and "12:5" becomes "12" and "50", giving "1250". A value with no
                        // colon, or one that splits into other than two parts, is left as is.
                        if (item.getStartTime().contains(":")) {

                          String[] timeStr = item.getStartTime().split(":");
                          if (timeStr != null && timeStr.length == 2) {

                            startTime = timeStr[0];
                            endTime = timeStr[1];
                            if (startTime.length() == 1) {
                              startTime = "0" + startTime;
                            }
                            if (endTime.length() == 1) {
                              endTime = endTime + "0";
                            }
                            FileLogger.verbose("timetime", startTime + endTime);

                            item.setStartTime(startTime + endTime);
                          }
                        }

                        // The same rule applies to the end time, so "23:59" becomes "2359", the
                        // form that mergeControlItems looks for.
                        if (item.getEndtime().contains(":")) {
                          String[] timeStr = item.getEndtime().split(":");
                          if (timeStr != null && timeStr.length == 2) {

                            startTime = timeStr[0];
                            endTime = timeStr[1];
                            if (startTime.length() == 1) {
                              startTime = "0" + startTime;
                            }
                            if (endTime.length() == 1) {
                              endTime = endTime + "0";
                            }
                            FileLogger.verbose("timetime", startTime + endTime);

                            item.setEndTime(startTime + endTime);
                          }
                        }
                      }
                      // totalList collects the items of every device. data keeps only the items
                      // whose MAC equals the mac argument.
                      if (item != null) {
                        totalList.add(item);
                      }
                      if (item != null && item.getMAC().equals(mac)) {
                        data.add(item);
                      }
                    }
                    // The full list is posted before the callback receives the merged,
                    // MAC-filtered list.
                    EventBus.getDefault().post(new ControlItemListEvent(totalList));
                    // 合并策略
                    callback.onControlListLoaded(mergeControlItems(data));
                  } else {
                    // A null policy list, missing policy info and a non-OK network code all end in
                    // onLoadFail.
                    callback.onLoadFail();
                  }
                } else {
                  callback.onLoadFail();
                }
              } else {
                callback.onLoadFail();
              }
            }
          });
    }
  }

  /**
   * 从路由器端删除访问策略
   */
  public void deleteAccessPolicy(final String id) {
    // When the session is not ready, nothing happens. Otherwise the confirm event is logged before
    // the request is sent.
    if (RouterSession.getInstance().isReady()) {
      UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_DELETE_CONFIRM");
      view.showLoading(R.string.deleting);
      final boolean support = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
      ParentControlApi.deleteAccessPolicy(support,
          RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
          RouterSession.getInstance()
              .wrapRemoteParams("accesspolicy.asp",
                  ParentControlItemDeleteModel.getRequestParamsString(support, id)),
          new NetHelper.ResultCallback() {
            @Override
            public void onResult(int error, Object result) {
              view.hideLoading();
              if (error == NetHelper.NetCode_OK) {
                ParentControlItemDeleteModel.Response response =
                    (ParentControlItemDeleteModel.Response) result;
                // Only a router result of "1" counts as deleted and leads to onLoadStart. Any
                // other value, or a network error, leads to onLoadEmpty plus a fail event.
                if ("1"
                    .equals(response.getRetAccessPolicyDelresult().getAccessPolicyDelresult())) {
                  callback.onLoadStart();
                  UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_DELETE_SUCCESS");
                } else {
                  callback.onLoadEmpty();
                  UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_DELETE_FAIL");
                }
              } else {
                callback.onLoadEmpty();
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_DELETE_FAIL");
              }
            }
          });
    }
  }

  /**
   * 合并策略
   */
  public List<ParentControlListGetModel.ControlItem> mergeControlItems(List<ParentControlListGetModel.ControlItem> inputList){
    // mergeList gathers the combined items. temp gathers the originals that were consumed by a
    // merge, so they can be removed afterwards.
    List<ParentControlListGetModel.ControlItem> mergeList = new ArrayList<>();
    List<ParentControlListGetModel.ControlItem> temp = new ArrayList<>();
    ParentControlListGetModel.ControlItem temp1;
    ParentControlListGetModel.ControlItem temp2 = null;
    ParentControlListGetModel.ControlItem mergeItem;
    // Each item is paired only with later items, so the outer loop stops one before the end. An
    // empty list gives a bound of -1 and a one-item list is returned unchanged. Only the first
    // later item that overlaps is used, because of the break.
    for (int i = 0; i < inputList.size()-1; i++){

      boolean overlap = false;
      temp1 = inputList.get(i);
      for (int j = i+1; j < inputList.size(); j++){
        temp2 = inputList.get(j);
        if(isOverlapping(temp1, temp2)){
          overlap = true;
          break;
        }
      }

      if(overlap){
        temp.add(temp1);
        temp.add(temp2);

        mergeItem = new ParentControlListGetModel.ControlItem();
        // The nums are parsed as integers only to order them, and the lower one comes first: "5"
        // and "3" give "3|5". A non-numeric num throws NumberFormatException.
        Integer num1 = Integer.parseInt(temp1.getNum());
        Integer num2 = Integer.parseInt(temp2.getNum());
        String num = num1 > num2 ? String.format("%s|%s", temp2.getNum(), temp1.getNum())
                : String.format("%s|%s", temp1.getNum(), temp2.getNum());

        // With all seven day flags set, temp1 supplies the start and temp2 the end if temp1's end
        // contains "2359". Otherwise the roles swap.
        if("1111111".equals(temp1.getDay())){
          mergeItem.setDeviceName(temp1.getDeviceName());
          mergeItem.setMAC(temp1.getMAC());
          mergeItem.setDay(temp1.getDay());
          mergeItem.setNum(num);

          String s = temp1.getEndtime();
          if(s.contains("2359")){
            mergeItem.setStartTime(temp1.getStartTime());
            mergeItem.setEndTime(temp2.getEndtime());
          }else{
            mergeItem.setStartTime(temp2.getStartTime());
            mergeItem.setEndTime(temp1.getEndtime());
          }

          mergeList.add(mergeItem);
        } else if(temp1.getDay().equals(String.format("%s%s", temp2.getDay().substring(6),temp2.getDay().substring(0,6)))) {

          mergeItem.setDeviceName(temp1.getDeviceName());
          mergeItem.setDay(temp2.getDay());
          mergeItem.setStartTime(temp2.getStartTime());
          mergeItem.setEndTime(temp1.getEndtime());
          mergeItem.setMAC(temp1.getMAC());
          mergeItem.setNum(num);

          mergeList.add(mergeItem);
        } else {
          mergeItem.setDeviceName(temp1.getDeviceName());
          mergeItem.setDay(temp1.getDay());
          mergeItem.setStartTime(temp1.getStartTime());
          mergeItem.setEndTime(temp2.getEndtime());
          mergeItem.setMAC(temp1.getMAC());
          mergeItem.setNum(num);

          mergeList.add(mergeItem);
        }

      }
    }

    // This removes the consumed originals from the caller's own list, matched by equals. The
    // result lists the unmerged items first and the merged ones after.
    inputList.removeAll(temp);
    List<ParentControlListGetModel.ControlItem> resultList = new ArrayList<>();
    resultList.addAll(inputList);
    resultList.addAll(mergeList);
    return resultList;
  }


  // No overlap check is done: items are always reported as not overlapping
  private boolean isOverlapping(ParentControlListGetModel.ControlItem temp1, ParentControlListGetModel.ControlItem temp2){
    return false;
  }
}
