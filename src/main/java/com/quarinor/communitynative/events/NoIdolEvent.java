package com.quarinor.communitynative.events;

/**
 * 没有关注用户事件.
 */

public class NoIdolEvent {
}
