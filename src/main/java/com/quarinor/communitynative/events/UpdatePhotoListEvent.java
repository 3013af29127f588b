package com.quarinor.communitynative.events;

/**
 * 更新图片列表事件.
 */

public class UpdatePhotoListEvent {
}
