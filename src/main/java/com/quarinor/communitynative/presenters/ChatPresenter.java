/*
 * Backs a chat screen with four independent requests: the chat list, a page of one chat's records,
 * sending a message, and uploading images. Each callback passes the typed result, or a failure
 * signal, to IChatView. The presenter holds only the view reference.
 */
package com.quarinor.communitynative.presenters;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quarinor.communitynative.model.ChatRecordModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostChatModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.ChatNetManager;
import com.quarinor.communitynative.net.PostThreadNetManager;
import com.quarinor.communitynative.presenters.interfaces.IChatView;

import java.util.List;

public class ChatPresenter {

    private IChatView mIChatView;

    public ChatPresenter(IChatView iChatView) {
        this.mIChatView = iChatView;
    }

    public void getChatList() {
        ChatNetManager.getChatList(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    ChatRecordModel model = (ChatRecordModel) obj;
                    mIChatView.getChatListSuccess(model);
                } else {
                    mIChatView.getChatListFail();
                }
            }
        });
    }

    /**
     * Tells the view whether endTag was null or empty, so it can tell a request without an end
     * bound from one with one. startTag and endTag go to the request unchanged.
     */
    public void getChatRecord(int chatId, String startTag, @Nullable String endTag) {
        ChatNetManager.getChatRecord(chatId, startTag, endTag, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    ChatRecordModel model = (ChatRecordModel) obj;
                    mIChatView.getChatRecordSuccess(model, TextUtils.isEmpty(endTag));
                } else {
                    mIChatView.getChatRecordFail();
                }
            }
        });
    }

    /**
     * id is not sent to the server. It is returned to the view on both success and failure so the
     * view can match the result to its pending message. isPhoto is worked out before the request
     * and is true when imgUrl is null or empty.
     */
    public void postChat(final int id, int receiverId, String content, String imgUrl) {
        final boolean isPhoto = TextUtils.isEmpty(imgUrl);
        ChatNetManager.postChat(receiverId, content, imgUrl, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    PostChatModel model = (PostChatModel) obj;
                    mIChatView.postChatSuccess(id, model, isPhoto);
                } else {
                    mIChatView.postChatFail(id, isPhoto);
                }
            }
        });
    }

    /**
     * Unlike the ask-question upload, a failure passes the ErrorModel on to the view, and it may
     * be null.
     */
    public void uploadImage(List<String> filePaths) {
        PostThreadNetManager.uploadImage(filePaths, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    String[] urls = (String[]) obj;
                    mIChatView.uploadPhotoSuccess(urls);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    mIChatView.uploadPhotoFail(errorModel);
                }
            }
        });

    }
}
