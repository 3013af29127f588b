/*
 * Callbacks for a private message screen covering four requests: loading chat records, loading a
 * chat list, posting a message and uploading a photo.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.ChatRecordModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostChatModel;

/**
 * 私信
 *
 */

public interface IChatView {
    void getChatRecordSuccess(ChatRecordModel chatRecord, boolean isClear);

    void getChatRecordFail();

    void getChatListSuccess(ChatRecordModel chatRecord);

    void getChatListFail();

    /**
     * Both outcomes of posting carry the same position and isClear flag, so success and failure
     * can refer to the same list item.
     */
    void postChatSuccess(int position, PostChatModel postChat, boolean isClear);

    void postChatFail(int position, boolean isClear);

    /**
     * 上传图片
     *
     * @param url 上传成功后的Url
     */
    void uploadPhotoSuccess(String[] url);

    void uploadPhotoFail(ErrorModel error);

}
