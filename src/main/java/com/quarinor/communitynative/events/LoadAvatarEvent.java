package com.quarinor.communitynative.events;

/**
 * 由JS传入的加载Avatar事件.
 */

public class LoadAvatarEvent {
}
