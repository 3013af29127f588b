package com.quarinor.zlapp.events;

/**
 * 充电状态改变消息
 */

public class ChargingStateChangedEvent {
}
