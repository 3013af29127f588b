// Stand-in for the Umeng feedback SDK (com.umeng.fb), which is not served on Maven Central.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/** Told the outcome of Conversation.sync: new developer replies, and user replies sent. */
public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
