package com.quarinor.zlapp.events;

/**
 * Posted by ReconnectActivity when a reboot ends. It is a ReconnectCompleteEvent, so the screens that wait for the reconnect get it.
 */
public class RebootFinishEvent extends ReconnectCompleteEvent {

    public RebootFinishEvent(boolean remoteControlOnly, int wifiConfigType, boolean success, String operationName) {
        super(remoteControlOnly, wifiConfigType, success, operationName);
    }
}
