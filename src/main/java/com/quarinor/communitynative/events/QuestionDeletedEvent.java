package com.quarinor.communitynative.events;

/**
 * 删除问题事件.
 */

public class QuestionDeletedEvent {
}
