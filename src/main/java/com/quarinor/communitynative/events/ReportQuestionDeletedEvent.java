package com.quarinor.communitynative.events;

/**
 * 举报的问题或帖子被删除事件.
 */

public class ReportQuestionDeletedEvent {
}
