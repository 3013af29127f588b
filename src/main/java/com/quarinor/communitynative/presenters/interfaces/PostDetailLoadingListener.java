package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.PlateDetailModel;

/**
 * the callback listener for receiving view presenter
 *
 */

public interface PostDetailLoadingListener {
    /**
     * post detail model
     *
     * @param model detail output
     */
    void getPostOk(PlateDetailModel model);

    /**
     * error code of get post detail
     *
     * @param error error code
     */
    void getPostFail(String error);
}
