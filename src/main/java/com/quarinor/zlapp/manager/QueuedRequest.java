/*
 * Pairs an Observable with the callback that should receive its result, and tags the pair with a
 * random UUID string when it is built, so each queued request carries its own id.
 */
package com.quarinor.zlapp.manager;

import java.util.UUID;

public class QueuedRequest {

    private String id;
    private rx.Observable observable;
    private RequestQueue.ResultCallback callback;

    public QueuedRequest(rx.Observable observable, RequestQueue.ResultCallback callback) {
        this.id = UUID.randomUUID().toString();
        this.observable = observable;
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public rx.Observable getObservable() {
        return observable;
    }

    public RequestQueue.ResultCallback getCallback() {
        return callback;
    }

}
