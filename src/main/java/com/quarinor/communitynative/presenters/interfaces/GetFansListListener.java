/*
 * Callbacks for loading a fans list and for following from it; follow success also carries a
 * position.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.FansListModel;

public interface GetFansListListener {
    void getFansListOk(FansListModel fansListModel);
    void getFansListFail(String msg);
    void followUserOk(int position,String msg);
    public void followUserFail(String msg);
}
