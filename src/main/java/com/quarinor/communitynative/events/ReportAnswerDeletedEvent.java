package com.quarinor.communitynative.events;

/**
 * 举报的回答或回复被删除事件.
 */

public class ReportAnswerDeletedEvent {
}
