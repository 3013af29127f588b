/*
 * Receives a MyCollectModel when the collection request succeeds, or a failure message otherwise.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.MyCollectModel;

public interface GetMyCollectListener {
    void getMyCollectOk(MyCollectModel myCollectModel);
    void getMyCollectFail(String msg);
}
