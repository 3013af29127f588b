package com.quarinor.zlapp.events;

/**
 * 没有选中照片
 */

public class NoImagesEvent {
}
