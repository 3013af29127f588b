/*
 * Has no fields; receiving an instance is itself the delete-click signal.
 */
package com.quarinor.communitynative.events;

/**
 * 表情中心删除文字或表情的点击事件.
 */

public class DeleteFaceOrTextEvent {


    public DeleteFaceOrTextEvent() {
    }
}
