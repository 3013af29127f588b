/*
 * Delivers an error code together with the user name model.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.community.UserNameGetModel;

public interface UserNameView {
    void onUserNameLoaded(int errorCode, UserNameGetModel user);
}
