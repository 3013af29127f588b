package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.model.PostModel;

import java.util.List;

/**
 * Callbacks for a plate page: plate details, the list of more plates, following a plate and paging
 * its posts. Failures carry only a String. getDetailError's parameter is named errorCode but is a
 * String too.
 */
public interface PlateListener {

    /**
     * 请求成功
     *
     * @param isClicked  是否由点击引起的
     * @param isFirstUrl 是否是第一页请求
     * @param page       第几页
     * @param details    请求的数据
     */
    void getDetailOk(boolean isClicked, boolean isFirstUrl, int page, PlateDetailModel details);

    /**
     * 获取板块信息失败的回调
     *
     * @param errorCode 错误编号
     */
    void getDetailError(String errorCode);

    /**
     * 更多板块的回调
     *
     * @param list 板块信息列表
     */
    void getMorePlatesOk(List<PlateClassificationModel> list);

    /**
     * 关注板块的回调
     *
     * @param msg 回调信息
     */
    void followPlateOk(String msg);

    /**
     * 请求帖子列表成功的回调
     *
     * @param isAll       是否是查看全部
     * @param isComposite 是否是只看精华
     * @param page        请求的是第几页
     * @param list        回调数据
     */
    void getMorePostOK(boolean isAll, boolean isComposite, int page, PostModel list);

    /**
     * 关注板块的返回结果
     */
    void followPlateFail(String msg);

    /**
     * 获取帖子列表的错误信息
     */
    void getMorePostFail(String msg);

    /**
     * 获取板块信息列表失败的信息
     */
    void getMorePlatesError(String msg);
}
